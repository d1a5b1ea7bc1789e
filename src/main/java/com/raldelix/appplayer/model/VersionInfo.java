/*
 * A plain holder of update data, with a getter and setter per field and no checks of its own. The
 * code that fills it decides which values are set.
 */
package com.raldelix.appplayer.model;

/** An app version the update server offers. */
public class VersionInfo {
    private String apkUrl;
    private String version;
    private String log;
    private String apkMD5;
    /**
     * Both flags stay false until their setters run, so an object that was only partly filled
     * reports neither.
     */
    private boolean hasNewVersion;
    private boolean must;

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getApkMD5() {
        return apkMD5;
    }

    public void setApkMD5(String apkMD5) {
        this.apkMD5 = apkMD5;
    }

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }

    public boolean isMust() {
        return must;
    }

    public void setMust(boolean must) {
        this.must = must;
    }
}
