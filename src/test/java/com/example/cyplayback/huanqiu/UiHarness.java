/*
 * Shared setup for UI tests that need MainActivity in its logged-in state. It starts the app,
 * fills UsrInfo with a user and a token carrying a time one hour ahead, and scans the channel
 * list. It then hides the login screen and waits until the guide list has rows.
 */
package com.example.cyplayback.huanqiu;

import android.widget.ListView;

import com.rendara.data.UsrInfo;
import com.selvarel.ExActCls;
import com.selvarel.MSG;

import start.AppStart;

/** Brings the app where a successful login leaves it, then into its UI as IntoUI does. */
class UiHarness {
    static MainActivity enterUi() throws Exception {
        MainActivity activity = AppStart.startApp();
        UsrInfo usrInfo = UsrInfo.Ins();
        usrInfo.setUsrID("10001");
        usrInfo.setUsrPS("pw10001");
        usrInfo.setUsrSN("SN10001");
        // The token embeds the current Unix time in seconds plus 3600; a current time of 1000000
        // gives tk-1003600-a-b-c.
        usrInfo.setUsrTOKEN("tk-" + (System.currentTimeMillis() / 1000 + 3600) + "-a-b-c");
        ExActCls.Ins().scanChalList();
        AppStart.waitFor(ExActCls.Ins()::isDataOK);
        // HIDE_LOGIN is sent only once isDataOK holds, so the UI appears with its channel data
        // ready.
        Utils.sendMsg(MainActivity.myHandler, MSG.HIDE_LOGIN);
        ListView epgList = activity.findViewById(R.id.tv_back_videos);
        AppStart.waitFor(() -> epgList.getAdapter().getCount() > 0);
        return activity;
    }
}
