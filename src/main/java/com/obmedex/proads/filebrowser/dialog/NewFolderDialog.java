/*
 * Shows a dialog for naming a new folder. The constructor inflates the layout, wires the clear
 * button and attaches a FolderNameFilter to the input. setListener registers a
 * NewFolderDialogListener and also hooks up the cancel and confirm buttons. Callers then read the
 * name through getInputText, which falls back to the field's hint when nothing was typed.
 */
package com.obmedex.proads.filebrowser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obmedex.proads.filebrowser.R;

public class NewFolderDialog extends Dialog implements View.OnClickListener {

    private TextView cancelButton;
    private View clearButton;
    private TextView confirmButton;
    EditText inputField;
    private NewFolderDialogListener listener;

    public NewFolderDialog(Context context) {
        super(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_newfolder, null);
        cancelButton = view.findViewById(R.id.dialog_custom_cancel);
        inputField = view.findViewById(R.id.edit_input);
        clearButton = view.findViewById(R.id.btn_clear);
        confirmButton = view.findViewById(R.id.dialog_custom_confirm);

        clearButton.setOnClickListener(new ClearTextListener(NewFolderDialog.this));

        FolderNameFilter filter = new FolderNameFilter(this);
        InputFilter[] filters = new InputFilter[]{filter};
        inputField.setFilters(filters);

        setContentView(view);

    }

    public void requestInputFocus() {
        inputField.requestFocus();
    }

    @Override
    public void onClick(View v) {

        // Cancel maps to onClickLeft and confirm to onClickRight; clicks from any other view are
        // ignored.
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

    public String getInputText() {
        String input = inputField.getText().toString().trim();
        // Whitespace-only input counts as empty, so typing three spaces returns the trimmed hint
        // instead.
        if (input == null || input.equals("")) {
            input = inputField.getHint().toString().trim();
        }
        return input;
    }

    public void setListener(NewFolderDialogListener listener) {
        // A null listener is ignored and leaves both buttons without click handlers, so onClick
        // only runs once a real listener is stored.
        if (listener != null) {
            confirmButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            this.listener = listener;
        }
    }

    public interface NewFolderDialogListener {
        void onClickLeft(View view);

        void onClickRight(View view);
    }

}
