package nobo.svideop.lib.instatextview.textview;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the text fonts the app offers, in FontManager's order (index i here is FontManager's
 * item i).
 */
public class InstaTextView {

    private static List<Typeface> tfList = new ArrayList<>();

    public static List<Typeface> getTfList() {
        return tfList;
    }

    public static void setTfList(List<Typeface> list) {
        tfList = list;
    }
}
