/*
 * Fragment showing the stickers of a VideoStickerManager in a 4-column grid. initData must be
 * called before onCreateView because the adapter is built from the manager there. An item click
 * maps the position back through manager.getRes and passes the result to the listener, if one is
 * set. On destroy, clearBitmapMemory empties the adapter and detaches it from the RecyclerView.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.VideoStickerManager;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.StickerSelectAdapter;

import nobo.svideop.lib.resource.WBRes;

public class StickerSelectGridFragment extends Fragment {

    private RecyclerView recyclerView;
    private VideoStickerManager manager;
    private StickerSelectAdapter adapter;

    /**
     * Public no-argument constructor, as the Fragment framework requires for recreation.
     */
    public StickerSelectGridFragment() {

    }

    /**
     * Null checks let this run before onCreateView or more than once; after it, the adapter field
     * is null until the view is created again.
     */
    public void clearBitmapMemory() {
        if (adapter != null) {
            adapter.clearAll();
        }
        adapter = null;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }

    }

    public void initData(VideoStickerManager templateInfoManager) {
        this.manager = templateInfoManager;
    }

    /**
     * Of these callbacks, this fragment only calls onTemplateIconItemClick.
     */
    public interface OnStickerIconItemClickListener {
        void onTemplateIconItemClick(WBRes iconInfo);
        void onItemDelBtnClick(int pos);
        void onItemAddClick();
        void onGiphySearchClick();
    }

    private OnStickerIconItemClickListener listener;
    public void setOnTemplateIconItemClickListener(OnStickerIconItemClickListener listener) {
        this.listener = listener;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        View v = inflater.inflate(R.layout.sticker_grid_fragment, parent, false);
        recyclerView = v.findViewById(R.id.recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter reads from manager, which initData must have supplied by this point.
        adapter = new StickerSelectAdapter(getContext(), manager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(listener!=null){
                    // The adapter position i is used directly as the manager's resource index.
                    listener.onTemplateIconItemClick( manager.getRes(i));
                }
            }
        });
        return v;
    }

    /**
     * Releases adapter bitmaps when the fragment is destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        clearBitmapMemory();
    }
}
