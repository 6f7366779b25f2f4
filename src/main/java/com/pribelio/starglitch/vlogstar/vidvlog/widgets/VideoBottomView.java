/*
 * Bottom toolbar of the editing screen. iniView inflates the bar and hides the new-item red dots
 * for stickers and effects once a stored marker shows they were seen. setOnClickListener routes
 * every button to one listener, records the marker on the first sticker or effects tap, and gives
 * all eight buttons the same width. The two extra buttons are found by name and handed to
 * ActionUtils.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privovik.glitchstarsdk.utilss.ActionUtils;
import com.utils.ToolsUtils;
import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.EditVideoActivity;

import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.lib.sysutillib.PreferencesUtil;

/**
 * 底部
 */
public class VideoBottomView extends FrameLayout {

    /**
     * Each key names an int in the "Tag" preferences, and the paired code is the value that counts
     * as seen. Only the sticker and effects pairs are read here.
     */
    private static final int STICKER_MATERIAL_CODE = 9;
    private static final String STICKER_MATERIAL_KEY="new_sticker_material";

    private static final int TEXT_MATERIAL_CODE = 1;
    private static final String TEXT_MATERIAL_KEY="text_material_key";

    private static final int Adjust_MATERTERIAL_CODE = 7;
    private static final String Adjust_MATERIAL_KEY="adjust_material_key";

    private static final int MUSIC_MATERIAL_CODE = 2;
    private static final String MUSIC_MATERIAL_KEY="music_material_key";

    private static final int EFFECTS_MATERIAL_CODE = 6;
    private static final String EFFECTS_MATERIAL_KEY="new_effects_material";

    public VideoBottomView(Context context) {
        super(context);
        iniView();
    }

    public VideoBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_bottom, this, true);

        // A red dot stays visible until the stored value equals its code, for example 9 under
        // new_sticker_material.
        if(PreferencesUtil.getIntValue(getContext(),"Tag", STICKER_MATERIAL_KEY)==STICKER_MATERIAL_CODE){
            findViewById(R.id.sticker_red_dot).setVisibility(GONE);
        }
        if(PreferencesUtil.getIntValue(getContext(),"Tag", EFFECTS_MATERIAL_KEY)==EFFECTS_MATERIAL_CODE){
            findViewById(R.id.effect_red_dot).setVisibility(GONE);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The listener goes to this frame as well as to each button, and all the wiring here
        // repeats on every call.
        super.setOnClickListener(listener);
        findViewById(R.id.btn_background).setOnClickListener(listener);
        findViewById(R.id.btn_sticker).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                // The listener runs first. The marker is written and the dot hidden only when the
                // marker is not already stored, so later taps just forward the click.
                if(PreferencesUtil.getIntValue(getContext(),"Tag", STICKER_MATERIAL_KEY)!=STICKER_MATERIAL_CODE){
                    PreferencesUtil.putIntValue(getContext(),"Tag", STICKER_MATERIAL_KEY,STICKER_MATERIAL_CODE);
                    findViewById(R.id.sticker_red_dot).setVisibility(GONE);
                }
            }
        });
        findViewById(R.id.btn_music).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
        findViewById(R.id.btn_filter).setOnClickListener(listener);
        findViewById(R.id.btn_text).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);

            }
        });
        findViewById(R.id.btn_effects).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                if(PreferencesUtil.getIntValue(getContext(),"Tag", EFFECTS_MATERIAL_KEY)!=EFFECTS_MATERIAL_CODE){
                    PreferencesUtil.putIntValue(getContext(),"Tag", EFFECTS_MATERIAL_KEY,EFFECTS_MATERIAL_CODE);
                    findViewById(R.id.effect_red_dot).setVisibility(GONE);
                }
            }
        });
        setTextFace(R.id.txt_bottom_sticker);
        setTextFace(R.id.txt_bottom_text);
        setTextFace(R.id.txt_bottom_music);
        setTextFace(R.id.txt_bottom_filter);
        setTextFace(R.id.txt_bottom_effects);
        // One LayoutParams object is taken from btn_filter, which must sit in a LinearLayout for
        // the cast to work. It is set on all eight buttons, each a seventh of the screen width, so
        // a 1080 px screen gives 154 px per button. Because the object is shared, later changes to
        // one button's params affect all of them.
        View v=findViewById(R.id.btn_filter);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
        layoutParams.width = DensityUtil.getScreenWidth(getContext()) / 7;
        v.setLayoutParams(layoutParams);
        findViewById(R.id.btn_music).setLayoutParams(layoutParams);
        findViewById(R.id.btn_sticker).setLayoutParams(layoutParams);
        findViewById(R.id.btn_text).setLayoutParams(layoutParams);
        findViewById(R.id.btn_background).setLayoutParams(layoutParams);
        findViewById(R.id.btn_effects).setLayoutParams(layoutParams);
        // These ids come from ToolsUtils.findViewId by resource name rather than from R.
        findViewById(ToolsUtils.findViewId(getContext(), "btn_more_app")).setLayoutParams(layoutParams);
        findViewById(ToolsUtils.findViewId(getContext(), "btn_more_app_func")).setLayoutParams(layoutParams);
        // Wires the two extra buttons through ActionUtils, using the activity from
        // EditVideoActivity.getInstance().
        ActionUtils.funcShowAdsVideo(EditVideoActivity.getInstance(), "btn_more_app");
        ActionUtils.actionMoreApp(EditVideoActivity.getInstance(), "btn_more_app_func");
    }

    public void setTextFace(int  id){
        TextView textView=findViewById(id);
    }

}
