package nobo.svideop.lib.instatextview.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out a (multi-line) text and gives, per displayed character, where it is drawn.
 *
 * The content rect is (0, 0, widest line, line count x line height). Lines are aligned in it
 * by the text align. For character i:
 * - getBoundsTextRects()[i] is the glyph's ink box relative to its own drawText origin (as
 *   Paint.getTextBounds gives it: the baseline is y 0);
 * - getDrawTextRects()[i] is that box moved to where the glyph sits in the content rect.
 * So draw.left - bounds.left and draw.top - bounds.top are the x and baseline y to pass to
 * drawText. Characters come in the order of StringToArray over the lines; line breaks have none.
 */
public class TextDrawer {

    public enum SHADOWALIGN {
        NONE, LEFT_TOP, LEFT, LEFT_BOTTOM, BOTTOM, RIGHT_TOP, RIGHT, RIGHT_BOTTOM, TOP, CENTER
    }

    public enum TEXTALIGN {
        LEFT, CENTER, RIGHT
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private TEXTALIGN textAlign = TEXTALIGN.CENTER;
    private Rect[] drawRects = new Rect[0];
    private Rect[] boundsRects = new Rect[0];
    private final Rect contentRect = new Rect();

    public TextDrawer(Context context, String text) {
        paint.setColor(Color.WHITE);
        paint.setTextSize(20 * context.getResources().getDisplayMetrics().density);
        setText(text);
    }

    /**
     * One entry per displayed character, surrogate pairs (e.g. emoji) kept whole.
     */
    public static CharSequence[] StringToArray(String s) {
        List<CharSequence> list = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            int n = Character.charCount(s.codePointAt(i));
            list.add(s.substring(i, i + n));
            i += n;
        }
        return list.toArray(new CharSequence[0]);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        layout();
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
        layout();
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    public int getTextColor() {
        return paint.getColor();
    }

    public int getTextAlpha() {
        return paint.getAlpha();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        layout();
    }

    public void setTextAlign(TEXTALIGN align) {
        textAlign = align == null ? TEXTALIGN.CENTER : align;
        layout();
    }

    public TEXTALIGN getTextAlign() {
        return textAlign;
    }

    public Rect[] getDrawTextRects() {
        return drawRects;
    }

    public Rect[] getBoundsTextRects() {
        return boundsRects;
    }

    public Rect getContentRect() {
        return contentRect;
    }

    private void layout() {
        String[] lines = text.split("\n", -1);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int lineHeight = fm.bottom - fm.top;
        float maxWidth = 0;
        for (String line : lines) {
            maxWidth = Math.max(maxWidth, paint.measureText(line));
        }
        List<Rect> draws = new ArrayList<>();
        List<Rect> bounds = new ArrayList<>();
        for (int l = 0; l < lines.length; l++) {
            String line = lines[l];
            float lineWidth = paint.measureText(line);
            float left = 0;
            if (textAlign == TEXTALIGN.CENTER) {
                left = (maxWidth - lineWidth) / 2;
            } else if (textAlign == TEXTALIGN.RIGHT) {
                left = maxWidth - lineWidth;
            }
            int baseline = l * lineHeight - fm.top;
            int start = 0;
            for (CharSequence c : StringToArray(line)) {
                Rect ink = new Rect();
                paint.getTextBounds(c.toString(), 0, c.length(), ink);
                int x = Math.round(left + paint.measureText(line, 0, start));
                Rect draw = new Rect(ink);
                draw.offset(x, baseline);
                bounds.add(ink);
                draws.add(draw);
                start += c.length();
            }
        }
        drawRects = draws.toArray(new Rect[0]);
        boundsRects = bounds.toArray(new Rect[0]);
        contentRect.set(0, 0, (int) Math.ceil(maxWidth), lines.length * lineHeight);
    }
}
