/*
 * Feeds a RecyclerView from a GiphyAssetsManager set through setSelectViewHolder, with a fixed
 * search row ahead of the stickers. Clicks report adapter positions to the listener. removeData
 * takes that same position and maps it to the manager index. Each sticker icon view created is
 * kept in iconViews, so clearAll can pass every one of them to BitmapUtil.recycleImageView.
 */
package com.obmedex.proads.giphy.widgets.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obmedex.proads.giphy.resources.GiphyAssetsManager;
import com.pribelio.starglitch.vlogstar.vidvlog.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;

/**
 * Saved GIF stickers. Position 0 is the search button; manager index i shows at position i + 1.
 */
public class GiphyStickerSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemDelBtnClick(int position);

        void onGiphySearchClick();
    }

    private static final int SEARCH_HOLDER = 0;
    private static final int STICKER_HOLDER = 1;

    private final Context context;
    /**
     * Until it is set, only the search row is shown.
     */
    private GiphyAssetsManager manager;
    private OnItemClickListener listener;
    /**
     * Holds each icon view created by onCreateViewHolder until clearAll empties it.
     */
    private final List<ImageView> iconViews = new ArrayList<>();

    public GiphyStickerSelectAdapter(Context context) {
        this.context = context;
    }

    public void setSelectViewHolder(GiphyAssetsManager manager) {
        this.manager = manager;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? SEARCH_HOLDER : STICKER_HOLDER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == SEARCH_HOLDER) {
            return new SearchHolder(LayoutInflater.from(context).inflate(R.layout.giphy_search_item, parent, false));
        }
        StickerHolder holder = new StickerHolder(LayoutInflater.from(context).inflate(R.layout.view_diy_sticker_icon_item, parent, false));
        // Registered here so clearAll can reach icons that are not bound at that moment.
        iconViews.add(holder.icon);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StickerHolder) {
            ImageView icon = ((StickerHolder) holder).icon;
            // The icon goes through BitmapUtil.recycleImageView before it gets the sticker at
            // manager index position - 1; position 3 shows manager index 2.
            BitmapUtil.recycleImageView(icon);
            icon.setImageBitmap(((ImgStickerRes) manager.getRes(position - 1)).getDiyIconBitmap());
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the search button.
        return manager == null ? 1 : manager.getCount() + 1;
    }

    /**
     * pos is an adapter position: the sticker at manager index pos - 1 is deleted.
     */
    public void removeData(int pos) {
        // Position 0 is the search row and is never removed.
        if (manager == null || pos < 1) {
            return;
        }
        manager.removeRes(pos - 1);
        // Removes the row, then rebinds every row so each holder reads the manager index that
        // matches its new position.
        notifyItemRemoved(pos);
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Frees every sticker icon shown so far.
     */
    public void clearAll() {
        for (ImageView icon : iconViews) {
            BitmapUtil.recycleImageView(icon);
        }
        // The views stay where they are; only the references are dropped.
        iconViews.clear();
    }

    class SearchHolder extends RecyclerView.ViewHolder {
        SearchHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGiphySearchClick();
                    }
                }
            });
        }
    }

    class StickerHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        StickerHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_icon);
            itemView.findViewById(R.id.fl_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is -1 while a holder has no position and 0 for the search
                    // row, so clicks in both cases are ignored.
                    if (listener != null && getAdapterPosition() > 0) {
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
            itemView.findViewById(R.id.btn_del_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same check as above; the position passed on is the one removeData expects.
                    if (listener != null && getAdapterPosition() > 0) {
                        listener.onItemDelBtnClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
