/*
 * Binds each WBRes resource from a WBManager into an effect tile and turns raw touches into
 * long-press and release callbacks on an OnItemTouchListener. A long press is recognised when a
 * touch event arrives more than 200 ms after its down. From then on, the adapter-wide
 * longTouchHolder makes every other tile ignore touches until that press ends. Created holders are
 * remembered so release can recycle their icon bitmaps, and each tile also shows an ad badge and a
 * new-item dot taken from the resource.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.OnItemTouchListener;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

public class LongTouchListAdapter extends RecyclerView.Adapter<LongTouchListAdapter.MyHolder> {
    private static final String EFFECTS_VIDEO_GLITCHER_KEY = "new_effects_item_video_glitcher";
    private static final String EFFECTS_VIDEO_SHADER_KEY = "new_effects_item_video_shader";
    private static final String EFFECTS_VIDED_MEIT_KEY = "new_effects_item_vidoe_meit";
    private static final String EFFECTS_VIDEO_SCANLINES_KEY = "new_effects_item_video_scanlines";
    private static final String EFFECTS_VIDEO_WOBBLE_KEY = "new_effects_item_video_wobble";
    private static final String EFFECTS_VIDEO_DUOTONE_KEY = "new_effects_item_video_duotone";

    private static final int EFFECTS_VIDEO_GLITCHER_CODE = 10;
    private static final int EFFECTS_VIDEO_SHADER_CODE = 11;
    private static final int EFFECTS_VIDED_MEIT_CODE = 12;
    private static final int EFFECTS_VIDEO_SCANLINES_CODE = 13;
    private static final int EFFECTS_VIDEO_WOBBLE_CODE = 14;
    private static final int EFFECTS_VIDEO_DUOTONE_CODE = 15;

    private Context mContext;
    private WBManager itemMananger;
    private OnItemTouchListener touchListener;

    /**
     * Every holder ever created, in creation order; release walks it to free icons.
     */
    private List<MyHolder> holderList;
    /**
     * Tile whose long press is in progress, or null; shared by all tiles' touch listeners.
     */
    private MyHolder longTouchHolder;

    class MyHolder extends RecyclerView.ViewHolder {

        private ImageView item;
        private ImageView selected;
        private ImageView remind;
        private TextView name;
        private View textBgView;
        private View newItemView;

        private ImageView adIcon;

        public MyHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.effect_item);
            selected = itemView.findViewById(R.id.effect_selected);
            remind = itemView.findViewById(R.id.effect_remind);
            name = itemView.findViewById(R.id.effect_name);
            textBgView = itemView.findViewById(R.id.effect_item_title_bg);
            adIcon = itemView.findViewById(R.id.lock_effect_watch_ad);
            newItemView = itemView.findViewById(R.id.effect_red_dot_layout);
        }
    }

    public LongTouchListAdapter(Context context, WBManager effectManager) {
        mContext = context;
        itemMananger = effectManager;
        holderList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return itemMananger.getCount();
    }

    public void release() {
        // Recycles each created tile's icon and forgets the holders; tiles bound later get fresh
        // bitmaps in onBindViewHolder.
        for (MyHolder holder : holderList) {
            BitmapUtil.recycleImageView(holder.item);
        }
        holderList.clear();
    }

    public void setOnItemTouchListener(OnItemTouchListener onItemTouchListener) {
        touchListener = onItemTouchListener;
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        // Holders are reused, so the previous resource's icon is recycled before the new one is
        // set.
        BitmapUtil.recycleImageView(holder.item);
        final WBRes resource = itemMananger.getRes(position);
        holder.item.setImageBitmap(resource.getIconBitmap());
        holder.itemView.setTag(resource);

        holder.name.setText(resource.getName());

        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            // Per-binding state: true from the down until the press either becomes long or ends.
            private boolean isLongClicking = false;
            private long touhDownTime;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // only the item currently being long-pressed receives touches
                if (longTouchHolder != null && longTouchHolder != holder) {
                    // Returning false leaves this touch unconsumed while another tile's long press
                    // is active.
                    return false;
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    touhDownTime = System.currentTimeMillis();
                    isLongClicking = true;
                } else if ((motionEvent.getAction() == MotionEvent.ACTION_UP) ||
                        ((motionEvent.getAction() == MotionEvent.ACTION_CANCEL) && !isLongClicking)) {
                    // A release ends any long press. A cancel only counts here once the long press
                    // has started (isLongClicking false); a cancel during the pending phase falls
                    // through to the timing check below.
                    longTouchHolder = null;
                    if (touchListener != null) {
                        touchListener.itemUp(resource);
                        // Still true here means the press never reached the 200 ms threshold, e.g.
                        // down at 0 ms and up at 120 ms: the remind view flashes for one second
                        // and no long click fires.
                        if (isLongClicking) {
                            holder.remind.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(() -> holder.remind.setVisibility(View.INVISIBLE), 1000L);
                            isLongClicking = false;
                        }
                        holder.selected.setVisibility(View.GONE);
                    }
                }
                // Checked on every event after the down, so later events drive the timing: down at
                // 0 ms and move at 250 ms gives 250 > 200, which fires itemLongClick once and
                // claims longTouchHolder for this tile.
                if (isLongClicking && ((System.currentTimeMillis() - touhDownTime) > 200)) {
                    isLongClicking = false;
                    longTouchHolder = holder;
                    touchListener.itemLongClick(position);
                    holder.selected.setVisibility(View.VISIBLE);
                }
                // Every event on the active tile is consumed.
                return true;
            }
        });

        // A buy material gives a visible badge whose icon depends on isLook(); without one the
        // badge is INVISIBLE and keeps its space, while the new-item dot below is GONE.
        if (resource.getBuyMaterial() != null) {
            holder.adIcon.setVisibility(View.VISIBLE);
            if (resource.getBuyMaterial().isLook()) {
                holder.adIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.img_magoad_icon01));
            } else {
                holder.adIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.img_magoad_seen_icon));
            }
        } else {
            holder.adIcon.setVisibility(View.INVISIBLE);
        }
        if (resource.getIsNewValue()) {
            holder.newItemView.setVisibility(View.VISIBLE);
        } else {
            holder.newItemView.setVisibility(View.GONE);
        }
    }


    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so layout params are set by hand: -2 and -1 are WRAP_CONTENT
        // width and MATCH_PARENT height.
        View rootView = inflate.inflate(R.layout.layout_effect_item, null, true);
        rootView.setLayoutParams(new RecyclerView.LayoutParams(-2, -1));
        MyHolder holder = new MyHolder(rootView);
        holderList.add(holder);
        return holder;

    }
}
