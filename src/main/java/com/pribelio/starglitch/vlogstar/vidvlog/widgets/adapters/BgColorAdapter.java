/*
 * Lists the background images of the BgImageManager singleton, each in an item that uses one of
 * two looks. A resource marked circular is shown in a round CircleImageView with inner and outer
 * frame images. Any other resource is shown in a plain ImageView. A tap on either view moves the
 * private static seletPos, passes the WBRes to the OnClickResListener and rebinds the old and new
 * rows, and the select mask follows seletPos. Every created holder is kept in holderList so
 * release() can free their bitmaps later.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.BgImageManager;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;
import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.sysutillib.DensityUtil;

public class BgColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BgImageManager bgManager;
    private OnClickResListener bgListener;
    private static final int GALLERY_VIEWTYPE = 0;
    private Context context;
    /**
     * Screen width in pixels, read once and used only to pick the item padding.
     */
    private int width;
    private int left;
    private List<ItemHolder> holderList;

    public BgColorAdapter(Context context) {
        this.context = context;
        bgManager = BgImageManager.getInstance(context);
        holderList = new ArrayList<>();
        // DensityUtil reports the screen width; it is compared against 1080 in onCreateViewHolder.
        width = DensityUtil.getScreenWidth(context);
    }

    @Override
    public int getItemCount() {
        return bgManager.getCount();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        ItemHolder holder = (ItemHolder) viewHolder;
        final WBRes wbRes = bgManager.getRes(position);
        // Only the square view's previous image is recycled here. The circle view's bitmap is
        // replaced without being recycled.
        BitmapUtil.recycleImageView(holder.iconimage);
        // Both looks use the same 2dp rounded-corner copy of the icon. The circle view clips it
        // further using its own 50dp radius.
        Bitmap bitmap = BitmapUtil.getRoundedCornerBitmap(wbRes.getIconBitmap(), DensityUtil.dip2px(context, 2));
        if (wbRes.isCircle()) {
            holder.circleImageView.setImageBitmap(bitmap);
            holder.iconimage.setVisibility(View.GONE);
            holder.circleImageView.setVisibility(View.VISIBLE);
            holder.imgIn.setVisibility(View.VISIBLE);
            holder.imgOut.setVisibility(View.VISIBLE);
        } else {
            holder.iconimage.setImageBitmap(bitmap);
            holder.circleImageView.setVisibility(View.GONE);
            holder.iconimage.setVisibility(View.VISIBLE);
            holder.imgIn.setVisibility(View.GONE);
            holder.imgOut.setVisibility(View.GONE);
        }
        // New listeners are made on every bind and capture this bind's position and wbRes. A
        // reused view therefore always reports the resource it currently shows.
        holder.circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (bgListener != null) {
                        int oldPos = seletPos;
                        seletPos = position;
                        bgListener.onClick(wbRes);
                        notifyItemChanged(oldPos);
                        notifyItemChanged(position);
                        String resName = wbRes.getName();
                    }

            }
        });
        holder.iconimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (bgListener != null) {
                        int oldPos = seletPos;
                        seletPos = position;
                        bgListener.onClick(wbRes);
                        notifyItemChanged(oldPos);
                        notifyItemChanged(position);
                        String resName = wbRes.getName();
                    }
                }

        });
        // Unlike the two background lists, the mask is not gated by BACKGROUND_SELECT; it follows
        // seletPos alone.
        if (position == seletPos) {
            holder.selectImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectImage.setVisibility(View.INVISIBLE);
        }
    }


    public void setBgListener(OnClickResListener bgListener) {
        this.bgListener = bgListener;
    }

    /**
     * Static and private, so all instances share one selection that starts at item 0 and is kept
     * across adapter instances.
     */
    private static int seletPos = 0;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = View.inflate(context, R.layout.item_bg_list, null);
        v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        // Below 1080 pixels of screen width the padding is 5dp, scaled by density. At 1080 or more
        // it is a fixed 30 pixels on every side.
        if (width < 1080) {
            int pading = DensityUtil.dip2px(context, 5);
            v.setPadding(pading, pading, pading, pading);
        } else {
            v.setPadding(30, 30, 30, 30);
        }
        ItemHolder holder = new ItemHolder(v);
        holderList.add(holder);
        return holder;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        ImageView iconimage;
        ImageView selectImage;
        FrameLayout flBgItem;
        CircleImageView circleImageView;
        ImageView imgIn;
        ImageView imgOut;

        public ItemHolder(View itemView) {
            super(itemView);
            iconimage = itemView.findViewById(R.id.icon_img);
            selectImage = itemView.findViewById(R.id.mask_img);
            flBgItem = itemView.findViewById(R.id.fl_bg);
            circleImageView = itemView.findViewById(R.id.icon_img_circle);
            circleImageView.setClipOutLines(true);
            // A 50dp clip radius is large enough to make the view round at typical item sizes.
            circleImageView.setClipRadius(DensityUtil.dip2px(context, 50));
            imgIn = itemView.findViewById(R.id.icon_img_in);
            imgOut = itemView.findViewById(R.id.icon_img_out);

        }
    }

    /**
     * Frees each tracked square icon, then drops the list. holderList is null afterwards, so this
     * must be the last call: a later onCreateViewHolder would find no list to add to.
     */
    public void release() {
        if (holderList != null) {
            Iterator<ItemHolder> iterator = holderList.iterator();
            while (iterator.hasNext()) {
                ItemHolder next = iterator.next();
                BitmapUtil.recycleImageView(next.iconimage);
            }
            holderList.clear();
        }
        holderList = null;
    }
}
