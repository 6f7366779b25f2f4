/*
 * Background taken from a device image identified by a URI string. The bitmap is decoded from that
 * URI at a size chosen by device class, while asset icons still load from the app's assets. Its
 * memento keeps only the name and URI.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.resources;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;
import com.pribelio.starglitch.vlogstar.vidvlog.mementos.BgGalleryMemento;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;
import mobi.alriro.ffplayerlib.bitmap.BitmapLoader;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;

import nobo.svideop.lib.resource.WBRes;

public class BgGalleryImageRes extends BackgroundRes {
    private String uri;

    /**
     * Picks the target size by device class: 720 by default, 640 on a medium phone, 540 on a low
     * phone. The medium check comes first, so if both flags are set the result is 640.
     */
    public static int getImageQuality() {
        int targetSize = 720;
        if (VideoApplication.isMediumPhone) {
            targetSize = 640;
        } else if (VideoApplication.isLowPhone) {
            targetSize = 540;
        }
        return targetSize;
    }

    @Override
    public Bitmap getIconBitmap() {
        if (getIconType() == WBRes.LocationType.ASSERT) {
            // Low phones load the asset icon through the overload that takes the extra argument 2.
            if (VideoApplication.isLowPhone) {
                return BitmapUtil.getImageFromAssets(getResources(), getIconFileName(), 2);
            } else {
                return BitmapUtil.getImageFromAssets(getResources(), getIconFileName());
            }
        }

        return super.getIconBitmap();
    }

    @Override
    public Bitmap getLocalImageBitmap() {
        // A null or empty URI falls back to the superclass bitmap instead of decoding.
        if (!TextUtils.isEmpty(uri)) {
            return BitmapLoader.loadOrientedBitmap(context, Uri.parse(uri), getImageQuality());
        }
        return super.getLocalImageBitmap();
    }

    @Override
    public ObjectMemento createMemento() {
        BgGalleryMemento bgImageMemento = new BgGalleryMemento();
        bgImageMemento.setName(getName());
        // The image lives at the URI, so the asset file name is blanked and the image type nulled;
        // restoring copies these blank values back.
        bgImageMemento.setImageFileName("");
        bgImageMemento.setImageType(null);
        bgImageMemento.setUri(uri);
        return bgImageMemento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof BgGalleryMemento) {
            BgGalleryMemento bgGalleryMemento = (BgGalleryMemento) memento;
            setName(bgGalleryMemento.getName());
            setImageFileName(bgGalleryMemento.getImageFileName());
            setImageType(bgGalleryMemento.getImageType());
            uri = bgGalleryMemento.getUri();
        }
    }

    @Override
    public long getOriginatorMark() {
        return 0L;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
