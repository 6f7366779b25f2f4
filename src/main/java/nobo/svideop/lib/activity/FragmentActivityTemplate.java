/*
 * Keeps at most one processing dialog, finds it again by its fragment tag after the activity is
 * recreated, and skips showing it while the activity is finishing or its state is saved.
 */
package nobo.svideop.lib.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

/**
 * Base of the app's screens: a FragmentActivity that can show one modal "processing" dialog.
 */
public class FragmentActivityTemplate extends AppCompatActivity {

    private ProcessDialogFragment processDialog;

    public void showProcessDialog() {
        if (processDialog == null) processDialog = (ProcessDialogFragment) getSupportFragmentManager().findFragmentByTag("process");
        // Showing after the state is saved would commit a fragment transaction too late, so the
        // call is dropped; a dialog already present is left as it is.
        if (processDialog != null || isFinishing() || getSupportFragmentManager().isStateSaved()) return;
        processDialog = new ProcessDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("text", getString(R.string.dlg_processing));
        processDialog.setArguments(bundle);
        processDialog.show(getSupportFragmentManager(), "process");
    }

    public void dismissProcessDialog() {
        if (processDialog == null) processDialog = (ProcessDialogFragment) getSupportFragmentManager().findFragmentByTag("process");
        if (processDialog != null) {
            // Allowing state loss lets the dismissal go through even after onSaveInstanceState.
            processDialog.dismissAllowingStateLoss();
            processDialog = null;
        }
    }
}
