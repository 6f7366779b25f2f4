/*
 * Handles the two buttons of the dialog that ItemClickListener shows for a folder on a highlighted
 * root. The left one only closes it. The right one closes it and, if it holds a folder, returns
 * that path as "data" and the dialog's fallback folder as "rootPath" with RESULT_OK, finishing the
 * activity just as the select button does.
 */
package com.obmedex.proads.filebrowser;

import android.app.Activity;
import android.view.View;

import com.obmedex.proads.filebrowser.dialog.NoPermissionDialog;

class FolderSelectListener implements NoPermissionDialog.FolderDialogListener
{

    final NoPermissionDialog  dialog;

    final ItemClickListener itemListener;

    FolderSelectListener(final ItemClickListener clickListener, final NoPermissionDialog permissionDialog) {
        itemListener = clickListener;
        dialog = permissionDialog;
    }

    @Override
    public void onClickLeft(View view) {
        dialog.dismiss();
    }

    @Override
    public void onClickRight(final View view) {
        String mPath;

        // Dismissed first, so the dialog closes even when there is no folder to return.
        dialog.dismiss();
        if (dialog.getFolder() == null) {
            return;
        }
        mPath = dialog.getFolder().getAbsolutePath();
        if ((mPath != null) && (!mPath.equals ( "") )) {
            itemListener.activity.getIntent().putExtra("data", mPath);
            itemListener.activity.getIntent().putExtra("rootPath", dialog.getFallbackFolder().getAbsolutePath());
            itemListener.activity.setResult(Activity.RESULT_OK, itemListener.activity.getIntent());
            itemListener.activity.finish();
        }
    }
}
