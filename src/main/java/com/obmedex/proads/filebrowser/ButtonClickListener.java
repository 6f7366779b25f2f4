/*
 * Drives the browser screen's buttons: leaving without a result, going up one folder, opening the
 * new-folder dialog and returning the chosen folder. It reads and changes the activity's
 * currentDir, rootItems and scrollStack directly, so going up undoes what ItemClickListener
 * recorded when a folder was entered, and then asks the activity to redraw through loadRoots or
 * loadFiles.
 */
package com.obmedex.proads.filebrowser;

import android.app.Activity;
import android.view.View;

import com.obmedex.proads.filebrowser.dialog.NewFolderDialog;

class ButtonClickListener implements View.OnClickListener
{
    final FolderChoosActivity  activity;

    ButtonClickListener(FolderChoosActivity pActivity)
    {
        activity = pActivity;
    }

    @Override
    public void onClick(View view) {
        int       n;

        if (view.getId() == R.id.btn_back) {
            activity.finish();
        } else
        if (view.getId() == R.id.btn_folder_back) {
            // With no folder open, the root list is simply shown again.
            if (null == activity.currentDir) {
                activity.loadRoots();
                return;
            }
            String dirSpec;
            dirSpec = activity.currentDir.getAbsolutePath();
            // If the open folder is itself a storage root, going up leads to the root list rather
            // than to the root's parent folder.
            for (n = 0; n < activity.rootItems.size(); n++) {
                if (dirSpec.equals(activity.rootItems.get( n).getFile().getAbsolutePath())) {
                    activity.currentDir = null;
                }
            }

            if (null != activity.currentDir) {
                activity.currentDir = activity.currentDir.getParentFile();
                // The offset saved on entering this folder is at index 0, newest first; popping it
                // puts the parent list back where it was, and an empty stack starts at the top.
                if ((activity.scrollStack == null) || (activity.scrollStack.isEmpty())) {
                    n = 0;
                } else {
                    n = activity.scrollStack.get(0);
                    activity.scrollStack.remove(0);
                }
                activity.loadFiles(n);
            }
            else
            { activity.loadRoots(); }
        } else
       if (view.getId() == R.id.btn_add_folder) {
            NewFolderDialog folderDialog;

            // Offered only inside a folder, because CreateFolderListener builds the new path from
            // currentDir.
            if (null != activity.currentDir) {
                folderDialog = new NewFolderDialog(activity);
                folderDialog.setListener(new CreateFolderListener(this, folderDialog));
                folderDialog.show();
                folderDialog.requestInputFocus();
            }
        } else
        if (view.getId() == R.id.btn_select) {
            String mPath;

            if (activity.currentDir == null) {
                return;
            }
            mPath = activity.currentDir.getAbsolutePath();
            if ((mPath != null) && (!mPath.equals ("") )) {
                // The activity's own starting intent is reused as the result: "data" is the chosen
                // path, and "rootPath" is the storage root that findRootOfCurrent matches for it.
                activity.getIntent().putExtra("data", mPath);
                activity.getIntent().putExtra("rootPath", activity.findRootOfCurrent().getAbsolutePath());
                activity.setResult(Activity.RESULT_OK, activity.getIntent());
                activity.finish();

            }
        }
    }
}
