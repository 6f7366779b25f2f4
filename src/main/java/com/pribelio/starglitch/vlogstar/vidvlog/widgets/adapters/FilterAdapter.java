/*
 * Lists the filters supplied by the FilterItemMananger singleton as a horizontal strip, and each
 * row shows the filter's icon and name. The selected position lives in a static field, so every
 * FilterAdapter instance shares it, and IniSelectedPos can seed it before any binding. A tap runs
 * setSelectedPos first and then the OnItemClickListener. Tapping the already selected item, unless
 * it is position 0, toggles a seek bar through OnShowSeekBarListener; selecting a different item
 * reports it closed. Only the selected row shows the concentration layout and the selected marker.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.FilterItemMananger;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;
import mobi.alriro.ffplayerlib.resource.FilterRes;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private FilterItemMananger itemMananger;
    private Context mContext;
    private OnItemClickListener listener;
    /**
     * Static, so the selection outlives any one adapter and is the same value for all instances.
     */
    private static int selectedPos;

    private boolean isCreate = true;
    private OnShowSeekBarListener showSeekBarListener;
    /**
     * Whether the seek bar was last reported open; it flips on each repeat tap of the same item
     * and resets to false when the selection moves.
     */
    private boolean seekBarIsOpen = false;
    private List<MyHolder> holderList;

    private boolean isVignetting;

    public static void IniSelectedPos(int pos){
        selectedPos=pos;
    }
    public static int getSelectedPos() {
        return selectedPos;
    }

    public FilterAdapter(Context mContext, boolean isVignetting) {
        super();
        this.mContext = mContext;
        itemMananger = FilterItemMananger.getInstance(mContext);
        holderList = new ArrayList<>();
        this.isVignetting = isVignetting;
    }

    @Override
    public int getItemCount() {
        return itemMananger.getCount();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {

        MyHolder viewHolder = (MyHolder) holder;
        // The first two positions get a wider left margin: for example, positions 0 and 1 get 20dp
        // and position 2 onward gets 10dp.
        final boolean isFirsMargin = pos <= 1;
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.leftMargin = DensityUtil.dip2px(holder.itemView.getContext(), isFirsMargin ? 20.0F : 10.0F);
        viewHolder.layout.setLayoutParams(lp);
        // Runs before the new icon is set, so it acts on whatever the reused holder showed from
        // its previous binding.
        BitmapUtil.recycleImageView(viewHolder.item);
        FilterRes filterRes = (FilterRes) itemMananger.getRes(pos);
        viewHolder.item.setImageBitmap(filterRes.getIconBitmap());
        viewHolder.name.setText(filterRes.getName());
        viewHolder.itemView.setTag(filterRes);
        viewHolder.itemView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is updated before the listener runs, so getSelectedPos already
                // returns pos inside itemClick.
                setSelectedPos(pos);

                if (listener != null) {
                    listener.itemClick(holder.itemView, pos);
                }
            }
        });
        // Both branches set visibility because holders are reused and may still carry the state of
        // another position.
        if (selectedPos == pos) {
            viewHolder.concentrationLayout.setVisibility(View.VISIBLE);
            viewHolder.selected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.concentrationLayout.setVisibility(View.GONE);
            viewHolder.selected.setVisibility(View.GONE);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View holderView = mInflater.inflate(R.layout.layout_filter_item,
                null, true);
        holderView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RecyclerView.ViewHolder holder = new MyHolder(holderView);
        // Every holder created is kept here.
        holderList.add((MyHolder) holder);
        return holder;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public interface OnItemClickListener {
        void itemClick(View item, int pos);

        void onClickVignette(View item);
    }

    /**
     * Example: with 3 selected, tapping 3 flips seekBarIsOpen to true and reports onShow(true, 3),
     * and tapping 3 again reports onShow(false, 3); tapping 5 while it is open reports
     * onShow(false, 5) and resets the flag. The old and new rows are then both rebound so their
     * selection markers update.
     */
    public void setSelectedPos(int pos) {
        int lastPos = selectedPos;
        if (selectedPos == pos && lastPos != 0){
            if (showSeekBarListener != null){
                seekBarIsOpen = !seekBarIsOpen;
                showSeekBarListener.onShow(seekBarIsOpen, pos);
            }
        }else {
            if (seekBarIsOpen)
                showSeekBarListener.onShow(false, pos);
            seekBarIsOpen = false;
        }
        this.selectedPos = pos;
        notifyItemChanged(selectedPos);
        notifyItemChanged(lastPos);
    }

    public void setShowSeekBarListener(OnShowSeekBarListener showSeekBarListener) {
        this.showSeekBarListener = showSeekBarListener;
    }

    public interface OnShowSeekBarListener{
        void onShow(boolean isOpen, int selectedPos);
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private View layout;
        private ImageView item;
        private ImageView selected;
        private FrameLayout titleBg;
        private TextView name;
        private View concentrationLayout;

        public MyHolder(View layout) {
            super(layout);
            this.layout = layout;
            item = layout.findViewById(R.id.effect_item);
            selected = layout.findViewById(R.id.effect_selected);
            titleBg = layout.findViewById(R.id.effect_item_title_bg);
            name = layout.findViewById(R.id.effect_name);
            concentrationLayout = layout.findViewById(R.id.concentration_regulation_layout);

        }
    }
}
