/*
 * Holds a media type and a content uri; equality and the hash use only the uri.
 */
package com.media.picker;

import android.net.Uri;

/**
 * One picked media row, by its content uri.
 */
public class MediaItem {
    private int type;
    private Uri uri;

    public MediaItem(int type, Uri uri) {
        this.type = type;
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public boolean equals(Object o) {
        // The type is ignored, and an item with a null uri equals nothing, not even itself.
        return o instanceof MediaItem && uri != null && uri.equals(((MediaItem) o).uri);
    }

    @Override
    public int hashCode() {
        return uri == null ? 0 : uri.hashCode();
    }
}
