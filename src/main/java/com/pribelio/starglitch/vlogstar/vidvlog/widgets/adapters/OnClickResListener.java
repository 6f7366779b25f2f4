/*
 * Callback receiving the WBRes resource of a clicked item.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import nobo.svideop.lib.resource.WBRes;

public interface OnClickResListener {
    void onClick(WBRes r);
}
