/*
 * Shows the photo animation resources from the shared PhotoAnimManager as a row of square icons
 * and reports taps to a listener. Each bound cell takes the resource at its position and shows its
 * icon. It shows a selection frame when its position equals selectedPos, and a badge whose image
 * depends on the resource's buy material. A tap, handled only while a listener is set, moves the
 * selection, redraws the old and new cells and then calls onSelectAnim; setSelectedPos moves the
 * selection from outside without calling the listener.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.PhotoAnimManager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;
import mobi.alriro.ffplayerlib.resource.VideoAnimRes;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class PhotoAnimsAdapter extends RecyclerView.Adapter {

    private PhotoAnimManager animsManager;
    private Context context;
    /**
     * Side of each square cell in pixels, a sixth of the screen width, so six cells fill the
     * screen width; on a 1080 px screen it is 180.
     */
    private int itemSize;
    private List<MyHolder> holderList;
    /**
     * Starts at 0, so the first cell shows as selected until setSelectedPos changes it; -1 matches
     * no position, so no cell shows the frame.
     */
    private int selectedPos;
    PhotoAnimsAdapterListener listener;

    public PhotoAnimsAdapter(Context context){
        this.context = context;
        animsManager = PhotoAnimManager.getInstance(context);
        holderList = new ArrayList<>();
        itemSize = DensityUtil.getScreenWidth(context)/6;
    }
    public void setListener(PhotoAnimsAdapterListener listener) {
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        return animsManager.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MyHolder holder = (MyHolder) viewHolder;
        // Holders are reused, so the bitmap from the cell's previous position is cleared before
        // the new icon is set.
        BitmapUtil.recycleImageView(holder.item);

        VideoAnimRes res = (VideoAnimRes) animsManager.getRes(position);
        holder.item.setImageBitmap(res.getIconBitmap());
        holder.selectView.setVisibility(selectedPos==position?View.VISIBLE:View.GONE);
        holder.itemView.setTag(res);
        holder.linearLayout.removeAllViews();
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // Both the old and new positions are notified so the old frame is hidden and the
                // new one shown, and the listener hears of the tap only after the selection has
                // moved.
                int oldSelectedPos = selectedPos;
                selectedPos = position;
                notifyItemChanged(oldSelectedPos);
                notifyItemChanged(position);
                listener.onSelectAnim(res);
            }
        });
        // With buy material the badge is shown, its image chosen by isLook; without it the badge
        // is INVISIBLE, which keeps its layout space so icons do not shift.
        if (res.getBuyMaterial()!=null){
            holder.lockBadge.setVisibility(View.VISIBLE);
            if (res.getBuyMaterial().isLook()){
                holder.lockBadge.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_magoad_icon));
            }else {
                holder.lockBadge.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_magoad_seen_icon));
            }
        }else {
            holder.lockBadge.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the fixed square RecyclerView params are set right after.
        final View view = inflater.inflate(R.layout.layout_photo_anim_item, null, true);
        view.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));

        MyHolder holder = new MyHolder(view);
        holderList.add(holder);

        return holder;
    }

    public void setSelectedPos(int position){
        int oldSelectedPos = selectedPos;
        selectedPos = position;
        notifyItemChanged(oldSelectedPos);
        // Passing -1 clears the selection: the old cell is redrawn and no new cell is notified.
        if (selectedPos!=-1) {
            notifyItemChanged(position);
        }
    }

    class MyHolder extends RecyclerView.ViewHolder {

        private ImageView item;
        private LinearLayout linearLayout;
        private ImageView lockBadge;
        private View selectView;

        public MyHolder(final View itemView) {
            super(itemView);

            item = itemView.findViewById(R.id.img_trans_icon);
            linearLayout = itemView.findViewById(R.id.trans_ll);

            lockBadge = itemView.findViewById(R.id.image_vipp);
            selectView = itemView.findViewById(R.id.select_view);
        }
    }

    public interface PhotoAnimsAdapterListener{
        void onSelectAnim(VideoAnimRes videoAnimRes);
    }
}
