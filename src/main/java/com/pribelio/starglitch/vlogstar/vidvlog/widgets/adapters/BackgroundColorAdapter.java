/*
 * Shows the solid colours of the BackgroundColorManager singleton as a horizontal row of swatches,
 * each drawn as a ColorDrawable in a CircleImageView. A tap stores the tapped position in the
 * static seletPos, sets the app-wide StarVideoConfig.BACKGROUND_SELECT to 1 and hands the colour
 * resource to the registered OnClickResListener. It then rebinds the old and new rows so the mask
 * image moves. Because seletPos is static, every instance shares one selection, and it is kept
 * when the adapter is rebuilt.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.BgColorImageRes;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.BackgroundColorManager;
import com.pribelio.starglitch.vlogstar.vidvlog.utils.StarVideoConfig;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.CircleImageView;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;
import nobo.svideop.lib.sysutillib.DensityUtil;

/**
 * Horizontal list of solid background colours from BackgroundColorManager. The highlight is drawn only
 * while StarVideoConfig.BACKGROUND_SELECT is 1, which is the value this list writes on click.
 */
public class BackgroundColorAdapter extends RecyclerView.Adapter<BackgroundColorAdapter.MyHolder> {

    private OnClickResListener bgListener;
    private BackgroundColorManager bgManager;
    private Context mContext;
    /**
     * Shared by all instances and defaults to 0. It is only a highlight index: the mask shows only
     * while BACKGROUND_SELECT is also 1.
     */
    public static int seletPos;

    public BackgroundColorAdapter(Context context) {
        this.mContext = context;
        bgManager = BackgroundColorManager.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return bgManager.getColorCount();
    }

    public void setBgListener(OnClickResListener bgListener) {
        this.bgListener = bgListener;
    }

    /**
     * Rebinds just the selected row. If another list has since changed BACKGROUND_SELECT, this
     * hides the stale mask without touching the other rows.
     */
    public void updata() {
        notifyItemChanged(seletPos);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, final int position) {
        // The position is stored on the view because the click listener is made once per holder,
        // not once per bind, so it must read the current position at tap time.
        holder.imgStyle.setTag(R.id.tag_first_id, position);
        // Margins are recomputed on every bind because holders are reused. The first item gets
        // 20dp left, the last 8dp left and 20dp right, and the others 8dp left. With a single
        // item, the first branch wins and there is no right margin.
        if (position == 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.rootLayout.getLayoutParams();
            layoutParams.leftMargin = DensityUtil.dip2px(mContext, 20);
            layoutParams.rightMargin = 0;
        } else if (position == getItemCount() - 1) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.rootLayout.getLayoutParams();
            layoutParams.leftMargin = DensityUtil.dip2px(mContext, 8);
            layoutParams.rightMargin = DensityUtil.dip2px(mContext, 20);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.rootLayout.getLayoutParams();
            layoutParams.leftMargin = DensityUtil.dip2px(mContext, 8);
            layoutParams.rightMargin = 0;
        }

        if (StarVideoConfig.BACKGROUND_SELECT == 1) {
            holder.maskImg.setVisibility(position == seletPos ? View.VISIBLE : View.GONE);
        } else {
            holder.maskImg.setVisibility(View.GONE);
        }
        BgColorImageRes backStyle = (BgColorImageRes) bgManager.getColorRes(position);
        // Frees the image the reused view last held before it gets the new drawable.
        BitmapUtil.recycleImageView(holder.imgStyle);
        ColorDrawable drawable = new ColorDrawable(backStyle.getColor());
        holder.imgStyle.setImageDrawable(drawable);
    }


    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent, so its own layout params are lost and are set on
        // the next line: wrap width, full height.
        View v = inflater.inflate(R.layout.layout_background_color_item, null, true);
        v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        return new MyHolder(v);
    }


    public class MyHolder extends RecyclerView.ViewHolder {

        private CircleImageView imgStyle;
        private View rootLayout;
        private android.view.View itemView;
        private ImageView maskImg;

        public MyHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            rootLayout = itemView.findViewById(R.id.root_layout);
            imgStyle = itemView.findViewById(R.id.img_color);
            maskImg = itemView.findViewById(R.id.mask_img);
            imgStyle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap does nothing, not even a change of selection.
                    if (bgListener != null) {
                        final int position = (int) v.getTag(R.id.tag_first_id);
                        StarVideoConfig.BACKGROUND_SELECT = 1;
                        // The old position is saved before seletPos is overwritten so that both
                        // the row losing the mask and the row gaining it are rebound.
                        int oldPos = seletPos;
                        seletPos = position;
                        bgListener.onClick(bgManager.getColorRes(position));
                        notifyItemChanged(oldPos);
                        notifyItemChanged(position);
                        bgManager.getColorRes(position).getName();
                    }
                }
            });
            imgStyle.setClipOutLines(true);
            imgStyle.setClipRadius(DensityUtil.dip2px(mContext, 3));

        }
    }
}
