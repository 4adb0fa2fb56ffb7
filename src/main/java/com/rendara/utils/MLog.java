/*
 * Keeps one static Context, set by init and cleared by release, and passes it with each message to
 * ActCls.wLog. Because d and e have empty bodies, only the WithLog methods do any work; after
 * release they pass a null Context.
 */
package com.rendara.utils;

import android.content.Context;

import com.rendara.cls.ActCls;

public class MLog {
    private static Context context;

    public static void init(Context context) {
        MLog.context = context;
    }

    public static void release() {
        context = null;
    }

    public static void dWithLog(String tag, String msg) {
        d(tag, msg);
        ActCls.wLog(context, msg);
    }


    public static void eWithLog(String tag, String msg) {
        e(tag, msg);
        ActCls.wLog(context, msg);
    }

    public static void vWithLog(String tag, String msg) {
        ActCls.wLog(context, msg);
    }


    public static void iWithLog(String tag, String msg) {
        ActCls.wLog(context, msg);
    }

    /**
     * debug，当前不输出
     */
    public static void d(String tag, String msg) {
    }


    public static void e(String tag, String msg) {
    }

}
