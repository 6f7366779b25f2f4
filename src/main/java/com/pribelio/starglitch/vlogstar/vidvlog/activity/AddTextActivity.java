/*
 * Mirrors what the user types into an edit field onto a ShowTextView: after each edit the watcher
 * puts the current text into the view's charSequence field and asks the view to redraw.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

import nobo.svideop.animtext.ShowTextView;
import nobo.svideop.lib.activity.FragmentActivityTemplate;

public class AddTextActivity extends FragmentActivityTemplate {

    private EditText editText;
    private ShowTextView showTextView;
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        editText = findViewById(R.id.edit_text);
        showTextView = findViewById(R.id.show_text_view);

        imm= (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        //设置内容监听
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // This assigns the Editable reference, so the view holds the field's live text.
                // The invalidate call is needed because setting the field alone does not schedule
                // a redraw.
                showTextView.charSequence = s;
                showTextView.invalidate();
                Log.i("MyData", " char Sequence ");
            }
        });


    }
}
