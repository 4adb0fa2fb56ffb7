package com.example.cyplayback.huanqiu;

import com.rendara.utils.Utils;

public class MD5Util {
    /**
     * The 32-character lowercase hex MD5 of the string.
     */
    public static String getStringMD5_32(String str) {
        // Same digest as com.rendara.utils.Utils.md5Hex: UTF-8 bytes, "" if MD5 is unavailable.
        return Utils.md5Hex(str);
    }
}
