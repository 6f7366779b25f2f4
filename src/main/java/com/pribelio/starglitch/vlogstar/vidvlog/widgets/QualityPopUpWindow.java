/*
 * Declares a PopupWindow subtype that holds a context, a list view and a project reference, and
 * adds no methods of its own.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.widget.ListView;
import android.widget.PopupWindow;

import mobi.alriro.ffplayerlib.core.Project;

public class QualityPopUpWindow extends PopupWindow{

    private Context context;
    private ListView listView;
    private Project videoProject;

}
