package com.valmetor.gbpassenger.utils;

import java.nio.charset.Charset;

/**
 * The charset text is turned into bytes with before hashing (Md5Util).
 */
public abstract class CharsetUtil {
    public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");
}
