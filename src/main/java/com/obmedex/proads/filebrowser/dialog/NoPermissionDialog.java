/*
 * Shows a dialog saying that a folder cannot be written, with the folder's absolute path and the
 * app name filled into the no_permission_hint string. It keeps the requested folder and a fallback
 * folder, so the listener's handlers can read them back through the getters after a tap.
 * setListener connects cancel to onClickLeft and confirm to onClickRight.
 */
package com.obmedex.proads.filebrowser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obmedex.proads.filebrowser.R;

import java.io.File;

public class NoPermissionDialog extends Dialog implements View.OnClickListener {

    private TextView cancelButton;
    private TextView confirmButton;
    private FolderDialogListener listener;
    private TextView contentView;
    private File folder;
    private File fallbackFolder;
    
    public File getFolder() {
        return folder;
    }
    
    public File getFallbackFolder() {
        return fallbackFolder;
    }
    
    public NoPermissionDialog(Context context, File folder, File fallbackFolder) {
        super(context, R.style.dialog);
        this.folder = folder;
        this.fallbackFolder = fallbackFolder;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_default_folder, null);
        cancelButton = view.findViewById(R.id.dialog_custom_cancel);
        confirmButton = view.findViewById(R.id.dialog_custom_confirm);
        contentView = view.findViewById(R.id.dialog_content);
        // The File from getAbsoluteFile() is passed as a format argument, so the placeholder
        // receives its string form, which is the absolute path.
        contentView.setText(context.getResources().
                getString(R.string.no_permission_hint, folder.getAbsoluteFile(),
                        context.getResources().getString(R.string.app_name)));
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_custom_cancel) {
            listener.onClickLeft(v);
        } else if (v.getId() == R.id.dialog_custom_confirm) {
            listener.onClickRight(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setListener(FolderDialogListener listener) {
        // The field is assigned even when the listener is null. The buttons are only wired for a
        // non-null listener, so with null, taps never reach onClick.
        this.listener = listener;
        if (listener != null) {
            confirmButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }
    }

    public interface FolderDialogListener {
        public void onClickLeft(View view);

        public void onClickRight(View view);
    }

}
