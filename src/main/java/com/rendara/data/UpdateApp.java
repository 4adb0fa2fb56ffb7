/*
 * Describes one updatable package by its name, download url, integer version and tip text.
 * Equality and hashing use only the package name, so a set or map keeps one entry per package.
 */
package com.rendara.data;

import android.text.TextUtils;

/**
 * One package to update. Two entries are equal when they name the same package.
 */
public class UpdateApp {
    private String packageName;
    private String url;
    private int version;
    private String tips;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    @Override
    public boolean equals(Object obj) {
        // TextUtils.equals treats two null names as equal, so two entries without a package name
        // compare equal.
        return obj instanceof UpdateApp && TextUtils.equals(packageName, ((UpdateApp) obj).packageName);
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0, which agrees with equals pairing two null names.
        return packageName == null ? 0 : packageName.hashCode();
    }

    @Override
    public String toString() {
        return String.format("[UpdateApp: packageName=%s url=%s version=%d tips=%s]", packageName, url, version, tips);
    }
}
