/*
 * Holds one shared, static Typeface, null until some code assigns it.
 */
package nobo.svideop.animtext;

import android.graphics.Typeface;

public class UITextFont {
    public static Typeface UIFont = null;
}
