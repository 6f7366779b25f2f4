/*
 * Drives the user's own sticker list. Adapter position 0 is always an add button, and positions 1
 * to n show the stickers of DiyStickerAssetsManager at manager index position − 1. For example,
 * with 3 stickers the count is 4, and position 2 shows manager item 1. Taps are forwarded to
 * OnItemClickListener as adapter positions, and addData/removeData change the manager before
 * notifying the list. Created sticker holders are tracked so clearAll can free their icon bitmaps.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.DiyStickerAssetsManager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;

import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.lib.view.image.BorderImageView;

public class DiyStickerSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnItemClickListener listener;
    public interface OnItemClickListener{
        void onItemClick(int position);
        void onItemDelBtnClick(int postion);
        void onItemAddClick();
    }

    /**
     * The 74dp item height in pixels, forced on both holder types so the add button and the
     * stickers line up.
     */
    int actualHeight;
    private DiyStickerAssetsManager stickrAssetsManager;
    /**
     * View-type keys. Only position 0 yields ADD_BTN_HOLDER.
     */
    private static int SELECT_VIEW_HOLDER = 1;
    private static int ADD_BTN_HOLDER = 2;
    private List<SelectViewHolder> holderList = new ArrayList<>();

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public DiyStickerSelectAdapter(Context context, DiyStickerAssetsManager stickrAssetsManager) {
        this.context = context;
        this.stickrAssetsManager = stickrAssetsManager;
        actualHeight = DensityUtil.dip2px(context, 74);
    }

    // the first item is the add button, stickers follow it
    @Override
    public int getItemViewType(int position) {
        if (position == 0){
            return ADD_BTN_HOLDER;
        }else{
            return SELECT_VIEW_HOLDER;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == SELECT_VIEW_HOLDER) {
             View view = LayoutInflater.from(context).inflate(R.layout.view_diy_sticker_icon_item, viewGroup, false);
            SelectViewHolder holder = new SelectViewHolder(view);
            holderList.add(holder);
            return holder;
        }else if (viewType == ADD_BTN_HOLDER) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_diy_add_icon_item, viewGroup, false);
            return new AddBtnHolder(view);
        }else {
            return null;
        }
}

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof SelectViewHolder) {
            SelectViewHolder holder = (SelectViewHolder) viewHolder;
            BitmapUtil.recycleImageView(holder.img_icon);
            // The shift by one skips the add button at position 0.
            ImgStickerRes res = (ImgStickerRes) stickrAssetsManager.getRes(position - 1);
            Bitmap diyIconBitmap = res.getDiyIconBitmap();
            holder.img_icon.setImageBitmap(diyIconBitmap);
            // The tap listeners are attached only if a listener was set before this bind. Setting
            // one later takes effect only after the rows are rebound.
            if (listener != null){
                holder.fl_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener receives the adapter position, so the receiver must
                        // subtract one to index the manager, as removeData does.
                        listener.onItemClick(position);
                    }
                });
                holder.delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemDelBtnClick(position);
                    }
                });
            }
        }else if (viewHolder instanceof AddBtnHolder){
            final AddBtnHolder holder = (AddBtnHolder) viewHolder;
            // Unlike the sticker rows, this checks the listener at tap time, so a listener set
            // after binding still works.
            holder.addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onItemAddClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Without a manager, the list shows only the add button.
        if (stickrAssetsManager != null) {
            return stickrAssetsManager.getCount() + 1;
        }else{
            return 1;
        }
    }

    /**
     * Frees every tracked sticker icon and drops the list, so this must be the last call on the
     * adapter.
     */
    public void clearAll(){
        for (int i = 0; i< holderList.size(); i++){
            SelectViewHolder holder = holderList.get(i);
            BitmapUtil.recycleImageView(holder.img_icon);
        }
        holderList.clear();
        holderList = null;
    }

    public class SelectViewHolder extends RecyclerView.ViewHolder {
        public BorderImageView img_icon;
        public FrameLayout fl_icon;
        public FrameLayout delBtn;

        public SelectViewHolder(View itemView) {
            super(itemView);
            fl_icon = itemView.findViewById(R.id.fl_icon);
            img_icon = itemView.findViewById(R.id.img_icon);
            delBtn = itemView.findViewById(R.id.btn_del_item);
            ViewGroup.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, actualHeight);
            itemView.setLayoutParams(layoutParams);
        }
    }

    public class AddBtnHolder extends RecyclerView.ViewHolder{
        private View addBtn;
        public AddBtnHolder(View itemView){
            super(itemView);
            addBtn = itemView.findViewById(R.id.FrameLayout1);
            ViewGroup.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, actualHeight);
            itemView.setLayoutParams(layoutParams);
        }
    }

    public void addData(){
        stickrAssetsManager.addRes();
        // The insert is reported at position 1, just after the add button. The range refresh that
        // follows rebinds every row, because each bind captured its position in its click
        // listeners and those positions have now shifted.
        notifyItemInserted(1);
        notifyItemRangeChanged(0,stickrAssetsManager.getCount()+1);
    }

    /**
     * pos is an adapter position, so the manager index is pos − 1. The full range refresh brings
     * the captured positions up to date after the removal.
     */
    public void removeData(int pos){
        stickrAssetsManager.removeRes(pos-1);
        notifyItemRemoved(pos);
        notifyItemRangeChanged(0,stickrAssetsManager.getCount()+1);
    }
}
