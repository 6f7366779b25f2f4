/*
 * Settings are set on Builder and copied into a new MediaOptions by build. Each flag starts false
 * and the selected list starts as a new empty list.
 */
package com.media.picker;

import java.util.ArrayList;
import java.util.List;

/**
 * What a media grid may pick: photos or videos, one or many, and what is picked already.
 */
public class MediaOptions {
    private boolean canSelectMultiPhoto;
    private boolean canSelectMultiVideo;
    private boolean canSelectPhoto;
    private List<MediaItem> mediaListSelected;

    private MediaOptions(Builder builder) {
        canSelectMultiPhoto = builder.canSelectMultiPhoto;
        canSelectMultiVideo = builder.canSelectMultiVideo;
        canSelectPhoto = builder.canSelectPhoto;
        // The list reference itself is kept, so changes made through the builder's list or through
        // the getter show in every options object built from it.
        mediaListSelected = builder.mediaListSelected;
    }

    public boolean canSelectMultiplePhotos() {
        return canSelectMultiPhoto;
    }

    public boolean canSelectMultipleVideos() {
        return canSelectMultiVideo;
    }

    public boolean canSelectPhoto() {
        return canSelectPhoto;
    }

    public List<MediaItem> getMediaListSelected() {
        return mediaListSelected;
    }

    public static class Builder {
        private boolean canSelectMultiPhoto;
        private boolean canSelectMultiVideo;
        private boolean canSelectPhoto;
        private List<MediaItem> mediaListSelected = new ArrayList<>();

        public Builder canSelectMultiPhoto(boolean canSelectMulti) {
            canSelectMultiPhoto = canSelectMulti;
            return this;
        }

        public Builder canSelectMultiVideo(boolean canSelectMulti) {
            canSelectMultiVideo = canSelectMulti;
            return this;
        }

        /**
         * Nothing sets canSelectPhoto back to false; leaving out this call keeps the default of
         * false.
         */
        public Builder selectPhoto() {
            canSelectPhoto = true;
            return this;
        }

        /**
         * The list is stored as given, null included, replacing the empty default.
         */
        public Builder setMediaListSelected(List<MediaItem> list) {
            mediaListSelected = list;
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(this);
        }
    }
}
