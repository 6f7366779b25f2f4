/*
 * Builds the photo editing toolbar: a row of buttons inside a horizontal scroll view, with the
 * row's width derived from the screen width. One OnClickListener passed to setOnClickListener
 * receives clicks from the root view and from every button.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class PhotoEditBottomView extends FrameLayout {
    private static boolean isScroll = true;
    private int buttonWidth;
    private HorizontalScrollView bottomScroll;
    private Handler handler = new Handler();


    public PhotoEditBottomView(Context context, boolean isShow) {
        super(context);
        iniView();
    }

    public PhotoEditBottomView(Context context, AttributeSet set) {
        super(context, set);
        iniView();
    }

    private void iniView() {
        LayoutInflater layoutInflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        layoutInflater.inflate(R.layout.view_photo_edit, this, true);
        // Screen width minus 60 dp, divided by 5.5 and multiplied by 7. On a 1080 px screen at
        // density 3 this gives 900 / 5.5 * 7 ≈ 1145.
        buttonWidth = (int) ((DensityUtil.getScreenWidth(getContext()) - DensityUtil.dip2px(getContext(), 60.0F)) / 5.5f * 7f);


        // On screens where the seven-button width fits, the row is the screen minus 50 dp.
        // Otherwise it takes buttonWidth and scrolls, as in the 1145 > 1080 example.
        if (DensityUtil.getScreenWidth(getContext()) > buttonWidth) {
            int width = DensityUtil.getScreenWidth(getContext()) - DensityUtil.dip2px(getContext(), 50.0F);
            View viewById = this.findViewById(R.id.edit_bar_layout);
            viewById.setLayoutParams(new FrameLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
            viewById.setMinimumWidth(width);
        } else {
            View viewById = this.findViewById(R.id.edit_bar_layout);
            viewById.setLayoutParams(new FrameLayout.LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT));
            viewById.setMinimumWidth(buttonWidth);
        }

        bottomScroll = ((HorizontalScrollView) findViewById(R.id.edit_bar_scroll));
        setTextFace(R.id.txt_edit_copy);
        setTextFace(R.id.txt_edit_anim);
        setTextFace(R.id.txt_edit_time);
        setTextFace(R.id.txt_edit_flip);
        setTextFace(R.id.txt_edit_mirror);
        setTextFace(R.id.txt_edit_filter);
        setTextFace(R.id.txt_edit_rotate);
        // An empty listener still makes the root clickable, so taps on the bar's background are
        // consumed and don't reach views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener must tell the root and the eight buttons apart by the view it is given.
        super.setOnClickListener(listener);
        this.findViewById(R.id.btn_hide).setOnClickListener(listener);
        this.findViewById(R.id.btn_anim).setOnClickListener(listener);
        this.findViewById(R.id.btn_time).setOnClickListener(listener);
        this.findViewById(R.id.btn_copy).setOnClickListener(listener);
        this.findViewById(R.id.btn_flip).setOnClickListener(listener);
        this.findViewById(R.id.btn_mirror).setOnClickListener(listener);
        this.findViewById(R.id.btn_filter).setOnClickListener(listener);
        this.findViewById(R.id.btn_rotate).setOnClickListener(listener);
    }

    public void setTextFace(int id) {
        TextView viewById = ((TextView) this.findViewById(id));
    }
}
