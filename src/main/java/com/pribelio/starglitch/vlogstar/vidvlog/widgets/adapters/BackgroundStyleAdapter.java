/*
 * Lists the background style icons of the BackgroundStyleManager singleton as a horizontal row. It
 * works like the colour list but writes BACKGROUND_SELECT = 2 on a tap. The tap updates the static
 * seletPos, passes the WBRes to the OnClickResListener and rebinds the previous and new rows. The
 * two lists therefore share the global flag, so a selection in one list hides the mask in the
 * other once that list is rebound. Each bind frees the view's previous image before setting the
 * icon bitmap.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.BackgroundStyleManager;
import com.pribelio.starglitch.vlogstar.vidvlog.utils.StarVideoConfig;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.CircleImageView;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;
import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.sysutillib.DensityUtil;

/**
 * Horizontal list of background style icons from BackgroundStyleManager. Its highlight is tied to
 * BACKGROUND_SELECT == 2.
 */
public class BackgroundStyleAdapter extends RecyclerView.Adapter<BackgroundStyleAdapter.MyHolder> {
    private OnClickResListener bgListener;
    private BackgroundStyleManager bgManager;
    private Context mContext;
    /**
     * Static, so the selection is shared by every instance and starts at the first style.
     */
    public static int seletPos = 0;

    public BackgroundStyleAdapter(Context context) {
        this.mContext = context;
        bgManager = BackgroundStyleManager.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return bgManager.getCount();
    }

    public void setBgListener(OnClickResListener bgListener) {
        this.bgListener = bgListener;
    }

    /**
     * Rebinds every row, so all masks are re-evaluated against the current BACKGROUND_SELECT.
     */
    public void updata() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, final int position) {
        holder.imgStyle.setTag(R.id.tag_first_id, position);
        // The corner radius is set again on each bind, as well as in the holder constructor, so a
        // reused view always clips at 3dp.
        holder.imgStyle.setClipRadius(DensityUtil.dip2px(mContext, 3));


        // The first item gets 20dp left, the last 20dp on both sides, and the others 18dp left.
        // Each branch writes both margins because the params object belongs to a reused view.
        if (position == 0) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.rootLoayout.getLayoutParams();
            layoutParams.leftMargin = DensityUtil.dip2px(mContext, 20);
            layoutParams.rightMargin = 0;
        } else if (position == getItemCount() - 1) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.rootLoayout.getLayoutParams();
            layoutParams.rightMargin = DensityUtil.dip2px(mContext, 20);
            layoutParams.leftMargin = DensityUtil.dip2px(mContext, 20);

        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.rootLoayout.getLayoutParams();
            layoutParams.leftMargin = DensityUtil.dip2px(mContext, 18);
            layoutParams.rightMargin = 0;
        }

        if (StarVideoConfig.BACKGROUND_SELECT == 2) {
            // INVISIBLE rather than GONE keeps the mask's space in the layout, so the item does
            // not change size when the selection moves.
            holder.maskImg.setVisibility(position == seletPos ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.maskImg.setVisibility(View.INVISIBLE);
        }
        WBRes backStyle = bgManager.getRes(position);
        BitmapUtil.recycleImageView(holder.imgStyle);
        Bitmap bitmap = backStyle.getIconBitmap();
        // Positions 0 to 4 show the icon as it is. Position 5 and any later one get a copy with
        // 3dp rounded corners, so both branches below do the same work.
        if (position == 5) {
            bitmap = BitmapUtil.getRoundedCornerBitmap(bitmap, DensityUtil.dip2px(mContext, 3));
            holder.imgStyle.setImageBitmap(bitmap);
        } else if (position >= 6) {
            bitmap = BitmapUtil.getRoundedCornerBitmap(bitmap, DensityUtil.dip2px(mContext, 3));
            holder.imgStyle.setImageBitmap(bitmap);
        } else {
            holder.imgStyle.setImageBitmap(bitmap);
        }
    }

    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_background_style_item, null, true);
        v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        MyHolder holder = new MyHolder(v);
        // the bound position is read back from the view's tag
        holder.imgStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bgListener != null) {
                    final int position = (int) view.getTag(R.id.tag_first_id);
                    // oldPos is read before seletPos changes, so notifying both rows moves the
                    // mask even when the tapped row was already selected.
                    int oldPos = seletPos;
                    StarVideoConfig.BACKGROUND_SELECT = 2;
                    seletPos = position;
                    bgListener.onClick(bgManager.getRes(position));
                    notifyItemChanged(oldPos);
                    notifyItemChanged(position);
                    WBRes res = bgManager.getRes(position);
                    String resName = res.getName();

                }
            }
        });
        return holder;
    }


    /**
     * Static because it reads nothing from the adapter; the click wiring is done in
     * onCreateViewHolder instead.
     */
    public static class MyHolder extends RecyclerView.ViewHolder {

        private CircleImageView imgStyle;
        private View rootLoayout;
        private ImageView maskImg;

        public MyHolder(View itemView) {
            super(itemView);
            rootLoayout = itemView.findViewById(R.id.root_layout);
            imgStyle = itemView.findViewById(R.id.img_style);
            maskImg = itemView.findViewById(R.id.mask_img);
            imgStyle.setClipOutLines(true);
            imgStyle.setClipRadius(DensityUtil.dip2px(itemView.getContext(), 3));


        }
    }
}
