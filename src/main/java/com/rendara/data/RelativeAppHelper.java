/*
 * Singleton registry of app IDs, kept as an insertion-ordered list with no duplicates and no empty
 * entries; each mutator is synchronized on the instance. release clears and nulls the list and the
 * static reference, so the next Ins() starts with an empty list.
 */
package com.rendara.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RelativeAppHelper {

    private static volatile RelativeAppHelper ins;
    private List<String> relativeApps = new ArrayList<>();//支持的主App

    public static RelativeAppHelper Ins(){
        if (ins == null){
            synchronized (RelativeAppHelper.class){
                if (ins == null){
                    ins = new RelativeAppHelper();
                }
            }
        }
        return ins;
    }

    /**
     * Unlike release, keeps both the list and the instance usable.
     */
    public synchronized void reset() {
        if (relativeApps != null) relativeApps.clear();
    }

    public synchronized void release(){
        if (relativeApps != null) {
            relativeApps.clear();
            relativeApps = null;
        }

        ins = null;
    }

    public synchronized void regs(List<String> appID){
        if (appID == null || appID.isEmpty()) return;
        for (String id : appID) reg(id);
    }

    public synchronized void reg(String appID){
        if (TextUtils.isEmpty(appID)) return;
        // The contains check keeps each ID once; on an instance already released, registration
        // does nothing.
        if (relativeApps != null && !relativeApps.contains(appID)) relativeApps.add(appID);
    }

    public synchronized void unReg(String appID){
        if (TextUtils.isEmpty(appID)) return;
        if (relativeApps != null) relativeApps.remove(appID);
    }

    /**
     * Returns the live list itself without locking, and null after release.
     */
    public List<String> getRelativeApps() {
        return relativeApps;
    }
}
