/*
 * Null-or-empty check; a string of only spaces has length above zero, so it counts as not empty.
 */
package com.valmetor.gbpassenger.dailyrental.utils;

public class StringUtils {
    /**
     * 打印响应堆栈个数
     */
    public static int PRINT_STACK_COUNT = 5;

    /***
     * 是否长度为空
     */
    public static final boolean isNullOrBlank(String value) {
        if (value == null || value.length() <= 0) {
            return true;
        }
        return false;
    }
}
