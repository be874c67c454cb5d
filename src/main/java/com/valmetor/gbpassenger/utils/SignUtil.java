/*
 * Builds a request signature by sorting the parameters by key and joining them as key=value pairs
 * with &. The agreed secret is then appended as key=..., and the whole string is hashed by
 * Md5Util.md5Upper.
 */
package com.valmetor.gbpassenger.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public abstract class SignUtil {
    /**
     * 向服务端发请求， 请求需要进行sign签名
     *
     * @param params    URL中的请求参数，如  device=android
     * @param secretKey 约定好的秘钥
     * @return sign值
     */
    public static String sign(Map<String, String> params, String secretKey) throws Exception {
        StringBuffer str = new StringBuffer();
        if (params.size() > 0) {
            str = buildQueryString(params);
            // Avoids a leading & when every parameter was skipped, such as only an empty sign. For
            // example, {b=2, a=1} with secret s gives a=1&b=2&key=s.
            if (str.length() >= 1) {
                str.append("&");
            }
        }
        str.append("key=" + secretKey);
        return Md5Util.md5Upper(str.toString());
    }

    /**
     * 根据Map构建排序的请求参数字符串
     */
    public static StringBuffer buildQueryString(Map<String, String> params) {
        Set<String> keys = params.keySet();
        String[] keyArray = keys.toArray(new String[keys.size()]);
        StringBuffer sb = new StringBuffer();

        // Natural String order is case-sensitive, so uppercase keys sort before lowercase ones.
        Arrays.sort(keyArray);

        boolean first = true;
        for (String key : keyArray) {
            String value = params.get(key);
            // A sign entry that has a value is kept in the signed string.
            if ("sign".equals(key) && TextUtils.isEmpty(value)) {
                continue;
            }
            if (first) {
                sb.append(key).append("=").append(value);
                first = false;
            } else {
                sb.append("&").append(key).append("=").append(value);
            }
        }
        return sb;
    }

}
