/*
 * A RecyclerView adapter shows sticker icons from a VideoStickerManager, each row a fixed 66dp
 * tall item. Every created holder is kept so clearAll can recycle their image views. Binding
 * releases the holder's previous image before it loads the icon for the new position. Clicks go to
 * an AdapterView.OnItemClickListener with a null parent and the position passed as both position
 * and id.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.VideoStickerManager;

import java.util.ArrayList;
import java.util.List;

import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.lib.view.image.BorderImageView;

public class StickerSelectAdapter extends RecyclerView.Adapter<StickerSelectAdapter.SelectViewHolder> {
    private Context context;
    private VideoStickerManager stickrAssetsManager;
    AdapterView.OnItemClickListener listener;
    int actualHeight;
    private List<SelectViewHolder> holderList=new ArrayList<SelectViewHolder>();

    /**
     * Recycles each created holder's icon through BitmapUtil, then empties the holder list and
     * drops it.
     */
    public void clearAll(){

        for(int i=0;i<holderList.size();i++){
            BitmapUtil.recycleImageView(holderList.get(i).img_icon);

        }
        holderList.clear();
        holderList=null;
    }
    public StickerSelectAdapter(Context context, VideoStickerManager stickerManager) {
        this.context = context;
        this.stickrAssetsManager = stickerManager;
        // 66dp is converted to pixels once, and every SelectViewHolder uses it as its item height.
        actualHeight = DensityUtil.dip2px(context, 66);
    }

    @Override
    public int getItemCount() {
        // A null manager gives zero items, so no binding happens without data.
        if (stickrAssetsManager != null) {
            return stickrAssetsManager.getCount();
        }
        return 0;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        listener = l;
    }

    @Override
    public void onBindViewHolder(SelectViewHolder holder, final int position) {
        // A recycled holder still shows the previous position's bitmap, so that image is released
        // before the new icon is set.
        BitmapUtil.recycleImageView(holder.img_icon);
        Bitmap iconBitmap = stickrAssetsManager.getRes(position).getIconBitmap();
        holder.img_icon.setImageBitmap(iconBitmap);
        // A click handler is attached only if a listener exists at bind time; rows bound earlier
        // have none until they are bound again.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured when the row is bound, and the parent argument is
                    // always null.
                    listener.onItemClick(null, v, position, position);
                }
            });
        }
    }

    @Override
    public SelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_template_icon_item, parent, false);
        SelectViewHolder itemHolder = new SelectViewHolder(view);
        holderList.add(itemHolder);
        return itemHolder;
    }

    public class SelectViewHolder extends RecyclerView.ViewHolder {
        public BorderImageView img_icon;
        public View frameLayout;

        public SelectViewHolder(View itemView) {
            super(itemView);
            frameLayout = itemView.findViewById(R.id.FrameLayout1);
            img_icon = itemView.findViewById(R.id.img_icon);
            // Replaces the inflated layout params: full width, and the fixed pixel height computed
            // in the constructor.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actualHeight);
            itemView.setLayoutParams(layoutParams);
        }
    }

}
