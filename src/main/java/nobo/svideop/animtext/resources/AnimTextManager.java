/*
 * Builds the fixed list of text animation styles once, in the constructor, and answers the
 * WBManager lookups over it: by position for list views and by exact name for stored choices. Each
 * entry pairs a display name with the AnimText subclass that plays it, and gets the constructor's
 * context. The order of the add calls is the order the styles appear, so positions from
 * getRes(int) stay stable only while that order does.
 */
package nobo.svideop.animtext.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nobo.svideop.animtext.AnimText;
import nobo.svideop.animtext.Camera3DAnimText;
import nobo.svideop.animtext.DefaultAnimText;
import nobo.svideop.animtext.FaderAnimText;
import nobo.svideop.animtext.FallAnimText;
import nobo.svideop.animtext.HorTranAnimText;
import nobo.svideop.animtext.HypercolorAnimText;
import nobo.svideop.animtext.JumpAnimText;
import nobo.svideop.animtext.LeftEntry2AnimText;
import nobo.svideop.animtext.LeftRigthSlideAdmissionAnimText;
import nobo.svideop.animtext.PopUpAnimText;
import nobo.svideop.animtext.RevealAnimText;
import nobo.svideop.animtext.RightInLeftOutAnimText;
import nobo.svideop.animtext.ShakeAnimText;
import nobo.svideop.animtext.SkewAnimText;
import nobo.svideop.animtext.SlideAdmissionAnimText;
import nobo.svideop.animtext.VerTranAnimText;
import nobo.svideop.animtext.ZoomAnimText;
import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

/**
 * The text animation styles offered, plain text first. Only styles that a draft can store
 * (AnimTextStickerMemento's type switch) are listed.
 */
public class AnimTextManager implements WBManager {

    private final List<AnimTextRes> resList = new ArrayList<>();

    /**
     * Reordering these calls changes what each position returns. Names should stay distinct,
     * because getRes(String) returns the first match.
     */
    public AnimTextManager(Context context) {
        add(context, "Default", DefaultAnimText.class);
        add(context, "Fader", FaderAnimText.class);
        add(context, "Fall", FallAnimText.class);
        add(context, "Jump", JumpAnimText.class);
        add(context, "Zoom", ZoomAnimText.class);
        add(context, "Shake", ShakeAnimText.class);
        add(context, "Reveal", RevealAnimText.class);
        add(context, "Pop Up", PopUpAnimText.class);
        add(context, "Skew", SkewAnimText.class);
        add(context, "Neon", HypercolorAnimText.class);
        add(context, "Horizontal", HorTranAnimText.class);
        add(context, "Vertical", VerTranAnimText.class);
        add(context, "Left Entry", LeftEntry2AnimText.class);
        add(context, "Slide", SlideAdmissionAnimText.class);
        add(context, "Side Slide", LeftRigthSlideAdmissionAnimText.class);
        add(context, "Right In", RightInLeftOutAnimText.class);
        add(context, "3D", Camera3DAnimText.class);
    }

    /**
     * The context is set on each entry before it is stored, so every listed resource carries one.
     */
    private void add(Context context, String name, Class<? extends AnimText> animClass) {
        AnimTextRes res = new AnimTextRes(name, animClass);
        res.setContext(context);
        resList.add(res);
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int index) {
        // A position outside 0 to getCount() - 1 throws IndexOutOfBoundsException from the list.
        return resList.get(index);
    }

    @Override
    public WBRes getRes(String name) {
        // A linear search with exact, case-sensitive equals; an unknown name gives null, not an
        // exception.
        for (AnimTextRes res : resList) {
            if (res.getName().equals(name)) return res;
        }
        return null;
    }

    @Override
    public boolean isRes(String name) {
        // True exactly when getRes(String) finds a match.
        return getRes(name) != null;
    }
}
