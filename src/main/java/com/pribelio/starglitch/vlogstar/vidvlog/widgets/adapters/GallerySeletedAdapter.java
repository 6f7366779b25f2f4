/*
 * Lays out the selected media as a row of cells. Position 0 is a 27dp spacer, then comes one 66 x
 * 80dp thumbnail per selected item, then an 86dp end spacer. The selection lives in the static
 * list videoManageSelect, so every instance works on the same entries. GalleryMediaAdapter reads
 * that list to number its grid cells. Add, remove and replace calls change the list and notify the
 * matching rows, offset by one for the head. Video thumbnails come from BitmapCache; other types
 * are bound from their path through xUtils.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.utils.IconBitmapPool;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.player.PlayerConfig;

import nobo.svideop.lib.sysutillib.DensityUtil;

import org.xutils.x;

public class GallerySeletedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int NORMAL_HOLDER = 1;
    private static final int FILL_HOLDER = 2;
    private static final int FILL_HEAD = 3;

    private Context context;
    private IconBitmapPool iconBitmapPool;
    private OnItemDelClikListener delClikListener;

    public void setDelClikListener(OnItemDelClikListener delClikListener) {
        this.delClikListener = delClikListener;
    }

    BitmapCache pool = BitmapCache.getInstance();

    public interface OnItemDelClikListener{
        void onItemDelListener(int position);
    }

    /**
     * Static, so entries outlive any adapter instance and appear in adapters created later.
     */
    public static List<MediaItemInfo> videoManageSelect = new ArrayList<>();


    public GallerySeletedAdapter(Context context) {
        this.context = context;
        this.iconBitmapPool = IconBitmapPool.getSingleton();
    }


    public List<MediaItemInfo> getSeletItems() {
        return videoManageSelect;
    }

    public void addMediaItemInfo(MediaItemInfo mediaItemInfo) {
        videoManageSelect.add(mediaItemInfo);
        // The head at position 0 shifts items by one, so the new last entry sits at adapter
        // position size(). For example, after the first add the size is 1 and position 1 is
        // inserted.
        notifyItemInserted(videoManageSelect.size());
    }

    /**
     * Matches entries by id, then rebinds every row because the removed positions are not passed
     * on.
     */
    public void removeMediaItemInfo(MediaItemInfo mediaItemInfo) {
        for (int i = 0; i < videoManageSelect.size(); i++) {
            if (mediaItemInfo.getId() == videoManageSelect.get(i).getId()) {
                videoManageSelect.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Swaps in the new object at the first entry with the same id and returns its list index, or
     * -1 if none matches. It sends no change notice, so the caller must refresh adapter row index
     * + 1.
     */
    public int replaceMediaItemInfo(MediaItemInfo mediaItemInfo) {
        for (int i = 0; i < videoManageSelect.size(); i++) {
            if (videoManageSelect.get(i).getId() == mediaItemInfo.getId()) {
                videoManageSelect.remove(i);
                videoManageSelect.add(i, mediaItemInfo);
                return i;
            }
        }
        return -1;
    }

    public void replaceMediaItemInfoPath(String path, int position) {
        // position is an index into videoManageSelect; its row comes after the head.
        videoManageSelect.get(position).setPath(path);
        notifyItemChanged(position + 1);
    }


    public class MyHolder extends RecyclerView.ViewHolder {
        public CircleImageView icon;
        public View btnDel;
        /**
         * The list index last bound to this holder; the thumbnail callback compares against it.
         */
        public int position;

        public MyHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            btnDel = itemView.findViewById(R.id.btn_seleted_del);

            icon.setClipOutLines(true);
            icon.setClipRadius(DensityUtil.dip2px(context, 3));
        }


    }

    public class HeadHolder extends RecyclerView.ViewHolder{

        public HeadHolder(View itemView) {
            super(itemView);

            // The head spacer is 27dp wide and 80dp tall.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dip2px(context, 27), DensityUtil.dip2px(context, 80)));
        }
    }

    public class EndHolder extends RecyclerView.ViewHolder{

        public EndHolder(View itemView) {
            super(itemView);

            // The end spacer is 86dp wide and 80dp tall.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dip2px(context, 86), DensityUtil.dip2px(context, 80)));
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Always passes false whatever the caller asks, so getItemId is not used to track rows.
        super.setHasStableIds(false);
    }

    @Override
    public long getItemId(int position) {
        return videoManageSelect.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 selected items, position 0 is the head, 1 and 2 are thumbnails, and 3 is the end
        // spacer.
        if (position == 0) {
            return FILL_HEAD;
        } else if ((position - 1) < videoManageSelect.size()) {
            return NORMAL_HOLDER;
        } else {
            return FILL_HOLDER;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row each for the head and the end spacer.
        return videoManageSelect.size() + 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyHolder) {
            // Subtracts the head row to get the list index.
            final int pos = position - 1;
            final MediaItemInfo item = videoManageSelect.get(pos);
            final MyHolder myHolder = (MyHolder) holder;
            myHolder.position = pos;
            if (item == null) {
                return;
            }

            // The delete button carries the list index; delClikListener is called without a null
            // check, so it must be set first.
            myHolder.btnDel.setTag(R.id.tag_first_id, pos);
            myHolder.btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int cu = (int) v.getTag(R.id.tag_first_id);
                    delClikListener.onItemDelListener(cu);
                }
            });

            // Blanks the cell so a reused holder does not show the earlier item while loading.
            myHolder.icon.setImageBitmap(null);

            // type 2 items load their thumbnail through the player's bitmap cache
            if (item.getType() == MediaItemInfo.TYPE_VIDEO) {
                pool.requestBitmap(PlayerConfig.appContext, item.getPath(), (bitmap, exist) -> {
                    // A holder rebound to another entry meanwhile keeps its own thumbnail.
                    if(myHolder.position == pos && bitmap != null && !bitmap.isRecycled()){
                        myHolder.icon.setImageBitmap(bitmap);
                    }
                });

            } else {
                // Items that are not videos are loaded from their path through xUtils' image
                // binder.
                x.image().bind(myHolder.icon, item.getPath());
            }

        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == NORMAL_HOLDER) {
            View view = View.inflate(context, R.layout.item_gallery_seleted, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dip2px(context, 66), DensityUtil.dip2px(context, 80)));
            holder = new MyHolder(view);
        } else if (viewType == FILL_HOLDER) {
            View view = new View(context);
            holder = new EndHolder(view);
        } else if (viewType == FILL_HEAD) {
            View view = new View(context);
            holder = new HeadHolder(view);
        }
        // Only the three view types above are produced, so a holder is always created.
        return holder;
    }


    public void onItemDismiss(final int position) {

        videoManageSelect.remove(position);

        notifyItemRemoved(position);
    }
}
