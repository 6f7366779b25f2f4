/*
 * Shows the transitions from the TransManager singleton as a strip of items, each a 6.5th of the
 * screen wide. The selected item draws its selected icon; group items also draw a row of dots, and
 * the selected group highlights its current member. Tapping a new item moves the selection, and
 * tapping the selected group again cycles to its next member; in both cases the listener receives
 * the resource. Created holders are kept so release() can recycle their images.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.TransGroupRes;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.TransManager;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.TransRes;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class TransAdapter extends RecyclerView.Adapter {

    private List<MyHolder> holderList;
    private Context context;
    private TransManager transManager;
    /**
     * Starts at the int default 0, so the first item shows as selected until changed; -1 means no
     * selection (see setSelectedPos).
     */
    private int selectedPos;
    /**
     * While false, taps are ignored and neither selection nor listener changes.
     */
    private boolean isCanClick = true;

    public TransAdapter(Context context) {
        this.context = context;
        transManager = TransManager.getInstance(context);
        holderList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return transManager.getCount();
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder = (MyHolder) holder;
        // The reused view's old image goes through BitmapUtil before the new icon is set.
        BitmapUtil.recycleImageView(myHolder.item);
        TransRes transRes = (TransRes) transManager.getRes(position);
        if (selectedPos == position) {
            myHolder.item.setImageBitmap(transRes.getSelectedIcon());
        } else {
            myHolder.item.setImageBitmap(transRes.getIconBitmap());
        }

        myHolder.itemView.setTag(transRes);
        // Dots are rebuilt from scratch on every bind.
        myHolder.linearLayout.removeAllViews();

        if (transRes instanceof TransGroupRes) {
            TransGroupRes transGroupRes = (TransGroupRes) transRes;
            TransRes nowRes = transGroupRes.getNowRes();
            int count = transGroupRes.getCount();
            int d = DensityUtil.dp2px(context, 4);
            int w;
            for (int i = 0; i < count; i++) {
                TransRes res = transGroupRes.getTransRes(i);
                FrameLayout frameLayout = new FrameLayout(context);
                View view = new View(context);
                FrameLayout.LayoutParams layoutParams;
                // The current member of the selected group is a 4dp yellow dot. Other dots are
                // white, 4dp for the first member and 2dp for the rest, each centred in a 4dp
                // square cell.
                if(res == nowRes && selectedPos == position) {
                    view.setBackgroundResource(R.drawable.shape_dot_yellow);
                    w = DensityUtil.dp2px(context, 4);
                    layoutParams = new FrameLayout.LayoutParams(w, w);
                } else {
                    view.setBackgroundResource(R.drawable.shape_dot_white);
                    w = 0 == i ? DensityUtil.dp2px(context, 4) : DensityUtil.dp2px(context, 2);
                    layoutParams = new FrameLayout.LayoutParams(w, w);
                }
                layoutParams.gravity = Gravity.CENTER;
                frameLayout.addView(view, layoutParams);
                myHolder.linearLayout.addView(frameLayout, d, d);
                // An unselected group is reset to its first member, so selecting it later starts
                // from member 0.
                if(selectedPos != position) {
                    transGroupRes.setNowRes(0);
                }
            }
        }

        myHolder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                if(!isCanClick) {
                    return;
                }
                final int i = selectedPos;
                selectedPos = position;
                // A repeat tap advances the group and wraps around; e.g. with 3 members and
                // current index 2, (2 + 1) == 3 gives 0.
                if (i == selectedPos) {
                    if(transRes instanceof TransGroupRes) {
                        TransGroupRes transGroupRes = (TransGroupRes) transRes;
                        int count = transGroupRes.getCount();
                        int index = transGroupRes.indexOf(transGroupRes.getNowRes());
                        transGroupRes.setNowRes((index + 1) == count ? 0 : (index + 1));
                    }
                } else {
                    // Only when a different item was selected before does the old row rebind to
                    // its normal icon.
                    notifyItemChanged(i);
                }
                notifyItemChanged(position);
                listener.onSelectTrans(transRes);
            }
        });

        // The badge shows when a purchase material exists, and isLook picks its icon; otherwise it
        // is made INVISIBLE, which keeps its space in the layout.
        if (null != transRes.getBuyMaterial()) {
            myHolder.lockBadge.setVisibility(View.VISIBLE);
            if (transRes.getBuyMaterial().isLook()) {
                myHolder.lockBadge.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_magoad_icon01));
            } else {
                myHolder.lockBadge.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_magoad_seen_icon));
            }
        } else {
            myHolder.lockBadge.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_trans_item, null, true);
        // Width is the screen width divided by 6.5, e.g. 1080 / 6.5 = 166px after truncation; the
        // height of -1 is MATCH_PARENT.
        int w = (int) (DensityUtil.getScreenWidth(context) / 6.5f);
        view.setLayoutParams(new RecyclerView.LayoutParams(w, -1));
        MyHolder myHolder = new MyHolder(view);
        // Every created holder is kept for release(); the list only grows until release() clears
        // it.
        holderList.add(myHolder);
        return myHolder;
    }

    /**
     * Recycles the images of all holders created so far and forgets them.
     */
    public void release() {
        for(MyHolder holder : holderList) {
             BitmapUtil.recycleImageView(holder.item);
        }
        holderList.clear();
    }

    public void setCanClick(boolean canClick) {
        isCanClick = canClick;
    }

    /**
     * The previous row is always rebound; the new one is rebound only when it is not -1.
     */
    public void setSelectedPos(int selectedPos) {
        int unPos = this.selectedPos;
        this.selectedPos = selectedPos;
        notifyItemChanged(unPos);
        if(this.selectedPos != -1) {
            notifyItemChanged(selectedPos);
        }
    }

    TransAdapterListener listener;

    public void setListener(TransAdapterListener listener) {
        this.listener = listener;
    }

    public interface TransAdapterListener {
        void onSelectTrans(TransRes transRes);
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private ImageView lockBadge;
        private ImageView item;
        private LinearLayout linearLayout;

        public MyHolder(View view) {
            super(view);
            item = view.findViewById(R.id.img_trans_icon);
            linearLayout = view.findViewById(R.id.trans_ll);
            lockBadge = view.findViewById(R.id.image_vipp);
        }
    }
}
