/*
 * A dialog with one EditText and back and done buttons. A TextWatcher stores the latest Editable
 * so that getText returns the current edits. The views are looked up in onCreate, so setText and
 * setOnClickListener need the dialog to be created first. The soft keyboard is toggled 300 ms
 * after creation.
 */
package nobo.svideop.animtext;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class EditTextDialog extends Dialog {

    private EditText editText;
    /**
     * Stays null until the watcher first fires, and setText fires it too, so getText returns null
     * before any text is set or typed.
     */
    private Editable editable;
    private View backButton;
    private View doneButton;

    public CharSequence getText() {
        if(editable != null){
            return editable;
        }
        return null;
    }

    /**
     * One listener serves both buttons, so the caller must tell them apart by the clicked view.
     */
    public void setOnClickListener(View.OnClickListener clickListener){
        backButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
    }

    private void hideKeyBoard(){
        // The task runs on the Timer's own thread and cancels the timer first, so that thread ends
        // after this single run.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's visibility rather than only hiding it.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        };
        long delay = 300;
        timer.schedule(task, delay);
    }

    public void setText(CharSequence text){
        this.editText.setText(text);
        if(editText.getText( )!= null){
            // Puts the cursor after the last character.
            editText.setSelection(editText.getText().length());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_text);
        editText = findViewById(R.id.edit_text);
        backButton = findViewById(R.id.btn_back);
        doneButton = findViewById(R.id.btn_done);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editable = s;
            }
        });
        hideKeyBoard();
    }

    public EditTextDialog(Context context) {
        super(context);
    }

    public EditTextDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
