package nobo.svideop.animtext.resources;

import android.content.Context;

/**
 * Shadow swatches: seven soft (BLUR) shadows, seven hard (COLOR) shadows, then "no shadow" at
 * position 14, which the panel selects while the text has no shadow.
 */
public class ShadowColorManager extends TextColorManager {

    public ShadowColorManager(Context context) {
        for (int i = 0; i < 7; i++) {
            add(context, new TextColorRes(COLORS[i * 3], TextColorRes.ColorType.BLUR));
        }
        for (int i = 0; i < 7; i++) {
            add(context, new TextColorRes(COLORS[i * 3], TextColorRes.ColorType.COLOR));
        }
        add(context, new TextColorRes(0, TextColorRes.ColorType.NONE));
    }
}
