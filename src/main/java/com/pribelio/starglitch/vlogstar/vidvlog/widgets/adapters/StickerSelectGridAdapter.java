/*
 * A BaseAdapter feeds a grid of sticker icons from a manager set by initData; setContext must run
 * before getView, because inflation uses mContext. Each cell's holder owns the bitmap it shows.
 * When a cell is reused, that bitmap is recycled before the new icon is loaded, and clearAll
 * recycles the bitmaps of every holder created so far. For GMOJI_GIF managers, icons span the full
 * cell width with 11dp top and bottom padding.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.VideoStickerManager;
import com.pribelio.starglitch.vlogstar.vidvlog.type.StickerTypeEnum;

import java.util.ArrayList;
import java.util.List;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.lib.view.image.BorderImageView;

public class StickerSelectGridAdapter extends BaseAdapter {
    private Context mContext;
    int actualHeight;
    private VideoStickerManager stickrAssetsManager;

    public final class SelectViewHolder {
        public BorderImageView img_icon;
        public View frameLayout;
        /**
         * The bitmap currently shown by this cell; it is recycled when the cell is reused or when
         * clearAll runs.
         */
        public Bitmap iconBitmap;
    }

    private List<SelectViewHolder> holderList=new ArrayList<SelectViewHolder>();
    /**
     * Each image view is cleared before its bitmap is recycled, so no view draws a recycled
     * bitmap. The list is emptied but kept, so new cells can still be registered afterwards.
     */
    public void clearAll(){

        for(int i=0;i<holderList.size();i++){

            holderList.get(i).img_icon.setImageBitmap(null);
            Bitmap iconBitmap=holderList.get(i).iconBitmap;
            if(iconBitmap!=null&&!iconBitmap.isRecycled()){
                iconBitmap.recycle();
            }
            holderList.get(i).iconBitmap=null;
        }
        holderList.clear();

    }
    @Override
    public int getCount() {
        if (stickrAssetsManager != null) {
            return stickrAssetsManager.getCount();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Without a manager there is no item, which matches getCount returning 0.
        if (stickrAssetsManager == null) {
            return null;
        }
        return stickrAssetsManager.getRes(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are stable only while the manager's order stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectViewHolder holder = null;
        // A new cell inflates the layout and registers its holder for clearAll; a reused cell gets
        // its holder back from the view tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_template_icon_item, parent, false);
            holder = new SelectViewHolder();

            holder.img_icon = convertView.findViewById(R.id.img_icon);

            // Only GMOJI_GIF stickers get the wider layout, checked once when the cell is created,
            // so a reused cell keeps the layout it was built with.
            if (stickrAssetsManager != null && stickrAssetsManager.getType() == StickerTypeEnum.GMOJI_GIF) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.img_icon.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                int padding = DensityUtil.dip2px(mContext, 11);

                holder.img_icon.setLayoutParams(lp);
                holder.img_icon.setPadding(0, padding, 0, padding);
            }
            holder.frameLayout = convertView.findViewById(R.id.FrameLayout1);
            convertView.setTag(holder);
            holderList.add(holder);

        } else {
            // The reused cell still shows the old position's bitmap, so it is detached and
            // recycled before the new one is loaded.
            holder = (SelectViewHolder) convertView.getTag();
            holder.img_icon.setImageBitmap(null);
            if(holder.iconBitmap!=null&&!holder.iconBitmap.isRecycled()){
                holder.iconBitmap.recycle();
            }
            holder.iconBitmap=null;

        }
        // The manager is not null-checked here; with a null manager getCount is 0, so a normal
        // grid never asks for a view.
        WBRes resItem = stickrAssetsManager.getRes(position);

        if (holder.iconBitmap != null&&!holder.iconBitmap.isRecycled()) {
            holder.iconBitmap.recycle();
        }
        holder.iconBitmap = null;

        // The bitmap returned here is the one recycled later, on reuse or by clearAll.
        holder.iconBitmap = resItem.getIconBitmap();

        holder.img_icon.setImageBitmap(holder.iconBitmap);
        holder.img_icon.invalidate();
        return convertView;
    }

    public void initData(VideoStickerManager stickrAssetsManager) {

        this.stickrAssetsManager = stickrAssetsManager;
    }

    /**
     * 设置上下文。
     *
     * @param context
     */
    public void setContext(Context context) {
        this.mContext = context;
        // 48dp is converted to pixels with the new context.
        actualHeight = DensityUtil.dip2px(context, 48);
    }

}
