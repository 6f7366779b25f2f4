/*
 * Stores the same fields as BgImageMemento; only the factory differs, producing a BgTileImageRes,
 * the class BgImageManager uses for every asset type other than IMAGE.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.mementos;

import com.pribelio.starglitch.vlogstar.vidvlog.resources.BgTileImageRes;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;

public class BgTileImageMemento extends BgImageMemento{
    private static final long serialVersionUID = 1;

    public BgTileImageMemento() {
        super();
    }

    @Override
    public BackgroundRes createBackgroundRes() {
        return new BgTileImageRes();
    }
}
