/*
 * Sticker resource entry that adds a group name and a display width to the base image resource. It
 * loads the icon according to where it is stored: app resources, assets (with a different factor
 * in debug mode), or, through getDiyIconBitmap, a cached file.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;

import mobi.alriro.ffplayerlib.player.PlayerConfig;

import nobo.svideop.lib.resource.WBImageRes;
import nobo.svideop.lib.resource.WBRes;

public class VideoStickerRes extends WBImageRes{


    private String groupName;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public Bitmap getIconBitmap() {
        Bitmap icon = null;
        // The icon is loaded only when a file name or a resource id other than -1 is set; other
        // location types return null.
        if (iconFileName != null || iconID != -1) {
            if (iconType == WBRes.LocationType.RES) {
                icon = BitmapUtil.getImageFromRes(getResources(), iconID);
            } else if (iconType == WBRes.LocationType.ASSERT) {
                int d = 2;
                if (PlayerConfig.debugMode) {
                    d = 4;
                }
                icon = BitmapUtil.getImageFromAssets(getResources(), iconFileName, d);
            }
        }
        return icon;
    }

    /**
     * Only for CACHE icons: decodes the file at getIconFileName with an inSampleSize of 3 for a
     * reduced-size bitmap. Any other type, or a failed decode, returns null.
     */
    public Bitmap getDiyIconBitmap() {
        Bitmap icon = null;
        if (iconType == WBRes.LocationType.CACHE) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inSampleSize = 3;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            opts.inJustDecodeBounds = false;
            icon = BitmapFactory.decodeFile(getIconFileName(), opts);

        }
        return icon;
    }

    private int showWidth;

    public int getShowWidth() {
        return showWidth;
    }

    public void setShowWidth(int showWidth) {
        this.showWidth = showWidth;
    }
}
