/*
 * Inflates a panel of video size buttons (customize, original, 1:1, 4:5, 16:9, 9:16) into this
 * frame. setOnClickListener is overridden so one listener goes to all six buttons instead of to
 * the frame, and the handler tells the sizes apart by view id.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

public class CropLayout extends FrameLayout {
    public CropLayout(@NonNull Context context) {
        super(context);
        initView();
    }

    public CropLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CropLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CropLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {//设置内容
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with a null parent drops the layout params of the XML root, so the root gets
        // FrameLayout's default params when it is added.
        View root = inflater.inflate(R.layout.layout_crops_size, null);
        addView(root);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {


        // The listener must be set after initView has run, since the lookups need the inflated
        // buttons; passing null clears the listeners on all six buttons.
        findViewById(R.id.btn_video_size_customize).setOnClickListener(l);
        findViewById(R.id.btn_video_size_original_size).setOnClickListener(l);
        findViewById(R.id.btn_video_size_1b1).setOnClickListener(l);
        findViewById(R.id.btn_video_size_4b5).setOnClickListener(l);
        findViewById(R.id.btn_video_size_16b9).setOnClickListener(l);
        findViewById(R.id.btn_video_size_9b16).setOnClickListener(l);
    }
}
