/*
 * Handles taps on list rows. On API 19 and later, a tap on a folder under a highlighted root does
 * not open it: the app's own external files folders on that volume are offered through
 * NoPermissionDialog instead, and the method returns. Any other tap makes the row's file the
 * current folder, saves the scroll offset on scrollStack and reloads the list from the top.
 */
package com.obmedex.proads.filebrowser;

import android.os.Build;

import com.obmedex.proads.filebrowser.adapter.FileAdapter;
import com.obmedex.proads.filebrowser.dialog.NoPermissionDialog;
import com.obmedex.proads.filebrowser.model.FileItem;

import java.io.File;

class ItemClickListener implements FileAdapter.OnItemClickListener
{
    final FolderChoosActivity  activity;

    ItemClickListener(FolderChoosActivity pActivity)
    {
        activity = pActivity;
    }

    @Override
    public void onItemClick(FileItem item, int position) {
        if ((item == null) || (item.getFile() == null)) {
            return;
        }
        // getExternalFilesDirs exists from API 19 on.
        if (Build.VERSION.SDK_INT >= 19) {
            for (int n = 0; n < activity.rootItems.size(); n++) {
                if ((activity.rootItems.get( n).isHighlighted()) &&
                    (activity.rootItems.get( n).getFile() != null) &&
                    (activity.rootItems.get( n).getFile().getAbsolutePath() != null)) {
                    // A substring test on absolute paths; internal storage is never highlighted,
                    // so it never takes this branch.
                    if (item.getFile().getAbsolutePath().contains(activity.rootItems.get( n).getFile().getAbsolutePath())) {
                        File[] extFiles;

                        // One entry per volume; if the array is empty, the single primary folder
                        // is used instead.
                        extFiles = activity.getExternalFilesDirs("");
                        if ((extFiles == null) || (extFiles.length <= 0)) {
                            extFiles = new File[] { activity.getExternalFilesDir ("") } ;
                        }
                        for (int j = 0; j < extFiles.length; j++) {
                            // A null entry (unmounted volume) is skipped, so later volumes are still checked.
                            if (extFiles[ j] == null)
                            { continue; }
                            // A dialog is shown for every matching entry.
                            if (extFiles[j].getAbsolutePath().contains(activity.rootItems.get( n).getFile().getAbsolutePath())) {
                                NoPermissionDialog permissionDialog = new NoPermissionDialog(activity,
                                        extFiles[j], activity.rootItems.get(n).getFile());

                                permissionDialog.setListener(new FolderSelectListener(ItemClickListener.this,
                                                                                                permissionDialog));
                                permissionDialog.show();
                            }
                        }
                        // Returns even when nothing matched, so a folder under a highlighted root
                        // is never opened here.
                        return;
                    }
                }
            }
        }
        activity.currentDir = item.getFile();
        // Inserted at index 0 to match the folder back button, which pops from index 0.
        activity.scrollStack.add(0, activity.resetScroll());
        activity.loadFiles(0);
    }
}
