/*
 * Empties the new-folder dialog's input field when its clear button is tapped.
 */
package com.obmedex.proads.filebrowser.dialog;

import android.view.View;

class ClearTextListener implements View.OnClickListener {
    final NewFolderDialog dialog;

    ClearTextListener(NewFolderDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.inputField.setText("");
    }
}
