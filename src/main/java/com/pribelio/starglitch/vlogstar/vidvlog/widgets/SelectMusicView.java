/*
 * Inflates a panel for picking a music source and sends one click listener to its four tappable
 * children instead of to the panel itself.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

public class SelectMusicView extends FrameLayout {

    public SelectMusicView(Context context) {
        // Every constructor chains down to the three-argument one, so initLayout runs once per
        // instance.
        this(context, null);
    }

    public SelectMusicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public SelectMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_select_music, SelectMusicView.this, true);
        // Passing null still marks the view clickable, so taps on the panel are consumed and do
        // not reach views behind it.
        findViewById(R.id.layout_select_music).setOnClickListener(null);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        findViewById(R.id.layout_music_localmusic).setOnClickListener(listener);
        findViewById(R.id.layout_online_music).setOnClickListener(listener);
        findViewById(R.id.layout_1).setOnClickListener(listener);
        findViewById(R.id.img_back).setOnClickListener(listener);
    }
}
