/*
 * Checks StorageUtils.isWritableDirectory against the app's own external files volume. A folder on
 * that volume is reported writable and exists as a directory afterwards. A folder paired with a
 * volume path that does not exist is reported not writable, and the test confirms that folder was
 * not created.
 */
package com.obmedex.proads.filebrowser.storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

    @Test
    public void folderOnTheAppsVolumeIsCreatedAndOthersAreRefused() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        File volume = context.getExternalFilesDirs("")[0];
        File folder = new File(volume, "Movies/new");
        assertTrue(StorageUtils.isWritableDirectory(context, volume.getAbsolutePath(), folder.getAbsolutePath()));
        // The call leaves the folder on disk as a directory; it does not only report on it.
        assertTrue(folder.isDirectory());

        File elsewhere = new File(volume, "other");
        // The folder itself lies inside the real app volume, so this refusal comes from the volume
        // argument alone.
        assertFalse(StorageUtils.isWritableDirectory(context, "/no/such/volume", elsewhere.getAbsolutePath()));
        assertFalse(elsewhere.exists());
    }
}
