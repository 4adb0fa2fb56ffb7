/*
 * Turns a login server reply into session state. parse resets its per-call fields and turns an
 * empty, HTML-titled or non-JSON body into a short message with code -1. Otherwise it reads code
 * and msg and passes the data object to the app, client and server handlers in that order. The app
 * handlers save contact, notice and image settings through AppAdapter and build the upgrade list;
 * the client handler stores expiry and token in the UsrInfo singleton and works out the next
 * heartbeat delay. handleParserResult then maps the code to a login outcome and writes UsrInfo,
 * and callers read the results through the getters.
 */
package com.rendara.handler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.R;
import com.rendara.data.Dev;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.CYUtil;
import com.rendara.utils.HostUtil;
import com.rendara.utils.JsonHelper;
import com.rendara.utils.MLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class LoginParser {
    private static final String TAG = LoginParser.class.getSimpleName();

    /**
     * Margin of 120000 ms (two minutes) taken off a long enough token lifetime, so the next
     * heartbeat runs before the token time.
     */
    private static final long TOKEN_OFFSETTIME = 120000;//提前2分钟去请求

    private Context mCtx;
    private AppAdapter appAdapter;
    private SimpleDateFormat sdf;
    /**
     * Stays -1 for empty, HTML and non-JSON replies; handleParserResult sends -1 to its default
     * branch, which is a failure.
     */
    private int code = -1;
    private String msgStr;
    private List<UpdateApp> updateApps;
    /**
     * Milliseconds until the next heartbeat. It is set only when handleClientTag finds a five-part
     * token and a non-zero server time; otherwise it stays 0 from reset.
     */
    private long nextHeartDelay;
    private boolean needReLogin;
    private boolean noticeHaveUpdate;
    private boolean imgHaveUpdate;
    private boolean loginSerErr;
    private String noticeStr;
    private long noticeShowTimeout;
    private String usrID;
    private String usrPS;

    /**
     * reset reads appAdapter and mCtx, so both are assigned before it. The account values are
     * assigned after reset, which never touches them, and the reply may replace them later.
     */
    public LoginParser(Context ctx, String usrID, String usrPS) {
        this.mCtx = ctx;
        appAdapter = AppAdapter.getInstance();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        updateApps = new ArrayList<>();
        reset();
        this.usrID = usrID;
        this.usrPS = usrPS;
    }

    public void clearDatas() {
        if (updateApps != null) {
            updateApps.clear();
        }
    }

    /**
     * Runs at the start of every parse, so the flags and the update list describe only the latest
     * reply. noticeStr is reloaded from the value saved under the notice text key, so
     * handleNoticeTagDatas compares against the last saved notice. noticeShowTimeout becomes -1,
     * which no incoming timeout (0 or a multiple of 1000) equals.
     */
    public void reset() {
        clearDatas();

        imgHaveUpdate = false;
        noticeHaveUpdate = false;
        needReLogin = false;
        loginSerErr = false;
        code = -1;
        msgStr = null;
        noticeShowTimeout = -1;
        nextHeartDelay = 0;
        noticeStr = appAdapter == null ? "" : appAdapter.getStr(mCtx.getString(R.string.notice_text));
    }

    private void handleServerTag(JsonObject dataJson) {
        HostUtil.Ins().handleServerHosts(mCtx, dataJson);
    }

    /**
     * Reads data.client. It stores the expiry and token in UsrInfo, may replace the account
     * values, and works out nextHeartDelay and needReLogin from the token time.
     */
    private void handleClientTag(JsonObject dataJson) {
        if (dataJson == null) {
            return;
        }
        JsonObject clientJson = JsonHelper.getAsObject(dataJson, "client");
        if (clientJson == null) {
            return;
        }
        String expireStr = JsonHelper.getAsString(clientJson, "expire_time");
        String usrID = JsonHelper.getAsString(clientJson, "client_id");
        String usrPS = JsonHelper.getAsString(clientJson, "password");
        String expire = JsonHelper.getAsString(clientJson, "duration");
        String usrTOKEN = JsonHelper.getAsString(clientJson, "token");

        MLog.d(TAG, "expireTime = " + expireStr);
        MLog.d(TAG, "duration = " + expire);

        //服务器时间
        long curTime = JsonHelper.getAsLong(clientJson, "time");
        UsrInfo usrInfo = UsrInfo.Ins();
        try {
            // A missing or non-numeric expire_time gives a timestamp of 0.
            usrInfo.setExpireTimeStamp(Long.parseLong(expireStr));
        } catch (Exception e) {
            usrInfo.setExpireTimeStamp(0);
        }

        // The locals shadow the fields. A reply value replaces the constructor's value only when
        // it is non-empty.
        if (!TextUtils.isEmpty(usrID)) {
            this.usrID = usrID;
        }
        if (!TextUtils.isEmpty(usrPS)) {
            this.usrPS = usrPS;
        }

        if (!TextUtils.isEmpty(expire)) {
            usrInfo.setExpire(expire);
        }

        // With an empty token, nextHeartDelay stays 0 and needReLogin stays false.
        if (TextUtils.isEmpty(usrTOKEN)) {
            usrInfo.setUsrTOKEN("");
        } else {
            usrInfo.setUsrTOKEN(usrTOKEN);
            // Without a server time the token is still stored, but no heartbeat delay is worked
            // out.
            if (curTime == 0) {
                return;
            }
            String[] tokenSplits = usrTOKEN.split("-");
            // The token must split on "-" into exactly five parts, and the second part is read as
            // seconds.
            if (tokenSplits.length != 5) {    //第2个为时间 防止服务器异常
                return;
            }
            long serverMsec = new Date(curTime * 1000).getTime(); //服务器时间，秒转毫秒
            long devMsec = System.currentTimeMillis();//设备时间
            // Uses the later of the device clock and the server clock, which gives the shorter
            // delay.
            curTime = Math.max(devMsec, serverMsec);//取大的时间
            String sec = tokenSplits[1];
            Date tokenDate = new Date(Long.parseLong(sec) * 1000); //字符串是秒，需要变成毫秒
            MLog.d(TAG, "tokenTime " + sdf.format(tokenDate));
            MLog.d(TAG, "ser Time " + sdf.format(new Date(serverMsec)));
            MLog.d(TAG, "dev Time " + devMsec);
            MLog.d(TAG, "cur Time " + curTime);

            // Example: a token part of 1000 (1,000,000 ms) and a curTime of 400,000 ms give
            // 600,000. That is over two minutes, so the delay becomes 480,000. A delay of 90,000
            // is kept as is, and a delay of 0 or less sets needReLogin.
            nextHeartDelay = tokenDate.getTime() - curTime;
            needReLogin = nextHeartDelay <= 0;
            if (!needReLogin && nextHeartDelay > TOKEN_OFFSETTIME) {    //如果>2分钟，则提前2分钟
                nextHeartDelay -= TOKEN_OFFSETTIME;
            }
            usrInfo.setSysTime(curTime);
        }
    }

    /**
     * Rebuilds updateApps. Candidates come from the own app and the configured package list; the
     * server's upgrade array then drops them or fills in their urls. An absent or empty upgrade
     * array leaves the list empty.
     */
    private void handleUpgradeTag(JsonObject dataJson) {
        if (updateApps == null) {
            return;
        }
        updateApps.clear();
        if (dataJson == null) {
            return;
        }
        JsonArray upgradeJsonArray = JsonHelper.getAsArray(dataJson, "upgrade");
        int len = upgradeJsonArray == null ? 0 : upgradeJsonArray.size();
        if (len == 0) {
            return;
        }

        Resources res = mCtx.getResources();

        String[] pkgs = res.getStringArray(R.array.key_need_check_update_packages);
        String[] tips = res.getStringArray(R.array.key_need_check_update_tips);
        String tips_self = res.getString(R.string.self_check_update_tips);
        int len1 = pkgs == null ? 0 : pkgs.length;
        int len2 = tips == null ? 0 : tips.length;

        UpdateApp updateApp;
        PackageManager pm = mCtx.getPackageManager();
        PackageInfo pi;
        //规则： 优先配置文件，结合服务器的数据
        ArrayMap<String, UpdateApp> tmpMaps = new ArrayMap<>();
        String packageName = mCtx.getPackageName();
        //加入自身约定
        try {
            pi = pm.getPackageInfo(packageName, 0);
            updateApp = new UpdateApp();
            updateApp.setPackageName(packageName);
            updateApp.setVersion(pi.versionCode);
            updateApp.setTips(tips_self);
            tmpMaps.put(packageName, updateApp);
        } catch (Exception e) {
            pi = null;
        }
        // Each configured entry has the form "package-flag". Flag 0 adds the package even when it
        // is not installed (version 0); flag 1 adds it only when installed; other flags and
        // entries without "-" are skipped. The tip comes from the tips array at the same index, or
        // else the own-app tip.
        for (int k = 0; k < len1; ++k) {
            String param = pkgs[k];
            if (TextUtils.isEmpty(param)) {
                continue;
            }
            // Compares the whole entry, flag suffix included, with the own package name.
            if (param.equals(packageName)) {
                continue;
            }
            String[] tmps = param.split("-");
            if (tmps.length < 2) {
                continue;
            }
            String pkg = tmps[0];
            Log.d(TAG, "parseUpgrade " + pkg);

            int curVersion;
            pi = null;
            try {
                pi = pm.getPackageInfo(pkg, 0);
                curVersion = pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                curVersion = 0;
            }
            if (tmps[1].equals("0") || (tmps[1].equals("1") && pi != null)) {
                updateApp = new UpdateApp();
                updateApp.setPackageName(pkg);
                updateApp.setTips(k < len2 ? tips[k] : tips_self);
                updateApp.setVersion(curVersion);
                MLog.d(TAG, "add packageName=" + pkg);
                tmpMaps.put(pkg, updateApp);
            }
        }

        // Server entries for packages not in the map are ignored. A version at or below the local
        // one removes the candidate. Example: local 5 with server "7" and a url keeps it with that
        // url; server "5" or an unparsable version (0) removes it. Here the tip is chosen by the
        // server entry's index k.
        for (int k = 0; k < len; ++k) {
            JsonObject upgradeJson = upgradeJsonArray.get(k).getAsJsonObject();
            String packageName2 = JsonHelper.getAsString(upgradeJson, "packagename");
            updateApp = tmpMaps.get(packageName2);
            if (updateApp == null) {
                continue;
            }
            //版本对比
            String verStr = JsonHelper.getAsString(upgradeJson, "version");
            int verJson;
            try {
                verJson = Integer.parseInt(verStr);
            } catch (Exception e) {
                verJson = 0;
            }
            int versionCur = updateApp.getVersion();
            if (verJson <= versionCur) {
                tmpMaps.remove(packageName2);
                continue;
            }
            String urlStr = JsonHelper.getAsString(upgradeJson, "url");
            // With an empty url, the candidate stays in the map with its earlier fields.
            if (TextUtils.isEmpty(urlStr)) {
                continue;
            }
            updateApp.setUrl(urlStr);
            updateApp.setTips(k < len2 ? tips[k] : tips_self);
        }

        // Copies every remaining candidate, including ones the server array did not mention.
        Iterator<String> keys = tmpMaps.keySet().iterator();
        while (keys.hasNext()) {
            updateApps.add(tmpMaps.get(keys.next()));
        }
        MLog.d(TAG, "updateApps=" + updateApps);
    }

    /**
     * Saves the notice under keys taken from resource strings.
     */
    private void handleNoticeTagDatas(String noticeStr, long noticeShowTimeout) {
        String noticeTextKey = mCtx.getString(R.string.notice_text);
        String noticeDurationKey = mCtx.getString(R.string.notice_duration);

        // No saved text, or a change in text or timeout, marks the notice as updated. After reset
        // the timeout test always holds, so every parse that reaches this line sets
        // noticeHaveUpdate.
        if (TextUtils.isEmpty(this.noticeStr) || !noticeStr.equals(this.noticeStr) || this.noticeShowTimeout != noticeShowTimeout) {
            noticeHaveUpdate = true;
            this.noticeStr = noticeStr;
        }

        // An empty notice removes the saved text and stores a duration of 0. Otherwise the text
        // and duration are saved.
        if (noticeHaveUpdate) {
            if (TextUtils.isEmpty(this.noticeStr)) {
                appAdapter.remove(noticeTextKey);
                this.noticeShowTimeout = 0;
            } else {
                appAdapter.saveStr(noticeTextKey, this.noticeStr);
                this.noticeShowTimeout = noticeShowTimeout;
            }
            appAdapter.saveLong(noticeDurationKey, this.noticeShowTimeout);
        }
    }

    /**
     * When configInfo equals "1-1-2", the saved notice is left unchanged. Otherwise a missing
     * notice object, a missing array for the device's content tag, or empty text clears the
     * notice. Only the first array element is read.
     */
    private void handleNoticeTag(JsonObject appJson, String configInfo) {
        if (appJson == null) {
            return;
        }
        if (!TextUtils.isEmpty(configInfo) && configInfo.equals("1-1-2")) {
            return;
        }
        String contentTag = Dev.Ins().getContentTag();

        JsonObject noticeJson = JsonHelper.getAsObject(appJson, "notice");
        if (noticeJson == null) {
            handleNoticeTagDatas("", 0);
            return;
        }
        JsonArray clientNoticesArrays = JsonHelper.getAsArray(noticeJson, contentTag);
        int len = clientNoticesArrays == null ? 0 : clientNoticesArrays.size();
        if (len <= 0) {
            handleNoticeTagDatas("", 0);
            return;
        }
        JsonObject noticejson = clientNoticesArrays.get(0).getAsJsonObject();
        String noticeText = JsonHelper.getAsString(noticejson, "txt");
        if (TextUtils.isEmpty(noticeText)) {
            handleNoticeTagDatas("", 0);
            return;
        }

        String noticeDurationText = JsonHelper.getAsString(noticejson, "time");

        long noticeShowTimeout;
        try {
            // The time is in seconds, so "30" becomes 30000 ms; a missing or non-numeric value
            // becomes 0.
            noticeShowTimeout = Long.parseLong(noticeDurationText) * 1000;
        } catch (Exception e) {
            noticeShowTimeout = 0;
        }
        handleNoticeTagDatas(noticeText, noticeShowTimeout);
    }

    /**
     * Uses the same configInfo check and content-tag selection as handleNoticeTag. Here, though, a
     * missing img object or an empty array leaves the cached urls as they are.
     */
    private void handleImgTag(JsonObject appJson, String configInfo) {
        if (appJson == null) {
            return;
        }
        if (!TextUtils.isEmpty(configInfo) && configInfo.equals("1-1-2")) {
            return;
        }

        String contentTag = Dev.Ins().getContentTag();

        JsonObject imgJson = JsonHelper.getAsObject(appJson, "img");
        if (imgJson == null) {
            return;
        }
        JsonArray clientImgUarrs = JsonHelper.getAsArray(imgJson, contentTag);
        int len = clientImgUarrs == null ? 0 : clientImgUarrs.size();
        if (len <= 0) {
            return;
        }
        List<String> oldUrl = appAdapter.getSysImgUrls(mCtx);
        List<String> urls = new ArrayList<>(len);
        String oldStr;
        int oldLen = oldUrl == null ? 0 : oldUrl.size();
        // Collects each non-empty url once, in order. imgHaveUpdate is set when there is no cached
        // list or a url is new. A reply that only drops urls, such as cached [a, b] and reply [a],
        // does not rewrite the cache.
        for (int k = 0; k < len; ++k) {
            oldStr = clientImgUarrs.get(k).getAsString();
            if (TextUtils.isEmpty(oldStr)) {
                continue;
            }
            if (urls.indexOf(oldStr) < 0) {
                if (oldLen <= 0 || oldUrl.indexOf(oldStr) < 0) {//没有旧的比较，或 旧的里边找不到
                    imgHaveUpdate = true;
                }
                urls.add(oldStr);
            }
        }
        if (imgHaveUpdate) {
            appAdapter.cacheSysImgUrls(mCtx, urls);
        }
    }

    /**
     * Saves whatever contact value the reply holds under the contact key, on every reply that has
     * an app object.
     */
    private void handleContactTag(JsonObject appJson) {
        if (appJson == null) {
            return;
        }
        String contactTxtKey = mCtx.getString(R.string.contact_key);
        String contactTagTxt = JsonHelper.getAsString(appJson, "contact");
        appAdapter.saveStr(contactTxtKey, contactTagTxt);
    }

    /**
     * The upgrade handler runs before handleSingleUpdateTag, which looks in updateApps for the own
     * package.
     */
    private void handleAppTag(JsonObject dataJson, String configInfo) {
        if (dataJson == null) {
            return;
        }
        JsonObject appJson = JsonHelper.getAsObject(dataJson, "app");
        handleContactTag(appJson);
        handleNoticeTag(appJson, configInfo);
        handleImgTag(appJson, configInfo);
        handleUpgradeTag(appJson);
        handleSingleUpdateTag(appJson);
    }

    /**
     * Uses the flat upgrade_version and upgrade_url fields for the own app. It skips when
     * updateApps.contains finds an entry equal to a new UpdateApp that carries only the own
     * package name. The own app is added only when the version parses and exceeds the installed
     * versionCode, with upgrade_notes or the default tip. Failures leave the list unchanged.
     */
    private void handleSingleUpdateTag(JsonObject appJson) {
        Log.d(TAG, "handleSingleUpdateTag");
        if (appJson == null) {
            return;
        }
        UpdateApp app = new UpdateApp();
        app.setPackageName(mCtx.getPackageName());
        if (updateApps.contains(app)) {
            return;
        }

        String upgradeVersion = JsonHelper.getAsString(appJson, "upgrade_version");
        String upgradeUrl = JsonHelper.getAsString(appJson, "upgrade_url");
        String upgradeNotes = JsonHelper.getAsString(appJson, "upgrade_notes");
        Log.d(TAG, "handleSingleUpdateTag upgradeVersion=" + upgradeVersion + " upgradeUrl=" + upgradeUrl);
        if (TextUtils.isEmpty(upgradeVersion) || TextUtils.isEmpty(upgradeUrl)) {
            return;
        }
        try {
            int ver = Integer.parseInt(upgradeVersion);
            PackageInfo pi = mCtx.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            app.setVersion(pi.versionCode);
            if (app.getVersion() >= ver) {
                return;
            }
            app.setTips(TextUtils.isEmpty(upgradeNotes) ? mCtx.getString(R.string.self_check_update_tips) : upgradeNotes);
            app.setUrl(upgradeUrl);
            updateApps.add(app);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true only for the success codes in handleParserResult, which every path ends in.
     */
    public boolean parse(String data, String configInfo) {
        reset();
        if (TextUtils.isEmpty(data)) {
            msgStr = "JNULL";
            code = -1;
            return handleParserResult();
        }

        // Detects an HTML page. For "<head><title>Err</title></head>", startIndex is 13 and
        // endIndex is 16, so msgStr becomes "Err" and the login fails.
        int startHeadIndex = "<head><title>".length();
        int startIndex = data.indexOf("<head><title>") + startHeadIndex;
        int endIndex = data.indexOf("</title></head>");
        boolean haveHead = startIndex > 0 && (endIndex - startIndex) > 0;
        if (haveHead) {
            msgStr = data.substring(startIndex, endIndex);
            code = -1;
            return handleParserResult();
        }

        JsonObject loginJson = null;
        try {
            loginJson = JsonParser.parseString(data).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "LoginParser parse: " + e.getMessage());
        }
        if (loginJson == null) {
            msgStr = "JFmtErr";
            code = -1;
            return handleParserResult();
        }
        code = JsonHelper.getAsInt(loginJson, "code");
        msgStr = JsonHelper.getAsString(loginJson, "msg");

        // code and msg are set before the handlers run, and the handlers run only when a data
        // object is present.
        JsonObject dataJson = JsonHelper.getAsObject(loginJson, "data");
        if (dataJson != null) {
            handleAppTag(dataJson, configInfo);
            handleClientTag(dataJson);
            handleServerTag(dataJson);
        }
        return handleParserResult();
    }

    private boolean handleParserResult() {
        boolean loginOK;
        UsrInfo usrInfo = UsrInfo.Ins();
        usrInfo.setMsgStr(msgStr);
        switch (code) {
            case 0:
            case 10012:
            case 10017:
            case 10020:
                usrInfo.setNeedPay(false);
                usrInfo.setNeedPS(false);
                loginOK = true;
                break;
            // These codes clear the stored account data, re-read it into a reset UsrInfo and set
            // needReLogin.
            case 1003:
            case 10015:
                //账号信息失效，清除本地记录后重新登录
                usrInfo.setNeedPay(false);
                usrInfo.setNeedPS(true);
                CYUtil.clear(mCtx);
                usrInfo.clearOldUsrInfo(mCtx);
                usrInfo.reset();
                usrInfo.delUserInfo(mCtx);
                usrInfo.readUserInfo(mCtx);
                needReLogin = true;
                loginOK = false;
                break;
            // Sets needPay and loginSerErr and fails the login.
            case 10016:
                usrInfo.setNeedPay(true);
                usrInfo.setNeedPS(false);
                loginSerErr = true;
                loginOK = false;
                break;
            default:
                usrInfo.setNeedPay(false);
                usrInfo.setNeedPS(false);
                loginOK = false;
                break;
        }
        // For any device type other than 17177171, the account values are stored only when both
        // are non-empty, and UsrInfo is written even when the login fails.
        if (Dev.Ins().getDevType() != 17177171) {
            if (!TextUtils.isEmpty(usrID) && !TextUtils.isEmpty(usrPS)) {
                usrInfo.setUsrID(usrID);
                usrInfo.setUsrPS(usrPS);
            }
            usrInfo.writeUserInfo(mCtx);    //至少记录一些错误信息
        }
        return loginOK;
    }

    /**
     * Returns the internal list itself, and the next parse or reset clears it in place.
     */
    public List<UpdateApp> getUpdateApps() {
        return updateApps;
    }

    /**
     * Do not call parse after this, because the handlers read mCtx.
     */
    public void release() {
        clearDatas();
        appAdapter = null;
        noticeStr = null;
        msgStr = null;
        mCtx = null;
    }

    public int getCode() {
        return code;
    }

    /**
     * The next parse overwrites this value.
     */
    public void setMsgStr(String msgStr) {
        this.msgStr = msgStr;
    }

    public String getMsgStr() {
        return msgStr;
    }

    public long getNextHeartDelay() {
        return nextHeartDelay;
    }

    public boolean isNeedReLogin() {
        return needReLogin;
    }

    public boolean isNoticeHaveUpdate() {
        return noticeHaveUpdate;
    }

    public boolean isImgHaveUpdate() {
        return imgHaveUpdate;
    }

    public String getNoticeStr() {
        return noticeStr;
    }

    public long getNoticeShowTimeout() {
        return noticeShowTimeout;
    }

    public void setUsrID(String usrID) {
        this.usrID = usrID;
    }

    public String getUsrID() {
        return usrID;
    }

    public void setUsrPS(String usrPS) {
        this.usrPS = usrPS;
    }

    public String getUsrPS() {
        return usrPS;
    }

    public boolean isLoginSerErr() {
        return loginSerErr;
    }
}
