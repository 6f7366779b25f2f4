/*
 * Defines a popup window that keeps the context and video project it was built with; its
 * constructor sets no content view, size or list items.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.widget.ListView;
import android.widget.PopupWindow;

import mobi.alriro.ffplayerlib.core.Project;

public class DPIPopUpWindow extends PopupWindow {

    private Context context;
    private ListView listView;
    private Project videoProject;

    public DPIPopUpWindow(Context context, Project videoProject) {
        super(context);
        this.context = context;
        this.videoProject = videoProject;
    }
}
