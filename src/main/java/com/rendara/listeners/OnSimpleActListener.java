/*
 * Implements all nine OnActListener callbacks as no-ops, so a subclass declares only the ones it
 * overrides and the rest ignore their arguments.
 */
package com.rendara.listeners;

import com.rendara.interfaces.OnActListener;

import java.io.File;
import java.util.List;

/**
 * Empty bodies, for listeners that override only the calls they need.
 */
public class OnSimpleActListener implements OnActListener {
    @Override
    public void onAct(boolean isLogin, String info) {
    }

    @Override
    public void onInfo(String notice, long showTimeout) {
    }

    @Override
    public void onImg(List<String> imgUrls) {
    }

    @Override
    public void onToken() {
    }

    @Override
    public void onPay(boolean isOK, String result) {
    }

    @Override
    public void onFeedBackLogNotify(String result) {
    }

    /**
     * The APK file and its description are dropped here, so no update is offered unless a subclass
     * overrides this method.
     */
    @Override
    public void onUpdate(File apkF, String desStr) {
    }

    @Override
    public void onPubIpAddOver() {
    }

    @Override
    public void onGetDataOver() {
    }
}
