package nobo.svideop.animtext.resources;

import android.content.Context;

/**
 * Border swatches: "no border" first (the panel selects position 0 while the border is off),
 * then the text colours.
 */
public class BorderColorManager extends TextColorManager {

    public BorderColorManager(Context context) {
        add(context, new TextColorRes(0, TextColorRes.ColorType.NONE));
        for (int i = 0; i < COLORS.length - 1; i++) {
            add(context, new TextColorRes(COLORS[i], TextColorRes.ColorType.COLOR));
        }
    }
}
