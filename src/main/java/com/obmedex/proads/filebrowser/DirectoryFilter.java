/*
 * Accepts only folders that are not hidden, so files and hidden entries never appear in listings
 * or in the per-folder counts.
 */
package com.obmedex.proads.filebrowser;

import java.io.File;
import java.io.FilenameFilter;

class DirectoryFilter implements FilenameFilter
{
    final FolderChoosActivity  activity;

    DirectoryFilter(FolderChoosActivity pActivity)
    {
        activity = pActivity;
    }

    public boolean accept(File dir, String name)
    {
        File file = new File(dir, name);
        if (file.isHidden()) {
            return false;
        } else {
            return file.isDirectory();
        }
    }
}
