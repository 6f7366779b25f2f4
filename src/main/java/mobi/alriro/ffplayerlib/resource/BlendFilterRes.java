package mobi.alriro.ffplayerlib.resource;

import nobo.svideop.lib.resource.WBRes;

/**
 * A blend filter choice in a list; it adds nothing to WBRes.
 */
public class BlendFilterRes extends WBRes {
}
