/*
 * Asks for runtime permissions from a fragment that attach adds to the activity, and reports the
 * answer back to that activity. checkPermissions compares the stored list with what is granted,
 * launches one system request for the missing entries and returns false. The answer later arrives
 * in onResult, which collects the denied entries and calls the activity's PermissionsListener. The
 * requesting flag links the two steps and blocks a second launch until a result comes back.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Headless fragment that asks for runtime permissions on behalf of its activity and reports the
 * answer to the activity, which implements PermissionsListener. setRequestedPermissions only
 * stores the list; checkPermissions asks for the missing ones.
 */
public class PermissionsHelper extends Fragment {
    private static final String TAG = "PermissionsHelper";

    private String[] requestedPermissions = new String[0];
    private boolean requesting = false;
    /**
     * Registered while the fragment is constructed, before it is created, as the activity result
     * API requires.
     */
    private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

    public static PermissionsHelper attach(Activity activity) {
        // Casts to FragmentActivity, so any other Activity throws ClassCastException.
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        PermissionsHelper helper = (PermissionsHelper) fm.findFragmentByTag(TAG);
        if (helper == null) {
            helper = new PermissionsHelper();
            // The tag lets later calls find this same fragment, and committing now attaches it
            // before attach returns, so checkPermissions can be called at once.
            fm.beginTransaction().add(helper, TAG).commitNowAllowingStateLoss();
        }
        return helper;
    }

    public static boolean isMorHigher() {
        // Runtime permission requests exist from API 23 on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public void setRequestedPermissions(String... permissions) {
        requestedPermissions = permissions;
    }

    /**
     * True when every requested permission is granted; otherwise asks for the missing ones (once
     * at a time) and returns false.
     */
    public boolean checkPermissions() {
        // getMissing uses requireContext, which throws IllegalStateException if this fragment is
        // not attached yet, before the isAdded check below is reached.
        List<String> missing = getMissing();
        if (missing.isEmpty()) {
            return true;
        }
        if (!requesting && isAdded()) {
            requesting = true;
            launcher.launch(missing.toArray(new String[0]));
        }
        return false;
    }

    private List<String> getMissing() {
        List<String> missing = new ArrayList<>();
        for (String permission : requestedPermissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private void onResult(Map<String, Boolean> result) {
        requesting = false;
        // Without a listening activity the result is dropped, but requesting is already cleared,
        // so a later check can ask again.
        if (!(getActivity() instanceof PermissionsListener)) {
            return;
        }
        PermissionsListener listener = (PermissionsListener) getActivity();
        List<String> denied = new ArrayList<>();
        // A permission counts as denied unless its value is TRUE; an empty map, as returned when
        // the request is cancelled, leaves denied empty and reports satisfied.
        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
            if (!Boolean.TRUE.equals(entry.getValue())) {
                denied.add(entry.getKey());
            }
        }
        if (denied.isEmpty()) {
            listener.onPermissionsSatisfied();
        } else {
            listener.onPermissionsFailed(denied.toArray(new String[0]));
        }
    }

    public interface PermissionsListener {
        void onPermissionsSatisfied();

        void onPermissionsFailed(String[] permissions);
    }
}
