/*
 * Holds the location fields of one JSON reply: parse fills country, countryCode, regionName, city
 * and ip from the reply and then logs them through toString, and getAddr joins three of them into
 * one string.
 */
package com.rendara.handler;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.utils.JsonHelper;
import com.rendara.utils.MLog;

public class IPParser {
    private static final String TAG = IPParser.class.getSimpleName();

    private String country;
    private String countryCode;
    private String regionName;
    private String city;
    private String ip;

    /**
     * Empty input returns at once and keeps the earlier values. A parse failure is only logged,
     * and any field assigned before the failure keeps its new value.
     */
    public void parse(String strJson) {
        if (TextUtils.isEmpty(strJson)) {
            return;
        }
        try {
            JsonObject rootJson = JsonParser.parseString(strJson).getAsJsonObject();
            country = JsonHelper.getAsString(rootJson, "country");
            countryCode = JsonHelper.getAsString(rootJson, "countryCode");
            regionName = JsonHelper.getAsString(rootJson, "regionName");
            city = JsonHelper.getAsString(rootJson, "city");
            // The ip value is read from the "query" key.
            ip = JsonHelper.getAsString(rootJson, "query");

            MLog.d(TAG, toString());
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "parse err:" + e.getMessage());
        }
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getCity() {
        return city;
    }
    public String getIp() {
        return ip;
    }

    /**
     * Returns "" unless country, regionName and city are all non-empty. For example, "A", "B" and
     * "C" give "A B C". countryCode and ip are not included.
     */
    public String getAddr() {
        if (TextUtils.isEmpty(country) || TextUtils.isEmpty(regionName) || TextUtils.isEmpty(city)) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(country).append(" ")
                    .append(regionName).append(" ")
                    .append(city);
            return sb.toString();
        }
    }

    @Override
    public String toString() {
        return "[" + TAG + ": country=" + country
                + " countryCode=" + countryCode
                + " regionName=" + regionName
                + " city=" + city
                + " ip=" + ip
                + "]";
    }
}
