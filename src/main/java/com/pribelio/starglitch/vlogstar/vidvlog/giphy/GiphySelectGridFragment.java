/*
 * Shows the selected GIPHY stickers in a five-column grid and passes taps on to a sticker
 * listener. A GiphyAssetsManager is handed in through initData. onCreateView then builds a
 * GiphyStickerSelectAdapter over it and wires the adapter's callbacks: an item tap resolves a
 * resource from the manager, while delete and search taps are forwarded as they are. When the view
 * is created, and after each delete or search tap, the hint text and logo are shown only if the
 * adapter holds at most one item. clearBitmapMemory takes the adapter down and detaches it from
 * the grid.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.giphy;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmedex.proads.giphy.resources.GiphyAssetsManager;
import com.obmedex.proads.giphy.widgets.adpter.GiphyStickerSelectAdapter;
import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.utils.LatticeItemDecoration;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.StickerSelectGridFragment;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class GiphySelectGridFragment extends Fragment {

    private RecyclerView recyclerView;
    private TextView diy_txt;
    private GiphyStickerSelectAdapter adapter;
    private StickerSelectGridFragment.OnStickerIconItemClickListener listener;
    private ImageView giphy_logo;


    /**
     * Clears the adapter's data, drops the adapter and detaches it from the grid. Afterwards
     * removeDataGiphySticker does nothing, because it checks for a null adapter.
     */
    public void clearBitmapMemory() {
        if (null != adapter) adapter.clearAll();
        adapter = null;
        if (null != recyclerView) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }

    public enum MusicType {
        GIPHY
    }


    /**
     * Should run before onCreateView, which passes this manager to the adapter and reads resources
     * from it when an item is tapped.
     */
    public void initData(GiphyAssetsManager manager) {
        this.manager = manager;
        Log.i("manager", "initData: " + manager.getCount());
    }

    /**
     * Does nothing before the view is created or after clearBitmapMemory, since both leave the
     * adapter null.
     */
    public void removeDataGiphySticker(int item) {
        if (adapter != null) {
            adapter.removeData(item);
        }
    }

    private GiphyAssetsManager manager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.giphy_sticker_grid_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        diy_txt = view.findViewById(R.id.giphy_txt);

        giphy_logo = view.findViewById(R.id.giphy_logo);

        // The span count of 5 matches the column count given to LatticeItemDecoration below, which
        // also receives a 6 dp gap converted to pixels.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GiphyStickerSelectAdapter(getContext());
        adapter.setSelectViewHolder(manager);
        recyclerView.addItemDecoration(new LatticeItemDecoration(DensityUtil.dpToPx(getContext(), 6.0F), 5));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GiphyStickerSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {

                if (listener != null) {
                    // Adapter positions run one ahead of manager indices, so a tap at position 1
                    // resolves manager resource 0.
                    listener.onTemplateIconItemClick(manager.getRes(pos - 1));
                }
            }

            @Override
            public void onItemDelBtnClick(int pos) {
                if (listener != null) {
                    listener.onItemDelBtnClick(pos);
                }
                // Recounts after the delete: with one item or none left, the hint text and logo
                // come back; with two or more they stay hidden.
                if (adapter.getItemCount() > 1) {
                    diy_txt.setVisibility(View.GONE);
                    giphy_logo.setVisibility(View.GONE);
                } else {
                    diy_txt.setVisibility(View.VISIBLE);
                    giphy_logo.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onGiphySearchClick() {
                if (listener != null) {
                    listener.onGiphySearchClick();
                }
                if (adapter.getItemCount() > 1) {
                    diy_txt.setVisibility(View.GONE);
                    giphy_logo.setVisibility(View.GONE);
                } else {
                    diy_txt.setVisibility(View.VISIBLE);
                    giphy_logo.setVisibility(View.VISIBLE);
                }
            }
        });

        // Sets the first state of the hint: an adapter count of 1 shows the text and logo, while a
        // count of 3 hides them.
        if (adapter.getItemCount() > 1) {
            diy_txt.setVisibility(View.GONE);
            giphy_logo.setVisibility(View.GONE);
        } else {
            diy_txt.setVisibility(View.VISIBLE);
            giphy_logo.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public void setOnTemplateIconItemClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener l) {
        listener = l;
    }

}
