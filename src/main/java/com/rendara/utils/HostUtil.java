/*
 * Keeps rotating lists of server hosts of four kinds: configured api hosts, built-in api hosts,
 * data hosts and vod hosts, each with a current host, a current index and a count. init fills the
 * built-in list from a semicolon-separated string and reloads the other lists from values cached
 * through AppAdapter. handleServerHosts rebuilds the lists from a server JSON config and writes
 * them back to that cache with updateCache. Callers read a host with the getCur methods and move
 * on with the switchNext methods, which wrap to the start after the last entry. While the lock
 * flags are set, the api and data switch methods keep the current host instead of advancing, and
 * the syncing flag likewise holds data switching while syncApiAndDataHost matches a request URL
 * against the data list.
 */
package com.rendara.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rendara.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class HostUtil {

    private static final String TAG = "HostUtil";

    /**
     * Volatile so that the double-checked locking in Ins() only ever hands out a fully built
     * instance. release sets it back to null, so the next Ins() call builds a new instance.
     */
    private static volatile HostUtil ins = null;

    /**
     * Lazy singleton using double-checked locking on the volatile ins field.
     */
    public static HostUtil Ins() {
        if (ins == null) {
            synchronized (HostUtil.class) {
                if (ins == null) {
                    ins = new HostUtil();
                }
            }
        }
        return ins;
    }

    /**
     * When true, handleServerHosts builds no api hosts from the data urls and keeps only the data
     * and vod lists.
     */
    private AtomicBoolean apiHostsNoDataApi = new AtomicBoolean(false);

    /**
     * While true, switchNextApiHost does not advance: it returns the current api host, or a
     * built-in host when none is set.
     */
    private AtomicBoolean apiHostsChangIng = new AtomicBoolean(false);

    /**
     * While true, switchNextDataHost and switchPositionDataHost return the current data host
     * unchanged.
     */
    private AtomicBoolean dataHostsChangIng = new AtomicBoolean(false);

    private AtomicBoolean vodHostsChangIng = new AtomicBoolean(false);

    /**
     * True only while syncApiAndDataHost scans the data list. It also makes clearDataHosts and
     * clearInnerApiHosts return without clearing.
     */
    private AtomicBoolean syncing = new AtomicBoolean(false);

    private AtomicReference<String> curApiHost = new AtomicReference<>("");

    private AtomicReference<String> curDataHost = new AtomicReference<>("");

    private AtomicReference<String> curInnerApiHost = new AtomicReference<>("");

    private AtomicReference<String> curVodHost = new AtomicReference<>("");

    private AtomicReference<String> vodUrl = new AtomicReference<>("");

    /**
     * Every index starts at -1, so the first incrementAndGet in a switch method lands on 0.
     */
    private AtomicInteger curApiHostIndex = new AtomicInteger(-1);

    private AtomicInteger curDataHostIndex = new AtomicInteger(-1);

    private AtomicInteger curInnerApiHostIndex = new AtomicInteger(-1);

    private AtomicInteger curVodHostIndex = new AtomicInteger(-1);

    /**
     * Each count is raised by the add method for its list and set to 0 by the clear method. The
     * switch methods and updateCache use it as the list bound instead of size().
     */
    private AtomicInteger apiHostNum = new AtomicInteger(0);

    private AtomicInteger dataHostNum = new AtomicInteger(0);

    private AtomicInteger innerHostNum = new AtomicInteger(0);

    private AtomicInteger vodHostNum = new AtomicInteger(0);

    private List<String> apiHosts;

    private List<String> dataHosts;

    /**
     * Built-in api hosts from init. They are the fallback when no configured api host can be used,
     * and handleServerHosts appends them to the end of the api list.
     */
    private List<String> innerApiHosts;

    private List<String> vodHosts;

    /**
     * Makes init load the lists only once per instance. reset leaves it set, so init does nothing
     * again until release has dropped the instance.
     */
    private AtomicBoolean inited = new AtomicBoolean(false);

    /**
     * reset runs before the lists exist. Its clear methods return early on a null list, so at this
     * point it only sets the indexes, strings and flags.
     */
    private HostUtil() {
        reset();
        apiHosts = new ArrayList<>();
        dataHosts = new ArrayList<>();
        innerApiHosts = new ArrayList<>();
        vodHosts = new ArrayList<>();
    }

    /**
     * reset and clearInnerApiHosts run first because they need the fields that are nulled
     * afterwards. Once ins is null, the next Ins() call starts from a fresh, empty instance.
     */
    public void release() {
        reset();
        clearInnerApiHosts();
        vodHosts = null;
        innerApiHosts = null;
        dataHosts = null;
        apiHosts = null;
        curVodHostIndex = null;
        curInnerApiHostIndex = null;
        curApiHostIndex = null;
        curDataHostIndex = null;
        vodHostNum = null;
        dataHostNum = null;
        apiHostNum = null;
        innerHostNum = null;
        vodHostsChangIng = null;
        apiHostsNoDataApi = null;
        syncing = null;
        inited = null;
        apiHostsChangIng = null;
        dataHostsChangIng = null;
        curVodHost = null;
        curInnerApiHost = null;
        vodUrl = null;
        curDataHost = null;
        curApiHost = null;
        ins = null;
    }

    /**
     * An empty hosts string returns before inited is set, so a later call can still initialise.
     */
    public void init(Context context, String hosts) {
        if (TextUtils.isEmpty(hosts)) return;
        // Once set, later calls are ignored, even with a different hosts string.
        if (!inited.get()) {
            inited.set(true);
            clearInnerApiHosts();
            String[] hostArr = hosts.split(";");
            for (String host : hostArr) {
                addInnerApiHost(host);
            }
            // The lists are locked while they are rebuilt so that the switch methods keep
            // returning the current host in the meantime.
            lockApiHosts();
            lockDataHosts();
            lockVodHosts();
            clearDataHosts();
            clearApiHosts();
            clearVodHosts();
            AppAdapter app = AppAdapter.getInstance();
            String cacheApiHosts = app.getStr(context.getString(R.string.cache_api_hosts));
            // The cached value is written by updateCache with a trailing ";". split drops trailing
            // empty strings, so "a;b;" gives [a, b].
            List<String> apiHostArr = TextUtils.isEmpty(cacheApiHosts) ? null : Arrays.asList(cacheApiHosts.split(";"));
            int len = apiHostArr == null ? 0 : apiHostArr.size();
            for (int i = 0; i < len; i++) {
                String host = apiHostArr.get(i);
                addApiHost(host);
            }
            // Built-in hosts go after the cached ones, and addApiHost skips duplicates. A built-in
            // host already in the cache keeps its cached position.
            for (String host : hostArr) {
                addApiHost(host);
            }
            // Restores the last chosen api host. setHostForCurApi ignores it unless it is in the
            // list just rebuilt.
            String lastCurApiHost = app.getStr(context.getString(R.string.cache_spec_api_hosts));
            setHostForCurApi(lastCurApiHost);
            // Data and vod hosts come only from the cache, so both lists stay empty until a server
            // config has been handled and cached once.
            String cacheDataHosts = app.getStr(context.getString(R.string.cache_data_hosts));
            List<String> dataHostArr = TextUtils.isEmpty(cacheDataHosts) ? null : Arrays.asList(cacheDataHosts.split(";"));
            len = dataHostArr == null ? 0 : dataHostArr.size();
            for (int i = 0; i < len; i++) {
                String host = dataHostArr.get(i);
                addDataHost(host);
            }
            String cacheVodHosts = app.getStr(context.getString(R.string.cache_vod_hosts));
            List<String> vodHostArr = TextUtils.isEmpty(cacheVodHosts) ? null : Arrays.asList(cacheVodHosts.split(";"));
            len = vodHostArr == null ? 0 : vodHostArr.size();
            for (int i = 0; i < len; i++) {
                String host = vodHostArr.get(i);
                addVodHost(host);
            }
            unlockApiHosts();
            unlockDataHosts();
            unlockVodHosts();
        }
    }

    public void setApiHostsNoDataApi(boolean b) {
        if (null != apiHostsNoDataApi) apiHostsNoDataApi.set(b);
    }

    public boolean getApiHostsNoDataApi() {
        return (null == apiHostsNoDataApi) ? false : apiHostsNoDataApi.get();
    }

    /**
     * The lock methods only set a flag that the switch methods read. Mutual exclusion comes from
     * the synchronized methods.
     */
    public void lockApiHosts() {
        if (null == apiHostsChangIng) return;
        apiHostsChangIng.set(true);
    }

    public void unlockApiHosts() {
        if (null == apiHostsChangIng) return;
        apiHostsChangIng.set(false);
    }

    public void lockDataHosts() {
        if (null == dataHostsChangIng) return;
        dataHostsChangIng.set(true);
    }

    public void unlockDataHosts() {
        if (null == dataHostsChangIng) return;
        dataHostsChangIng.set(false);
    }

    /**
     * Joins each list with a trailing ";", for example [a, b] gives "a;b;". An empty list skips
     * its save, so the earlier cached value stays.
     */
    private synchronized void updateCache(Context context) {
        AppAdapter app = AppAdapter.getInstance();
        StringBuilder sb = new StringBuilder();
        int len = apiHostNum.get();
        for (int i = 0; i < len; i++) {
            sb.append(apiHosts.get(i)).append(";");
        }
        if (len > 0) app.saveStr(context.getString(R.string.cache_api_hosts), sb.toString());
        sb.setLength(0);
        len = dataHostNum.get();
        for (int i = 0; i < len; i++) {
            sb.append(dataHosts.get(i)).append(";");
        }
        if (len > 0) app.saveStr(context.getString(R.string.cache_data_hosts), sb.toString());
        sb.setLength(0);
        len = vodHostNum.get();
        for (int i = 0; i < len; i++) {
            sb.append(vodHosts.get(i)).append(";");
        }
        if (len > 0) app.saveStr(context.getString(R.string.cache_vod_hosts), sb.toString());
    }

    public synchronized void clearApiHosts() {
        if (null == apiHosts || null == apiHostNum) return;
        apiHosts.clear();
        apiHostNum.set(0);
    }

    /**
     * Returns true only when the host was appended. Empty hosts, duplicates and hosts with no
     * "api" anywhere in the string are rejected.
     */
    public synchronized boolean addApiHost(String host) {
        if (TextUtils.isEmpty(host)) return false;
        if (!host.contains("api")) return false;
        if (null == apiHosts || apiHosts.indexOf(host) >= 0) return false;
        if (null == apiHostNum) return false;
        apiHosts.add(host);
        apiHostNum.incrementAndGet();
        return true;
    }

    /**
     * Round-robin over the api hosts. While the list is locked for rebuilding, the current host is
     * returned if one is set; otherwise a built-in host is used. An index past the end wraps to 0.
     * Synchronized like the list's clear and add, so a rebuild never runs under the read.
     */
    public synchronized String switchNextApiHost() {
        boolean statusChanging = apiHostsChangIng.get();
        if (statusChanging) {
            String host = curApiHost.get();
            if (!TextUtils.isEmpty(host)) return host;
        }
        String host = "";
        int len = apiHostNum.get();
        // With no configured api hosts, or while locked with no current host, it falls back to the
        // built-in list.
        if (len <= 0 || statusChanging) return switchNextInnerApiHost();
        int index = curApiHostIndex.incrementAndGet();
        // Wraps around. With 3 hosts and index 2, the increment gives 3, which is reset to 0.
        if (index >= len) {
            index = 0;
            curApiHostIndex.set(index);
        }
        host = apiHosts.get(index);
        curApiHost.set(host);
        return host;
    }

    /**
     * Not synchronized: it reads the current host and only switches when that host is empty.
     */
    public String getCurApiHost() {
        String host = curApiHost.get();
        //如果当前api地址为空则开始切换
        if (!TextUtils.isEmpty(host)) return host;
        //如果配置api为空时，直接切换至内置api地址
        int index = curApiHostIndex.get();
        int num = apiHostNum.get();
        // At the last configured host it moves on to the built-in list instead of wrapping. With
        // no configured hosts, num - 1 is -1, which equals the starting index, so the built-in
        // list is used. Setting the index to -1 makes the next switchNextApiHost restart at entry
        // 0.
        if (index == (num - 1)) {
            curApiHostIndex.set(-1);
            return switchNextInnerApiHost();
        }
        //配置api地址不为空时，切换下一个配置api地址
        host = switchNextApiHost();
        if (TextUtils.isEmpty(host)) {
            //配置api地址切换完毕
            curApiHostIndex.set(-1);
            //开始切换内置api地址
            host = switchNextInnerApiHost();
        }
        return host;
    }

    /**
     * A host that is not in the api list is ignored. Setting the index makes the next
     * switchNextApiHost continue from the entry after this host.
     */
    public void setHostForCurApi(String host) {
        if (TextUtils.isEmpty(host)) return;
        int index = apiHosts.indexOf(host);
        if (index >= 0) {
            curApiHostIndex.set(index);
            curApiHost.set(host);
        }
    }

    public synchronized void clearDataHosts() {
        // Not cleared while syncing is set, so the scan in syncApiAndDataHost always reads a
        // stable list.
        if (null == dataHosts || syncing.get() || null == dataHostNum) return;
        dataHosts.clear();
        dataHostNum.set(0);
    }

    /**
     * Unlike addApiHost, this has no "api" filter. Only empty hosts and duplicates are rejected.
     */
    public synchronized boolean addDataHost(String host) {
        if (TextUtils.isEmpty(host)) return false;
        if (null == dataHosts || dataHosts.contains(host)) return false;
        if (null == dataHostNum) return false;
        dataHosts.add(host);
        dataHostNum.incrementAndGet();
        return true;
    }

    public synchronized void syncApiAndDataHost(String requestUrl) {
        if (!TextUtils.isEmpty(requestUrl)) {
            int len = getDataHostNum();
            if (null != syncing) syncing.set(len > 0);
            for (int i = 0; i < len; i++) {
                // Stops early if syncing has been cleared elsewhere, for example by reset.
                if (null == syncing || !syncing.get()) break;
                String host = dataHosts.get(i);
                if (TextUtils.isEmpty(host)) continue;
                if (requestUrl.startsWith(host)) {
                    curDataHostIndex.set(i);
                    curDataHost.set(host);
                }
            }
        }
        if (null != syncing) syncing.set(false);
    }

    public synchronized String switchNextDataHost() {
        // While locked or syncing, returns the current data host unchanged, which may be empty.
        if (dataHostsChangIng.get() || syncing.get()) return curDataHost.get();
        int len = dataHostNum.get();
        if (len <= 0) return "";
        int index = curDataHostIndex.incrementAndGet();
        if (index >= len) {
            index = 0;
            curDataHostIndex.set(index);
        }
        String host = dataHosts.get(index);
        curDataHost.set(host);
        return host;
    }

    public String getCurDataHost() {
        String host = (null == curDataHost) ? "" : curDataHost.get();
        // Advances only when no host is current. After a rebuild, the first call picks entry 0.
        return TextUtils.isEmpty(host) ? switchNextDataHost() : host;
    }

    public int getApiHostNum() {
        return (null == apiHostNum) ? 0 : apiHostNum.get();
    }

    public int getDataHostNum() {
        return (null == dataHostNum) ? 0 : dataHostNum.get();
    }

    public synchronized String switchPositionDataHost(int position) {
        if (dataHostsChangIng.get() || syncing.get()) return curDataHost.get();
        int len = dataHostNum.get();
        if (len <= 0) return "";
        String host = "";
        // A position outside 0..len-1 keeps the current host. For example, with 3 hosts, position
        // 3 returns the current one unchanged.
        if (position >= 0 && position < len) {
            int index = position;
            curDataHostIndex.set(index);
            host = dataHosts.get(index);
            curDataHost.set(host);
        } else {
            host = curDataHost.get();
        }
        return host;
    }

    private void clearInnerApiHosts() {
        // Like clearDataHosts, this is skipped while syncing is set.
        if (null == innerApiHosts || syncing.get() || null == innerHostNum) return;
        innerApiHosts.clear();
        innerHostNum.set(0);
    }

    private synchronized void addInnerApiHost(String host) {
        if (TextUtils.isEmpty(host)) return;
        // Same filter as addApiHost: empty hosts, duplicates and hosts without "api" are dropped.
        if (!host.contains("api")) return;
        if (null == innerApiHosts || innerApiHosts.indexOf(host) >= 0) return;
        if (null == innerHostNum) return;
        innerApiHosts.add(host);
        innerHostNum.incrementAndGet();
    }

    public String getCurInnerApiHost() {
        String host = (null == curInnerApiHost) ? "" : curInnerApiHost.get();
        return TextUtils.isEmpty(host) ? switchNextInnerApiHost() : host;
    }

    /**
     * Not synchronized itself. It wraps the same way as the other switch methods and returns ""
     * when init stored no built-in hosts.
     */
    private String switchNextInnerApiHost() {
        int len = innerHostNum.get();
        if (len <= 0) return "";
        int index = curInnerApiHostIndex.incrementAndGet();
        if (index >= len) {
            index = 0;
            curInnerApiHostIndex.set(index);
        }
        String host = innerApiHosts.get(index);
        curInnerApiHost.set(host);
        return host;
    }

    public String getVodUrl() {
        return (null == vodUrl) ? "" : vodUrl.get();
    }

    public void setVodUrl(String url) {
        // Empty urls are ignored, so a config without "vod" keeps the earlier url.
        if (TextUtils.isEmpty(url)) return;
        if (null == vodUrl) return;
        vodUrl.set(url);
    }

    public synchronized void clearVodHosts() {
        if (null == vodHosts || null == vodHostNum) return;
        vodHosts.clear();
        vodHostNum.set(0);
    }

    public synchronized boolean addVodHost(String host) {
        if (TextUtils.isEmpty(host)) return false;
        if (null == vodHosts || vodHosts.indexOf(host) >= 0) return false;
        if (null == vodHostNum) return false;
        vodHosts.add(host);
        vodHostNum.incrementAndGet();
        return true;
    }

    public String getCurVodHost() {
        String host = curVodHost.get();
        // Advances only when no vod host is current.
        return TextUtils.isEmpty(host) ? switchNextVodHost() : host;
    }

    /**
     * Wraps to entry 0 after the last host and returns "" for an empty list.
     */
    public synchronized String switchNextVodHost() {
        int len = vodHostNum.get();
        if (len <= 0) return "";
        int index = curVodHostIndex.incrementAndGet();
        if (index >= len) {
            index = 0;
            curVodHostIndex.set(index);
        }
        String host = vodHosts.get(index);
        curVodHost.set(host);
        return host;
    }

    public void lockVodHosts() {
        if (null == vodHostsChangIng) return;
        vodHostsChangIng.set(true);
    }

    public void unlockVodHosts() {
        if (null == vodHostsChangIng) return;
        vodHostsChangIng.set(false);
    }

    /**
     * The built-in list is not cleared and inited is left as it is, so a later init call does
     * nothing.
     */
    public void reset() {
        curApiHostIndex.set(-1);
        curDataHostIndex.set(-1);
        curInnerApiHostIndex.set(-1);
        curVodHostIndex.set(-1);
        clearApiHosts();
        clearDataHosts();
        clearVodHosts();
        curApiHost.set("");
        curDataHost.set("");
        vodUrl.set("");
        curVodHost.set("");
        apiHostsChangIng.set(false);
        dataHostsChangIng.set(false);
        syncing.set(false);
        vodHostsChangIng.set(false);
    }

    /**
     * Rebuilds all host lists from a server config. Nothing is cleared when "hosts" is missing or
     * empty, so the old lists stay in use. The switch methods, synchronized too, wait until it is
     * done.
     */
    public synchronized void handleServerHosts(Context context, JsonObject obj) {
        if (null == obj) return;
        JsonObject serverObj = JsonHelper.getAsObject(obj, "server");
        if (null == serverObj) return;
        String pathForApiAddr = JsonHelper.getAsString(serverObj, "api");
        String vod = JsonHelper.getAsString(serverObj, "vod");
        // The vod url is taken before the hosts check, so it is updated even when the config has
        // no hosts.
        setVodUrl(vod);
        JsonArray arr = JsonHelper.getAsArray(serverObj, "hosts");
        int len = (null == arr) ? 0 : arr.size();
        if (len == 0) return;
        lockApiHosts();
        lockDataHosts();
        lockVodHosts();
        clearApiHosts();
        clearDataHosts();
        clearVodHosts();
        if (TextUtils.isEmpty(pathForApiAddr)) {
            String curInnerApi = getCurInnerApiHost();
            if (!TextUtils.isEmpty(curInnerApi)) {
                int index = curInnerApi.lastIndexOf("/");
                // a slash of the scheme's "://" is no path
                if (index > curInnerApi.indexOf("://") + 2 && index < curInnerApi.length() - 1) {
                    pathForApiAddr = curInnerApi.substring(index).trim();
                }else{
                    pathForApiAddr = "";
                }
            }else{
                pathForApiAddr = "";
            }
        }
        // A path without a leading slash gets one, for example "api" becomes "/api".
        if (!TextUtils.isEmpty(pathForApiAddr) && !pathForApiAddr.startsWith("/")) {
            pathForApiAddr = "/" + pathForApiAddr;
        }
        boolean noDataApi = getApiHostsNoDataApi();
        StringBuilder sb = new StringBuilder();
        int add = 0;
        int addVod = 0;
        for (int i = 0; i < len; i++) {
            JsonObject hostObj = arr.get(i).getAsJsonObject();
            String type = JsonHelper.getAsString(hostObj, "type");
            String url = JsonHelper.getAsString(hostObj, "url");
            if (TextUtils.isEmpty(url)) continue;
            // Entries that are not http or https urls are skipped. An entry of type "vod", in any
            // case, goes only to the vod list. Any other entry becomes a data host and, when a
            // path is known, also an api host.
            if (!url.startsWith("http://") && !url.startsWith("https://")) continue;
            boolean b = false;
            if (!TextUtils.isEmpty(type) && type.toLowerCase().equals("vod")) {
                //vod服务地址
                b = addVodHost(url);
                if (b) addVod++;
            } else {
                //数据服务地址
                if (!TextUtils.isEmpty(pathForApiAddr) && !noDataApi) {
                    //生成Api地址列表
                    sb.append(url);
                    sb.append(pathForApiAddr);
                    // addApiHost still needs "api" somewhere in the combined url, so either the
                    // url or the path must contain it.
                    b = addApiHost(sb.toString().trim());
                    sb.setLength(0);
                    if (b) add++;
                }
                //生成数据地址列表
                b = addDataHost(url);
                // add counts both api and data additions, so it is above zero once any non-vod
                // entry has been accepted.
                if (b) add++;
            }
        }
        // When no non-vod entry was accepted, the cache is not rewritten and there is no vod
        // fallback. The lists were already cleared above.
        if (add > 0) {
            if (addVod <= 0) {
                //没有返回vod地址列表，则使用data列表作为vod列表
                vodHosts.addAll(dataHosts);
                vodHostNum.set(dataHostNum.get());
            }
            // The cache is written before the built-in hosts are appended, so it holds only the
            // hosts from the config. init appends the built-in ones again.
            updateCache(context);
        }
        //末尾追加内置Api地址列表
        len = (null == innerApiHosts) ? 0 : innerApiHosts.size();
        for (int i = 0; i < len; i++) {
            addApiHost(innerApiHosts.get(i));
        }
        // The current picks are cleared so that the next get call starts at entry 0 of the new
        // lists.
        curApiHostIndex.set(-1);
        curDataHostIndex.set(-1);
        curVodHostIndex.set(-1);
        curApiHost.set("");
        curDataHost.set("");
        curVodHost.set("");
        // Unlocked last, so the switch methods start advancing only over the complete lists.
        unlockApiHosts();
        unlockDataHosts();
        unlockVodHosts();
    }
}
