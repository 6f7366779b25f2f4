/*
 * A LinearLayout inflated from layout_back_ads that remembers its container through setTag, so
 * openLayoutHome adds it to that container and closeLayoutHome removes it. Build it with
 * fromXmlLayoutHome so the container is recorded before openLayoutHome runs.
 */
package com.privovik.glitchstarsdk.backapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.privovik.glitchstarsdk.init.ToolsAll;

public class BackAdsView extends LinearLayout {

    private ViewGroup viewGroup;

    public BackAdsView(Context context) {
        super(context);
    }

    public BackAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static BackAdsView fromXmlLayoutHome(final Context context, ViewGroup viewGroup) {
        // The cast needs the layout's root element to be this class; passing false for
        // attachToRoot leaves the adding to openLayoutHome.
        BackAdsView homePartial = (BackAdsView) LayoutInflater.from(context).inflate(
                ToolsAll.getIdLayout(context, "layout_back_ads"), viewGroup, false);
        homePartial.setTag(viewGroup);
        return homePartial;
    }

    public void openLayoutHome() {
        // viewGroup is set only through setTag with a ViewGroup, which fromXmlLayoutHome does.
        viewGroup.addView(this);
    }

    public void closeLayoutHome() {
        // Removal happens only while attached and with a known container, so a second call does
        // nothing.
        if (getParent() != null) {
            if (viewGroup != null) {
                viewGroup.removeView(this);
            }
        }
    }

    // A ViewGroup tag is remembered as the container this view is attached to
    @Override
    public void setTag(Object object) {
        if (object instanceof ViewGroup) {
            viewGroup = ((ViewGroup) object);
        }
        super.setTag(object);
    }
}
