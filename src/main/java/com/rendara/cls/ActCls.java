/*
 * Runs an app's account session and background jobs on two fixed thread pools. init copies
 * configuration into the Dev and UsrInfo singletons and registers activity lifecycle callbacks.
 * Those callbacks register a connectivity receiver when the app enters the foreground, and call
 * onStop, which cancels the running jobs, when it leaves. On a connectivity change with network
 * available, the receiver starts a public IP lookup and, unless the last login reported a server
 * error, InitTask, which logs in, sends heartbeats and queues update downloads. Jobs report to
 * OnActListener and OnSpeedListener lists that pool threads index by counters, and release tears
 * everything down.
 */
package com.rendara.cls;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rendara.R;
import com.rendara.data.Dev;
import com.rendara.data.HttpResult;
import com.rendara.data.Params;
import com.rendara.data.PingHelper;
import com.rendara.data.REGCls;
import com.rendara.data.RelativeAppHelper;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.handler.LoginParser;
import com.rendara.handler.PayParser;
import com.rendara.interfaces.OnActListener;
import com.rendara.interfaces.OnSpeedListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.CYUtil;
import com.rendara.utils.FileLog;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPReply;

public class ActCls
{
    private static final String TAG = "ActCls";
    /**
     * Host pinged beside the api host to tell a bad network from a bad server.
     */
    public static String PING_HOST = "8.8.8.8";
    /**
     * Futures of the single-instance jobs. Each start method cancels the stored Future with
     * interruption before storing the new one, so each field tracks at most one job of its kind.
     */
    private Future<?>                                      feedBackLogTask, initTask, payTask, updateSpeedTask, handlePubIPTask;
    /**
     * Both maps are keyed by the UpdateApp package name. This one holds the Future used to cancel
     * a download; updateTaskObjMap holds the Runnable whose downloading flag downloadUpdate reads
     * before starting another.
     */
    private ArrayMap<String, Future<DownloadUpdateTask>>   updateTaskMap    = new ArrayMap<>();
    private ArrayMap<String, DownloadUpdateTask>           updateTaskObjMap = new ArrayMap<>();
    private UsrInfo                                        usrInfo          = UsrInfo.Ins();
    private HostUtil                                       hostUtil         = HostUtil.Ins();
    private Dev                                            dev              = Dev.Ins();
    private List<OnActListener>                            actListeners     = new ArrayList<>();
    private List<OnSpeedListener>                          speedListeners   = new ArrayList<>();
    private FeedBackLogTask                                feedBackLogTaskObj;
    private PayTask                                        payTaskObj;
    private boolean                                        inited;                //避免重复初始化
    /**
     * taskPool runs init, pay, speed, feedback, ping and public IP jobs, ten at a time, with extra
     * jobs waiting in its queue; downloadPool runs only update downloads. InitTask and
     * UpdateSpeedTask loop for a long time and each holds a taskPool thread while it runs.
     */
    private ExecutorService                                taskPool         = Executors.newFixedThreadPool(10);
    private ExecutorService                                downloadPool     = Executors.newFixedThreadPool(20);
    private MReceiver                                      mReceiver        = new MReceiver(this);
    private MActivityLifeCycleListener                     mActivityLifeCycleListener;
    private AppAdapter                                     appAdapter;
    /**
     * Login success, the server-error flag from the last parse, and the manual switch. release
     * sets them to null, which is why every accessor checks for null before touching them.
     */
    private AtomicBoolean                                  loginOK, loginSerErr, manually;
    /**
     * These mirror the sizes of actListeners and speedListeners. The task loops index the lists up
     * to these counts instead of calling size(), so the add and delete methods must keep them in
     * step.
     */
    private int                                            actListenerNum, speedListenerNum;

    protected ActCls()
    {
        mActivityLifeCycleListener = new MActivityLifeCycleListener(this);
        appAdapter = AppAdapter.getInstance();
        loginOK = new AtomicBoolean(false);
        loginSerErr = new AtomicBoolean(false);
        manually = new AtomicBoolean(false);
    }

    /**
     * Only the first call on an instance has any effect, because release does not clear inited.
     * The application context is taken from whatever Context is passed. startInitTask throws
     * IllegalArgumentException until this has run.
     */
    public synchronized void init(Context _ctx, String _innerHost, String _appID, String _appKey, String _confName,
                                  String _provider, String _contentTag, boolean _needShowTips, int devType)
    {
        if (inited) return;
        Application app = (Application) _ctx.getApplicationContext();
        // The receiver is registered only from onActivityStarted, so it appears once an activity
        // starts after this call. An activity that had already started before init is never
        // counted, and its later stop is ignored by the listener.
        app.registerActivityLifecycleCallbacks(mActivityLifeCycleListener);
        OKHttpUtils.getIns().initNetTools(app);
        appAdapter.init(app);
        dev.setInnerHost(_innerHost);
        dev.setDevType(devType);
        dev.setAppID(_appID);
        dev.setAppKey(_appKey);
        dev.setProvider(_provider);
        dev.setContentTag(_contentTag);
        dev.setShowTips(_needShowTips);
        usrInfo.setConfName(_confName);
        MLog.init(app);
        inited = true;
    }

    /**
     * While this flag is set, startInitTask still cancels a running InitTask and clears the login
     * flag, but submits no new task.
     */
    public synchronized void setManually(boolean _manually)
    {
        if (manually == null) return;
        manually.set(_manually);
    }

    public boolean getManually()
    {
        return manually != null && manually.get();
    }

    /**
     * Cancels every tracked download and releases its Runnable, but leaves both map entries in
     * place. A later downloadUpdate for the same package finds the released object, whose flag is
     * now false, and replaces it.
     */
    private void stopDownloadUpdate()
    {
        if (updateTaskMap == null || updateTaskMap.isEmpty()) return;
        Future<DownloadUpdateTask> task;
        for (String key : updateTaskMap.keySet())
        {
            task = updateTaskMap.get(key);
            if (task != null) task.cancel(true);
            // a task cancelled before it ran never releases itself
            DownloadUpdateTask taskObj = updateTaskObjMap.get(key);
            if (taskObj != null) taskObj.release();
        }
    }

    /**
     * Allows one download per package name. A Runnable whose flag is still set makes the call
     * return; the flag is true from construction until its run ends or it is released. Otherwise
     * the old Runnable is released, the old Future is cancelled, and both are replaced. InitTask
     * calls this after each successful login or heartbeat, so each call for a finished package
     * starts a new task, which returns early when the apk on disk already has the wanted version.
     */
    public void downloadUpdate(Context _ctx, UpdateApp app)
    {
        String key = app.getPackageName();
        DownloadUpdateTask taskObj = null;
        try
        {
            taskObj = updateTaskObjMap.get(key);
        } catch (Exception ex)
        {
        }
        boolean isDownloadIng = taskObj != null && taskObj.isDownloadIng();
        if (isDownloadIng) return;
        if (taskObj != null)
        {
            taskObj.release();
            updateTaskObjMap.remove(key);
        }
        Future<DownloadUpdateTask> task = updateTaskMap.get(key);
        if (task != null)
        {
            task.cancel(true);
            updateTaskMap.remove(key);
        }
        taskObj = new DownloadUpdateTask(app, _ctx, this);
        // submit(Runnable) returns Future<?>, so this cast is unchecked. Only cancel is ever used
        // on the stored Future.
        task = (Future<DownloadUpdateTask>) downloadPool.submit(taskObj);
        updateTaskObjMap.put(key, taskObj);
        updateTaskMap.put(key, task);
    }

    /**
     * Cancels with interruption and then releases the PayTask, which clears its context, host
     * reference and card fields. The method does nothing when no payment was started.
     */
    public void stopPay()
    {
        if (payTask != null)
        {
            payTask.cancel(true);
            payTask = null;
        }
        if (payTaskObj != null)
        {
            payTaskObj.release();
            payTaskObj = null;
        }
    }

    /**
     * Synchronized so that two calls cannot interleave their stop and submit steps. The outcome
     * arrives later through each listener's onPay.
     */
    public synchronized void pay(Context _ctx, String cardID, String cardPS)
    {
        stopPay();
        payTaskObj = new PayTask(this, _ctx, cardID, cardPS);
        payTask = taskPool.submit(payTaskObj);
    }

    /**
     * Restarts the sampler. The old sampler ends when the cancel interrupts its Thread.sleep and
     * the sleep throws.
     */
    public void startUpdateSpeed()
    {
        stopUpdateSpeed();
        updateSpeedTask = taskPool.submit(new UpdateSpeedTask(this));
    }

    public void stopUpdateSpeed()
    {
        if (updateSpeedTask != null)
        {
            updateSpeedTask.cancel(true);
            updateSpeedTask = null;
        }
    }

    /**
     * Returns "" without sending anything when genCommonREGClsForMethod returns null, that is,
     * when any of the five stored user fields is empty. Otherwise it serializes the request with
     * the method's Gson version and returns whatever getJsonUrlStr gives back from the current API
     * host.
     */
    public String getOthMethodVal(String method)
    {
        REGCls reg = genCommonREGClsForMethod(method);
        if (reg == null)
        {
            MLog.d(TAG, String.format("method=%s usrInfo data member null -> %s", method, usrInfo));
            return "";
        }
        String jsonStr = genJsonStr(method, reg);
        MLog.d(TAG, String.format("method=%s regJson -> %s", method, jsonStr));
        String apiHost = HostUtil.Ins().getCurApiHost();
        String valStr = OKHttpUtils.getIns().getJsonUrlStr(apiHost, jsonStr);
        MLog.d(TAG, String.format("method=%s valStr -> %s", method, valStr));
        return valStr;
    }

    /**
     * Same flow as the single-argument form, but for a caller-built request, such as one from
     * genCommonREGClsForMethod with extra params set. A null request gives "" and no network call.
     */
    public String getOthMethodVal(String method, REGCls reg)
    {
        if (reg == null)
        {
            MLog.d(TAG, "getOthMethodVal regCls null");
            return "";
        }
        String jsonStr = genJsonStr(method, reg);
        MLog.d(TAG, String.format("method=%s regJson -> %s", method, jsonStr));
        String apiHost = HostUtil.Ins().getCurApiHost();
        String valStr = OKHttpUtils.getIns().getJsonUrlStr(apiHost, jsonStr);
        MLog.d(TAG, String.format("method=%s valStr -> %s", method, valStr));
        return valStr;
    }

    /**
     * Builds a signed request from the stored session and returns null when the user ID, password,
     * SN, token or MAC is empty. Hardware and version come from Dev. The signature and its time
     * come from CYUtil.genS for the method name: element 0 is the sign, element 1 the time. A
     * fresh nonce is added. Only method "1-1-31" also gets an app id.
     */
    public REGCls genCommonREGClsForMethod(String method)
    {
        String usrID = usrInfo.getUsrID();
        String usrPS = usrInfo.getUsrPS();
        String sn = usrInfo.getUsrSN();
        String authCode = usrInfo.getUsrTOKEN();
        String mac = usrInfo.getUsrMAC();
        REGCls reg = new REGCls();
        if (TextUtils.isEmpty(usrID) || TextUtils.isEmpty(usrPS) || TextUtils.isEmpty(sn) ||
                TextUtils.isEmpty(authCode) || TextUtils.isEmpty(mac)) return null;
        Params params = new Params();
        params.setClient_id(usrID);
        params.setPassword(usrPS);
        params.setSn(sn);
        params.setToken(authCode);
        params.setHardware(dev.getHardware());
        params.setVersion(dev.getVerCode());
        params.setDevice_id(mac);

        switch (method)
        {
            case "1-1-31":
                params.setApp_id("104");
                break;
        }
        com.rendara.data.System system = new com.rendara.data.System();
        system.setFrom(dev.getAppID());
        system.setVersion("V1");
        system.setNonce(Utils.genNonceStr());

        reg.setMethod(method);
        reg.setSystem(system);
        reg.setParams(params);

        String[] sArr = CYUtil.genS(method);
        reg.getSystem().setTime(sArr[1]);
        reg.getSystem().setSign(sArr[0]);
        Log.d(TAG, String.format("genCommonREGClsForMethod method=%s regCls -> %s", method, reg));
        return reg;
    }

    private String genJsonStr(String _method, REGCls reg)
    {
        String res;
        double version = 1.3;
        switch (Dev.Ins().getDevType())
        {
            case 17177172:
            case 17177173:
                version = 2.0;
                Gson gson = new GsonBuilder().setVersion(version).create();
                res = gson.toJson(reg);
                return res;
        }
        Gson gson;
        switch (_method)
        {
            case "1-1-2":
                // The tourist test reads the stored UsrInfo, not the params inside reg, so a
                // request built with other credentials still gets the version for the stored
                // state.
                boolean isTourist = TextUtils.isEmpty(usrInfo.getUsrID()) || TextUtils.isEmpty(usrInfo.getUsrPS());
                if (isTourist) gson = new GsonBuilder().setVersion(1.1).create();
                else gson = new GsonBuilder().setVersion(1.2).create();
                break;
            case "1-1-6":
                gson = new GsonBuilder().setVersion(1.4).create();
                break;
            case "1-1-13":
            case "1-1-30":
                gson = new GsonBuilder().setVersion(1.5).create();
                break;
            case "1-1-31":
                gson = new GsonBuilder().setVersion(1.6).create();
                break;
            default:
                gson = new GsonBuilder().setVersion(1.3).create();
                break;
        }
        res = gson.toJson(reg);
        return res;
    }

    /**
     * Synchronized writes paired with plain atomic reads. The null check matters because release
     * nulls the flag while pool tasks may still call this.
     */
    private synchronized void setLoginOK(boolean _login)
    {
        Log.d(TAG, "setLoginOK " + _login);
        if (loginOK == null) return;
        loginOK.set(_login);
    }

    public boolean isLoginOK()
    {
        return loginOK != null && loginOK.get();
    }

    private synchronized void setLoginSerErr(boolean _serErr)
    {
        if (loginSerErr == null) return;
        loginSerErr.set(_serErr);
    }

    private boolean isLoginSerErr()
    {
        return loginSerErr != null && loginSerErr.get();
    }

    /**
     * With true, the login flag is also cleared. InitTask calls this on its own Future in some
     * paths; cancel(true) then interrupts the calling pool thread, so a later sleep in that task
     * would throw InterruptedException.
     */
    public synchronized void stopInitTask(boolean _setInitNo)
    {
        Log.d(TAG, "stopInitTask" + initTask);
        if (_setInitNo) setLoginOK(false);
        if (initTask != null)
        {
            initTask.cancel(true);
            initTask = null;
        }
    }

    public synchronized boolean startInitTask(Context _ctx)
    {
        MLog.d(TAG, "startInitTask");
        return startInitTask(_ctx, false);
    }

    public synchronized boolean startInitTask(Context _ctx, boolean forceStop)
    {
        MLog.d(TAG, "startInitTask forceStop=" + forceStop);
        return startInitTask(_ctx, "", "", forceStop);
    }

    /**
     * Returns true only when a task is already tracked and forceStop is false; every other path
     * returns false, whether a new task was submitted or manual mode blocked it. A non-null
     * initTask counts as running even after the task ended, unless the task or a stop call cleared
     * the field. Example: the receiver calls with forceStop false while a heartbeat loop runs, so
     * this returns true and nothing restarts.
     */
    public synchronized boolean startInitTask(Context _ctx, String usrID, String usrPS, boolean forceStop)
    {
        MLog.d(TAG, "startInitTask " + initTask + " " + forceStop);
        if (!inited) throw new IllegalArgumentException("must first call init method");
        if (initTask != null && !forceStop) return true;
        stopInitTask(true);
        if (getManually()) return false;
        initTask = taskPool.submit(new InitTask(this, _ctx, usrID, usrPS));
        return false;
    }

    /**
     * Unregisters the receiver and lifecycle callbacks first, so broadcasts and activity events
     * stop starting work. It then cancels and releases downloads and shuts both pools down with
     * interruption, which ends the looping tasks. Last it releases the singletons it holds and
     * nulls its fields. The stopInitTask call runs before loginOK is nulled, so its flag update
     * still lands.
     */
    public void release(Context _ctx)
    {
        unRegReceiver(_ctx.getApplicationContext());
        if (mActivityLifeCycleListener != null)
        {
            ((Application) _ctx.getApplicationContext()).unregisterActivityLifecycleCallbacks(mActivityLifeCycleListener);
            mActivityLifeCycleListener.release();
            mActivityLifeCycleListener = null;
        }
        if (speedListeners != null)
        {
            speedListeners.clear();
            speedListeners = null;
        }
        if (updateTaskMap != null)
        {
            Future<DownloadUpdateTask> task;
            for (String key : updateTaskMap.keySet())
            {
                task = updateTaskMap.get(key);
                if (task != null) task.cancel(true);
            }
            updateTaskMap.clear();
            updateTaskMap = null;
        }
        if (updateTaskObjMap != null)
        {
            DownloadUpdateTask taskObj;
            for (String key : updateTaskObjMap.keySet())
            {
                taskObj = updateTaskObjMap.get(key);
                if (taskObj != null) taskObj.release();
            }
            updateTaskObjMap.clear();
            updateTaskObjMap = null;
        }
        if (speedListeners != null)
        {
            speedListeners.clear();
            speedListeners = null;
        }
        if (taskPool != null)
        {
            // shutdownNow interrupts running tasks, so InitTask and UpdateSpeedTask leave their
            // loops when their next sleep throws.
            taskPool.shutdownNow();
            taskPool = null;
        }
        if (downloadPool != null)
        {
            downloadPool.shutdownNow();
            downloadPool = null;
        }
        stopInitTask(true);
        stopUpdateSpeed();
        if (usrInfo != null)
        {
            usrInfo.release();
            usrInfo = null;
        }
        if (hostUtil != null)
        {
            hostUtil.release();
            hostUtil = null;
        }
        loginSerErr = null;
        loginOK = null;
        manually = null;
        dev = null;
        if (actListeners != null)
        {
            actListeners.clear();
            actListeners = null;
        }
        if (appAdapter != null)
        {
            appAdapter.release();
            appAdapter = null;
        }
        OKHttpUtils.getIns().release();
        RelativeAppHelper.Ins().release();
    }

    /**
     * Duplicates are ignored so that actListenerNum stays equal to the list size. The null check
     * on the list covers calls after release.
     */
    public void addActListener(OnActListener listener)
    {
        if (listener == null || actListeners == null) return;
        if (actListeners.contains(listener)) return;
        actListeners.add(listener);
        actListenerNum++;
    }

    public void delActListener(OnActListener listener)
    {
        if (listener == null || actListeners == null) return;
        if (!actListeners.contains(listener)) return;
        actListeners.remove(listener);
        actListenerNum--;
    }

    public void addSpeedListener(OnSpeedListener listener)
    {
        if (listener == null || speedListeners == null) return;
        if (speedListeners.contains(listener)) return;
        speedListeners.add(listener);
        speedListenerNum++;
    }

    /**
     * Only a listener that is present lowers the counter, so deleting twice or deleting an unknown
     * listener leaves speedListenerNum unchanged.
     */
    public void delSpeedListener(OnSpeedListener listener)
    {
        if (listener == null || speedListeners == null) return;
        if (!speedListeners.contains(listener)) return;
        speedListeners.remove(listener);
        speedListenerNum--;
    }

    /**
     * Ping and public IP jobs go through here into taskPool. A null Runnable gives a null Future
     * instead of an exception.
     */
    public Future<?> submitTask(Runnable r)
    {
        if (r == null) return null;
        return taskPool.submit(r);
    }

    public List<OnActListener> getActListeners()
    {
        return actListeners;
    }

    public int getActListenerNum()
    {
        return actListenerNum;
    }

    /**
     * Uploads the shared log file in binary, passive mode. It returns true only when the connect
     * reply is a positive completion, the login succeeds and storeFile succeeds; any exception is
     * printed and gives false. The remote name joins app ID, user ID, MAC, time and the file name
     * with dashes. The finally block also runs after the early returns, closing the stream and
     * attempting logout and disconnect, each with its errors swallowed.
     */
    public static boolean uploadLog(Context _ctx)
    {
        boolean result = false;
        if (_ctx == null) return result;
        FTPClient ftpClient = new FTPClient();
        FTPClientConfig config = new FTPClientConfig();
        config.setUnparseableEntries(false);
        ftpClient.configure(config);
        FileInputStream fis = null;
        try
        {
            ftpClient.connect("ftp.logs.example");
            boolean isConnect = FTPReply.isPositiveCompletion(ftpClient.getReplyCode());
            if (!isConnect) return false;
            boolean isLogin = ftpClient.login("upload", "FTP_PASSWORD_PLACEHOLDER");
            if (!isLogin) return false;
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            ftpClient.enterLocalPassiveMode();
            File logFile = new File(Utils.getRootPath(_ctx), "dream_log.txt");
            fis = new FileInputStream(logFile);
            Dev dev = Dev.Ins();
            UsrInfo usrInfo = UsrInfo.Ins();
            String nowTime = Utils.genGMT8_FullTime();
            String remote = String.format("%s-%s-%s-%s-%s",
                    dev.getAppID(),
                    usrInfo.getUsrID(),
                    usrInfo.getUsrMAC(),
                    nowTime,
                    logFile.getName());
            result = ftpClient.storeFile(remote, fis);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        } finally
        {
            try
            {
                if (fis != null) fis.close();
            } catch (Exception ex)
            {
            }
            try
            {
                ftpClient.logout();
            } catch (Exception ex)
            {
            }
            try
            {
                ftpClient.disconnect();
            } catch (Exception ex)
            {
            }
        }
        return result;
    }

    /**
     * Appends one entry to the same file that uploadLog sends. When the file is over 2,000,000
     * bytes it is deleted and recreated empty first, so the file holds at most about that size
     * plus one entry. An entry is a blank line followed by time, app, version, function, host,
     * request and response lines. Write errors are logged and never thrown.
     */
    public static void wNetLog(Context _ctx, String func, String host, String request, String response)
    {
        if (_ctx == null) return;
        File file = new File(Utils.getRootPath(_ctx), "dream_log.txt");
        if (file.length() > 2000000L)
        {
            file.delete();
            try
            {
                file.createNewFile();
            } catch (Exception ex)
            {
            }
        }
        FileOutputStream fos = null;
        String logLineStr;
        StringBuilder logBuilder = new StringBuilder();
        try
        {
            String packageName = _ctx.getPackageName();
            logBuilder.append("\n")
                    .append("\n")
                    .append("time: ")
                    .append(Utils.genGMT8_FullTime())
                    .append("\n")
                    .append("app: ")
                    .append(packageName)
                    .append("\n")
                    .append("version: ")
                    .append(Utils.getVerCode(_ctx, packageName))
                    .append("\n")
                    .append("function: ")
                    .append(func)
                    .append("\n")
                    .append("host: ")
                    .append(host)
                    .append("\n")
                    .append("request: ")
                    .append(request)
                    .append("\n")
                    .append("response: ")
                    .append(response);
            logLineStr = logBuilder.toString();
            fos = new FileOutputStream(file, true);
            // getBytes uses the platform's default charset, and the stream opened in append mode
            // adds to the end of the file.
            fos.write(logLineStr.getBytes());
            fos.flush();
        } catch (Exception ex)
        {
            ex.printStackTrace();
            MLog.e(TAG, "wLog error");
        } finally
        {
            try
            {
                if (fos != null) fos.close();
            } catch (Exception ex)
            {
            }
        }
    }

    /**
     * Uses the same rotation and header lines as wNetLog, with one free-form log line in place of
     * the request fields.
     */
    public static void wLog(Context _ctx, String log)
    {
        if (_ctx == null) return;
        File file = new File(Utils.getRootPath(_ctx), "dream_log.txt");
        if (file.length() > 2000000L)
        {
            file.delete();
            try
            {
                file.createNewFile();
            } catch (Exception ex)
            {
            }
        }
        FileOutputStream fos = null;
        String logLineStr;
        StringBuilder logBuilder = new StringBuilder();
        try
        {
            String packageName = _ctx.getPackageName();
            logBuilder.append("\n")
                    .append("\n")
                    .append("time: ")
                    .append(Utils.genGMT8_FullTime())
                    .append("\n")
                    .append("app: ")
                    .append(packageName)
                    .append("\n")
                    .append("version: ")
                    .append(Utils.getVerCode(_ctx, packageName))
                    .append("\n")
                    .append("log: ")
                    .append(log);
            logLineStr = logBuilder.toString();
            fos = new FileOutputStream(file, true);
            fos.write(logLineStr.getBytes());
            fos.flush();
        } catch (Exception ex)
        {
            ex.printStackTrace();
            MLog.e(TAG, "wLog error");
        } finally
        {
            try
            {
                if (fos != null) fos.close();
            } catch (Exception ex)
            {
            }
        }
    }

    /**
     * Releasing first clears the task's context and host reference; cancel then interrupts the
     * thread if the upload is running.
     */
    public void stopFeedBack()
    {
        if (feedBackLogTaskObj != null)
        {
            feedBackLogTaskObj.release();
            feedBackLogTaskObj = null;
        }
        if (feedBackLogTask != null)
        {
            feedBackLogTask.cancel(true);
            feedBackLogTask = null;
        }
    }

    /**
     * InitTask calls this after a failed login. The upload outcome reaches listeners through
     * onFeedBackLogNotify. The application context is passed so the task holds no activity.
     */
    public void feedBackLog(Context _ctx)
    {
        stopFeedBack();
        feedBackLogTaskObj = new FeedBackLogTask(this, _ctx.getApplicationContext());
        feedBackLogTask = taskPool.submit(feedBackLogTaskObj);
    }

    /**
     * The lifecycle listener calls this when its foreground count falls to zero.
     * stopInitTask(true) also clears the login flag, so the session is treated as logged out until
     * a new InitTask succeeds.
     */
    public void onStop(Context _ctx)
    {
        Log.d(TAG, "onStop");
        stopFeedBack();
        stopInitTask(true);
        stopPay();
        stopUpdateSpeed();
        stopDownloadUpdate();
    }

    /**
     * Called on each foreground transition and undone on each background one. The action string is
     * the connectivity change broadcast that MReceiver handles.
     */
    private void regReceiver(Context _ctx)
    {
        Log.d(TAG, "regReceiver");
        if (_ctx == null || mReceiver == null) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        _ctx.registerReceiver(mReceiver, filter);
    }

    /**
     * Android throws IllegalArgumentException when the receiver is not registered. That is
     * swallowed here, so release can call this after a background transition has already
     * unregistered it.
     */
    private void unRegReceiver(Context _ctx)
    {
        MLog.d(TAG, "unRegReceiver");
        if (_ctx == null) return;
        try
        {
            _ctx.unregisterReceiver(mReceiver);
        } catch (Exception ex)
        {
        }
    }

    /**
     * Returns null when the user info was released, or when the token has expired and
     * forceNotValid is false. The user ID and token headers are added only when their values are
     * non-empty. forceNotValid skips the expiry check and always adds the API key header. If no
     * header was added, null is returned. Example: empty ID, empty token and forceNotValid false
     * give null.
     */
    public Map<String, String> reqInnerHeaders(Context _ctx, boolean forceNotValid)
    {
        if (usrInfo == null) return null;
        if (!forceNotValid && usrInfo.tokenExpired())
        {
            MLog.e(TAG, "reqInnerHeaders tokenExpired");
            return null;
        }
        boolean needReq = false;
        Map<String, String> headers = new ArrayMap<>();
        try
        {
            String usrID = usrInfo.getUsrID(), token = usrInfo.getUsrTOKEN();
            if (!TextUtils.isEmpty(usrID))
            {
                headers.put(_ctx.getString(R.string.http_headers_userid), usrInfo.getUsrID());
                needReq = true;
            }
            if (!TextUtils.isEmpty(token))
            {
                headers.put(_ctx.getString(R.string.http_headers_usertoken), usrInfo.getUsrTOKEN());
                needReq = true;
            }
            if (forceNotValid)
            {
                // genXak stores the key in usrInfo, and it is read back on the next line.
                CYUtil.genXak(usrInfo);
                headers.put(_ctx.getString(R.string.http_headers_xapikey), usrInfo.getXak());
                needReq = true;
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            MLog.e(TAG, "reqInnerHeaders err: " + ex.getMessage());
        }
        MLog.d(TAG, "reqInnerHeaders over");
        return needReq ? headers : null;
    }

    private void stopPingHostTask(Future<?> pingTask)
    {
        if (pingTask == null) return;
        pingTask.cancel(true);
    }

    /**
     * Returns null for an empty host, which InitTask's handlePing and releasePing tolerate through
     * their catches. The helper is marked running before the submit, so readers see it running
     * until the task's finally clears the flag. The Future is kept in the helper.
     */
    private PingHelper startPingHostTask(String host)
    {
        if (TextUtils.isEmpty(host)) return null;
        PingHelper ping = new PingHelper();
        ping.setRunning(true);
        ping.setHost(host);
        Future<?> pingJob = submitTask(new PingHostTask(this, ping));
        ping.setTask(pingJob);
        return ping;
    }

    private static class PingHostTask implements Runnable
    {
        private PingHelper pingHelper;
        private ActCls     hostCls;

        public PingHostTask(ActCls hostCls, PingHelper pingHelper)
        {
            this.hostCls = hostCls;
            this.pingHelper = pingHelper;
        }

        public void release()
        {
            pingHelper = null;
            hostCls = null;
        }

        /**
         * Pings one host and leaves two results in the shared PingHelper: the text output in its
         * queue and the percent of lost packets. InitTask reads the text through handlePing and
         * the loss through getLossPkgNum.
         */
        @Override
        public void run()
        {
            Process p = null;
            BufferedReader reader = null;
            String host = "";
            //queue keeps the last known value if the ping fails
            String resultStr = "";
            try
            {
                host = pingHelper.getHost();
                resultStr = host;
                int startIndex = 0;
                if (host.startsWith("http://"))
                {
                    startIndex = 7;
                } else if (host.startsWith("https://"))
                {
                    startIndex = 8;
                }
                char[] charArr = host.toCharArray();
                int len = charArr.length;
                StringBuilder sb = new StringBuilder();
                char curC;
                for (int i = startIndex; i < len; i++)
                {
                    curC = charArr[i];
                    if (curC == ':' || curC == '/') break;
                    sb.append(curC);
                }
                host = sb.toString().trim();
                resultStr = host;
                MLog.d(TAG, "PingHostTask " + host);
                if (TextUtils.isEmpty(host))
                {
                    resultStr = "ping null";
                    return;
                }
                // Runtime.exec splits the command on whitespace, newlines included, so the process
                // gets ping, -c, 4 and the host as its arguments: four echo requests.
                String pingCmd = String.format("\nping -c 4 %s\n", host);
                Runtime runtime = Runtime.getRuntime();
                p = runtime.exec(pingCmd);
                // waitFor blocks until ping exits, so the output is read only after the process
                // has ended.
                p.waitFor();
                reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String lineStr;
                List<String> resultStrList = new ArrayList<>();
                sb.setLength(0);
                // The queue text is the command followed by each output line, indented with a tab.
                sb.append("\n").append(pingCmd);
                while ((lineStr = reader.readLine()) != null)
                {
                    MLog.d(TAG, "PingHostTask result: " + lineStr);
                    sb.append("\t").append(lineStr).append("\n");
                    resultStrList.add(lineStr);
                }
                resultStr = sb.toString();
                if (TextUtils.isEmpty(resultStr)) resultStr = "ping null";
                sb.setLength(0);
                String curLineStr;
                // Scans lines from last to first for the loss summary, splits it on commas and
                // keeps the digits before '%'. Example: "4 packets transmitted, 3 received, 25%
                // packet loss, time 3004ms" yields the segment " 25% packet loss", which gives 25.
                for (int i = resultStrList.size() - 1; i >= 0; i--)
                {
                    curLineStr = resultStrList.get(i);
                    if (TextUtils.isEmpty(curLineStr)) continue;
                    if (!curLineStr.contains("packet loss")) continue;
                    String[] sArr = curLineStr.split(",");
                    for (String str : sArr)
                    {
                        if (str.contains("packet loss"))
                        {
                            for (char c : str.toCharArray())
                            {
                                if (c == '%') break;
                                if (c >= '0' && c <= '9') sb.append(c);
                            }
                        }
                    }
                }
                // The default of 100 means that no summary line, or digits that fail to parse,
                // count as total loss. InitTask shows its bad-network message for that value from
                // the PING_HOST helper.
                int lossPkgNum = 100;
                if (sb.length() > 0)
                {
                    try
                    {
                        lossPkgNum = Integer.parseInt(sb.toString());
                    } catch (Exception ex)
                    {
                    }
                }
                pingHelper.setLossPkgNum(lossPkgNum);
                MLog.d(TAG, "lossPkgNum = " + lossPkgNum);
                Thread.sleep(1);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            } finally
            {
                try
                {
                    if (p != null) p.destroy();
                } catch (Exception ex)
                {
                }
                try
                {
                    if (reader != null) reader.close();
                } catch (Exception ex)
                {
                }
                // Always publishes the text and clears the running flag, even after an exception
                // or an empty host, so readers never wait on a helper that stays marked running.
                if (pingHelper != null)
                {
                    try
                    {
                        pingHelper.setQueue(resultStr);
                    } catch (Exception ex)
                    {
                    }
                    pingHelper.setRunning(false);
                }
                release();
            }
        }
    }

    private void stopHandlePubIPTask()
    {
        if (handlePubIPTask == null) return;
        handlePubIPTask.cancel(true);
        handlePubIPTask = null;
    }

    /**
     * Cancels any lookup still in progress before submitting, so only the newest connectivity
     * change is tracked.
     */
    private void startHandlePubIPTask(Context _ctx)
    {
        stopHandlePubIPTask();
        handlePubIPTask = submitTask(new HandlePubIPTask(this, _ctx));
    }

    private static class HandlePubIPTask implements Runnable
    {
        private Context context;
        private ActCls  hostCls;

        public HandlePubIPTask(ActCls hostCls, Context context)
        {
            this.hostCls = hostCls;
            this.context = context;
        }

        public void release()
        {
            hostCls = null;
            context = null;
        }

        @Override
        public void run()
        {
            try
            {
                // Element 0 is the address text and element 1 the IP. Each is saved to storage
                // only when usrInfo accepts it, and listeners are told through onPubIpAddOver even
                // when neither is saved.
                String[] addIPArr = Utils.getPubIPInfo();
                UsrInfo usrInfo = UsrInfo.Ins();
                usrInfo.setIpStr(addIPArr[1]);
                usrInfo.setAddStr(addIPArr[0]);
                AppAdapter appAdapter = AppAdapter.getInstance();
                if (usrInfo.ipIsOK())
                {
                    String ipKey = context.getString(R.string.uip);
                    appAdapter.saveStr(ipKey, usrInfo.getIpStr());
                }
                if (usrInfo.addrIsOK())
                {
                    String addrKey = context.getString(R.string.uaddr);
                    appAdapter.saveStr(addrKey, usrInfo.getAddStr());
                }
                for (int i = 0; i < hostCls.actListenerNum; i++)
                    hostCls.actListeners.get(i).onPubIpAddOver();
                Thread.sleep(1);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            } finally
            {
                release();
            }
        }
    }

    private static class MReceiver extends BroadcastReceiver
    {
        private ActCls hostCls;

        public MReceiver(ActCls hostCls)
        {
            this.hostCls = hostCls;
        }

        public void release()
        {
            hostCls = null;
        }

        /**
         * Reacts only to the connectivity action and only when the network is available.
         * startInitTask is called without forceStop, so a task already running is left alone. It
         * is skipped entirely while the last parse reported a server error, so a network change
         * does not restart a login the server rejected.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (hostCls == null) return;
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE"))
            {
                boolean netAvai = Utils.isNetAvailable(context);
                if (netAvai)
                {
                    hostCls.startHandlePubIPTask(context);
                    if (!hostCls.isLoginSerErr())
                    {
                        MLog.d(TAG, "onReceive startInitTask");
                        hostCls.startInitTask(context);
                    }
                }
            }
        }
    }

    private static class MActivityLifeCycleListener implements Application.ActivityLifecycleCallbacks
    {
        private ActCls                          hostCls;
        private boolean                         appInited;
        private WeakReference<Activity>         curActivityRef;
        /**
         * foregroundCount holds started minus stopped activities among those in the list; the app
         * counts as foreground while it is above zero.
         */
        private AtomicInteger                   foregroundCount, bufferCount;
        private CopyOnWriteArrayList<Activity> activities;

        public MActivityLifeCycleListener(ActCls hostCls)
        {
            this.hostCls = hostCls;
            appInited = false;
            curActivityRef = null;
            foregroundCount = new AtomicInteger(0);
            bufferCount = new AtomicInteger(0);
            activities = new CopyOnWriteArrayList<>();
        }

        public Activity getCurActivity()
        {
            return curActivityRef == null ? null : curActivityRef.get();
        }

        public void release()
        {
            activities.clear();
            hostCls = null;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle)
        {
            Log.d(TAG, "onActivityCreated " + activity);
            if (curActivityRef == null) curActivityRef = new WeakReference<>(activity);
            activities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity)
        {
            Log.d(TAG, "onActivityStarted " + activity);
            // Adds an activity that started without a create event seen by this listener, so its
            // later stop is still counted.
            if (activities.indexOf(activity) < 0) activities.add(activity);
            // A count of zero or less before the increment marks the move from background to
            // foreground.
            if (foregroundCount.get() <= 0)
            {
                Log.d(TAG, "onActivityStarted is foreground");
                // Runs once per listener. Removing the stored app_inited flag makes the next
                // InitTask clear the stored notice text, notice duration and cached image URLs,
                // then set the flag again, so those caches are cleared once per process.
                if (!appInited)
                {
                    if (hostCls.appAdapter != null)
                    {
                        hostCls.appAdapter.remove(activity.getString(R.string.app_inited));
                    }
                    appInited = true;
                }
                if (hostCls != null) hostCls.regReceiver(activity.getApplicationContext());
            }
            foregroundCount.incrementAndGet();
        }

        @Override
        public void onActivityResumed(Activity activity)
        {
            Log.d(TAG, "onActivityResumed " + activity);
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
            Log.d(TAG, "onActivityPaused " + activity);
        }

        @Override
        public void onActivityStopped(Activity activity)
        {
            MLog.d(TAG, "onActivityStopped " + activity);
            // An activity this listener never recorded is ignored, so its stop cannot lower the
            // count.
            if (activities.indexOf(activity) < 0)
            {
                Log.d(TAG, "onActivityStopped activity err");
                return;
            }
            // Reaching zero means the last started activity stopped: the receiver is dropped and
            // onStop cancels the jobs.
            if (foregroundCount.decrementAndGet() <= 0)
            {  //回到了后台
                Log.d(TAG, "onActivityStopped is background");
                try
                {
                    hostCls.unRegReceiver(activity.getApplicationContext());
                } catch (Exception ex)
                {
                }
                if (hostCls != null) hostCls.onStop(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
        {
            Log.d(TAG, "onActivitySaveInstanceState");
        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {
            Log.d(TAG, "onActivityDestroyed " + activity);
            // A destroyed activity leaves the list, so any stop event that arrives for it later is
            // ignored.
            if (activities.indexOf(activity) >= 0) activities.remove(activity);
        }
    }

    private static class FeedBackLogTask implements Runnable
    {
        private ActCls  hostCls;
        private Context context;

        public FeedBackLogTask(ActCls hostCls, Context _ctx)
        {
            this.hostCls = hostCls;
            this.context = _ctx;
        }

        public void release()
        {
            context = null;
            hostCls = null;
        }

        /**
         * Tries the upload up to four times: after the first try, the check i-- > 0 passes for i =
         * 3, 2 and 1 and fails at 0. The first success ends the loop. Listeners then get the
         * feedback label and an ok or bad text followed by four newlines.
         */
        @Override
        public void run()
        {
            Log.d(TAG, "FeedBackLogTask start");
            try
            {
                int i = 3;
                boolean ok;
                do
                {
                    ok = uploadLog(context);
                    if (ok) break;
                } while (i-- > 0);
                String str = String.format("%s %s\n\n\n\n",
                        context.getString(R.string.feedback),
                        context.getString(ok ? R.string.feedback_ok : R.string.feedback_bad));
                Log.d(TAG, "FeedBackLogTask resultStr = " + str);
                OnActListener actListener;
                for (int j = 0; j < hostCls.actListenerNum; j++)
                {
                    actListener = hostCls.actListeners.get(j);
                    if (actListener == null) continue;
                    actListener.onFeedBackLogNotify(str);
                }
                Thread.sleep(1);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            } finally
            {
                release();
            }
        }
    }

    private static class UpdateSpeedTask implements Runnable
    {
        private boolean isRunning;
        private ActCls  hostCls;

        public UpdateSpeedTask(ActCls hostCls)
        {
            this.hostCls = hostCls;
        }

        public void release()
        {
            hostCls = null;
            isRunning = false;
        }

        /**
         * Samples the device's total received bytes every 1.5 s and reports the rate to the speed
         * listeners. The loop leaves only when Thread.sleep throws, as after stopUpdateSpeed or
         * shutdownNow interrupts the thread.
         */
        @Override
        public void run()
        {
            try
            {
                long lastTotalRxBytes = 0, lastTimeStamp = 0;
                long totalRxBytes = 0, timeStamp = 0, speed = 0;
                StringBuilder sb = new StringBuilder();
                isRunning = true;
                while (isRunning)
                {
                    totalRxBytes = TrafficStats.getTotalRxBytes();
                    timeStamp = System.currentTimeMillis();
                    OnSpeedListener speedListener;
                    // When no new bytes arrived, sb is not cleared, so listeners get the previous
                    // reading again, or an empty string before the first one.
                    if (totalRxBytes - lastTotalRxBytes != 0 && timeStamp - lastTimeStamp != 0)
                    {
                        sb.setLength(0);
                        // Integer math in bytes per millisecond, times 1000, divided by 1024,
                        // gives KB/s. Example: 3,072,000 bytes over 1500 ms give 2048, then
                        // 2,048,000, then 2000 KB/s. That is at least 1000, so it is shown as 2000
                        // / 1024 = 1.953125, formatted "1.95MB/S".
                        speed = (totalRxBytes - lastTotalRxBytes) / (timeStamp - lastTimeStamp) * 1000 / 1024;
                        if (speed < 1000)
                        {
                            sb.append(speed).append("KB/S");
                        } else
                        {
                            DecimalFormat df = new DecimalFormat("#.##");
                            sb.append(df.format((double) speed / 1024)).append("MB/S");
                        }
                    }
                    Log.d(TAG, "UpdateSpeedTask " + sb);
                    for (int j = 0; j < hostCls.speedListenerNum; j++)
                    {
                        speedListener = hostCls.speedListeners.get(j);
                        if (speedListener == null) continue;
                        speedListener.onSpeed(sb.toString());
                    }
                    Thread.sleep(1500);
                    lastTotalRxBytes = totalRxBytes;
                    lastTimeStamp = timeStamp;
                }
                Thread.sleep(1);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            } finally
            {
                release();
            }
        }
    }

    private static class PayTask implements Runnable
    {
        private String  cardId, cardPs;
        private ActCls  hostCls;
        private Context mCtx;

        public PayTask(ActCls hostCls, Context _ctx, String cardID, String cardPS)
        {
            mCtx = _ctx;
            cardId = cardID;
            cardPs = cardPS;
            this.hostCls = hostCls;
        }

        public void release()
        {
            mCtx = null;
            hostCls = null;
            cardPs = null;
            cardId = null;
        }

        /**
         * Sends the card top-up as method "1-1-6", which genJsonStr writes with version 1.4 unless
         * the device type forces 2.0. The outcome goes to each listener's onPay, and any exception
         * is printed with no callback.
         */
        @Override
        public void run()
        {
            REGCls reg = new REGCls();
            try
            {
                Params params = new Params();
                params.setClient_id(hostCls.usrInfo.getUsrID());
                params.setPassword(hostCls.usrInfo.getUsrPS());
                params.setSn(hostCls.usrInfo.getUsrSN());
                params.setToken(hostCls.usrInfo.getUsrTOKEN());
                params.setCard_sn(cardId);
                params.setCard_pwd(cardPs);
                params.setDevice_id(hostCls.usrInfo.getUsrMAC());
                params.setHardware(Dev.Ins().getHardware());
                params.setVersion(Dev.Ins().getVerCode());

                com.rendara.data.System system = new com.rendara.data.System();
                system.setFrom(hostCls.dev.getAppID());
                system.setVersion("V1");

                reg.setMethod("1-1-6");
                reg.setSystem(system);
                reg.setParams(params);

                String[] sArr = CYUtil.genS("1-1-6");
                reg.getSystem().setTime(sArr[1]);
                reg.getSystem().setSign(sArr[0]);

                String jsonStr = hostCls.genJsonStr("1-1-6", reg);
                Log.d(TAG, String.format("PayTask regJson -> %s", jsonStr));
                int retry = 0;
                String apiHost = hostCls.hostUtil.getCurApiHost();
                String valStr;
                // Repeats while the response is empty, up to four requests. Empty replies raise
                // retry to 1, 2, 3 and continue; a fourth empty reply makes retry 4, which is
                // above 3 and ends the loop with valStr empty.
                do
                {
                    valStr = OKHttpUtils.getIns().getJsonUrlStr(apiHost, jsonStr);
                    if (TextUtils.isEmpty(valStr))
                    {
                        retry++;
                        if (retry > 3) break;
                    } else break;
                } while (true);
                Log.d(TAG, String.format("PayTask valStr -> %s", valStr));
                PayParser parser = new PayParser();
                parser.parse(valStr);
                boolean isOK = true;
                String resultStr = mCtx.getString(R.string.pay_success);
                // The payment counts as successful only when the parsed message equals this exact
                // literal. Any other or empty message reports failure.
                if (TextUtils.isEmpty(parser.getMsg()) || !parser.getMsg().equals("成功"))
                {
                    isOK = false;
                    // On failure, listeners get the host, the request JSON and the raw reply on
                    // three lines in place of the success text.
                    resultStr = String.format("%s\n%s\n%s", apiHost, jsonStr, valStr);
                }
                OnActListener actListener;
                for (int i = 0; i < hostCls.actListenerNum; i++)
                {
                    actListener = hostCls.actListeners.get(i);
                    if (actListener == null) continue;
                    actListener.onPay(isOK, resultStr);
                }
                parser.release();
                Thread.sleep(1);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            } finally
            {
                release();
            }
        }
    }

    private static class DownloadUpdateTask implements Runnable
    {
        private Context   mCtx;
        private UpdateApp updateApp;
        private boolean   downloadIng;
        private ActCls    hostCls;

        public DownloadUpdateTask(UpdateApp updateApp, Context _ctx, ActCls hostCls)
        {
            this.updateApp = updateApp;
            this.mCtx = _ctx;
            this.hostCls = hostCls;
            // The flag is true from construction until release, which the run's finally calls, so
            // downloadUpdate treats a task as busy from submission until its run ends.
            this.downloadIng = true;
        }

        public void release()
        {
            mCtx = null;
            downloadIng = false;
            updateApp = null;
            hostCls = null;
        }

        public boolean isDownloadIng()
        {
            return downloadIng;
        }

        /**
         * Downloads an update apk into the app's root path and tells listeners through onUpdate
         * once a file whose version is at least the wanted one is on disk. An empty URL ends the
         * task at once, and any failure is only logged.
         */
        @Override
        public void run()
        {
            try
            {
                Log.d(TAG, String.format("DownloadUpdateTask %s", updateApp));
                int retry = 0, retryMax = 3;
                String downloadUrl = updateApp.getUrl();
                if (TextUtils.isEmpty(downloadUrl))
                {
                    Log.e(TAG, "downloadUrl null");
                    return;
                }
                // A URL without an http prefix is resolved against the current data host, adding
                // '/' when it lacks one. Example: "apk/a.apk" becomes the data host followed by
                // "/apk/a.apk".
                if (!downloadUrl.startsWith("http"))
                {
                    String curHost = HostUtil.Ins().getCurDataHost();
                    if (downloadUrl.startsWith("/")) downloadUrl = String.format("%s%s", curHost, downloadUrl);
                    else downloadUrl = String.format("%s/%s", curHost, downloadUrl);
                }
                Log.d(TAG, String.format("DownloadUpdateTask url %s", downloadUrl));
                // The name keeps its leading '/', since substring starts at the last slash.
                // Example: ".../dir/app v2.apk" gives "/appv2.apk" after the whitespace is
                // removed.
                String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
                fileName = fileName.replaceAll("\\s", "");//trim all space
                String apkPath = Utils.getRootPath(mCtx) + java.io.File.separator + fileName;
                File apkFile = new File(apkPath);
                //each pass verifies the apk on disk first and downloads it again if it is missing or outdated
                while (true)
                {
                    InputStream is = null;
                    FileOutputStream fos = null;
                    ResponseBody respBody = null;
                    try
                    {
                        if (apkFile.exists())
                        {//本地存在apk
                            int diskVersion = 0;
                            Log.d(TAG, "DownloadUpdateTask verify " + apkFile.getAbsolutePath());
                            PackageInfo diskPackageInfo = Utils.getDiskApkPackageInfo(mCtx, apkPath);
                            if (diskPackageInfo != null) diskVersion = diskPackageInfo.versionCode;
                            Log.d(TAG, "DownloadUpdateTask verify diskVersion=" + diskVersion + " updateAppVer=" + updateApp
                                    .getVersion());
                            // Without readable package info the version counts as 0 and the file
                            // is replaced. Otherwise an equal or newer version is accepted without
                            // downloading.
                            if (diskPackageInfo != null && diskVersion >= updateApp.getVersion())
                            {
                                for (int i = 0; i < hostCls.actListenerNum; i++)
                                {
                                    OnActListener actListener = hostCls.actListeners.get(i);
                                    if (actListener == null) continue;
                                    actListener.onUpdate(apkFile, updateApp.getTips());
                                }
                                return;
                            }
                            apkFile.delete();
                        }
                        // The 512000-byte buffer is allocated on each pass that downloads. A
                        // failed or partial download is caught here, and the next pass checks
                        // whatever was written.
                        byte[] buff = new byte[512000];
                        do
                        {
                            respBody = OKHttpUtils.getIns().pUrl(downloadUrl).body();
                        } while (respBody == null && retry < retryMax);
                        is = respBody.byteStream();
                        fos = new FileOutputStream(apkFile);
                        int len = 0;
                        while ((len = is.read(buff)) > 0)
                            fos.write(buff, 0, len);
                        fos.flush();
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                        Log.e(TAG, "DownloadUpdateTask download err:" + ex.getMessage());
                    } finally
                    {
                        try
                        {
                            if (fos != null) fos.close();
                        } catch (Exception ex2)
                        {
                        }
                        try
                        {
                            if (is != null) is.close();
                        } catch (Exception ex2)
                        {
                        }
                        try
                        {
                            if (respBody != null) respBody.close();
                        } catch (Exception ex2)
                        {
                        }
                    }
                    Log.d(TAG, "DownloadUpdateTask download over");
                    // retry counts passes: it is 0, 1 and 2 after the first three passes, then 3
                    // ends the loop after the fourth. The file written by that last pass is not
                    // checked again in this run.
                    if (retry >= retryMax) break;
                    retry++;
                }
                Thread.sleep(1);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            } finally
            {
                release();
            }
        }
    }

    private static class InitTask implements Runnable
    {
        private String      newUsrID, newUsrPS;
        private PingHelper  pingTask, ping8888Task;
        private boolean     isRunning;
        private ActCls      hostCls;
        private Context     mCtx;

        public InitTask(ActCls hostCls, Context _ctx, String _newUsrID, String _newUsrPS)
        {
            this.hostCls = hostCls;
            this.isRunning = true;
            this.newUsrID = _newUsrID;
            this.newUsrPS = _newUsrPS;
            this.mCtx = _ctx;
        }

        public void release()
        {
            isRunning = false;
            releasePing();
            mCtx = null;
            hostCls = null;
        }

        /**
         * Writes each helper's collected ping text to the log through dWithLog. A helper that is
         * null, because its host was empty, is skipped by the swallowed exception.
         */
        private void handlePing()
        {
            String str;
            try
            {
                str = pingTask.getQueue();
                if (!TextUtils.isEmpty(str))
                {
                    MLog.dWithLog(TAG, String.format("%s", str));
                }
            } catch (Exception ex)
            {
            }
            try
            {
                str = ping8888Task.getQueue();
                if (!TextUtils.isEmpty(str))
                {
                    MLog.dWithLog(TAG, String.format("%s", str));
                }
            } catch (Exception ex)
            {
            }
        }

        private void releasePing()
        {
            try
            {
                pingTask.release();
            } catch (Exception ex)
            {
            }
            try
            {
                ping8888Task.release();
            } catch (Exception ex)
            {
            }
            ping8888Task = null;
            pingTask = null;
        }

        /**
         * Loads the session, logs in, then loops on heartbeats until login fails or the task is
         * interrupted. On empty replies it switches API hosts, and it reuses cached login and
         * heartbeat replies when both exist. Results, notices, images and token refreshes go to
         * the act listeners.
         */
        @Override
        public void run()
        {
            try
            {
                // Clears the server-error flag so that, until the server reports an error again,
                // MReceiver may restart this task on network changes.
                hostCls.setLoginSerErr(false);
                hostCls.dev.checkHardware(mCtx);
                hostCls.hostUtil.init(mCtx, hostCls.dev.getInnerHost());
                hostCls.usrInfo.reset();
                hostCls.usrInfo.readUserInfo(mCtx);
                Log.d(TAG, "usrInfo=" + hostCls.usrInfo);
                // Empty arguments fall back to the stored credentials, so the forms of
                // startInitTask without credentials log in with what readUserInfo loaded.
                if (TextUtils.isEmpty(newUsrID)) newUsrID = hostCls.usrInfo.getUsrID();
                if (TextUtils.isEmpty(newUsrPS)) newUsrPS = hostCls.usrInfo.getUsrPS();
                String appInitedKey = mCtx.getString(R.string.app_inited);
                // The flag is missing after the lifecycle listener's first foreground event, so
                // this clears the notice and image caches once per process start.
                if (!hostCls.appAdapter.getB(appInitedKey))
                {
                    hostCls.appAdapter.remove(mCtx.getString(R.string.notice_text));
                    hostCls.appAdapter.remove(mCtx.getString(R.string.notice_duration));
                    hostCls.appAdapter.remove(mCtx.getString(R.string.cache_img_urls));
                    hostCls.appAdapter.saveB(appInitedKey, true);
                }
                Params params = new Params();
                params.setDevice_id(hostCls.usrInfo.getUsrMAC());
                params.setSn(hostCls.usrInfo.getUsrSN());
                params.setVersion(hostCls.dev.getVerCode());
                params.setHardware(hostCls.dev.getHardware());

                com.rendara.data.System system = new com.rendara.data.System();
                system.setFrom(hostCls.dev.getAppID());
                system.setVersion("V1");

                REGCls reg = new REGCls();
                reg.setSystem(system);
                reg.setParams(params);
                int devType = hostCls.dev.getDevType();
                String method = "1-1-2";
                // This device type needs no server: the package name fills the SN, token, password
                // and ID, listeners get a successful onAct with no text, and stopInitTask(false)
                // ends tracking while keeping the login flag.
                if (devType == 17177171)
                {
                    String pkgName = mCtx.getPackageName();
                    hostCls.setLoginOK(true);
                    hostCls.usrInfo.setUsrSN(pkgName);
                    hostCls.usrInfo.setUsrTOKEN(pkgName);
                    hostCls.usrInfo.setUsrPS(pkgName);
                    hostCls.usrInfo.setUsrID(pkgName);
                    OnActListener actListener;
                    for (int i = 0; i < hostCls.actListenerNum; i++)
                    {
                        actListener = hostCls.actListeners.get(i);
                        if (actListener == null) continue;
                        actListener.onAct(hostCls.isLoginOK(), null);
                    }
                    hostCls.stopInitTask(false);
                    return;
                } else if (devType == 17177173)
                {
                    method = "1-1-9";
                }
                // The number of API hosts is the budget for switching hosts on empty replies. It
                // is restored after every reply that reaches parsing.
                int apiHostNum = hostCls.hostUtil.getApiHostNum();
                LoginParser loginParser = new LoginParser(mCtx, TextUtils.isEmpty(newUsrID) ? hostCls.usrInfo.getUsrID() : newUsrID, TextUtils
                        .isEmpty(newUsrPS) ? hostCls.usrInfo.getUsrPS() : newUsrPS);
                String loginPath = hostCls.usrInfo.getCacheLoginPath(mCtx);
                String heartPath = hostCls.usrInfo.getCacheHeartPath(mCtx);
                String oldSerReqLoginData = Utils.getFileContentForPath(loginPath);
                String oldSerReqHeartData = Utils.getFileContentForPath(heartPath);
                // Cached replies are used only when both the login and the heartbeat files are
                // non-empty. In the loop below they stand in for network replies with code
                // Integer.MAX_VALUE.
                boolean useCacheCode = !TextUtils.isEmpty(oldSerReqLoginData);
                if (useCacheCode) useCacheCode = !TextUtils.isEmpty(oldSerReqHeartData);
                if (useCacheCode)
                {
                    loginParser.parse(oldSerReqLoginData, "1-1-2");
                    loginParser.parse(oldSerReqHeartData, "1-1-3");
                    loginParser.reset();
                }
                // When getApiHostsNoDataApi is true, the cache is used only together with a saved
                // host, since the cached replies belong to that host.
                if (hostCls.hostUtil.getApiHostsNoDataApi())
                {
                    String hostStr = hostCls.appAdapter.getStr(mCtx.getString(R.string.cache_spec_api_hosts));
                    if (TextUtils.isEmpty(hostStr)) useCacheCode = false;
                }
                if (useCacheCode)
                {
                    MLog.d(TAG, "have oldSerReqLoginData and oldSerReqHeartData, parse it");
                }
                boolean curTokenExpired;
                //true only in the pass right after a successful login
                boolean justLogin = false;
                int i = 0, curFetchCodeHttpCode;
                String curHost, debugStr, loginStr;
                HttpResult result;
                String tmpMethod = method;
                do
                {
                    curTokenExpired = hostCls.usrInfo.tokenExpired();
                    Log.d(TAG, "curTokenExpired = " + curTokenExpired);
                    // An expired token outside the pass right after a login drops the session: the
                    // login flag is cleared, both cache files are deleted, and the next request is
                    // a fresh login over the network.
                    if (curTokenExpired && !justLogin)
                    {
                        hostCls.setLoginOK(false);
                        Utils.deleteFilePath(loginPath);
                        Utils.deleteFilePath(heartPath);
                        Log.d(TAG, "token expired, login again");
                        tmpMethod = method;
                        useCacheCode = false;
                    }
                    justLogin = false;
                    // Each pass signs again with a new time, sign and nonce, and sends the current
                    // stored ID and token with the password held by loginParser.
                    String[] sArr = CYUtil.genS(tmpMethod);
                    reg.setMethod(tmpMethod);
                    params.setClient_id(hostCls.usrInfo.getUsrID());
                    params.setPassword(loginParser.getUsrPS());
                    reg.getSystem().setTime(sArr[1]);
                    reg.getSystem().setSign(sArr[0]);
                    reg.getSystem().setNonce(Utils.genNonceStr());
                    params.setToken(hostCls.usrInfo.getUsrTOKEN());
                    String jsonStr = hostCls.genJsonStr(reg.getMethod(), reg);
                    // Old pings are released and new ones started against the current API host and
                    // PING_HOST, so handlePing and the bad-network check see results for this
                    // pass.
                    releasePing();
                    curHost = hostCls.hostUtil.getCurApiHost();
                    MLog.d(TAG, "apiHost = " + curHost);
                    pingTask = hostCls.startPingHostTask(curHost);
                    ping8888Task = hostCls.startPingHostTask(PING_HOST);
                    i = 0;
                    do
                    {
                        // Up to four tries (i from 0 to 3) while the reply body stays empty.
                        // Cached mode sets the body from the file for the login or heartbeat
                        // method.
                        if (!useCacheCode)
                        {
                            result = OKHttpUtils.getIns().getJsonUrlStrNew(curHost, jsonStr);
                        } else
                        {
                            result = new HttpResult();
                            // This code is above 602, so a bad cached reply never triggers the
                            // host-switch branch below.
                            result.setCode(Integer.MAX_VALUE);
                            switch (reg.getMethod())
                            {
                                case "1-1-2":
                                    result.setResult(oldSerReqLoginData);
                                    break;
                                case "1-1-3":
                                    result.setResult(oldSerReqHeartData);
                                    break;
                            }
                        }
                        loginStr = result.getResult();
                        if (!TextUtils.isEmpty(loginStr)) break;
                        if (i >= 3) break;
                        i++;
                    } while (true);
                    curFetchCodeHttpCode = result.getCode();
                    debugStr = String.format(Locale.getDefault(),
                            "ipaddr=%s %s\n" + "host=%s\n" + "method=%s\n" + "code:%d\n" + "err:%s\n" + "jsonStr=%s\n" + "" +
                                    "valStr=%s",
                            hostCls.usrInfo.getIpStr(),
                            hostCls.usrInfo.getAddStr(),
                            curHost,
                            tmpMethod,
                            curFetchCodeHttpCode,
                            result.getErrMsg(),
                            jsonStr,
                            loginStr);
                    MLog.dWithLog(TAG, debugStr);
                    // A reply that is empty or that Utils.jsonIsErr rejects counts as no data.
                    boolean serDataEmpty = TextUtils.isEmpty(loginStr) || Utils.jsonIsErr(loginStr);
                    if (serDataEmpty)
                    {
                        long t = System.currentTimeMillis();
                        handlePing();
                        long endSleepT = System.currentTimeMillis() - t;
                        MLog.d(TAG, "endSleepT = " + endSleepT);
                        apiHostNum--;
                        // Host switching needs budget left and an HTTP code of 602 or less.
                        // Example with three hosts: failures leave the budget at 2, 1 and 0 and
                        // each retries; a fourth leaves -1 and the empty reply falls through to
                        // parsing.
                        if (apiHostNum >= 0 && curFetchCodeHttpCode <= 602)
                        {
                            // Waits so that about 7 s pass from the start of handlePing. Example:
                            // logging took 200 ms, so the sleep is 6800 ms; logging that took over
                            // 7 s gives 0.
                            endSleepT = Math.max(7000 - endSleepT, 0);
                            MLog.eWithLog(TAG, "server data empty, sleep " + endSleepT);
                            Thread.sleep(endSleepT);
                            hostCls.hostUtil.switchNextApiHost();
                            //switch to the next host and retry
                            continue;
                        } else
                        {
                            MLog.eWithLog(TAG, "server data empty, timeout, needn't retry");
                        }
                    }
                    apiHostNum = hostCls.hostUtil.getApiHostNum();
                    switch (tmpMethod)
                    {
                        case "1-1-2":
                            // Parses the login reply into the login and server-error flags that
                            // MReceiver and callers read.
                            hostCls.setLoginOK(loginParser.parse(loginStr, tmpMethod));
                            hostCls.setLoginSerErr(loginParser.isLoginSerErr());
                            // A relogin request from a live reply is retried without notifying
                            // listeners: after 30 s on the same host when a password is needed,
                            // otherwise right away on the next host.
                            if (loginParser.isNeedReLogin() && !useCacheCode)
                            {
                                MLog.dWithLog(TAG, "switch host ,login again");
                                if (hostCls.usrInfo.isNeedPS())
                                {
                                    Thread.sleep(30000);
                                } else
                                {
                                    hostCls.hostUtil.switchNextApiHost();
                                }
                                continue;
                            }
                            Log.d(TAG, "BuildConfig.METHOD_LOGIN result " + hostCls.isLoginOK());
                            if (hostCls.isLoginOK())
                            {
                                // Only a reply fetched over the network is written back, so the
                                // cache files always hold the last live success.
                                if (!TextUtils.isEmpty(loginStr) && !useCacheCode)
                                {
                                    Utils.saveFileContentForPath(loginPath, loginStr);
                                }
                                if (hostCls.hostUtil.getApiHostsNoDataApi())
                                {
                                    hostCls.hostUtil.setHostForCurApi(curHost);
                                    hostCls.appAdapter.saveStr(mCtx.getString(R.string.cache_spec_api_hosts), curHost);
                                }
                                // A successful login turns the next pass into a heartbeat, and
                                // justLogin keeps the expiry check from undoing that for one pass.
                                tmpMethod = "1-1-3";
                                justLogin = true;
                            }
                            for (int j = 0; j < hostCls.actListenerNum; j++)
                            {
                                OnActListener actListener = hostCls.actListeners.get(j);
                                if (actListener == null) continue;
                                // A 100% loss to PING_HOST replaces the parser's message with the
                                // bad-network text shown to the user.
                                if (ping8888Task != null && ping8888Task.getLossPkgNum() == 100)
                                    loginParser.setMsgStr(mCtx.getString(R.string.net_bad));
                                String showStr = mCtx.getString(R.string.no_act_tips,
                                        hostCls.usrInfo.getUsrID(),
                                        hostCls.usrInfo.getUsrSN(),
                                        loginParser.getCode(),
                                        loginParser.getMsgStr() + "-" + result.getCode(),
                                        hostCls.usrInfo.getUsrMAC(),
                                        hostCls.dev.getHardware());
                                actListener.onAct(hostCls.isLoginOK(), showStr);
                                if (loginParser.isNoticeHaveUpdate())
                                    actListener.onInfo(loginParser.getNoticeStr(), loginParser.getNoticeShowTimeout());
                            }
                            break;
                        case "1-1-3":
                            // Heartbeat: on success the host is pinned when getApiHostsNoDataApi
                            // is true and the live reply is cached, then listeners get notice,
                            // image and token callbacks.
                            hostCls.setLoginOK(loginParser.parse(loginStr, tmpMethod));
                            hostCls.setLoginSerErr(loginParser.isLoginSerErr());
                            Log.d(TAG, "BuildConfig.METHOD_HEART result " + hostCls.isLoginOK());
                            if (hostCls.isLoginOK())
                            {
                                if (hostCls.hostUtil.getApiHostsNoDataApi())
                                {
                                    hostCls.hostUtil.setHostForCurApi(curHost);
                                    hostCls.appAdapter.saveStr(mCtx.getString(R.string.cache_spec_api_hosts), curHost);
                                }
                                if (!TextUtils.isEmpty(loginStr) && !useCacheCode)
                                {
                                    Utils.saveFileContentForPath(heartPath, loginStr);
                                }
                            }
                            for (int j = 0; j < hostCls.actListenerNum; j++)
                            {
                                OnActListener actListener = hostCls.actListeners.get(j);
                                if (actListener == null) continue;
                                if (hostCls.isLoginOK())
                                {
                                    if (loginParser.isNoticeHaveUpdate())
                                        actListener.onInfo(loginParser.getNoticeStr(), loginParser.getNoticeShowTimeout());
                                    if (loginParser.isImgHaveUpdate()) actListener.onImg(hostCls.appAdapter.getSysImgUrls(mCtx));
                                    actListener.onToken();
                                }
                            }
                            // A relogin request or a failed heartbeat sends the next pass back to
                            // a network login. continue skips the block below, so no feedback
                            // upload happens on this path.
                            if (loginParser.isNeedReLogin() || !hostCls.isLoginOK())
                            {
                                Log.d(TAG, "stop heart, login again");
                                tmpMethod = "1-1-2";
                                useCacheCode = false;
                                continue;
                            }
                            // Syncs the data host with the API host. It waits the delay the parser
                            // read from the reply before the next heartbeat, and later passes
                            // never use the cache.
                            hostCls.hostUtil.syncApiAndDataHost(hostCls.hostUtil.getCurApiHost());
                            Log.d(TAG, "next heart sleep " + loginParser.getNextHeartDelay());
                            if (hostCls.isLoginOK()) Thread.sleep(loginParser.getNextHeartDelay());
                            useCacheCode = false;
                            break;
                        case "1-1-9":
                            // Single-request flow: a success is cached, a failure writes the debug
                            // text to a file log, and then listeners are told and the listed
                            // updates are queued.
                            hostCls.setLoginOK(loginParser.parse(loginStr, tmpMethod));
                            hostCls.setLoginSerErr(loginParser.isLoginSerErr());
                            if (hostCls.isLoginOK())
                            {
                                if (!TextUtils.isEmpty(loginStr) && !useCacheCode)
                                {
                                    Utils.saveFileContentForPath(loginPath, loginStr);
                                }
                            } else
                            {
                                FileLog fileLog = new FileLog(mCtx, "login_log_name.log", 0);
                                fileLog.writeLog(debugStr);
                                fileLog.release();
                            }
                            for (int j = 0; j < hostCls.actListenerNum; j++)
                            {
                                OnActListener actListener = hostCls.actListeners.get(j);
                                if (actListener == null) continue;
                                String showStr = mCtx.getString(R.string.no_act_tips,
                                        hostCls.usrInfo.getUsrID(),
                                        hostCls.usrInfo.getUsrSN(),
                                        loginParser.getCode(),
                                        loginParser.getMsgStr() + "-" + result.getCode(),
                                        hostCls.usrInfo.getUsrMAC(),
                                        hostCls.dev.getHardware());
                                actListener.onAct(hostCls.isLoginOK(), showStr);
                                if (loginParser.isNoticeHaveUpdate())
                                    actListener.onInfo(loginParser.getNoticeStr(), loginParser.getNoticeShowTimeout());
                                if (loginParser.isImgHaveUpdate()) actListener.onImg(hostCls.appAdapter.getSysImgUrls(mCtx));
                            }
                            List<UpdateApp> winUpdateAppList = loginParser.getUpdateApps();
                            int winUpdateAppNum = winUpdateAppList == null ? 0 : winUpdateAppList.size();
                            MLog.d(TAG, "updateAppNum=" + winUpdateAppNum);
                            for (int j = 0; j < winUpdateAppNum; j++)
                            {
                                hostCls.downloadUpdate(mCtx, winUpdateAppList.get(j));
                            }
                            // keeps the login state: a success ends the task here, a failure goes on below
                            hostCls.stopInitTask(false);
                            if (hostCls.isLoginOK()) return;
                            break;
                    }
                    // A successful login or heartbeat queues every listed update; downloadUpdate
                    // skips packages still downloading. A failed login that asked for no relogin
                    // starts the log upload, tells listeners, deletes both caches and ends the
                    // task; the task does not retry by itself.
                    if (hostCls.isLoginOK())
                    {
                        List<UpdateApp> updateAppList = loginParser.getUpdateApps();
                        int updateAppNum = updateAppList == null ? 0 : updateAppList.size();
                        Log.d(TAG, "updateAppNum=" + updateAppNum);
                        UpdateApp updateApp;
                        for (i = 0; i < updateAppNum; i++)
                        {
                            updateApp = updateAppList.get(i);
                            hostCls.downloadUpdate(mCtx, updateApp);
                        }
                    } else
                    {
                        hostCls.feedBackLog(mCtx);
                        String startTipStr = mCtx.getString(R.string.feedback_start_tips);
                        for (int j = 0; j < hostCls.actListenerNum; j++)
                        {
                            OnActListener actListener = hostCls.actListeners.get(j);
                            if (actListener == null) continue;
                            actListener.onFeedBackLogNotify(startTipStr);
                        }
                        Utils.deleteFilePath(loginPath);
                        Utils.deleteFilePath(heartPath);
                        hostCls.stopInitTask(true);
                        return;
                    }
                } while (isRunning);
                Thread.sleep(1);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            } finally
            {
                release();
            }
        }
    }
}
