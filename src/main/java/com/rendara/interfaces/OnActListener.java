/*
 * Callbacks for login state, notices with a display timeout, image urls, the token, payment
 * results, the feedback log, a downloaded update APK and two completion signals.
 */
package com.rendara.interfaces;

import java.io.File;
import java.util.List;

public interface OnActListener {
    void onAct(boolean isLogin, String info);

    void onInfo(String notice, long showTimeout);

    void onImg(List<String> imgUrls);

    void onToken();

    void onPay(boolean isOK, String result);

    void onFeedBackLogNotify(String result);

    void onUpdate(File apkF, String desStr);

    void onPubIpAddOver();

    void onGetDataOver();
}
