/*
 * Snapshot of a background picked from the gallery, storing the image's URI string.
 * createBackgroundRes returns a fresh BgGalleryImageRes, whose restoreFromMemento reads this URI
 * back.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.mementos;

import com.pribelio.starglitch.vlogstar.vidvlog.resources.BgGalleryImageRes;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;

public class BgGalleryMemento extends BackgroundMemento{
    private static final long serialVersionUID = 1;

    public BgGalleryMemento() {
        super();
    }

    @Override
    public BackgroundRes createBackgroundRes() {
        return new BgGalleryImageRes();
    }

    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
