/*
 * Gathers a MAC address for a NetType in three ways: the FILE constants read
 * /sys/class/net/<name>/address, the API constants walk NetworkInterface, and the CMD constants
 * run MacGenCmd.IP_ADDR_SHOW and fall back to IFCONFIG. Each way collects interfaces whose names
 * start with the type's prefix and prefers the exact best name, such as wlan0, otherwise one with
 * the lowest last character. When a Wi-Fi type finds the radio off, the API and FILE ways switch
 * it on while they read and off afterwards. The static helpers test Wi-Fi state and check MAC
 * text, and MacGenCmd uses them too.
 */
package com.rendara.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import java.io.File;
import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取Mac地址的类型
 */
public enum MacGenType {

    LAN_API(NetType.ETH) {
        @Override
        public String getMac(Context context) {
            return super.getMacForApi(context);
        }
    },
    LAN_FILE(NetType.ETH) {
        @Override
        public String getMac(Context context) {
            return super.getMacForFile(context);
        }
    },
    /**
     * ip addr show is tried first, and ifconfig only when it yields null or empty; WIFI_CMD
     * follows the same order.
     */
    LAN_CMD(NetType.ETH) {
        @Override
        public String getMac(Context context) {
            String mac = MacGenCmd.IP_ADDR_SHOW.getMac(getNetType(), context);
            if (TextUtils.isEmpty(mac)) {
                mac = MacGenCmd.IFCONFIG.getMac(getNetType(), context);
            }
            return mac;
        }
    },
    WIFI_API(NetType.WIFI) {
        @Override
        public String getMac(Context context) {
            return super.getMacForApi(context);
        }
    },
    WIFI_FILE(NetType.WIFI) {
        @Override
        public String getMac(Context context) {
            return super.getMacForFile(context);
        }

    },
    WIFI_CMD(NetType.WIFI) {
        @Override
        public String getMac(Context context) {
            String mac = MacGenCmd.IP_ADDR_SHOW.getMac(getNetType(), context);
            if (TextUtils.isEmpty(mac)) {
                mac = MacGenCmd.IFCONFIG.getMac(getNetType(), context);
            }
            return mac;
        }

    }
    ;

    MacGenType(NetType netType) {
        this.netType = netType;
    }

    /**
     * Fixed per constant; it selects the prefix and best name used by every lookup below.
     */
    private NetType netType;

    public NetType getNetType() {
        return netType;
    }


    /**
     * 将当前连接 wifi 的 Configuration.macRandomizationSetting 设置为 0，再调用disableNetwork，enableNetwork方法
     *
     * @param context
     */
    public void checkWifiIfRandomMac(Context context) {
        // Only the saved network whose id equals the current connection's id is changed; with no
        // list or no match the method only logs.
        WifiManager wifimagger = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifimagger.getConnectionInfo();

        List<WifiConfiguration> configurations = wifimagger.getConfiguredNetworks();
        int configurationCount = configurations == null ? 0 : configurations.size();

        WifiConfiguration wifiConfiguration = null;
        for (int i = 0; i < configurationCount; ++i) {
            WifiConfiguration wifi = configurations.get(i);
            if (wifi.networkId == connectionInfo.getNetworkId()) {//目前连接的 wifi
                wifiConfiguration = wifi;
                break;
            }
        }

        String tag = MacGenType.class.getSimpleName();
        Log.d(tag, "checkWifiIfRandomMac " + wifiConfiguration);
        if (wifiConfiguration != null) {
            try {
                // The field is reached by reflection; if it is missing or cannot be set, the
                // method returns before updateNetwork and the saved network is left as it was.
                Field macRandomizationSettingFld = WifiConfiguration.class.getDeclaredField("macRandomizationSetting");
                macRandomizationSettingFld.setAccessible(true);
                macRandomizationSettingFld.set(wifiConfiguration, 0);//没有 random 即可
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }


            // updateNetwork keeps the saved network's id and returns it; on failure it is -1.
            int cret = wifimagger.updateNetwork(wifiConfiguration);//更新网络wifi的mac地址设置
            //强制解除wifi网络，再重新连接
            if (cret != -1) {
                wifimagger.disableNetwork(cret);
                wifimagger.enableNetwork(cret, true);
            }
        }
        Log.d(tag, "checkWifiIfRandomMac over " + wifiConfiguration);
    }


    /**
     * 由各类型实现
     *
     * @param context
     * @return
     */
    public String getMac(Context context) {
        // Base result for a constant without an override; all six constants override it.
        String res = "";
        return res;
    }


    public String getMacForApi(Context context) {
        String mac = "";

        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Only a non-ETH type whose Wi-Fi checkWifiEnabled sees as off is switched on here and off
        // again after the walk.
        boolean needClose = netType != NetType.ETH && !checkWifiEnabled(wifiMgr);

        try {

            if (needClose) {
                waitWifiOpening(wifiMgr);
            }
            List<String> ifarr = new ArrayList<>();
            ArrayMap<String, String> ethMac = new ArrayMap<>();

            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = (NetworkInterface) en.nextElement();
                String ifname = networkInterface.getName();

                // Filtering by prefix means that for WIFI both wlan0 and wlan1 pass while eth0 and
                // lo are skipped; entries without a hardware address are dropped next.
                if (!NetType.checkIsNetTypePrefix(netType, ifname)) {
                    continue;
                }

                byte[] mac_byte = networkInterface.getHardwareAddress();
                if (mac_byte == null || mac_byte.length == 0) {
                    continue;
                }

                StringBuilder mac_str = new StringBuilder();
                int macLen = mac_byte.length;


                for (int i = 0; i < macLen; i++) {//08:d4:0c:88:7d:f1
                    byte b = mac_byte[i];
                    // %02X prints a byte as two unsigned hex digits, so bytes 0x08 and (byte)0xF1
                    // give 08:F1:, then the trailing colon is removed and the text lowercased to
                    // 08:f1.
                    mac_str.append(String.format("%02X:", b));
                }

                if (mac_str.length() > 0) {
                    mac_str.deleteCharAt(mac_str.length() - 1);
                }

                ifarr.add(ifname);
                ethMac.put(ifname, mac_str.toString().toLowerCase(Locale.ENGLISH));

                // The walk stops at the exact best name, which handleMacResult then returns;
                // otherwise it picks among the earlier candidates.
                if (NetType.checkIsNetTypeBestHWName(netType, ifname)) {
                    break;
                }
            }

            // A failure anywhere in the walk is caught and leaves mac empty; Wi-Fi is still
            // switched back off below.
            mac = handleMacResult(netType, ifarr, ethMac);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(name(), "getMacForApi err:" + e.getMessage());
        }

        if (needClose) {
            wifiMgr.setWifiEnabled(false);
        }

        if(!TextUtils.isEmpty(mac)){
            mac=mac.trim();
        }
        return mac;
    }

    public String getMacForFile(Context context) {
        String mac = null;
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        File fileEssential = new File("/sys/class/net/");
        // Returns null without touching Wi-Fi when /sys/class/net is absent, or for WIFI when no
        // WifiManager is available.
        if (!fileEssential.exists() || (netType == NetType.WIFI && wifiMgr == null)) {
            return null;
        }

        // For WIFI with the radio off, the radio is turned on once, then the loop waits 500 ms and
        // retries, waiting again each pass while the radio is still enabling.
        boolean enableWifi = netType == NetType.ETH || wifiMgr.isWifiEnabled();//开启了wifi
        boolean needClose = false;//是否得 close wifi
        int times = 10;
        // Runs up to 12 passes because the post-decrement test allows times 10..0. It stops early
        // on a MAC, or when WIFI is disabled and not enabling.
        do {
            try {
                File[] files = fileEssential.listFiles((dir, name) -> NetType.checkIsNetTypePrefix(netType, name));
                if (files != null && files.length != 0) {
                    // Orders by the last character of the name only, so wlan1 comes before wlan2,
                    // and wlan10 ties with wlan0.
                    Arrays.sort(files, (o1, o2) -> {
                        String name1 = o1.getName();
                        String name2 = o2.getName();
                        return name1.charAt(name1.length() - 1) - name2.charAt(name2.length() - 1);
                    });

                    String bestAddress = null;//最终得到的mac地址
                    String restAddress = null;
                    int len = files.length;
                    for (int i = 0; i < len; i++) {
                        File f = files[i];
                        String itname = f.getName().toLowerCase();
                        // The exact best name wins wherever it sits; among the others, reads
                        // continue in sorted order until one address comes back non-empty.
                        if (NetType.checkIsNetTypeBestHWName(netType, itname)) {
                            bestAddress = rEthOrWlanAddress(f.getAbsolutePath());
                        } else {
                            if (TextUtils.isEmpty(restAddress)) {
                                restAddress = rEthOrWlanAddress(f.getAbsolutePath());
                            }
                        }
                    }

                    if (TextUtils.isEmpty(bestAddress)) {
                        mac = restAddress;
                    } else {
                        mac = bestAddress;
                    }
                } else {
                    //没有 wlan0 说明 wifi 没有打开，尝试打开 wifi
                    if (!enableWifi && !needClose) {

                        enableWifi = wifiMgr.isWifiEnabled();

                        if (!enableWifi) {
                            needClose = true;
                            wifiMgr.setWifiEnabled(true);
                            Thread.sleep(500);
                        }
                    } else if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
                        Thread.sleep(500);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(name(), "getMacForFile err:" + e.getMessage());
            }

            if (!TextUtils.isEmpty(mac) || (netType != NetType.ETH && !wifiMgr.isWifiEnabled()
                    && wifiMgr.getWifiState() != WifiManager.WIFI_STATE_ENABLING)) {
                break;
            }

        } while (times-- > 0);

        // enableWifi starts true for ETH and stays false for WIFI only if the radio was off when
        // checked, so Wi-Fi is switched off here only after a WIFI read that found it off.
        if (!enableWifi) {//以前为 false，表示开启了 wifi 后，就得 close 掉 wifi
            wifiMgr.setWifiEnabled(false);//有线网络本来什么都不用做的
        }
        if(!TextUtils.isEmpty(mac)){
            mac=mac.trim();
        }
        return mac;
    }

    private static String rEthOrWlanAddress(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return "";
        }
        String suffix = "address";
        // Appends address to the interface directory, so /sys/class/net/wlan0 becomes
        // /sys/class/net/wlan0/address, which Utils.getFileContentForPath reads; an empty path
        // returns an empty string first.
        String finalPath = new File(filename, suffix).getAbsolutePath();
        return Utils.getFileContentForPath(finalPath);
    }

    public static String handleMacResult(NetType netType, List<String> arr, ArrayMap<String, String> mac) {
        // Prefers the exact best name; otherwise it sorts arr in place by last character and takes
        // the first, so [wlan2, wlan1] gives the MAC of wlan1. With arr empty and no best entry
        // the result is null, as ArrayMap.get returns null for a missing key.
        String res = mac.get(netType.bestHWName());
        int len = arr.size();
        if (TextUtils.isEmpty(res) && len > 0) {//优先获取 wlan0 的
            if (len > 1) {//根据 0、1、2、3 排序
                Collections.sort(arr, (o1, o2) -> o1.charAt(o1.length() - 1) - o2.charAt(o2.length() - 1));
            }
            res = mac.get(arr.get(0));
        }
        return res;
    }

    /**
     * 检测是否开启了wifi
     *
     * @return
     */
    public static boolean checkWifiEnabled(WifiManager wifiMgr) {
        // An enabled radio counts, and so does a disabled one while /sys/class/net still lists a
        // name starting with wlan; callers switch Wi-Fi on only when this returns false.
        if (wifiMgr.isWifiEnabled()) {
            return true;
        }
        //没有开启 wifi 后，每次启动wifi ,ifconfig 中都会有 wlan0 这个信息
        boolean hasWifi = true;//单单判断 wifi 连接没用
        File file = new File("/sys/class/net");
        File[] files = file.exists() ? file.listFiles((dir, name) -> !TextUtils.isEmpty(name) && name.startsWith(NetType.WIFI.prefix())) : null;
        if (files == null || files.length <= 0) {
            hasWifi = false;
        }

        return hasWifi;
    }

    /**
     * 开启 wifi
     *
     * @param wifiMgr
     */
    public static void waitWifiOpening(WifiManager wifiMgr) {
        wifiMgr.setWifiEnabled(true);
        // Polls at most 20 times with 200 ms sleeps, about four seconds, and returns without
        // reporting whether Wi-Fi came up.
        int time = 20;
        while (time-- > 0) {
            if (!checkWifiEnabled(wifiMgr)) {
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }
            } else {
                break;
            }
        }
    }


    public static boolean jyMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        // Accepts exactly six colon-separated hex pairs in either case, 17 characters, such as
        // 08:d4:0c:88:7d:f1; the anchors reject longer text, so find acts as a full match.
        String regx = "^[a-fA-F0-9]{2}(:[a-fA-F0-9]{2}){5}$";//以冒号分隔
        Pattern pattern = Pattern.compile(regx);
        Matcher matcher = pattern.matcher(mac);
        return matcher.find();
    }


    public static boolean jyMacLong(String macLong) {
        if (TextUtils.isEmpty(macLong)) {
            return false;
        }
        // Accepts two such addresses joined with no separator, 34 characters, such as
        // 08:d4:0c:88:7d:f1 followed directly by 08:d4:0c:88:7d:f2.
        String regx = "^[a-fA-F0-9]{2}(:[a-fA-F0-9]{2}){5}[a-fA-F0-9]{2}(:[a-fA-F0-9]{2}){5}$";//以冒号分隔
        Pattern pattern = Pattern.compile(regx);
        Matcher matcher = pattern.matcher(macLong);
        return matcher.find();
    }


    /**
     * 判断是否 mac 地址
     *
     * @param input
     * @return
     */
    public static boolean verifyMac(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        return jyMac(input) || jyMacLong(input);
    }


}
