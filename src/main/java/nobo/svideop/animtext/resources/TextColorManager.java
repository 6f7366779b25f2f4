package nobo.svideop.animtext.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

/**
 * The swatches of the text colour panel. This class lists the text colours; BorderColorManager
 * and ShadowColorManager are the same list type with the border and shadow swatches.
 */
public class TextColorManager implements WBManager {

    /** 21 colours: three rows of seven in the panel. */
    static final int[] COLORS = {
            0xFFFFFFFF, 0xFFC8C8C8, 0xFF8C8C8C, 0xFF505050, 0xFF000000, 0xFF6B3A1E, 0xFFB07A4F,
            0xFFFF0000, 0xFFFF5A00, 0xFFFFA000, 0xFFFFE000, 0xFFB4F000, 0xFF00D040, 0xFF00B4A0,
            0xFF00E0FF, 0xFF0090FF, 0xFF2040FF, 0xFF8020FF, 0xFFD000FF, 0xFFFF40B0, 0xFFFF9090
    };

    private final List<TextColorRes> resList = new ArrayList<>();

    public TextColorManager(Context context) {
        for (int color : COLORS) {
            add(context, new TextColorRes(color, TextColorRes.ColorType.COLOR));
        }
    }

    /** For the subclasses, which add their own swatches. */
    TextColorManager() {
    }

    void add(Context context, TextColorRes res) {
        res.setContext(context);
        res.setName(res.getColorType() + "_" + resList.size());
        resList.add(res);
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int index) {
        return resList.get(index);
    }

    @Override
    public WBRes getRes(String name) {
        for (TextColorRes res : resList) {
            if (res.getName().equals(name)) return res;
        }
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return getRes(name) != null;
    }
}
