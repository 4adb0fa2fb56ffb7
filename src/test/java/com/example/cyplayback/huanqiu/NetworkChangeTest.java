/*
 * Checks that a connectivity change makes the app look up its public address and location and then
 * log in again. Counters in a listener on the ExActCls singleton record login callbacks and
 * finished lookups. Robolectric's ConnectivityManager shadow reports a connected Ethernet network.
 * The broadcast is resent until both counters have moved. The address and location are then read
 * from AppAdapter preferences.
 */
package com.example.cyplayback.huanqiu;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rendara.R;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.selvarel.ExActCls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.atomic.AtomicInteger;

import start.AppStart;
import stubserver.ServiceStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A network change looks up the public address and its place and retries the login. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {

    @Test
    public void networkChangeStoresAddressAndRetriesLogin() throws Exception {
        ServiceStub stub = AppStart.startServer();
        // AtomicInteger counters let the callbacks update the counts while the test thread polls
        // them.
        AtomicInteger logins = new AtomicInteger();
        AtomicInteger lookups = new AtomicInteger();
        ExActCls.Ins().addActListener(new OnSimpleActListener() {
            @Override
            public void onAct(boolean isLogin, String info) {
                logins.incrementAndGet();
            }

            @Override
            public void onPubIpAddOver() {
                lookups.incrementAndGet();
            }
        });
        AppStart.startApp();
        Context app = RuntimeEnvironment.getApplication();
        // The active network is set to a connected Ethernet one before any broadcast, so the
        // receiver always sees a network that is up.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));

        // the broadcast is resent until the first login attempt has wound up and a new one answers
        AppStart.waitFor(() -> {
            // Because the broadcast is sent inside the supplier, every poll of waitFor sends a new
            // one until the condition holds.
            app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            return logins.get() >= 2 && lookups.get() >= 1;
        });
        AppAdapter prefs = AppAdapter.getInstance();
        // Both values are read back under the keys named by the uip and uaddr string resources,
        // where the lookup's result is expected to be stored.
        assertEquals("127.0.0.1", prefs.getStr(app.getString(R.string.uip)));
        assertEquals("中国 广东 深圳", prefs.getStr(app.getString(R.string.uaddr)));
        stub.stop();
    }
}
