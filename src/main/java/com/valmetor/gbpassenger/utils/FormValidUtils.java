package com.valmetor.gbpassenger.utils;

import java.util.regex.Pattern;

/**
 * Checks for text typed into forms.
 */
public class FormValidUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /** Mainland mobile number: 11 digits starting with 1. */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /**
     * Mainland plate: province character, letter, then 5 (6 for new-energy cars) letters or
     * digits, the last of which may be a character such as 学 or 挂.
     */
    private static final Pattern PLATE = Pattern.compile("^[\\u4e00-\\u9fa5][A-Za-z][A-Za-z0-9]{4,5}[A-Za-z0-9\\u4e00-\\u9fa5]$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isPhoneNumberValid(String text) {
        return text != null && MOBILE.matcher(text.trim()).matches();
    }

    public static boolean isRightCarNumber(String text) {
        return text != null && PLATE.matcher(text.trim()).matches();
    }
}
