/*
 * Static helpers that the app's request and device code share. They cover MD5 hex digests of text
 * and files, reading and writing whole UTF-8 files, and device facts read from /proc, /sys, StatFs
 * and the platform managers: CPU, memory, disk, network interface, MACs, serial and Android id.
 * The rest are a GMT+8 timestamp, installed and archive package versions, the public address
 * lookup, a connectivity check and a JSON sanity check. Most helpers turn failures into a default
 * value ("", 0, false, "none") rather than throwing.
 */
package com.rendara.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;

import com.drarilin.android.videoplayer.RandomCharData;
import com.rendara.handler.IPParser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * Geolocation service asked for the public address and its place.
     */
    public static String PUB_IP_URL = "http://ip-api.com/json/?lang=zh-CN";

    public static String getRootPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String md5Hex(String text) {
        // Hashes the UTF-8 bytes, so the same text gives the same digest whatever the device's
        // default charset.
        return md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // %02x keeps leading zeros and maps a negative byte to its unsigned value, so byte
                // 0x0a gives "0a", byte -1 gives "ff", and the whole digest is 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // When MD5 is unavailable, callers get "" instead of an exception.
            return "";
        }
    }

    /**
     * Name of the marker that vouches for the file: the digest of its content, "" when the file
     * can't be read.
     */
    public static String enF(String path) {
        try {
            return md5Hex(Files.readAllBytes(new File(path).toPath()));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getFileContentForPath(String path) {
        try {
            // Any read error, including a missing file, returns "", so a caller can't tell an
            // absent file from an empty one.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean saveFileContentForPath(String path, String content) {
        // FileOutputStream truncates an existing file, and try-with-resources closes the stream on
        // success and on failure; a failure is logged and returned as false.
        try (FileOutputStream fos = new FileOutputStream(path)) {
            fos.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            MLog.e(TAG, "saveFileContentForPath err " + e.getMessage());
            return false;
        }
    }

    public static void deleteFilePath(String path) {
        // The result of delete is ignored, so a missing file is not reported.
        if (!TextUtils.isEmpty(path)) new File(path).delete();
    }

    public static String getCpuName() {
        // Returns the text after the first colon of the first line that starts with Hardware or
        // model name, trimmed: "Hardware\t: ABC" gives "ABC". If no line matches or the file can't
        // be read, it falls back to Build.HARDWARE.
        for (String line : getFileContentForPath("/proc/cpuinfo").split("\n")) {
            if (line.startsWith("Hardware") || line.startsWith("model name")) {
                return line.substring(line.indexOf(':') + 1).trim();
            }
        }
        return Build.HARDWARE;
    }

    public static String getTotalMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return toGB(info.totalMem);
    }

    public static String getTotalDiskSpace(Context context) {
        return toGB(new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
    }

    private static String toGB(long bytes) {
        // Rounds up to whole GiB: 3.2 GiB of bytes prints "4G", and 0 bytes prints "0G".
        return (long) Math.ceil(bytes / (1024.0 * 1024 * 1024)) + "G";
    }

    public static String getNetHardwareFlag(Context context) {
        String[] names = new File("/sys/class/net").list();
        boolean wifi = false;
        // A folder that can't be listed gives null and is treated as empty, which yields "none".
        // The first eth-prefixed interface wins at once; otherwise "wlan" is returned only if a
        // wifi-prefixed name was seen.
        for (String name : names == null ? new String[0] : names) {
            if (NetType.checkIsNetTypePrefix(NetType.ETH, name)) return "eth";
            wifi |= NetType.checkIsNetTypePrefix(NetType.WIFI, name);
        }
        return wifi ? "wlan" : "none";
    }

    public static String getDevID(Context context) {
        String mac = NetType.ETH.getMac(context);
        // Uses the wired MAC unless it equals NetType's default MAC, in which case the wifi MAC is
        // used.
        return mac.equals(NetType.getDefaultMac()) ? NetType.WIFI.getMac(context) : mac;
    }

    public static String getDevIDForLanWifiModel(Context context) {
        // Both MACs concatenated, wired first, with no separator.
        return NetType.ETH.getMac(context) + NetType.WIFI.getMac(context);
    }

    public static String getDevIDForModel() {
        return Build.SERIAL;
    }

    public static String getOemID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String genNonceStr() {
        return RandomCharData.createRandomCharData(16);
    }

    public static String genGMT8_FullTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The time is always shown in GMT+8, whatever the device zone, and the pattern has no zone
        // marker, so readers of the string must already know the zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return sdf.format(new Date());
    }

    public static int getVerCode(Context context, String pkg) {
        try {
            // versionCode of an installed package; 0 when the package isn't installed or the
            // lookup fails.
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * @return 0 -> address, 1 -> ip
     */
    public static String[] getPubIPInfo() {
        IPParser parser = new IPParser();
        // PUB_IP_URL is static and writable, so another host can be set before this call. The
        // result holds the place first and the address second, as IPParser extracted them.
        parser.parse(OKHttpUtils.getIns().getUrlStr(PUB_IP_URL));
        return new String[]{parser.getAddr(), parser.getIp()};
    }

    public static boolean isNetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean jsonIsErr(String json) {
        // Error means JsonHelper could not produce an object from the text.
        return JsonHelper.getAsObject(json) == null;
    }

    public static PackageInfo getDiskApkPackageInfo(Context context, String path) {
        // Reads the package info of an APK file that need not be installed; the result is null
        // when the file can't be parsed as a package.
        return context.getPackageManager().getPackageArchiveInfo(path, 0);
    }
}
