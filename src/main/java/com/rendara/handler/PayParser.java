/*
 * Reads a payment reply and keeps its msg and the client's recharge_days. It also updates the
 * UsrInfo singleton: it sets the expiry timestamp and raises the stored expire count by the
 * recharged days. Values from an earlier call remain when a later reply lacks them.
 */
package com.rendara.handler;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.data.UsrInfo;
import com.rendara.utils.MLog;

public class PayParser {
    private static final String TAG = PayParser.class.getSimpleName();

    private String msgStr;
    private String rechargeDays;

    /**
     * Empty input returns at once. Any exception is only logged, and steps done before it, such as
     * setting msgStr or the expiry timestamp, stay applied.
     */
    public void parse(String strJson) {
        if (TextUtils.isEmpty(strJson)) {
            return;
        }
        try {
            JsonElement jsonRoot = JsonParser.parseString(strJson);
            JsonObject rootJson = jsonRoot == null ? null : jsonRoot.getAsJsonObject();
            if (rootJson == null) {
                return;
            }
            JsonElement codeEle = rootJson.get("code");
            if (codeEle != null) {
                codeEle.getAsInt();
            }
            JsonElement msgEle = rootJson.get("msg");
            msgStr = msgEle == null ? "" : msgEle.getAsString();
            JsonElement eleData = rootJson.get("data");
            JsonObject dataJson = eleData == null ? null : eleData.getAsJsonObject();
            JsonElement eleClient = dataJson == null ? null : dataJson.get("client");
            // Without data.client, rechargeDays keeps its earlier value.
            if (eleClient == null) {
                return;
            }
            JsonObject cliJson = eleClient.getAsJsonObject();

            JsonElement rechargeDaysEle = cliJson.get("recharge_days");
            rechargeDays = rechargeDaysEle == null ? "0" : rechargeDaysEle.getAsString();

            JsonElement expire_time_Ele = cliJson.get("expire_time");

            UsrInfo usrInfod = UsrInfo.Ins();
            long t0 = Long.parseLong(expire_time_Ele.getAsString());
            usrInfod.setExpireTimeStamp(t0);
            // Example: a recharge_days of "30" and a stored expire of "10" give "40". A missing
            // recharge_days counts as 0, and a sum of 0 or less leaves expire unchanged.
            long rechargeDay = Long.parseLong(rechargeDays);
            rechargeDay += Long.parseLong(usrInfod.getExpire());
            if (rechargeDay > 0) {
                usrInfod.setExpire(String.valueOf(rechargeDay));
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "parse err:" + e.getMessage());
        }
    }

    public String getMsg() {
        return msgStr;
    }

    public String getRechargeDays() {
        return rechargeDays;
    }

    public void release() {
        msgStr = null;
        rechargeDays = null;
    }
}
