package nobo.svideop.lib.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;
import mobi.alriro.ffplayerlib.player.PlayerConfig;

import nobo.svideop.lib.resource.buy.BuyMaterial;

/**
 * One item of a resource list (filter, effect, transition, sticker, music, background...): a
 * name, an icon found by location type, and its lock state.
 */
public class WBRes {

    /** Where a file name points: an app resource id, an asset path or a file in the cache. */
    public enum LocationType {
        RES, ASSERT, CACHE
    }

    protected Context context;
    private String name;
    protected String iconFileName;
    protected int iconID = -1;
    protected LocationType iconType;
    private BuyMaterial buyMaterial;
    private String buyName;
    private boolean isNew;
    private boolean circle;
    private int colorIcon;

    public void setContext(Context context) {
        this.context = context;
    }

    /** Resources of the set context, or of the application when none was set. */
    public Resources getResources() {
        Context c = context != null ? context : PlayerConfig.appContext;
        return c == null ? null : c.getResources();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public LocationType getIconType() {
        return iconType;
    }

    public void setIconType(LocationType iconType) {
        this.iconType = iconType;
    }

    /** Decodes the icon from where iconType says; null when there is none. */
    public Bitmap getIconBitmap() {
        if (iconType == null) return null;
        switch (iconType) {
            case RES:
                return iconID == -1 ? null : BitmapUtil.getImageFromRes(getResources(), iconID);
            case ASSERT:
                return BitmapUtil.getImageFromAssets(getResources(), iconFileName);
            case CACHE:
                return iconFileName == null ? null : BitmapFactory.decodeFile(iconFileName);
            default:
                return null;
        }
    }

    public BuyMaterial getBuyMaterial() {
        return buyMaterial;
    }

    public void setBuyMaterial(BuyMaterial buyMaterial) {
        this.buyMaterial = buyMaterial;
    }

    public void setBuyName(String buyName) {
        this.buyName = buyName;
    }

    public boolean getIsNewValue() {
        return isNew;
    }

    public void setIsNewValue(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isCircle() {
        return circle;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    public void setColorIcon(int colorIcon) {
        this.colorIcon = colorIcon;
    }
}
