package mobi.alriro.ffplayerlib.resource;

import nobo.svideop.lib.resource.WBRes;

/**
 * Adds nothing to WBRes; it only gives filters their own type.
 */
public class VideoFilterRes extends WBRes {
}
