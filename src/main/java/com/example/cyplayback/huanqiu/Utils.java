/*
 * Static helpers for an Android player app: they create the download work folders, delete file
 * trees, build hashed device tokens, start APK installs, post Handler messages, write text files
 * and toggle view focus. The path constants are fixed when the class loads, and initWorkDir makes
 * their folders. The device tokens GetTK and GetKEY both end with the MAC address from getMac,
 * which tries getLanMac and falls back to getWifiMac, then MD5-hash the result into a 32-character
 * uppercase hex string. The only mutable shared state is the public static fields, which start as
 * null or false.
 */
package com.example.cyplayback.huanqiu;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.drarilin.android.videoplayer.AppMain;
import com.rendara.utils.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    private static final String TAG = "Utils";
    /**
     * When true, getMac logs the MAC address it returns.
     */
    public static final boolean DEBUG  = false;

    public static final String ADV_PUSH_CONFIG_FILE = "push_cfg.json";
    public static final String UPDATE_APK     = "Replay.apk";
    public static final String UPDATE_APK_URL = "http://list.example:9500/replay/replay_list.txt";
    public static final String ADV_PUSH_CONFIG_URL = "http://cms.example:8080/icms/data/apkup/update_cfg/"+ADV_PUSH_CONFIG_FILE;
    public static final String SERVER_URL  = "http://cms.example:8080/icms/data/apkup/update_cfg/";
    public static final String ADV_CONFIG       = "adv_config.json";
    /**
     * The two %s slots take the id and then the server in String.format order.
     */
    public static final String FORCETV_URL = "http://127.0.0.1:9906/cmd.xml?cmd=switch_chan&id=%s&server=%s&link=123";


    public static final String ACTION_FOUND_NEW_APP_UPDATE = "com.Replay.ACTION_FOUND_NEW_APP_UPDATE";


    /**
     * Computed once when the class loads and ends with a separator, so the folder constants below
     * just append a name and a slash.
     */
    public static final String DOWNLOAD_ROOT_PATH       = Environment.getExternalStorageDirectory().toString() + File.separator + "mcylauncher" + File.separator;
    public static final String DOWNLOAD_ADV_LEFT_DIR    = DOWNLOAD_ROOT_PATH + "adv_left/";
    public static final String DOWNLOAD_ADV_RIGHT_DIR   = DOWNLOAD_ROOT_PATH + "adv_right/";
    public static final String DOWNLOAD_UDISK_DIR       = DOWNLOAD_ROOT_PATH + "MyPictures/";
    public static final String DOWNLOAD_UPDATE_APK_DIR  = DOWNLOAD_ROOT_PATH + "update/";
    private static boolean     stopChalList             = false;
    /**
     * Filled with AppMain.host by exit() to form the request URL.
     */
    private static final String exitFmt     = "%s/cmd.xml?cmd=exit_process";

    public static String ADV_LEFT_URL  = null;
    public static String ADV_RIGHT_URL = null;

    /**
     * mkdirs also creates any missing parent folders. A failure is only logged, so callers must
     * not assume the folder exists afterwards.
     */
    public static void checkingWorkDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            Log.i(TAG, "mkdir --> " + path);
            boolean result = file.mkdirs();
            if (!result) {
                Log.i(TAG, "Make directory " + path + " failure!");
            }
        }
    }

    /**
     * Creates the update, left and right folders under DOWNLOAD_ROOT_PATH. DOWNLOAD_UDISK_DIR is
     * not created here.
     */
    public static void initWorkDir() {
        checkingWorkDir(Utils.DOWNLOAD_UPDATE_APK_DIR);
        checkingWorkDir(Utils.DOWNLOAD_ADV_LEFT_DIR);
        checkingWorkDir(Utils.DOWNLOAD_ADV_RIGHT_DIR);
    }

    /**
     * Deletes depth-first because File.delete cannot remove a folder that still has entries.
     * Children go first, then the folder itself. Failed deletes are ignored.
     */
    public static void delete(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // listFiles returns null on an I/O error, so a null result is treated like an empty
            // folder and the folder is deleted directly.
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }
    }

    /**
     * Returns 0 when the package lookup throws, so 0 means the version is unknown.
     */
    public static int getVerCode() {
        int verCode = 0;
        try {
            String pkgName = AppMain.getAppCtx().getPackageName();
            verCode = AppMain.getAppCtx().getPackageManager()
                    .getPackageInfo(pkgName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * Falls back to the app's private files folder when external storage is not mounted.
     */
    public static String getStoragePath() {
        // Prefer external storage when it is mounted
        String storageRoot = null;
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            File storageDir = Environment.getExternalStorageDirectory();
            storageRoot = storageDir.getAbsolutePath();
        } else {
            storageRoot = AppMain.getAppCtx().getFilesDir().getAbsolutePath();
        }
        return storageRoot;
    }



    /**
     * Sends an exit_process command to AppMain.host and only logs the reply. Errors are printed
     * and otherwise ignored.
     */
    public static void exit() {
        try {

            String url = String.format(Utils.exitFmt, AppMain.host);
            MLog.d(TAG, "url = " + url);
            MLog.d(TAG, "val = " + AppMain.getUrlStr(url, null));
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "getLoginInfo err");
        }
    }

    public static String GetTK() {
        String ret = "";
        try {
            int m_nLen1 = Build.BOARD.length();
            int m_nLen2 = Build.CPU_ABI.length();
            int m_nLen3 = Build.DEVICE.length();
            int m_nLen4 = Build.ID.length();
            // Joins the decimal lengths as digits. For example, lengths 5, 11, 6 and 8 give
            // "3551168", and the MAC address is then appended.
            ret = "35" + m_nLen1 + m_nLen2 + m_nLen3 + m_nLen4;

        } catch (Exception e) {
        }
        ret += getMac();
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] bs = ret.getBytes();
        // The byte count passed is the string length. This matches because the text is digits and
        // hex characters, which are one byte each.
        digest.update(bs, 0, ret.length());
        bs = digest.digest();
        String s = new String();
        for (int i = 0; i < bs.length; i++) {
            // Masking turns a signed byte into 0 to 255. For example, -1 becomes 255, giving "ff",
            // and 10 gives "0a" because a zero is padded before single-digit values.
            int m_div = 0xff & bs[i];
            if (m_div <= 0x0f) {
                s = s + "0";
            }
            s = s + Integer.toHexString(m_div);
        }
        // An MD5 digest is 16 bytes, so the result is always 32 uppercase hex characters.
        s = s.toUpperCase();
        return s;
    }

    public static String GetKEY() {
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) AppMain
                    .getAppCtx().getSystemService(Context.TELEPHONY_SERVICE);
            TelephonyMgr.getDeviceId();
        } catch (Exception e) {
        }

        String ret = "";
        try {
            int m_nLen1 = Build.BOARD.length() % 2;
            int m_nLen2 = Build.CPU_ABI.length() % 2;
            int m_nLen3 = Build.DEVICE.length() % 2;
            int m_nLen4 = Build.ID.length() % 2;
            int m_nLen5 = Build.MANUFACTURER.length() % 2;
            int m_nLen6 = Build.PRODUCT.length() % 2;
            int m_nLen7 = Build.TYPE.length() % 2;
            int m_nLen8 = Build.USER.length() % 2;
            // Each term is a length taken modulo 2, so it is 0 or 1. The prefix is therefore "35"
            // plus eight binary digits, for example "3510110010", before the MAC is appended.
            ret = "35" + m_nLen1 + m_nLen2 + m_nLen3 + m_nLen4 + m_nLen5
                    + m_nLen6 + m_nLen7 + m_nLen8;

        } catch (Exception e) {
        }
        try {
            Settings.Secure.getString(AppMain.getAppCtx()
                    .getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        try {
            getWifiMac();
        } catch (Exception e) {
        }
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                    .getDefaultAdapter();
            bluetoothAdapter.getAddress();
        } catch (Exception e) {
        }
        ret += getMac();
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] bs = ret.getBytes();
        digest.update(bs, 0, ret.length());
        bs = digest.digest();
        String s = new String();
        for (int i = 0; i < bs.length; i++) {
            int m_div = 0xff & bs[i];
            if (m_div <= 0x0f) {
                s = s + "0";
            }
            s = s + Integer.toHexString(m_div);
        }
        s = s.toUpperCase();
        return s;
    }

    /**
     * Returns the address without colons, so "00:11:22:33:44:55" becomes "001122334455". If
     * neither lookup finds an address, it returns "000000000000".
     */
    public static String getMac() {
        String macSerial = getLanMac();
        if (macSerial.equals("00:00:00:00:00:00")) {
            // No wired address, fall back to the wireless one
            macSerial = getWifiMac();
        }
        macSerial = macSerial.replaceAll(":", "");
        if (DEBUG) {
            MLog.d(TAG, "mac = " + macSerial);
        }
        return macSerial;
    }

    /**
     * Uses the first interface whose name starts with "eth". If that address fails jyMac, it
     * returns the all-zero string and does not look at later interfaces.
     */
    public static String getLanMac() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iF = interfaces.nextElement();
                String interfaceName = iF.getName();
                byte[] addr = iF.getHardwareAddress();
                // Interfaces without a hardware address, such as loopback, are skipped.
                if (addr == null || addr.length == 0) {
                    continue;
                }

                StringBuilder buf = new StringBuilder();
                for (byte b : addr) {
                    // With a byte argument, %02X prints the unsigned value, so -1 prints as "FF".
                    // Each pair is followed by a colon, and the last colon is removed below.
                    buf.append(String.format("%02X:", b));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                // Lowercased because jyMac's pattern only accepts lowercase hex.
                String mac = buf.toString().toLowerCase(Locale.ENGLISH);

                if (interfaceName.startsWith("eth")) {
                    return jyMac(mac)?mac:"00:00:00:00:00:00";
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "");
        }
        return "00:00:00:00:00:00";
    }

    private static boolean jyMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return false;
        }

        // Anchored at both ends, so only exactly six colon-separated lowercase hex pairs match. An
        // 8-byte address, for example, is rejected.
        String str = "^[a-f0-9]{2}(:[a-f0-9]{2}){5}$";
        Pattern pp = Pattern.compile(str);
        Matcher mm = pp.matcher(mac);
        return mm.find();
    }

    /**
     * Blocks the calling thread for up to about ten seconds while Wi-Fi turns on. It returns the
     * address of the first interface named "wlan…", checked with jyMac.
     */
    public static String getWifiMac() {
        Context context = AppMain.getAppCtx().getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean enabled = wifiManager.isWifiEnabled();

        // Wi-Fi is switched on temporarily so the wlan interface reports its address
        try {
            if (!enabled) {
                wifiManager.setWifiEnabled(true);
            }
            // Polls once a second, at most ten times. If Wi-Fi never reports enabled, the
            // interface scan still runs.
            for(int i = 0 ; i < 10 && !wifiManager.isWifiEnabled() ; i++){
                Thread.sleep(1000);
            }

            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iF = interfaces.nextElement();
                String interfaceName = iF.getName();
                byte[] addr = iF.getHardwareAddress();
                if (addr == null || addr.length == 0) {
                    continue;
                }

                StringBuilder buf = new StringBuilder();
                for (byte b : addr) {
                    buf.append(String.format("%02X:", b));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                String mac = buf.toString().toLowerCase(Locale.ENGLISH);

                if (interfaceName.startsWith("wlan")) {
                    return  jyMac(mac)?mac:"00:00:00:00:00:00";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "");
        } finally {
            // Switches Wi-Fi back off only when this method turned it on, so the user's earlier
            // state is restored on every return path.
            if (!enabled) {
                Log.d(TAG, "wifi close");
                wifiManager.setWifiEnabled(false);
            }
        }

        return "00:00:00:00:00:00";
    }


    /**
     * Does nothing for a null file.
     */
    public static void installAPKF(Context context, File m_downPath) {
        if (m_downPath == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            String authority = String.format("%s.fileprovider", AppMain.getAppCtx().getPackageName());
            uri = FileProvider.getUriForFile(context, authority, m_downPath);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(m_downPath);
        }
        // NEW_TASK is needed when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Math.random is below 1, and the cast truncates, so positive ranges give min up to max-1. For
     * example, min 10, max 20 and random 0.99 give 19.9, which becomes 19.
     */
    public static long getNum(long min, long max) {
        return (long) (min + (max - min) * Math.random());
    }

    public static void sendMsg(Handler handler, int what) {
        sendMsg(handler, null, what, 0);
    }

    public static void sendMsg(Handler handler, int what, long delayMillis) {
        sendMsg(handler, null, what, delayMillis);
    }

    public static void sendMsg(Handler handler, Bundle bundle, int what, long delayMillis) {
        if (handler == null)
            return;
        Message msg = handler.obtainMessage(what);
        if (bundle != null) {
            msg.setData(bundle);
        }
        // Removes pending messages with the same code, so only the newest request stays queued.
        // The new message is not queued yet, so it is not removed.
        handler.removeMessages(what);
        handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Returns null for a null context. Otherwise it picks a folder the same way getStoragePath
     * does, but uses the given context for the fallback.
     */
    public static String path(Context mContext) {
        if (mContext == null) {
            return null;
        }

        String path = null;
        // Prefer external storage when it is mounted
        String storageState  = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            File storageDir = Environment.getExternalStorageDirectory();
            path = storageDir.getAbsolutePath();
        } else {
            path = mContext.getFilesDir().getAbsolutePath();
        }
        return path;
    }

    public static void saveContentToSD(Context mContext, String fileName, String str) {
        if (null == str) {
            return;
        }

        String path = path(mContext);
        if (TextUtils.isEmpty(path))
            return;

        File file = new File(path, fileName);
        // Any existing file is deleted first, so the content replaces it rather than being
        // appended.
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            // Encoded with the platform default charset.
            output.write(str.getBytes());
            output.flush();

        } catch (Exception e1) {
            e1.printStackTrace();
            Log.e(TAG, "saveContentToSD err");
        } finally {
            try {
                // If opening the stream failed, output is still null. This close then throws, and
                // the empty catch swallows it.
                output.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only the first view in a group should pass isFirst, so that a single view takes focus.
     */
    public static void onFocus(final View view, boolean isFirst) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        if (isFirst) {
            view.requestFocus();
        }
    }

    public static void noFocus(View view) {
        if (view == null) {
            return;
        }
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
    }

}
