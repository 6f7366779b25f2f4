/*
 * Fragment that inflates the layout "fragment_test" and loads a native ad into the container
 * "ln_native_admob_settings" inside its view. Both resource lookups go through the static
 * MainAppActivity instance, which must exist. onFragmentViewCreated does not override a Fragment
 * lifecycle method, so the ad loads only when a caller invokes it with the inflated view.
 */
package com.privovik.glitchstarsdk.utilss;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.privovik.glitchstarsdk.activities.MainAppActivity;
import com.privovik.glitchstarsdk.config.Utils;
import com.privovik.glitchstarsdk.init.ToolsAll;

public class TestFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(ToolsAll.getIdLayout(MainAppActivity.getMainAppActivity(),"fragment_test"), container, false);
    }

    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState, @Nullable Object whatAreThese) {
        initNativeAds(view);
    }

    private void initNativeAds(View view) {
        Utils.initNativeAdMod(MainAppActivity.getMainAppActivity(), "ln_native_admob_settings", "Native@admob", view);
    }
}
