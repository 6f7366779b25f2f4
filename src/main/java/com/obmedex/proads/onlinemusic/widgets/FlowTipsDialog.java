package com.obmedex.proads.onlinemusic.widgets;

import android.content.Context;
import android.widget.TextView;

import com.obmedex.proads.onlinemusic.R;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.ExitDialog;

/**
 * The app's two-button dialog with settable button labels. Like the title setter, the label
 * setters need the views bound in onCreate, so call them after show().
 */
public class FlowTipsDialog extends ExitDialog {

    public FlowTipsDialog(Context context) {
        super(context);
    }

    public void setCancel(String text) {
        ((TextView) findViewById(R.id.txt_exit_cancel)).setText(text);
    }

    public void setOk(String text) {
        ((TextView) findViewById(R.id.txt_exit_ok)).setText(text);
    }
}
