package nobo.svideop.animtext.resources;

import nobo.svideop.lib.resource.WBRes;

/**
 * A colour swatch of the text panel. NONE turns the border or shadow off, COLOR is a plain
 * colour, BLUR a soft (blurred) shadow colour.
 */
public class TextColorRes extends WBRes {

    public enum ColorType {
        NONE, COLOR, BLUR
    }

    private final int color;
    private final ColorType colorType;

    public TextColorRes(int color, ColorType colorType) {
        this.color = color;
        this.colorType = colorType;
    }

    public int getColor() {
        return color;
    }

    public ColorType getColorType() {
        return colorType;
    }
}
