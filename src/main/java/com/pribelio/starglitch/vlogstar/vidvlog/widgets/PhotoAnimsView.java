/*
 * Shows a horizontal list of photo animation choices for one part and highlights the one the part
 * already uses. A select-all toggle sits beside it, and callers read its state through
 * isSelectAll. Picks are reported through the adapter listener given to setListener, and the back
 * button through setOnClickListener.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.PhotoAnimManager;
import com.pribelio.starglitch.vlogstar.vidvlog.utils.DivisionItemDecoration;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.PhotoAnimsAdapter;

import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class PhotoAnimsView extends FrameLayout {


    private RecyclerView recyclerView;

    private PhotoAnimsAdapter adapter;

    private VideoPart videoPart;
    private Handler handler = new Handler();

    private boolean isAllPartChange = false;
    private Project videoProject;

    private LinearLayout selectAllPhoto;
    private ImageView imageSelectPhoto;
    private boolean isSelectAll;

    public PhotoAnimsView(Context context, VideoPart part, Project project) {
        super(context);
        videoProject = project;
        videoPart = part;
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_anims, this, true);
        selectAllPhoto = ((LinearLayout) this.findViewById(R.id.select_all_photo));
        imageSelectPhoto = ((ImageView) this.findViewById(R.id.img_photo_select));
        recyclerView = ((RecyclerView) this.findViewById(R.id.recycler_view));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Adds a 13 dp gap between items.
        recyclerView.addItemDecoration(new DivisionItemDecoration(DensityUtil.dip2px(getContext(), 13.0F), LinearLayoutManager.HORIZONTAL));

        adapter = new PhotoAnimsAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // Only parts already using an animator get a highlight, found by matching the builder's
        // class in PhotoAnimManager's list.
        if (videoPart.isUseAnimators()) {
            int index = PhotoAnimManager.getInstance(getContext()).getIndexOf(videoPart.getVideoAnimBuilder().getClass());
            adapter.setSelectedPos(index);
        }
        // Flips the flag and swaps the checkbox image. No listener is told; callers read
        // isSelectAll when they need it.
        imageSelectPhoto.setOnClickListener((view) -> {
            isSelectAll = !isSelectAll;
            imageSelectPhoto.setImageResource(isSelectAll ? R.mipmap.img_choose : R.mipmap.img_notchoose);
        });

    }

    public VideoPart getVideoPart() {
        return videoPart;
    }

    public boolean isSelectAll() {
        return isSelectAll;
    }

    public void setListener(PhotoAnimsAdapter.PhotoAnimsAdapterListener listener) {
        this.adapter.setListener(listener);
    }

    /**
     * Attaches the listener to the back button instead of this view, so taps elsewhere on the
     * panel don't reach it.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.findViewById(R.id.btn_back).setOnClickListener(listener);
    }

    /**
     * Rebinds every item, for example after the selection changed from outside.
     */
    public void update() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
