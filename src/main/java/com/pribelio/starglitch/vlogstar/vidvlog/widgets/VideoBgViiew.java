/*
 * Panel of background colours. The constructor inflates view_video_bg, finds the list and back
 * button, and fills the list from a BgColorAdapter in an eight-column grid. setBgListener forwards
 * a listener to that adapter, and setBackOnClickListener wires the back button.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.BgColorAdapter;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.OnClickResListener;

public class VideoBgViiew extends FrameLayout {

    private RecyclerView recyclerView;
    private OnClickResListener resListener;
    private BgColorAdapter bgAdapter;
    private FrameLayout back;


    public VideoBgViiew(Context context) {
        super(context);
        initView();
    }

    /**
     * Runs from initView, so the adapter exists before setBgListener can be called.
     */
    private void buildBgView() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 8);
        recyclerView.setLayoutManager(layoutManager);
        bgAdapter = new BgColorAdapter(getContext());
        recyclerView.setAdapter(bgAdapter);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_bg, this, true);
        recyclerView = findViewById(R.id.recycler_view);
        back = findViewById(R.id.btn_back);
        buildBgView();
    }

    public void setBgListener(OnClickResListener resListener) {
        this.resListener = resListener;
        // A null listener is stored here but not passed on, so the adapter keeps any listener it
        // already had.
        if (null != this.resListener) {
            bgAdapter.setBgListener(resListener);
        }
    }

    public void setBackOnClickListener(View.OnClickListener listener) {
        back.setOnClickListener(listener);
    }

}
