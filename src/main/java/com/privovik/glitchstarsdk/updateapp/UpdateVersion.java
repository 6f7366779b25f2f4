package com.privovik.glitchstarsdk.updateapp;

/**
 * One entry of the update config: {"title","des","url","versionCode","status","force"}.
 * status 1 asks for the dialog; force keeps Cancel from closing it.
 */
public class UpdateVersion {
    private String title;
    private String des;
    private String url;
    private int versionCode = -1;
    private int status;
    private boolean force;

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }

    public String getUrl() {
        return url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getStatus() {
        return status;
    }

    public boolean isForce() {
        return force;
    }
}
