/*
 * Finds the view whose id is resolved from the id string inside presentView, and binds a click
 * that calls AdCenter.loadAndShow with the EditVideoActivity instance, not the passed context, and
 * "btn_ads".
 */
package com.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pribelio.starglitch.vlogstar.vidvlog.activity.EditVideoActivity;

import vlog.star.apps.AdCenter;

public class AdsFragment {
    public static void showAds(final Context context, String id, ViewGroup presentView ){

        presentView.findViewById(ToolsUtils.findViewId(context,id)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdCenter.loadAndShow(EditVideoActivity.getInstance(), "btn_ads");
            }
        });

    }
}
