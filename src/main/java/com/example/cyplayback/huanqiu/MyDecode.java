/*
 * Decrypts a string whose last 8 characters encode the key. Each of those characters found in the
 * letter-to-digit table is swapped for its digit, and the result is read as hexadecimal. That
 * number plus a fixed suffix is MD5-hashed to form the AESUtils key for the rest of the string.
 */
package com.example.cyplayback.huanqiu;

import com.rendara.utils.AESUtils;

import java.util.HashMap;
import java.util.Map;

public class MyDecode {

    public static String getjson(String stringjson) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("F", "0");
        map.put("G", "1");
        map.put("H", "2");
        map.put("I", "3");
        map.put("J", "4");
        map.put("R", "5");
        map.put("T", "6");
        map.put("Y", "7");
        map.put("U", "8");
        map.put("M", "9");

        // Input shorter than 8 characters makes substring throw.
        String wey = stringjson.substring(stringjson.length() - 8,
                stringjson.length()); // 秘钥
        String xt = stringjson.substring(0, stringjson.length() - 8);//真正加密数据去掉tag取完
        String key = "";
        for (int j = 0; j < wey.length(); j++) {
            char ch = wey.charAt(j);
            if (map.get("" + ch) == null) {
                key = key + ch;
            } else
                key = key + map.get("" + ch);
        }
        // Hex digits above 7fffffff, such as ffffffff, overflow int and throw
        // NumberFormatException. Characters outside both the table and hex also throw.
        int keyint = Integer.parseInt(key, 16);
        String moss = keyint + "qweasdzxc";
        moss = MD5Util.getStringMD5_32(moss);
        String my = AESUtils.decrypt(moss, xt);
        return my;
    }
}
