/*
 * Item touch callbacks: a long press passes an int paint type, and a release passes a WBRes.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import nobo.svideop.lib.resource.WBRes;

public interface OnItemTouchListener {
    public void itemLongClick(int paintType);
    public void itemUp(WBRes res);
}
