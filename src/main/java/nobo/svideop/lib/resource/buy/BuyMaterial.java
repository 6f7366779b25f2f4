package nobo.svideop.lib.resource.buy;

/**
 * Lock state shared by every resource bought under one name. Locked material stays locked: the
 * app's reward ads grant nothing in this build.
 */
public class BuyMaterial {

    private final String name;
    private final boolean look = true;

    BuyMaterial(String name) {
        this.name = name;
    }

    /** True while the material is locked. */
    public boolean isLook() {
        return look;
    }
}
