/*
 * A menu resource that pairs a sticker group's icon entry with the VideoStickerManager holding
 * that group's stickers.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.resources;

import nobo.svideop.lib.resource.WBRes;

public class StickerGroupRes extends WBRes {
    private VideoStickerManager stickerManager;

    public VideoStickerManager getStickerManager() {
        return stickerManager;
    }

    public void setStickerManager(VideoStickerManager stickerManager) {
        this.stickerManager = stickerManager;
    }
}
