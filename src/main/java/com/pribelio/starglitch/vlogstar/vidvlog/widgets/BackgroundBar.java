/*
 * Shows two horizontal lists, one of background styles and one of background colors, that act as a
 * single choice. Picking in either list refreshes the other list's adapter and then passes the
 * resource on to the outer listener. The static seletPos of each adapter is shared across every
 * bar, so a new bar scrolls both lists back to the last picked items. The back button's listener
 * is set separately through setOnClik.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.BackgroundColorAdapter;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.BackgroundStyleAdapter;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.OnClickResListener;

import nobo.svideop.lib.resource.WBRes;

public class BackgroundBar extends FrameLayout {
    private RecyclerView recyclerStyle;
    private BackgroundStyleAdapter styleAdapter;
    private RecyclerView recyclerColor;
    private BackgroundColorAdapter colorAdapter;

    public BackgroundBar(@NonNull Context context) {
        super(context, null);
        initLayout(context);
    }

    public BackgroundBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public BackgroundBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    public BackgroundBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }
    /**
     * The layout is inflated straight into this view, and both lists get their own horizontal
     * layout manager, because a layout manager can belong to only one RecyclerView.
     */
    private void initLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_background_bar, this, true);
        // A null click listener still marks the root clickable, so touches on the bar are consumed
        // instead of reaching views underneath.
        findViewById(R.id.layout).setOnClickListener(null);
        recyclerStyle = findViewById(R.id.recycler_style);
        recyclerColor = findViewById(R.id.recycler_color);
        styleAdapter = new BackgroundStyleAdapter(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerStyle.setLayoutManager(layoutManager);
        recyclerStyle.setAdapter(styleAdapter);

        colorAdapter = new BackgroundColorAdapter(context);
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(context);
        colorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerColor.setLayoutManager(colorLayoutManager);
        recyclerColor.setAdapter(colorAdapter);
        // A value of -1 means nothing has been picked yet, and the list stays at its start.
        if (BackgroundColorAdapter.seletPos != -1)
            recyclerColor.scrollToPosition(BackgroundColorAdapter.seletPos);
        if (BackgroundStyleAdapter.seletPos != -1)
            recyclerStyle.scrollToPosition(BackgroundStyleAdapter.seletPos);
    }
    public void setOnClik(OnClickListener clickListener) {
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
    }
    /**
     * Each click wrapper refreshes the opposite adapter before forwarding, so a color pick updates
     * the style list and a style pick updates the color list. Calling this again replaces both
     * wrappers, and the listener must be non-null by the time a click happens.
     */
    public void setResListener(OnClickResListener listener) {
        colorAdapter.setBgListener(new OnClickResListener() {
            @Override
            public void onClick(WBRes res) {
                styleAdapter.updata();
                listener.onClick(res);
            }
        });
        styleAdapter.setBgListener(new OnClickResListener() {
            @Override
            public void onClick(WBRes res) {
                colorAdapter.updata();
                listener.onClick(res);
            }
        });
    }
}
