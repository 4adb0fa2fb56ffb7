/*
 * Names the two network kinds by interface prefix and preferred interface name, and gives each a
 * getMac that tries the MacGenType ways in a fixed order: the sysfs file, then NetworkInterface,
 * then shell commands. The first non-empty result is returned, and when all three are empty the
 * fixed value from getDefaultMac is used, so these overrides never return null or empty.
 */
package com.rendara.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 网络类型
 */
public enum NetType {


    /**
     * Matches wlan0, wlan1 and any other name starting with wlan, and prefers wlan0.
     */
    WIFI("wlan", "wlan0") {
        @Override
        public String getMac(Context context) {
            String res = "";
            res = MacGenType.WIFI_FILE.getMac(context);
            if (!TextUtils.isEmpty(res)) {
                return res;
            }

            res = MacGenType.WIFI_API.getMac(context);
            if (!TextUtils.isEmpty(res)) {
                return res;
            }

            res = MacGenType.WIFI_CMD.getMac(context);
            if (!TextUtils.isEmpty(res)) {
                return res;
            }


            return getDefaultMac();
        }

        @Override
        public void testFunc(Context context) {
        }
    },


    ETH("eth", "eth0") {
        @Override
        public String getMac(Context context) {
            String res = "";
            res = MacGenType.LAN_FILE.getMac(context);
            if (!TextUtils.isEmpty(res)) {
                return res;
            }

            res = MacGenType.LAN_API.getMac(context);
            if (!TextUtils.isEmpty(res)) {
                return res;
            }

            res = MacGenType.LAN_CMD.getMac(context);
            if (!TextUtils.isEmpty(res)) {
                return res;
            }
            return getDefaultMac();
        }

        @Override
        public void testFunc(Context context) {
        }
    };

    NetType(String prefix, String best_hw_name) {
        this.prefix = prefix;
        this.bestHWName = best_hw_name;
    }

    private String prefix;

    private String bestHWName;

    public String prefix() {
        return prefix;
    }

    public String bestHWName() {
        return bestHWName;
    }


    /**
     * 验证网络类型
     *
     * @param netType network type
     * @param input   ifname
     * @return
     */
    public static boolean checkIsNetTypePrefix(NetType netType, String input) {
        // The name is lowercased and trimmed first, so " WLAN0" matches the wlan prefix; null or
        // empty names never match.
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        return input.toLowerCase().trim().startsWith(netType.prefix());
    }

    public static boolean checkIsNetTypeBestHWName(NetType netType, String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        // Exact match after the same normalization, so wlan01 is not the best name even though it
        // starts with wlan0.
        return input.toLowerCase().trim().equals(netType.bestHWName());
    }


    public static String getDefaultMac() {
        String res = "00:00:00:00:00:00";
        return res;
    }

    /**
     * Base value for a constant without an override; WIFI and ETH both override it.
     */
    public String getMac(Context context) {
        String res = "";
        return res;
    }


    public void testFunc(Context context) {

    }


}
