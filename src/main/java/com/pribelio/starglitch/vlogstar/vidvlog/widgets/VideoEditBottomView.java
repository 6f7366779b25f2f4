/*
 * Clip editing bar with nine buttons: hide, copy, trim, speed, rotate, flip, mirror, reversed and
 * mute. iniView sizes the inner bar from the screen width. setOnClickListener sends all nine
 * buttons and the frame itself to one listener, and setCutEnable enables or dims the trim button.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

import nobo.svideop.lib.sysutillib.DensityUtil;

/**
 * 编辑
 */
public class VideoEditBottomView extends FrameLayout {

    private View.OnClickListener listener;

    private Handler handler = new Handler();

    private View cutButton;
    private ImageView cutImage;
    private boolean isCut;

    public VideoEditBottomView(Context context) {
        super(context);
        iniView();
    }

    public VideoEditBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_edit, this, true);
        cutButton = findViewById(R.id.btn_trim);
        // w is six items, each a 5.5th of the screen width less 50 dp. It falls below the screen
        // width only when the screen is under 600 dp, and then the bar takes the screen width less
        // 50 dp. At 1080 px and density 3, w is 1014 and the bar gets 930 px. At density 1 the bar
        // gets w, 1123 px, wider than the screen.
        int w = (int) ((DensityUtil.getScreenWidth(getContext()) - DensityUtil.dip2px(getContext(), 50f)) / 5.5f * 6);
        int dw = DensityUtil.getScreenWidth(getContext());
        View view = findViewById(R.id.edit_bar_layout);
        if(dw > w){
            dw =DensityUtil.getScreenWidth(getContext()) - DensityUtil.dip2px(getContext(), 50f);
            view.setLayoutParams(new LayoutParams(dw,LayoutParams.MATCH_PARENT));
            view.setMinimumWidth(dw);
        } else {
            view.setLayoutParams(new LayoutParams(w, LayoutParams.MATCH_PARENT));
            view.setMinimumWidth(w);
        }

    }

    /**
     * The trim button works only where the timeline allows a cut at the playhead.
     */
    public void setCutEnable(boolean enable) {
        isCut = enable;
        cutButton.setEnabled(isCut);
        // A disabled trim button is drawn at 40% opacity.
        cutButton.setAlpha(isCut ? 1f : 0.4f);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        this.listener = listener;
        findViewById(R.id.btn_hide).setOnClickListener(listener);
        findViewById(R.id.btn_copy).setOnClickListener(listener);
        findViewById(R.id.btn_trim).setOnClickListener(listener);
        findViewById(R.id.btn_speed).setOnClickListener(listener);
        findViewById(R.id.btn_rotate).setOnClickListener(listener);
        findViewById(R.id.btn_flip).setOnClickListener(listener);
        findViewById(R.id.btn_mirror).setOnClickListener(listener);
        findViewById(R.id.btn_reversed).setOnClickListener(listener);
        findViewById(R.id.btn_mute).setOnClickListener(listener);
    }

}
