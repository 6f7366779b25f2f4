package nobo.svideop.animtext.resources;

import nobo.svideop.animtext.AnimText;
import nobo.svideop.lib.resource.WBRes;

/**
 * One text animation style of the list: its name and the AnimText class that plays it.
 */
public class AnimTextRes extends WBRes {

    private final Class<? extends AnimText> animClass;

    public AnimTextRes(String name, Class<? extends AnimText> animClass) {
        setName(name);
        this.animClass = animClass;
    }

    public Class<? extends AnimText> getAnimClass() {
        return animClass;
    }
}
