/*
 * Handles the new-folder dialog's two buttons. The left one closes it. The right one checks, in
 * order, for an empty name, an existing folder and a failed mkdirs, and keeps the dialog open with
 * a toast for the first two. On success it has the activity reload and scroll to the new folder.
 */
package com.obmedex.proads.filebrowser;

import android.view.View;
import android.widget.Toast;

import com.obmedex.proads.filebrowser.dialog.NewFolderDialog;

import java.io.File;

class CreateFolderListener implements NewFolderDialog.NewFolderDialogListener
{
    final NewFolderDialog dialog;
    final ButtonClickListener buttonListener;

    CreateFolderListener(ButtonClickListener folderClickListener, NewFolderDialog folderDialog)
    {
        buttonListener = folderClickListener;
        dialog = folderDialog;
    }

    @Override
    public void onClickLeft(View view)
    {
        dialog.dismiss();
    }

    @Override
    public void onClickRight(View view)
    {
        File mdFile;
        String folderName;

        folderName = dialog.getInputText();
        // An empty name only shows a toast, so the user can type again.
        if ((folderName == null) || (folderName.equals ( "" ))) {
            Toast.makeText(buttonListener.activity, buttonListener.activity.getResources().getString(R.string.pleast_input_folder_name),
                           Toast.LENGTH_SHORT).show();
            return;
        }
        // The path is currentDir, a separator, the name and a separator; since mkdirs creates
        // missing parents, a name such as "a/b" makes two nested folders.
        mdFile = new File(buttonListener.activity.currentDir.getAbsoluteFile() + File.separator +
                          folderName + File.separator);
        if (mdFile.exists()) {
            Toast.makeText(buttonListener.activity, buttonListener.activity.getResources().getString(R.string.folder_is_exists),
                           Toast.LENGTH_SHORT).show();
            return;
        }
        // A folder that could not be made is not reported as created; the dialog stays open.
        if (!mdFile.mkdirs()) {
            return;
        }
        // scrollToFolder reloads the list and shows the success toast before the dialog closes.
        buttonListener.activity.scrollToFolder(folderName);
        dialog.dismiss();

    }
}
