package com.obmedex.proads.filebrowser.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FolderNameFilterTest {

    @Test
    public void typedNameKeepsOnlyCharactersAFolderNameMayHold() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewFolderDialog dialog = new NewFolderDialog(activity);

        dialog.inputField.setText("My/Clips\\2024: *best?\"<x>|\tcut\u0000");
        assertEquals("MyClips2024 bestxcut", dialog.getInputText());

        StringBuilder longName = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            longName.append('a');
        }
        dialog.inputField.setText(longName);
        assertEquals(FolderNameFilter.MAX_LENGTH, dialog.getInputText().length());
        dialog.inputField.append("b");
        assertEquals(FolderNameFilter.MAX_LENGTH, dialog.getInputText().length());
    }
}
