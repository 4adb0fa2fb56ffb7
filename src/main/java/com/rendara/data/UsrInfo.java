/*
 * Keeps one process-wide record of five user strings (the ID, PS, MAC, SN and TOKEN slots) along
 * with session flags, expiry, server time and location placeholders. readUserInfo loads the record
 * from a newline-separated file under Utils.getRootPath, but only when a dot-prefixed marker file
 * exists beside it. On Android 10 and later it may then take fresher data from the content
 * providers of sibling apps signed with the same key. It also fills in a missing MAC or SN from
 * the device. writeUserInfo does the reverse: it rewrites the file and recreates the markers.
 * Token freshness comes from a seconds field inside the token, compared with server time or the
 * local clock.
 */
package com.rendara.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.rendara.R;
import com.rendara.providers.ProviderCmdType;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.CYUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.MacGenType;
import com.rendara.utils.NetType;
import com.rendara.utils.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class UsrInfo {
    /**
     * Number of slots in usrInfos: index 0 ID, 1 PS, 2 MAC, 3 SN, 4 TOKEN. This is the order the
     * accessors use and the line order of the saved file.
     */
    public static final int USR_INFO_NUM = 5;

    private static final String TAG = UsrInfo.class.getSimpleName();
    private static volatile UsrInfo ins = null;

    /**
     * reset() fills this with empty strings from the constructor, so slots are empty rather than
     * null until release() drops the array.
     */
    private String[] usrInfos = new String[USR_INFO_NUM];
    /**
     * Base file name under the root path. Read, write and delete return early while it is empty,
     * and it also prefixes the cached login and heart json paths.
     */
    private String confName;

    private boolean isNeedPS;//是否需要重新输入密码，T-是，F-否

    private boolean needPay = false;
    /**
     * release() sets this to null, which is why getExpire and setExpire check for null before
     * using it.
     */
    private AtomicInteger expire = new AtomicInteger(0);
    private String needCheckPackageInfoForUpdate = null;
    private String msgStr;

    private long expireTimeStamp;

    private int tlen;
    private String xak;

    /**
     * 服务器时间，未设置时使用本地当前时间
     */
    private long sysTime;


    /**
     * Placeholder values: ipIsOK and addrIsOK treat exactly these strings as unset, and reset()
     * restores them.
     */
    private String ipStr = "xxx.xxx.xxx.xxx";
    private String addStr = "xxx";
    /**
     * Starts from reset() so every slot holds an empty string and the flags start false.
     */
    private UsrInfo() {
        reset();
    }

    /**
     * Double-checked lazy creation on the volatile field; release() sets it back to null, so the
     * next call builds a fresh instance.
     */
    public static UsrInfo Ins() {
        if (ins == null) {
            synchronized (UsrInfo.class) {
                if (ins == null) {
                    ins = new UsrInfo();
                }
            }
        }
        return ins;
    }

    public void setUsrID(String usrID) {
        usrInfos[0] = usrID;
    }

    /**
     * Writes into the array passed in, not this instance's record; the other overloads taking a
     * String[] work the same way.
     */
    public void setUsrID(String usrID, String[] usrInfos) {
        usrInfos[0] = usrID;
    }

    public String getUsrID() {
        return usrInfos[0];
    }

    public void setUsrPS(String usrPS) {
        MLog.dWithLog(TAG, "setUsrPS");
        usrInfos[1] = usrPS;
    }

    public void setUsrPS(String usrPS, String[] usrInfos) {
        MLog.dWithLog(TAG, "setUsrPS");
        usrInfos[1] = usrPS;
    }

    public String getUsrPS() {
        return usrInfos[1];
    }

    public String getUsrMAC() {
        return usrInfos[2];
    }

    public String getUsrMAC(String[] usrInfos) {
        return usrInfos[2];
    }

    public void setUsrMAC(String usrMAC) {
        usrInfos[2] = usrMAC;
    }

    public void setUsrMAC(String usrMAC, String[] usrInfos) {
        usrInfos[2] = usrMAC;
    }

    public void setUsrSN(String usrSN) {
        usrInfos[3] = usrSN;
    }

    public void setUsrSN(String usrSN, String[] usrInfos) {
        usrInfos[3] = usrSN;
    }

    public String getUsrSN() {
        return usrInfos[3];
    }

    public String getUsrTOKEN() {
        return usrInfos[4];
    }

    public String getUsrTOKEN(String[] usrInfos) {
        return usrInfos[4];
    }

    public void setUsrTOKEN(String usrTOKEN) {
        usrInfos[4] = usrTOKEN;
    }

    public void setUsrTOKEN(String usrTOKEN,String[] usrInfos) {
        usrInfos[4] = usrTOKEN;
    }

    public String getMsgStr() {
        return msgStr;
    }

    public void setMsgStr(String msgStr) {
        this.msgStr = msgStr;
    }

    /**
     * Reads the record stored under the given confName into a new array without touching this
     * instance, using the same marker rule as readUserInfo. Returns null when confName or context
     * is missing, when no marker is found, when the MAC fails MacGenType.verifyMac, on any
     * exception, or when any slot ends up empty.
     */
    public String[] readUserInfoForCmd(Context context, String confName) {
        if (TextUtils.isEmpty(confName) || context == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();

        String[] usrInfos = new String[UsrInfo.USR_INFO_NUM];
        try {
            stringBuilder.append(Utils.getRootPath(context));
            stringBuilder.append(File.separator);
            // length marks the end of "root/", so marker names replace the conf name and give
            // root/.<suffix> rather than a path next to the conf file.
            int length = stringBuilder.length();
            stringBuilder.append(confName);
            String fileName = stringBuilder.toString();
            boolean readEnable = false;
            // First marker candidate: a suffix Utils.enF computes from the full conf path. An
            // empty result skips this candidate.
            String ext = Utils.enF(fileName);
            if (!TextUtils.isEmpty(ext)) {
                stringBuilder.setLength(length);
                stringBuilder.append(".").append(ext);
                if (new File(stringBuilder.toString()).exists()) {
                    readEnable = true;
                }
            }
            //也接受以文件最后修改时间命名的标记文件
            File f = new File(fileName);
            // lastModified is 0 when the conf file does not exist, so the fallback then looks for
            // root/.0.
            long l = f.lastModified();
            if (!readEnable) {
                stringBuilder.setLength(length);
                stringBuilder.append(".").append(l);
                if (new File(stringBuilder.toString()).exists()) {
                    readEnable = true;
                }
            }

            if (readEnable) {
                String cacheInfo = Utils.getFileContentForPath(fileName);
                if (!TextUtils.isEmpty(cacheInfo)) {
                    // Each line fills the next slot in order. A sixth line pushes the index past
                    // the array, which lands in the catch below and yields null.
                    String[] tempUsrInfos = cacheInfo.split("\n");
                    int i = 0;
                    for (String usrinfo : tempUsrInfos) {
                        usrInfos[i++] = usrinfo;
                    }
                }
            }

            // Without a marker the array still holds nulls; even if this check passes, the
            // emptiness loop below returns null.
            if (!MacGenType.verifyMac(getUsrMAC(usrInfos))) {
                usrInfos = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            usrInfos = null;
        }

        // Any null or empty slot rejects the whole result. For example, a four-line file leaves
        // slot 4 null, so the method returns null.
        if (usrInfos != null && usrInfos.length > 0) {
            for (String usrInfo : usrInfos) {
                if (TextUtils.isEmpty(usrInfo)) {
                    return null;
                }
            }
        }
        return usrInfos;
    }

    /**
     * Loads this instance's record for confName in three stages. First comes the local file if a
     * marker allows it, or CYUtil.in for two device types. On Android 10+ it then takes complete,
     * newer data from sibling apps. Last, it derives the MAC and SN from the device if either is
     * empty. An exception in the first two stages calls reset(), which clears the record and flags
     * but keeps confName.
     */
    public void readUserInfo(Context context) {
        MLog.d(TAG, "readUserInfo pid=" + android.os.Process.myPid());
        if (TextUtils.isEmpty(confName) || context == null) {
            return;
        }
        int devType = Dev.Ins().getDevType();
        String fileName;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            stringBuilder.append(Utils.getRootPath(context));
            stringBuilder.append(File.separator);
            int length = stringBuilder.length();
            stringBuilder.append(confName);
            fileName = stringBuilder.toString();
            boolean readEnable = false;
            String ext = Utils.enF(fileName);
            if (!TextUtils.isEmpty(ext)) {
                stringBuilder.setLength(length);
                stringBuilder.append(".").append(ext);
                if (new File(stringBuilder.toString()).exists()) {
                    readEnable = true;
                }
            }
            //也接受以文件最后修改时间命名的标记文件
            File f = new File(fileName);
            long l = f.lastModified();
            if (!readEnable) {
                stringBuilder.setLength(length);
                stringBuilder.append(".").append(l);
                if (new File(stringBuilder.toString()).exists()) {
                    readEnable = true;
                }
            }

            if (readEnable) {
                // For these two device types, CYUtil.in replaces the parsing of the text file.
                if (devType == 17177173 || devType == 17177172) {
                    CYUtil.in(context);
                } else {
                    String cacheInfo = Utils.getFileContentForPath(fileName);
                    if (!TextUtils.isEmpty(cacheInfo)) {
                        // Unlike readUserInfoForCmd, lines overwrite slots of the live record in
                        // place. Slots beyond the file's line count keep their previous values.
                        String[] tempUsrInfos = cacheInfo.split("\n");
                        int i = 0;
                        for (String usrinfo : tempUsrInfos) {
                            usrInfos[i++] = usrinfo;
                        }
                    }
                }
            }
            // android 10 及以上从关联app的provider读取更新的数据
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The baseline is the token time of the locally loaded record. It is not raised
                // inside the loop, so each sibling with full and newer data overwrites the record,
                // and relativeAppNewestToken names the last one copied.
                long tokenStartTime = getTokenTime();
                String relativeAppNewestToken = null;
                String[] relativeApps = context.getResources().getStringArray(R.array.relative_apps);
                String localPkgName = context.getPackageName();
                for (String relativeApp : relativeApps) {
                    if (relativeApp.equals(localPkgName)) continue;
                    // Queries only siblings whose provider authority resolves and whose package
                    // signature matches this app's.
                    if (!isSameSignerProvider(context, relativeApp + ".clib.provider")) continue;

                    Log.d(TAG, "relativeApp=" + relativeApp);
                    Uri cp = Uri.parse(String.format("content://%s.clib.provider?cmd=%s&conf=%s", relativeApp, ProviderCmdType.USR_INFO, confName));
                    Cursor cursor = context.getContentResolver().query(cp, null, null, null, null);
                    if (cursor != null && cursor.moveToNext()) {
                        Log.d(TAG, "read relativeApp=" + relativeApp + " data ok, handling.");
                        String[] tmpUsrInfoS = new String[UsrInfo.USR_INFO_NUM];
                        for (int k = 0; k < tmpUsrInfoS.length; k++) {
                            tmpUsrInfoS[k] = cursor.getString(k);
                            MLog.d(TAG, "read provider " + k);
                        }
                        //只采用完整且token更新的数据
                        if (usrInfosIsOKFull(tmpUsrInfoS)) {
                            long tempStartTime = getTokenTime(tmpUsrInfoS);
                            if (tempStartTime > tokenStartTime) {
                                Log.d(TAG, "relativeApp=" + relativeApp + " data is newer, copy.");
                                for (int i = 0; i < usrInfos.length; i++) {
                                    usrInfos[i] = tmpUsrInfoS[i];
                                }
                                relativeAppNewestToken = relativeApp;
                            }
                        }
                    }
                    // Closed after every query, whether or not a row was read.
                    if (cursor != null) cursor.close();
                }

                Log.d(TAG, "relativeAppNewestToken=" + relativeAppNewestToken);
                // Pulls login and heart caches only from the sibling whose data was copied, and
                // only if the merged record is still full. Columns 0 and 1 overwrite the local
                // _ser_req_login.json and _ser_req_heart.json files.
                if (!TextUtils.isEmpty(relativeAppNewestToken) && usrInfosIsOKFull()) {
                    Log.d(TAG, "read " + relativeAppNewestToken + " cache login and heart");
                    Uri cp = Uri.parse(String.format("content://%s.clib.provider?cmd=%s&conf=%s", relativeAppNewestToken, ProviderCmdType.CACHE_LOGIN_HEART, confName));
                    Cursor cursor = context.getContentResolver().query(cp, null, null, null, null);
                    if (cursor != null && cursor.moveToNext()) {
                        Log.d(TAG, "read " + relativeAppNewestToken + " cache login and heart ok, copy...");
                        String loginCache = cursor.getString(0);
                        String heartCache = cursor.getString(1);
                        Utils.saveFileContentForPath(getCacheLoginPath(context), loginCache);
                        Utils.saveFileContentForPath(getCacheHeartPath(context), heartCache);
                    }
                    if (cursor != null) cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reset();
        }

        //主板号获取
        if (TextUtils.isEmpty(getUsrMAC()) || TextUtils.isEmpty(getUsrSN())) {
            // Runs even after an exception has reset the record. In most branches slot 2 gets a
            // device-derived ID, and slot 3 copies it through getUsrMAC(), which reads the slot
            // just set, so MAC and SN end up equal. In the CYUtil branch slot 3 is not assigned
            // here.
            if (devType == 18188181) {
                usrInfos[2] = Utils.getOemID(context);
                usrInfos[3] = getUsrMAC();
            } else if (devType == 17177172 || devType == 17177173) {
                usrInfos[2] = Utils.getOemID(context);
                CYUtil.nsG();
            } else if (devType == 17177174) {
                usrInfos[2] = Utils.getDevIDForLanWifiModel(context);
                usrInfos[3] = getUsrMAC();
            } else if (devType == 17177175) {
                usrInfos[2] = NetType.WIFI.getMac(context);
                usrInfos[3] = getUsrMAC();
            } else if (devType == 17177176) {
                usrInfos[2] = NetType.ETH.getMac(context);
                usrInfos[3] = getUsrMAC();
            } else if (devType == 17177177) {
                usrInfos[2] = Utils.getDevIDForModel();
                usrInfos[3] = getUsrMAC();
            } else {
                usrInfos[2] = Utils.getDevID(context);
                usrInfos[3] = getUsrMAC();
            }
        }

        MLog.dWithLog(TAG, "readUserInfo " + confName);
    }

    /**
     * Saves only when confName, context and the ID, PS, MAC and SN slots are all present; TOKEN
     * may be empty. It first clears old empty dot files, then deletes and rewrites the conf file,
     * and on success recreates the marker files that readUserInfo looks for.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void writeUserInfo(Context context) {
        MLog.dWithLog(TAG, "writeUserInfo " + confName);
        if (TextUtils.isEmpty(confName) || context == null) {
            return;
        }
        if (TextUtils.isEmpty(getUsrID()) || TextUtils.isEmpty(getUsrPS()) ||
                TextUtils.isEmpty(getUsrMAC()) || TextUtils.isEmpty(getUsrSN())) {
            return;
        }
        clearOldUsrInfo(context);
        StringBuilder sb = new StringBuilder();
        File cacheFile = new File(Utils.getRootPath(context), confName);
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        boolean ok;
        int devType = Dev.Ins().getDevType();
        if (devType == 17177173 || devType == 17177172) {
            ok = CYUtil.out(context);
        } else {
            sb.setLength(0);
            // Skips empty slots. Slots 0 to 3 are required above, so only an empty TOKEN can be
            // dropped, and as the last line its absence keeps line positions equal to slot indexes
            // on read.
            for (int i = 0; i < USR_INFO_NUM; ++i) {
                String userInfo = usrInfos[i];
                if (TextUtils.isEmpty(userInfo)) {
                    continue;
                }
                sb.append(userInfo).append("\n");
            }
            String deInfo = sb.toString();
            ok = Utils.saveFileContentForPath(cacheFile.getAbsolutePath(), deInfo);
        }

        if (ok) {
            // Suffix computed from the file just written; when it is empty, no marker files are
            // created.
            String ext = Utils.enF(cacheFile.getAbsolutePath());
            if (TextUtils.isEmpty(ext)) {
                return;
            }
            sb.setLength(0);
            sb.append(Utils.getRootPath(context));
            sb.append(File.separator);

            // 隐藏的空标记文件
            sb.append(".");
            int length = sb.length();
            sb.append(ext);
            // root/.<suffix> is the same path read checks as its first candidate.
            File ef = new File(sb.toString());
            if (!ef.exists()) {
                try {
                    //noinspection ResultOfMethodCallIgnored
                    ef.createNewFile();
                } catch (Exception ignored) {
                }
            }
            sb.setLength(length);
            // The second marker is named after the modification time of the first marker file, for
            // example root/.<millis>.
            sb.append(ef.lastModified());
            File lf = new File(sb.toString());
            if (!lf.exists()) {
                try {
                    //noinspection ResultOfMethodCallIgnored
                    lf.createNewFile();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Deletes every zero-length entry directly under the root whose name starts with ".", which
     * includes the empty marker files; non-empty dot files stay. Called before each write so the
     * markers are regenerated.
     */
    public void clearOldUsrInfo(Context context) {
        File pluginRoot = new File(Utils.getRootPath(context));
        if (!pluginRoot.exists()) {
            return;
        }
        File[] oldFiles = pluginRoot.listFiles((dir, name) -> !TextUtils.isEmpty(name) && name.startsWith("."));
        if (oldFiles == null || oldFiles.length == 0) {
            return;
        }
        for (File oldFile : oldFiles) {
            if (oldFile.length() == 0) {
                oldFile.delete();
            }
        }
    }

    /**
     * Removes only the conf file; marker files and the login and heart caches stay.
     */
    public void delUserInfo(Context context) {
        if (TextUtils.isEmpty(confName) || context == null) {
            return;
        }

        File confFile = new File(Utils.getRootPath(context), confName);
        if (confFile.exists()) {
            confFile.delete();
        }
    }

    /**
     * Empties the slots and restores flags, counters and placeholders. It leaves confName, msgStr,
     * xak, expireTimeStamp and needCheckPackageInfoForUpdate unchanged.
     */
    public void reset() {
        tlen = 0;
        expire.set(0);
        sysTime = 0;
        Arrays.fill(usrInfos, "");
        isNeedPS = false;
        needPay = false;
        ipStr = "xxx.xxx.xxx.xxx";
        addStr = "xxx";
    }

    public String getConfName() {
        return confName;
    }

    public void setConfName(String confName) {
        this.confName = confName;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public String getExpire() {
        return String.valueOf(expire == null ? 0 : expire.get());
    }

    /**
     * Non-numeric or null input stores 0: for example "abc" gives 0 and "30" gives 30.
     */
    public void setExpire(String expire) {
        if (this.expire != null) {
            try {
                this.expire.set(Integer.parseInt(expire));
            } catch (Exception e) {
                this.expire.set(0);
            }
        }
    }

    /**
     * True only if all five slots are non-empty. Unlike usrInfosIsOKFull, it checks neither the
     * token time nor the MAC.
     */
    public boolean isInfoOK() {
        boolean isOK = false;
        for (int i = 0; i < USR_INFO_NUM; ++i) {
            if (TextUtils.isEmpty(usrInfos[i])) {
                return isOK;
            }
        }
        return true;
    }

    public String getNeedCheckPackageInfoForUpdate() {
        return needCheckPackageInfoForUpdate;
    }

    public void setNeedCheckPackageInfoForUpdate(String needCheckPackageInfoForUpdate) {
        this.needCheckPackageInfoForUpdate = needCheckPackageInfoForUpdate;
    }


    public boolean isNeedPS() {
        return isNeedPS;
    }

    public void setNeedPS(boolean needPS) {
        isNeedPS = needPS;
    }

    public long getExpireTimeStamp() {
        return expireTimeStamp;
    }

    public void setExpireTimeStamp(long expireTimeStamp) {
        this.expireTimeStamp = expireTimeStamp;
    }

    /**
     * Clears the singleton reference so the next Ins() builds a fresh instance, and nulls this
     * instance's fields. getExpire and setExpire check for the null expire; the slot accessors do
     * not.
     */
    public void release() {
        ins = null;
        usrInfos = null;
        confName = null;
        expire = null;
        needCheckPackageInfoForUpdate = null;
        msgStr = null;
    }

    public int getTlen() {
        return tlen;
    }

    public void setTlen(int tlen) {
        this.tlen = tlen;
    }

    public String getXak() {
        return xak;
    }

    public void setXak(String xak) {
        this.xak = xak;
    }

    public long getTokenTime() {
        return getTokenTime(usrInfos);
    }

    /**
     * Splits the token on "-" and requires exactly five parts; part 1 is seconds, returned as
     * milliseconds. For example "a-100-b-c-d" gives 100000. Other shapes or an empty token give 0,
     * and a non-numeric part 1 throws NumberFormatException to the caller.
     */
    public long getTokenTime(String[] usrInfoS) {
        String uToken = getUsrTOKEN(usrInfoS);
        Log.d(TAG, "getTokenTime token=" + uToken);
        if (!TextUtils.isEmpty(uToken)) {
            String[] tokenInfos = uToken.split("-");
            if (tokenInfos.length == 5) {
                String seconds = tokenInfos[1];
                return new Date(Long.parseLong(seconds) * 1000).getTime();
            }
        }
        return 0;
    }

    /**
     * Expired when the token time is at or before getSysTime(). A token with no parsable time
     * yields 0, so it always counts as expired.
     */
    public boolean tokenExpired() {
        long st = getTokenTime();
        long now = getSysTime();
        MLog.d(TAG, "tokenExpired " + st + " " + now);
        return (st - getSysTime() <= 0);
    }

    public boolean tokenExpired(String[] usrInfoS) {
        long st = getTokenTime(usrInfoS);
        long now = getSysTime();
        MLog.d(TAG, "tokenExpired " + st + " " + now);
        return (st - getSysTime() <= 0);
    }

    /**
     * Falls back to the local clock while no positive server time is set; reset() sets it back to
     * 0.
     */
    public long getSysTime() {
        return (sysTime <= 0 ? java.lang.System.currentTimeMillis() : sysTime);
    }

    public void setSysTime(long sysTime) {
        this.sysTime = sysTime;
    }

    public String getIpStr() {
        return ipStr;
    }

    public void setIpStr(String ipStr) {
        this.ipStr = ipStr;
    }

    public String getAddStr() {
        return addStr;
    }

    public void setAddStr(String addStr) {
        this.addStr = addStr;
    }

    public boolean ipIsOK() {
        return (!TextUtils.isEmpty(ipStr) && !ipStr.equals("xxx.xxx.xxx.xxx"));
    }

    public boolean addrIsOK() {
        return (!TextUtils.isEmpty(addStr) && !addStr.equals("xxx"));
    }

    public boolean usrInfosIsOKFull() {
        return usrInfosIsOKFull(usrInfos);
    }

    /**
     * Requires all five slots non-empty, an unexpired token and a MAC that MacGenType.verifyMac
     * accepts. readUserInfo uses it to decide whether sibling data may replace the record.
     */
    public boolean usrInfosIsOKFull(String[] usrInfoS) {
        for (int i = 0; i < USR_INFO_NUM; ++i) {
            if (TextUtils.isEmpty(usrInfoS[i])) {
                return false;
            }
        }
        return !tokenExpired(usrInfoS) && MacGenType.verifyMac(getUsrMAC(usrInfoS));
    }

    /**
     * Resolves which package owns the authority and compares its signatures with this app's; an
     * unknown authority returns false.
     */
    private static boolean isSameSignerProvider(Context context, String authority) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, 0);
        if (info == null || TextUtils.isEmpty(info.packageName)) {
            return false;
        }
        return pm.checkSignatures(context.getPackageName(), info.packageName) == PackageManager.SIGNATURE_MATCH;
    }

    public String getCacheLoginPath(Context context) {
        return getCacheLoginPath(context, confName);
    }

    public String getCacheHeartPath(Context context) {
        return getCacheHeartPath(context, confName);
    }

    /**
     * For example, confName "c" gives <root>/c_ser_req_login.json; the heart path follows the same
     * pattern.
     */
    public String getCacheLoginPath(Context context,String loginConf) {
        return Utils.getRootPath(context) + File.separator + loginConf + "_ser_req_login.json";
    }

    public String getCacheHeartPath(Context context,String heartConf) {
        return Utils.getRootPath(context) + File.separator + heartConf + "_ser_req_heart.json";
    }

 
    /**
     * @param context Context
     * @return 0->ip;1->addr
     */
    public String[] getIpAndAddr(Context context) {
        // Reads values stored under keys named by string resources through AppAdapter; empty
        // values fall back to uppercase placeholders.
        String ip = AppAdapter.getInstance().getStr(context.getString(R.string.uip));
        String addr = AppAdapter.getInstance().getStr(context.getString(R.string.uaddr));
        if (TextUtils.isEmpty(ip)) {
            ip = "XXX.XXX.XXX.XXX";
        }
        if (TextUtils.isEmpty(addr)) {
            addr = "XXX";
        }
        return new String[]{ip, addr};
    }

    @Override
    public String toString() {
        return "[UsrInfo:UsrID=" + getUsrID() + "UsrPS=" + getUsrPS() + "UsrTOKEN="
                + getUsrTOKEN() + "UsrMAC=" + getUsrMAC() + "UsrSN=" + getUsrSN();
    }
}
