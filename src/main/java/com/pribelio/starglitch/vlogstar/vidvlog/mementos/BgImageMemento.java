/*
 * Snapshot of an asset image background that records its BgResType and display name on top of
 * BackgroundMemento. createBackgroundRes returns a matching BgImageRes; subclasses either override
 * only that factory or also add fields.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.mementos;

import com.pribelio.starglitch.vlogstar.vidvlog.resources.BgImageRes;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.BgResType;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;

public class BgImageMemento extends BackgroundMemento {
    private static final long serialVersionUID = 1;

    public BgImageMemento() {
        super();
    }

    @Override
    public BackgroundRes createBackgroundRes() {
        return new BgImageRes();
    }

    /**
     * Defaults to IMAGE, so a memento whose type is never set describes a plain image.
     */
    private BgResType bgType = BgResType.IMAGE;

    public BgResType getBgType() {
        return bgType;
    }

    public void setBgType(BgResType bgType) {
        this.bgType = bgType;
    }

    private String showName;

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }
}
