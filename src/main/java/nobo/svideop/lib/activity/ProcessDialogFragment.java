/*
 * Builds its dialog content in code: a dark, translucent, padded column with a spinner above white
 * text taken from the fragment's arguments.
 */
package nobo.svideop.lib.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Modal "working" dialog: a spinner and the text given as argument "text".
 */
public class ProcessDialogFragment extends DialogFragment {

    public ProcessDialogFragment() {
        // Back presses and outside taps cannot dismiss it, so only a dismiss call from code closes
        // it.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(0xCC000000);
        layout.addView(new ProgressBar(requireContext()));
        TextView text = new TextView(requireContext());
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        Bundle args = getArguments();
        // Without arguments, the text view stays empty.
        if (args != null) {
            text.setText(args.getString("text"));
        }
        layout.addView(text);
        dialog.setContentView(layout);
        if (dialog.getWindow() != null) {
            // A transparent window background, so only the padded dark panel shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }
}
