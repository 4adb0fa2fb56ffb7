/*
 * Checks how the MAC is read: from /sys/class/net, from the parsed output of ip addr show and
 * ifconfig, and through the Wi-Fi API. Also checks how LangUtils stores the chosen language in the
 * AppAdapter cache and applies it to resources. setUp only initialises that cache, which
 * switchLanguage writes into.
 */
package com.rendara.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.rendara.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device's MAC and the app's language. */
@RunWith(RobolectricTestRunner.class)
public class MacAndLanguageTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppAdapter.getInstance().init(app);
    }

    @Test
    public void wiredMacComesFromSysClassNet() {
        // The expected MAC is recomputed from the machine running the test. Names are sorted so
        // eth0 is tried before eth1, the first eth* entry with a valid address wins, and
        // getDefaultMac() is used when none qualifies.
        String[] names = new File("/sys/class/net").list();
        Arrays.sort(names);
        String expected = NetType.getDefaultMac();
        for (String name : names) {
            String address = Utils.getFileContentForPath("/sys/class/net/" + name + "/address").trim();
            if (name.startsWith("eth") && MacGenType.verifyMac(address)) {
                expected = address;
                break;
            }
        }
        assertEquals(expected, NetType.ETH.getMac(app));
        // Whatever source getDevID uses, it is expected to return a string that verifyMac accepts.
        assertTrue(MacGenType.verifyMac(Utils.getDevID(app)));
    }

    @Test
    public void commandOutputsAreParsedPreferringTheBestInterface() {
        String ipAddr = "1: lo: <loopback,up> mtu 65536\n    link/loopback 00:00:00:00:00:00 brd 00:00:00:00:00:00\n"
                + "2: eth1: <broadcast,up> mtu 1500\n    link/ether 00:11:22:33:44:66 brd ff:ff:ff:ff:ff:ff\n"
                + "3: eth0: <broadcast,up> mtu 1500\n    link/ether 00:11:22:33:44:55 brd ff:ff:ff:ff:ff:ff\n";
        // The loopback entry is passed over, and eth0 is expected to win even though eth1 is
        // listed first.
        assertEquals("00:11:22:33:44:55", MacGenCmd.IP_ADDR_SHOW.handleResult(NetType.ETH, ipAddr));
        String ifconfig = "wlan1     link encap:ethernet  hwaddr 08:d4:0c:88:7d:f2\n"
                + "          inet addr:192.0.2.7\n"
                + "wlan2     link encap:ethernet  hwaddr 08:d4:0c:88:7d:f1\n";
        // without wlan0 the interface whose name ends lowest wins
        assertEquals("08:d4:0c:88:7d:f2", MacGenCmd.IFCONFIG.handleResult(NetType.WIFI, ifconfig));
        // Empty command output is expected to give null, not a default MAC.
        assertNull(MacGenCmd.IFCONFIG.handleResult(NetType.WIFI, ""));
        // A string that merely starts with a colon-separated MAC is expected to pass, while the
        // dash-separated form fails.
        assertTrue(MacGenType.verifyMac("00:11:22:33:44:5508:d4:0c:88:7d:f1"));
        assertFalse(MacGenType.verifyMac("00-11-22-33-44-55"));
    }

    @Test
    public void savedWifiIsUpdatedInPlace() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // A saved network whose id matches the current connection. After checkWifiIfRandomMac, a
        // count of 1 shows that the saved entry was updated rather than added again.
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"home\"";
        int id = wifi.addNetwork(saved);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(id);
        shadowOf(wifi).setConnectionInfo(info);
        MacGenType.WIFI_API.checkWifiIfRandomMac(app);
        assertEquals(1, wifi.getConfiguredNetworks().size());
    }

    @Test
    public void chosenLanguageIsKeptAndApplied() {
        LangUtils.switchLanguage(app, "en-US");
        // The language tag is stored as given, under the key R.string.app_language.
        assertEquals("en-US", AppAdapter.getInstance().getStr(app.getString(R.string.app_language)));
        Locale applied = LangUtils.updateLanguage(app).getResources().getConfiguration().getLocales().get(0);
        assertEquals(Locale.US, applied);
        assertFalse(LangUtils.isCN(app));
        LangUtils.switchLanguage(app, "zh-CN");
        assertTrue(LangUtils.isCN(app));
        // After "zh-CN" is chosen, the app's own resources are expected to give the Chinese cancel
        // string, not only the stored tag.
        assertEquals("取消", app.getString(android.R.string.cancel));
        // no language goes back to the system's
        LangUtils.switchLanguage(app, "");
        assertEquals(Locale.getDefault(), LangUtils.getAppLocale(app));
    }
}
