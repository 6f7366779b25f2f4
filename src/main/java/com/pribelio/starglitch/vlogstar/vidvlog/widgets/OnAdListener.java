/*
 * Callback interface with two no-argument methods, load and close.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

public interface OnAdListener {
    /**
     * 加载广告
     */
    public void load();

    public void close();
}
