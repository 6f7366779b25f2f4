/*
 * Shows DIY stickers in a five-column grid and forwards adapter clicks to a
 * StickerSelectGridFragment listener, showing a hint text only while the adapter holds at most one
 * item. initData must supply the manager before onCreateView builds the adapter from it.
 * addDataDiySticker, removeDataDiySticker and clearBitmapMemory act on the adapter only while it
 * exists, and clearBitmapMemory drops it.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.DiyStickerAssetsManager;
import com.pribelio.starglitch.vlogstar.vidvlog.utils.LatticeItemDecoration;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.DiyStickerSelectAdapter;
import nobo.svideop.lib.sysutillib.DensityUtil;

public class DiyStickerSelectGridFragment extends Fragment {
    private RecyclerView recyclerView;
    private StickerSelectGridFragment.OnStickerIconItemClickListener listener;
    private DiyStickerSelectAdapter adapter;
    private DiyStickerAssetsManager manager;
    private TextView diy_txt;

    /**
     * Does nothing before onCreateView or after clearBitmapMemory, since adapter is null then.
     */
    public void addDataDiySticker(){
        if(adapter != null){
            adapter.addData();
        }
    }

    public void initData(DiyStickerAssetsManager manager) {
        this.manager = manager;
    }

    /**
     * Clears the adapter's data and detaches it from the list; add and remove then do nothing
     * until onCreateView builds a new adapter.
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

    public void removeDataDiySticker(int pos){
        if(adapter != null){
            adapter.removeData(pos);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.diy_sticker_grid_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        diy_txt = view.findViewById(R.id.diy_txt);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(layoutManager);
        // Spacing of 6 dp with a column count of 5, matching the grid span above.
        recyclerView.addItemDecoration(new LatticeItemDecoration(DensityUtil.dp2px(getContext(), 6), 5));
        adapter = new DiyStickerSelectAdapter(getContext(), manager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new DiyStickerSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemAddClick() {
                if (listener != null) {
                    listener.onItemAddClick();
                }
                // Adapter position 0 is not a manager entry (see position - 1 below), so a count
                // above 1 means at least one sticker and hides the hint.
                if(adapter.getItemCount() > 1){
                    diy_txt.setVisibility(View.GONE);
                }else{
                    diy_txt.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemDelBtnClick(int pos) {
                if (listener != null) {
                    listener.onItemDelBtnClick(pos);
                }
                if(adapter.getItemCount() > 1){
                    diy_txt.setVisibility(View.GONE);
                }else{
                    diy_txt.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemClick(int position) {
                if (listener != null) {
                    // Shifts by one because adapter position 0 is not a sticker; position 3 maps
                    // to manager entry 2.
                    listener.onTemplateIconItemClick(manager.getRes(position - 1));
                }
            }
        });
        // Sets the initial hint state with the same count rule as the click callbacks.
        if(adapter.getItemCount() > 1){
            diy_txt.setVisibility(View.GONE);
        }else{
            diy_txt.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public void setOnTemplateIconItemClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener) {
        this.listener = listener;
    }
}
