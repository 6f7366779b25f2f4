/*
 * An InputFilter that the text field calls on each edit, with the inserted range and the range it
 * replaces; the dialog reference is only stored.
 */
package com.obmedex.proads.filebrowser.dialog;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps typed folder names valid: drops path separators, the characters : * ? " &lt; &gt; | and
 * control characters, and caps the name at MAX_LENGTH characters.
 */
class FolderNameFilter implements InputFilter {

    static final int MAX_LENGTH = 64;
    private static final String FORBIDDEN = "/\\:*?\"<>|";

    final NewFolderDialog dialog;

    FolderNameFilter(NewFolderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder(end - start);
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (FORBIDDEN.indexOf(c) < 0 && !Character.isISOControl(c)) {
                kept.append(c);
            }
        }
        // The room is the limit minus the text that stays after the replaced range: 60 characters
        // with 2 being replaced leave room for 6.
        int room = MAX_LENGTH - (dest.length() - (dend - dstart));
        if (room <= 0) {
            return "";
        }
        if (kept.length() > room) {
            kept.setLength(room);
        }
        // null tells the field to accept the source unchanged with its spans; the "" above rejects
        // the edit.
        if (kept.length() == end - start) {
            return null;
        }
        return kept.toString();
    }
}
