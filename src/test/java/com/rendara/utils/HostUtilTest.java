/*
 * Exercises the HostUtil singleton with replies passed through LoginParser or straight to
 * handleServerHosts. It checks the api, data and vod hosts it picks, the lists it writes to the
 * AppAdapter cache, and the order in which switchNextApiHost walks the api hosts. setUp releases
 * and re-creates the singleton with INNER as the built-in api host, so each test starts from that
 * host plus whatever the cache holds. Tests that need a fresh start part way through repeat the
 * same release, Ins, init sequence.
 */
package com.rendara.utils;

import android.content.Context;

import com.google.gson.JsonParser;
import com.rendara.R;
import com.rendara.handler.LoginParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Host lists rebuilt from a reply and cached, and the next api host tried. */
@RunWith(RobolectricTestRunner.class)
public class HostUtilTest {
    private static final String INNER = "http://api.inner.example/api/app";
    private Context app;
    private HostUtil hostUtil;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppAdapter.getInstance().init(app);
        HostUtil.Ins().release();
        hostUtil = HostUtil.Ins();
        hostUtil.init(app, INNER);
    }

    @Test
    public void serverHostsRebuildAndCacheTheLists() {
        // Of the four hosts, :1 is typed data, :2 has no type, :3 is typed vod, and :4 is not
        // http. The api path "api/v2" has no leading slash, yet it is expected to be joined with
        // one.
        new LoginParser(app, "", "").parse("{\"code\":10001,\"msg\":\"x\",\"data\":{\"server\":{\"api\":\"api/v2\",\"hosts\":["
                + "{\"type\":\"data\",\"url\":\"http://127.0.0.1:1\"},{\"url\":\"http://127.0.0.1:2\"},"
                + "{\"type\":\"vod\",\"url\":\"http://127.0.0.1:3\"},{\"url\":\"ftp://127.0.0.1:4\"}]}}}", "1-1-2");
        // The 3 are :1/api/v2 and :2/api/v2, plus INNER. The vod host :3 and the ftp host :4 are
        // expected not to become api hosts.
        assertEquals(3, hostUtil.getApiHostNum());
        assertEquals("http://127.0.0.1:1/api/v2", hostUtil.getCurApiHost());
        assertEquals("http://127.0.0.1:1", hostUtil.getCurDataHost());
        assertEquals("http://127.0.0.1:3", hostUtil.getCurVodHost());
        AppAdapter cache = AppAdapter.getInstance();
        // Only the hosts taken from the reply are cached, not INNER, and each entry ends in ';'.
        assertEquals("http://127.0.0.1:1/api/v2;http://127.0.0.1:2/api/v2;", cache.getStr(app.getString(R.string.cache_api_hosts)));
        assertEquals("http://127.0.0.1:1;http://127.0.0.1:2;", cache.getStr(app.getString(R.string.cache_data_hosts)));

        // a reply without hosts keeps the lists
        hostUtil.handleServerHosts(app, JsonParser.parseString("{\"server\":{\"hosts\":[]}}").getAsJsonObject());
        // An empty hosts array is expected to change nothing, not to clear the lists.
        assertEquals(3, hostUtil.getApiHostNum());

        // no api path, and a built-in host with none: the scheme's slash makes no path
        hostUtil.release();
        hostUtil = HostUtil.Ins();
        hostUtil.init(app, "http://api.inner.example");
        hostUtil.handleServerHosts(app, JsonParser.parseString("{\"server\":{\"hosts\":[{\"url\":\"http://127.0.0.1:1\"}]}}").getAsJsonObject());
        // The reply's host has no api path to join with, so the built-in host is expected to stay
        // current.
        assertEquals("http://api.inner.example", hostUtil.getCurApiHost());
    }

    @Test
    public void emptyRepliesMoveToTheNextApiHostAndWrap() {
        // The path here starts with a slash, and the expected hosts have the same form as the
        // "api/v2" case, so a leading slash is not doubled.
        hostUtil.handleServerHosts(app, JsonParser.parseString("{\"server\":{\"api\":\"/api/v2\",\"hosts\":["
                + "{\"url\":\"http://127.0.0.1:1\"},{\"url\":\"http://127.0.0.1:2\"}]}}").getAsJsonObject());
        assertEquals("http://127.0.0.1:1/api/v2", hostUtil.getCurApiHost());
        // Each switch moves one step: from :1 to :2, then to INNER after the reply's hosts, then
        // back round to :1.
        assertEquals("http://127.0.0.1:2/api/v2", hostUtil.switchNextApiHost());
        assertEquals(INNER, hostUtil.switchNextApiHost());
        assertEquals("http://127.0.0.1:1/api/v2", hostUtil.switchNextApiHost());
        // the data host follows the api host that answered
        hostUtil.syncApiAndDataHost("http://127.0.0.1:2/api/v2");
        // The expected data host is the host that the answering api URL is built on.
        assertEquals("http://127.0.0.1:2", hostUtil.getCurDataHost());
    }

    @Test
    public void cachedHostsComeFirstAndTheLastUsedIsRestored() {
        AppAdapter cache = AppAdapter.getInstance();
        // The cached api list is expected to come before INNER, which gives a count of 3. The spec
        // entry holds the host last used, so :8 becomes current, and the next switch reaches
        // INNER.
        cache.saveStr(app.getString(R.string.cache_api_hosts), "http://127.0.0.1:7/api/a;http://127.0.0.1:8/api/a;");
        cache.saveStr(app.getString(R.string.cache_spec_api_hosts), "http://127.0.0.1:8/api/a");
        hostUtil.release();
        hostUtil = HostUtil.Ins();
        hostUtil.init(app, INNER);
        assertEquals(3, hostUtil.getApiHostNum());
        assertEquals("http://127.0.0.1:8/api/a", hostUtil.getCurApiHost());
        assertEquals(INNER, hostUtil.switchNextApiHost());
    }
}
