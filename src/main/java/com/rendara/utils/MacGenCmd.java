/*
 * Reads interface MAC addresses by running a shell command and parsing its text output. getMac
 * runs the constant's command, joins stdout and then stderr into one lowercased string, and passes
 * it to that constant's handleResult. handleResult collects interface names starting with the
 * NetType prefix together with their MACs and lets MacGenType.handleMacResult choose one. For a
 * non-ETH type whose Wi-Fi is seen as off, getMac switches Wi-Fi on before the command and off
 * again afterwards.
 */
package com.rendara.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 通过 ip addr / ifconfig 命令获取mac地址
 * WIFI默认 wlan0
 * 有线默认 eth0
 */
public enum MacGenCmd {

    /**
     * Expects the ip addr layout, where a header line such as 3: wlan0: <...> is followed by a
     * link/ether line holding the MAC.
     */
    IP_ADDR_SHOW("ip addr show") {
        @Override
        public String handleResult(NetType netType, String result) {
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            // ifarr keeps names in match order for the fallback choice; ethMac maps each name to
            // its MAC, a later match for the same name overwriting the earlier one while ifarr
            // gains a duplicate.
            List<String> ifarr = new ArrayList<>();
            ArrayMap<String, String> ethMac = new ArrayMap<>();
            String[] lineArr = result.split("\n");
            StringBuilder eth_temp = new StringBuilder();
            int len = lineArr.length;
            for (int i = 0; i < len; i++) {
                String ifline = lineArr[i];
                {//解析wlan0、eth0
                    // Any line containing the prefix qualifies; if the following line holds no
                    // MAC-shaped token, nothing is recorded for it.
                    int open = ifline.indexOf(netType.prefix());
                    if (open >= 0) {
                        if (i + 1 < len) {//有 mac 信息
                            char[] dst = ifline.toCharArray();
                            eth_temp.setLength(0);
                            // Copies the name from the prefix onward while characters are
                            // lowercase letters or digits, so wlan0: yields wlan0 and the colon
                            // ends it.
                            for (int k = open; k < ifline.length(); k++) {//wlan0数字部分字符串
                                char cterm = dst[k];
                                if ((cterm >= 'a' && cterm <= 'z') || (cterm >= '0' && cterm <= '9')) {
                                    eth_temp.append(cterm);
                                } else {
                                    break;
                                }
                            }

                            String mac_line = lineArr[i + 1];
                            // Takes the first token that is a full MAC: in link/ether
                            // 08:d4:0c:88:7d:f1 brd ff:ff:ff:ff:ff:ff the link/ether token fails,
                            // and the break stops before the broadcast address.
                            String[] nextline = mac_line.split(" ");//android 下划分的时候是空格
                            for (String macInfo : nextline) {
                                if (!TextUtils.isEmpty(macInfo)) {
                                    macInfo = macInfo.trim();
                                    boolean matchMac = MacGenType.jyMac(macInfo);
                                    if (matchMac) {
                                        String ifname = eth_temp.toString().trim();
                                        ifarr.add(ifname);
                                        ethMac.put(ifname, macInfo);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            String name = name();
            Log.d(name, "handleResult " + ethMac);
            return MacGenType.handleMacResult(netType, ifarr, ethMac);
        }
    },
    /**
     * Expects the ifconfig layout in which the interface name and HWaddr share one line.
     */
    IFCONFIG("ifconfig") {
        @Override
        public String handleResult(NetType netType, String result) {
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            List<String> ifarr = new ArrayList<>();
            ArrayMap<String, String> ethMac = new ArrayMap<>();
            String[] lineArr = result.split("\n");
            StringBuilder eth_temp = new StringBuilder();
            StringBuilder mac_temp = new StringBuilder();
            int len = lineArr.length;
            for (int i = 0; i < len; i++) {
                String ifline = lineArr[i];
                {//解析wlan0、eth0
                    int open = ifline.indexOf(netType.prefix());
                    int open_mac = ifline.indexOf("hwaddr");
                    // Both tests use lowercase text, which holds because getMac lowercased the
                    // output.
                    if (open >= 0 && open_mac >= 0) {
                        //ifconfig  ifline 如果有 eth0 wlan0 就不会为 -1
                        char[] dst = ifline.toCharArray();
                        {

                            eth_temp.setLength(0);
                            for (int k = open; k < ifline.length(); k++) {//wlan0数字部分字符串
                                char cterm = dst[k];
                                if ((cterm >= 'a' && cterm <= 'z') || (cterm >= '0' && cterm <= '9')) {
                                    eth_temp.append(cterm);
                                } else {
                                    break;
                                }
                            }

                        }
                        {
                            mac_temp.setLength(0);
                            // Starts just past the six letters of hwaddr; characters other than
                            // lowercase letters, digits and colons are skipped rather than ending
                            // the scan, so the leading space is dropped.
                            for (int k = open_mac + 6; k < ifline.length(); k++) {//hwaddr 后面就是 mac 地址
                                char cterm = dst[k];
                                if ((cterm >= 'a' && cterm <= 'z') || (cterm >= '0' && cterm <= '9') || cterm == ':') {
                                    mac_temp.append(cterm);
                                    String temp = mac_temp.toString();
                                    // The buffer is checked against the anchored MAC pattern after
                                    // every character, so the scan stops at the 17th character of
                                    // 08:d4:0c:88:7d:f1; a stray letter or digit ahead of the
                                    // address would keep it from ever matching.
                                    boolean matchMac = MacGenType.jyMac(temp);
                                    if (matchMac) {
                                        String ifname = eth_temp.toString().trim();
                                        ifarr.add(ifname);
                                        ethMac.put(ifname, temp);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            String name = name();
            Log.d(name, "handleResult " + ethMac);
            return MacGenType.handleMacResult(netType, ifarr, ethMac);
        }
    }
    ;

    MacGenCmd(String cmd) {
        this.cmd = cmd;
    }

    private String cmd;

    /**
     * 子类去实现
     *
     * @param netType
     * @param result
     * @return
     */
    public String handleResult(NetType netType, String result) {
        // Fallback for constants that do not override; both constants here do, so it only logs and
        // returns an empty string.
        String name = name();
        Log.d(name, "handleResult netType=" + netType + " result=" + result);
        return "";
    }

    public final String getMac(NetType netType, Context context) {
        String res = "";
        StringBuilder result = new StringBuilder();
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Wi-Fi is toggled only when the type is not ETH and checkWifiEnabled reports it off;
        // checkWifiEnabled also counts a wlan entry under /sys/class/net as on.
        boolean needClose = netType != NetType.ETH && !MacGenType.checkWifiEnabled(wifiMgr);


        Process process = null;
        DataOutputStream os = null;
        BufferedReader reader = null;
        BufferedReader error_reader = null;
        try {
            if (needClose) {
                MacGenType.waitWifiOpening(wifiMgr);
            }

            // exec(String) splits the command on whitespace and runs it directly, without a shell.
            process = Runtime.getRuntime().exec(cmd);


            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            error_reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            String line;
            // Stdout is read to its end before stderr, and both land in one buffer, so error text
            // is parsed too.
            while ((line = reader.readLine()) != null) {
                result.append(line);
                result.append("\n");
            }

            while ((line = error_reader.readLine()) != null) {
                result.append(line);
                result.append("\n");
            }
            //只解析wlan0、eth0
            res = handleResult(netType, result.toString().toLowerCase());
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            String name = name();
            Log.e(name, "getMac err:" + e.getMessage());
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {

                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {

                }
            }

            if (error_reader != null) {
                try {
                    error_reader.close();
                } catch (Exception e) {

                }
            }

            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception e) {
                }

                process = null;
            }
        }


        // Runs after the finally block, so Wi-Fi is turned back off even when the command failed.
        if (needClose) {
            wifiMgr.setWifiEnabled(false);
        }

        String name = name();
        Log.d(name, "getMac mac=" + res);
        // res is null when the output was empty or no interface matched; trim is applied only to a
        // non-empty value.
        if (!TextUtils.isEmpty(res)) {
            res = res.trim();
        }
        return res;
    }


}
