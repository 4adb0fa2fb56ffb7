/*
 * Process-wide holder of device and app settings: a lazily created singleton reached through
 * Ins(), filled by setters, plus a hardware string and app version name that checkHardware gathers
 * from a Context. release() only clears the static reference, so the next Ins() builds a fresh
 * instance with every field unset.
 */
package com.rendara.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.rendara.utils.Utils;

public class Dev {

    private int devType;
    private String appID;
    private String appKey;
    private String provider;        //机顶盒厂家
    private String contentTag;      //内容标签
    private boolean isShowTips;

    private String hardware;    //硬件信息

    private String verCode;

    private String innerHost;

    private static Dev ins;

    private Dev(){}

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static Dev Ins(){
        if (ins == null){
            synchronized (Dev.class){
                if (ins == null){
                    ins = new Dev();
                }
            }
        }
        return ins;
    }

    public void checkHardware(Context context){
        // Collection runs at most once per instance; a value set earlier through setHardware also
        // skips it, and then verCode is never filled here.
        if (!TextUtils.isEmpty(hardware)) return;

        String cpu = Utils.getCpuName();
        String memory = Utils.getTotalMemory(context);
        String space = Utils.getTotalDiskSpace(context);
        String network = Utils.getNetHardwareFlag(context);

        // Five parts joined by dashes in the order model, CPU name, total memory, total disk
        // space, network flag.
        hardware = String.format("%s-%s-%s-%s-%s", Build.MODEL, cpu, memory, space, network);

        // A missing package is swallowed: hardware is already set, and verCode keeps its previous
        // value (null on a new instance).
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            verCode = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    /**
     * Holders of this object keep its values; only later Ins() calls see a new, empty instance.
     */
    public void release(){
        ins = null;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getContentTag() {
        return contentTag;
    }

    public void setContentTag(String contentTag) {
        this.contentTag = contentTag;
    }

    public boolean isShowTips() {
        return isShowTips;
    }

    public void setShowTips(boolean showTips) {
        isShowTips = showTips;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public String getHardware() {
        return hardware;
    }

    /**
     * Holds the package versionName, not the numeric version code; null until checkHardware reads
     * it.
     */
    public String getVerCode() {
        return verCode;
    }

    public String getInnerHost() {
        return innerHost;
    }

    public void setInnerHost(String innerHost) {
        this.innerHost = innerHost;
    }
}
