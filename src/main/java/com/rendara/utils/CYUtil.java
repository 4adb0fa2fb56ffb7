/*
 * Signs requests with an MD5 over the app id, method, time and app key, and derives the user's xak
 * digest the same way. It also saves and loads the five user fields as newline-joined text,
 * AES-encrypted under a key cut from the app key's digest. The file sits in the app's files folder
 * under UsrInfo's conf name, and out and in must use the same field order.
 */
package com.rendara.utils;

import android.content.Context;
import android.text.TextUtils;

import com.rendara.data.Dev;
import com.rendara.data.UsrInfo;

import java.io.File;

/**
 * Request signing and the encrypted user-info file of the device types that keep it so.
 */
public class CYUtil {

    /**
     * @return 0 -> sign, 1 -> time in seconds
     */
    public static String[] genS(String method) {
        Dev dev = Dev.Ins();
        String time = String.valueOf(java.lang.System.currentTimeMillis() / 1000);
        // The seconds value in index 1 must be sent along with the sign, because the digest covers
        // that exact value.
        String sign = Utils.md5Hex(dev.getAppID() + method + time + dev.getAppKey());
        return new String[]{sign, time};
    }

    public static void genXak(UsrInfo usrInfo) {
        usrInfo.setXak(Utils.md5Hex(usrInfo.getUsrID() + usrInfo.getUsrTOKEN() + Dev.Ins().getAppKey()));
    }

    private static String usrInfoPath(Context context) {
        return new File(Utils.getRootPath(context), UsrInfo.Ins().getConfName()).getAbsolutePath();
    }

    private static String aesKey() {
        // The key is the first 16 hex characters of the app key's MD5, so it stays the same for as
        // long as the app key does.
        return Utils.md5Hex(Dev.Ins().getAppKey()).substring(0, 16);
    }

    public static boolean out(Context context) {
        UsrInfo usrInfo = UsrInfo.Ins();
        // This field order must match the indexes read in in(). A newline inside any field adds a
        // line, which changes the count that in() compares with USR_INFO_NUM.
        String text = TextUtils.join("\n", new String[]{usrInfo.getUsrID(), usrInfo.getUsrPS(),
                usrInfo.getUsrMAC(), usrInfo.getUsrSN(), usrInfo.getUsrTOKEN()});
        return Utils.saveFileContentForPath(usrInfoPath(context), AESUtils.encrypt(aesKey(), text));
    }

    public static void in(Context context) {
        String text = AESUtils.decrypt(aesKey(), Utils.getFileContentForPath(usrInfoPath(context)));
        // The limit of -1 keeps trailing empty strings, so an empty token still gets its own slot
        // in the count.
        String[] fields = text.split("\n", -1);
        // When the count differs, nothing is set, and the in-memory user fields keep their current
        // values.
        if (fields.length != UsrInfo.USR_INFO_NUM) return;
        UsrInfo usrInfo = UsrInfo.Ins();
        usrInfo.setUsrID(fields[0]);
        usrInfo.setUsrPS(fields[1]);
        usrInfo.setUsrMAC(fields[2]);
        usrInfo.setUsrSN(fields[3]);
        usrInfo.setUsrTOKEN(fields[4]);
    }

    /**
     * The serial of these device types is their device id.
     */
    public static void nsG() {
        UsrInfo usrInfo = UsrInfo.Ins();
        usrInfo.setUsrSN(usrInfo.getUsrMAC());
    }

    public static void clear(Context context) {
        Utils.deleteFilePath(usrInfoPath(context));
    }
}
