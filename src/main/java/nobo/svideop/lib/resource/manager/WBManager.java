package nobo.svideop.lib.resource.manager;

import nobo.svideop.lib.resource.WBRes;

/**
 * A list of resources, by position and by name.
 */
public interface WBManager {
    int getCount();

    WBRes getRes(int index);

    WBRes getRes(String name);

    boolean isRes(String name);
}
