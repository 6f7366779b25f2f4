/*
 * Shows video items as square thumbnail cells, each a third of the screen width, followed by three
 * blank filler cells 90dp tall. getItemViewType splits positions at the list size, and
 * onCreateViewHolder builds the matching holder. For video cells, onBindViewHolder asks the shared
 * BitmapCache for a thumbnail keyed by file path. When it arrives, the callback draws it and
 * records on the item whether it loaded. The cell also shows the item's duration as minutes and
 * seconds. A null list becomes an empty list, so the filler cells still appear.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.PlayerConfig;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int MEDIA_HOLDER = 1;
    private static final int FILL_HOLDER = 2;

    private Context context;
    /**
     * Set to GMT in the constructor so a millisecond duration formats as elapsed time, not as a
     * local clock reading.
     */
    private SimpleDateFormat formatter;
    private SimpleDateFormat bigFormatter;
    private GalleryAdapterListener listener;
    private List<VideoItemInfo> infoList;
    private Handler handler = new Handler();

    public GalleryAdapter(Context context, List<VideoItemInfo> infoList) {
        this.context = context;
        if (infoList != null) {
            this.infoList = infoList;
        } else {
            this.infoList = new ArrayList<>();
        }
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        bigFormatter = new SimpleDateFormat("MM-dd-yy HH:mm", Locale.US);

        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Picks the unit by comparing against powers of 1024, divides by that power and formats with
     * two decimals. For example, 1536 falls below 1048576, so 1536 / 1024 = 1.5 and the result is
     * "1.50K". The "#.00" pattern drops a leading zero, so 512 bytes reads "512.00B" but 0 bytes
     * reads ".00B".
     */
    private String FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString;
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * Forces a square cell whose side is a third of the screen width, so a 1080 px screen gives
     * 360 x 360 px cells.
     */
    public class GalleryHolder extends RecyclerView.ViewHolder {
        public ImageView iconImage;
        public TextView timeText;

        public GalleryHolder(View view) {
            super(view);
            // The layout was inflated without a parent, so the explicit params set here decide the
            // cell size.
            int size = DensityUtil.getScreenWidth(context)/3;
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
            view.setLayoutParams(params);
            iconImage = view.findViewById(R.id.img_video_icon);
            timeText = view.findViewById(R.id.video_time_text);
        }
    }

    /**
     * Same width as a video cell, but a fixed 90dp height converted to pixels.
     */
    public class FillHolder extends RecyclerView.ViewHolder{
        public FillHolder(View view) {
            super(view);
            int size = DensityUtil.getScreenWidth(context)/3;
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, DensityUtil.dip2px(context, 90));
            view.setLayoutParams(params);
        }
    }


    @Override
    public int getItemCount() {
        return infoList.size() + 3; // three filler items after the videos
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 videos, positions 0 to 4 are media cells and 5, 6 and 7 are fillers.
        if (position < infoList.size()) {
            return MEDIA_HOLDER;
        } else {
            return FILL_HOLDER;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof GalleryHolder) {

            final GalleryHolder holder = (GalleryHolder) viewHolder;
            // A reused holder may still hold the previous item's bitmap, so it is released before
            // a new one is requested.
            BitmapUtil.recycleImageView(holder.iconImage);
            final VideoItemInfo info = infoList.get(position);
            if(info != null){
                // Blanks the cell so the earlier thumbnail is not shown while the new request is
                // pending.
                holder.iconImage.setImageBitmap(null);
                BitmapCache.getInstance().requestBitmap(PlayerConfig.appContext, info.getPath(), (bitmap, exist) -> {
                    if(bitmap != null && !bitmap.isRecycled()){
                        holder.iconImage.setImageBitmap(bitmap);
                        // The read-icon flag on the item reflects whether the latest request
                        // produced a usable bitmap.
                        info.setReadIcon(true);
                    }else{
                        info.setReadIcon(false);
                    }
                });
                // Only minutes within the hour are formatted, so 125000 ms shows "02:05" and
                // 3725000 ms also shows "02:05".
                holder.timeText.setText(formatter.format(info.getDuration()));
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }

                });
            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (type == MEDIA_HOLDER) {

            // The inflated view is given no parent, and the holder constructor then sets its size.
            View view = View.inflate(context, R.layout.gallery_list_item, null);
            return new GalleryHolder(view);
        } else {
            // Fillers are bare Views with no content; FillHolder gives them their size.
            View view = new View(context);
            return new FillHolder(view);
        }
    }

    public void setListener(GalleryAdapterListener listener) {
        this.listener = listener;
    }


    public interface GalleryAdapterListener {
        void onPlayVideo(VideoItemInfo videoInfo);

        void onSelet(int position);

        void onVideoCut(int position, VideoItemInfo videoInfo);
    }
}
