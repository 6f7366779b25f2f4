/*
 * Snapshot of a solid-color background. It adds a packed color int to the name, type and display
 * name inherited from BgImageMemento, and createBackgroundRes yields the BgColorImageRes that
 * restores from it.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.mementos;

import com.pribelio.starglitch.vlogstar.vidvlog.resources.BgColorImageRes;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;

public class BgColorImageMemento extends BgImageMemento {
    private static final long serialVersionUID = 1;

    public BgColorImageMemento() {
        super();
    }

    @Override
    public BackgroundRes createBackgroundRes() {
        return new BgColorImageRes();
    }

    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
