/*
 * Plain holder for one history entry. The constructor fixes every field, and size is the only one
 * that can change afterwards, through setSize.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.video.model;

/**
 * One downloaded file in the history: name, local path, use count, hash and source url.
 */
public class Asset {
    private String name;
    private String path;
    /**
     * This is the only mutable field; a caller that changes it must write the entry back itself
     * for the change to last.
     */
    private int size;
    private String md5;
    private String url;

    public Asset(String name, String path, int size, String md5, String url) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.md5 = md5;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }
}
