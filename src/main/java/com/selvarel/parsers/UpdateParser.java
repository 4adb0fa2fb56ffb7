package com.selvarel.parsers;

import com.rendara.utils.JsonHelper;

/**
 * Reads update.json: {"url": the APK's path under the data host or a full url}.
 */
public class UpdateParser {
    private String serApkUrl;

    public void parse(String updateJson) {
        // Each call replaces the previous url, even when url is absent.
        serApkUrl = JsonHelper.getAsString(JsonHelper.getAsObject(updateJson), "url");
    }

    public String getSerApkUrl() {
        return serApkUrl;
    }
}
