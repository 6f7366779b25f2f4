/*
 * Describes one selectable video animation by the VideoAnimBuilder subclass that produces it, plus
 * an asset path for its highlighted icon.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;

import mobi.alriro.ffplayerlib.videoanims.VideoAnimBuilder;

import nobo.svideop.lib.resource.WBRes;

public class VideoAnimRes extends WBRes {
    private String selectedIconPath;

    private Class<? extends VideoAnimBuilder> animClass;

    public Class<? extends VideoAnimBuilder> getAnimClass() {
        return animClass;
    }

    public void setAnimClass(Class<? extends VideoAnimBuilder> animClass) {
        this.animClass = animClass;
    }

    public String getSelectedIconPath() {
        return selectedIconPath;
    }

    public void setSelectedIconPath(String selectedIconPath) {
        this.selectedIconPath = selectedIconPath;
    }

    public Bitmap getSelectedIcon() {
        if (selectedIconPath == null) return null;
        // Returns null when no selected icon path is set; otherwise loads the icon from the
        // assets.
        return BitmapUtil.getImageFromAssets(getResources(), selectedIconPath);
    }

    @Override
    public boolean equals(Object o) {
        // True only when the argument is the very Class object held in animClass, so passing the
        // builder class matches, while another VideoAnimRes instance does not.
        return o == animClass;
    }
}
