package com.dalrelin.paxapp.helper;

/**
 * Parses numbers sent as text. Null, empty or malformed text gives 0, which callers treat as
 * "no value".
 */
public class ConvertUtils {

    public static int convert2Int(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long convert2Long(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static double convert2Double(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0.0;
        }
    }
}
