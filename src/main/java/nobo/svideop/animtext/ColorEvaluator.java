package nobo.svideop.animtext;

import android.animation.TypeEvaluator;

/**
 * Blends two "#RRGGBB" colours channel by channel and gives the result in the same form.
 */
public class ColorEvaluator implements TypeEvaluator<String> {

    @Override
    public String evaluate(float fraction, String startValue, String endValue) {
        int start = Integer.parseInt(startValue.substring(1), 16);
        int end = Integer.parseInt(endValue.substring(1), 16);
        int rgb = 0;
        for (int shift = 16; shift >= 0; shift -= 8) {
            int a = (start >> shift) & 0xff;
            int b = (end >> shift) & 0xff;
            rgb |= Math.round(a + (b - a) * fraction) << shift;
        }
        return String.format("#%06X", rgb);
    }
}
