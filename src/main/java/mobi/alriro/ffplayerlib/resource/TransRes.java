/*
 * Describes one selectable video transition: the transition type it applies and an asset path for
 * its highlighted icon, on top of the WBRes base fields.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;

import mobi.alriro.ffplayerlib.core.VideoTransition;

import nobo.svideop.lib.resource.WBRes;

public class TransRes extends WBRes {
    private VideoTransition.TransitionType videoTransType;
    private String selectedIconPath;

    public VideoTransition.TransitionType getVideoTransType() {
        return videoTransType;
    }

    public void setVideoTransType(VideoTransition.TransitionType videoTransType) {
        this.videoTransType = videoTransType;
    }

    public String getSelectedIconPath() {
        return selectedIconPath;
    }

    public void setSelectedIconPath(String selectedIconPath) {
        this.selectedIconPath = selectedIconPath;
    }

    public Bitmap getSelectedIcon() {
        if (selectedIconPath == null) return null;
        // Returns null without touching the assets when no path is set; otherwise loads the icon
        // from that assets path.
        return BitmapUtil.getImageFromAssets(getResources(), selectedIconPath);
    }

    @Override
    public boolean equals(Object obj) {
        // Two entries are equal when their transition types match, even if their other fields
        // differ; objects that are not TransRes never match.
        if (!(obj instanceof TransRes)) return false;
        if (videoTransType == ((TransRes) obj).getVideoTransType()) return true;
        return false;
    }
}
