package nobo.svideop.lib.instatextview.resource;

import android.content.Context;
import android.graphics.Typeface;

import nobo.svideop.lib.resource.WBRes;

/**
 * A text font: an asset font file, or the system default when it has none.
 */
public class FontRes extends WBRes {

    private String fontFileName;
    private Typeface typeface;

    public void setFontFileName(String fontFileName) {
        this.fontFileName = fontFileName;
    }

    /** Loaded once; the same Typeface object is returned afterwards. */
    public Typeface getFontTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
            if (fontFileName != null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), fontFileName);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        return typeface;
    }
}
