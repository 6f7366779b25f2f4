/*
 * Shows VideoItemInfo entries and native ad slots in a two-column grid sized from the screen
 * width, with two blank filler cells at the end. Binding a video clears its icon and wraps the
 * rest of the work in a runnable queued by putRun. That work requests the thumbnail, shows the
 * added date and duration, and sets the click listener. The queue runs at once only while
 * scrollState is -1; otherwise it waits for a call to executeRunnable, and only the most recent
 * bindings, up to the number of media holders, are kept. Thumbnails that arrive later are routed
 * to whichever holder currently shows the position.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.PlayerConfig;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class GalleryAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Object> objectList;
    private List<MediaHolder> mediaHolderList;
    private SimpleDateFormat dateFormat;

    private View nativeAdView;
    private SimpleDateFormat formatter;
    private int iconSize;

    private RecyclerView.LayoutManager layoutManager;
    private GalleryAdapter.GalleryAdapterListener listener;
    /**
     * -1 is the initial value; any other state set by setScrollState makes binding queue its work
     * instead of running it.
     */
    private int scrollState = -1;//记录用户的滑动状态
    private Deque<Runnable> runnableDeque;
    public GalleryAdAdapter(Context context, List<Object> objectList,RecyclerView.LayoutManager layoutManager){
        this.context = context;
        this.layoutManager = layoutManager;
        if(objectList!=null){
            this.objectList=objectList;
        }else{
            this.objectList = new ArrayList<>();
        }
        mediaHolderList = new ArrayList<>();
        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Cell width is half of the screen width minus 30dp: for a 1080px screen at density 3,
        // (1080 - 90) / 2 = 495px.
        iconSize = (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 30)) / 2;
        runnableDeque = new LinkedList<>();
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == 1){
            View view = View.inflate(context, R.layout.gallery_ad_list_item, null);
            MediaHolder holder = new MediaHolder(view);
            mediaHolderList.add(holder);
            return holder;
        }
        else {
            View view = new View(context);
            return new FillHolder(view);
        }
    }

    // 如果这个holder一直没有被绑定数据  那么为空白
    public class FillHolder extends RecyclerView.ViewHolder{

        public FillHolder(@NonNull View itemView) {
            super(itemView);
            // Fillers take half the screen width and a fixed 90dp height.
            int width = DensityUtil.getScreenWidth(context) / 2;
            int height = DensityUtil.dip2px(context, 90);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        if(viewHolder instanceof MediaHolder){
            final MediaHolder holder = (MediaHolder)viewHolder;

            Object object = objectList.get(position);
            if(object instanceof VideoItemInfo){
                holder.showMedia();
                // Clears the recycled holder's old thumbnail right away, since the rest of the
                // binding may wait in the queue.
                holder.iconImage.setImageBitmap(null);
                VideoItemInfo itemInfo = (VideoItemInfo)objectList.get(position);
                setItemIcon(position, holder, itemInfo);
            }else {
                holder.showAD();
                if(nativeAdView != null){
                    ViewGroup parent = (ViewGroup)nativeAdView.getParent();
                    if(parent != null){
                        parent.removeAllViews();
                    }
                    holder.adView.addView(nativeAdView);
                }
            }
        }
    }

    /**
     * Every step for this item is deferred into one runnable; while scrolling, only the newest
     * queued bindings will actually run.
     */
    private void setItemIcon(final int position, final MediaHolder mediaHolder, final VideoItemInfo info){

        putRun(new Runnable() {
            @Override
            public void run() {
                if(info!=null){
                    // Cleared again at run time, because the queued run may happen well after
                    // binding.
                    mediaHolder.iconImage.setImageBitmap(null);
                    if(info.isVideo()){
                        BitmapCache.getInstance().requestBitmap(PlayerConfig.appContext, info.getPath(), new BitmapCache.OnCropFinishListener() {
                            private MediaHolder findHolderByPosition() {
                                if (layoutManager == null)
                                    return null;
                                View findView = layoutManager.findViewByPosition(position);

                                synchronized (mediaHolderList) {
                                    for (MediaHolder holder :
                                            mediaHolderList) {
                                        if (holder.itemView == findView) {
                                            return holder;
                                        }
                                    }
                                }

                                return null;
                            }

                            @Override
                            public void onBitmapCropFinish(Bitmap bitmap, boolean fromCache) {
                                if(bitmap!=null&&!bitmap.isRecycled()){
                                    if (fromCache) {
                                        mediaHolder.iconImage.setImageBitmap(bitmap);
                                    }else{

                                        MediaHolder mHolder = findHolderByPosition();
                                        if (mHolder != null){
                                            mHolder.iconImage.setImageBitmap(bitmap);
                                        }else if (mediaHolder.getAdapterPosition() == position){
                                            // Falls back to the captured holder when the position
                                            // is not on screen and the holder still shows it.
                                            mediaHolder.iconImage.setImageBitmap(bitmap);
                                        }
                                    }
                                    info.setReadIcon(true);
                                }else{
                                    info.setReadIcon(false);
                                }
                            }
                        });
                    }
                    String addedTime = info.getAddedTime();
                    // Digit-only strings are parsed as epoch milliseconds; a run of digits too
                    // long for a long throws NumberFormatException and falls back to the
                    // placeholder.
                    if(addedTime!=null&&isNumeric(addedTime)){
                        try {
                            mediaHolder.timeText.setText(dateFormat.format(Long.parseLong(addedTime)));
                        } catch (NumberFormatException e) {
                            mediaHolder.timeText.setText("--/--/--");
                        }
                    }else{
                        mediaHolder.timeText.setText("--/--/--");
                    }

                    mediaHolder.totalTime.setText(formatter.format(info.getDuration()));

                    mediaHolder.mediaLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            listener.onSelet(position);

                        }
                    });
                }
            }
        });
        // Runs the queue right away only while no scroll state has been set; otherwise the work
        // waits for an external executeRunnable call.
        if(scrollState == -1){
            executeRunnable();
        }
    }

    /**
     * New work is pushed on the head, and the oldest is dropped once the queue is longer than the
     * number of media holders. With 8 holders, a ninth queued binding discards the earliest.
     */
    private void putRun(Runnable runnable) {
        synchronized (runnableDeque){
            runnableDeque.push(runnable);
            if(runnableDeque.size() > mediaHolderList.size()){
                runnableDeque.pollLast();
            }
        }
    }

    /**
     * Runs queued work oldest first, under the deque lock, on the caller's thread.
     */
    public void executeRunnable(){
        synchronized (runnableDeque){
            while (runnableDeque.size() > 0){
                runnableDeque.pollLast().run();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Two extra positions for the blank filler cells.
        return objectList.size() + 2;
    }
    @Override
    public int getItemViewType(int position) {
        if (position >= objectList.size()){
            return 2;
        }else {
            return 1;
        }
    }

    public boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }

    public class MediaHolder extends RecyclerView.ViewHolder{

        public RelativeLayout mediaLayout;
        public RelativeLayout textLayout;
        public FrameLayout adView;
        public TextView totalTime;
        public ImageView iconImage;
        public ImageView imgMask;
        public TextView timeText;
        public MediaHolder(View itemView) {
            super(itemView);

            // Cells are iconSize wide and 5/4 as tall: 495px wide gives 495 * 5 / 4 = 618px.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(iconSize, iconSize * 5 / 4);
            itemView.setLayoutParams(layoutParams);

            mediaLayout = itemView.findViewById(R.id.studio_media_layout);
            textLayout = itemView.findViewById(R.id.studio_text_layout);
            adView = itemView.findViewById(R.id.studio_ad_view);
            totalTime = itemView.findViewById(R.id.video_time_text);
            iconImage = itemView.findViewById(R.id.img_studio_icon);
            imgMask = itemView.findViewById(R.id.img_studio_mask);

            // The media area is a square iconSize on each side, leaving the rest of the cell
            // height for the text row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
            mediaLayout.setLayoutParams(lp);

            timeText = itemView.findViewById(R.id.studio_time_text);
        }
        public void showAD(){

            mediaLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);
        }
        /**
         * Unlike the ad state, the text row with the date and duration is shown too.
         */
        public void showMedia(){
            mediaLayout.setVisibility(View.VISIBLE);

            textLayout.setVisibility(View.VISIBLE);
            adView.setVisibility(View.GONE);
        }

    }
    // 绑定广告view
    public void setAdView(View nativeAdView){
        this.nativeAdView = nativeAdView;
    }

    public void setListener(GalleryAdapter.GalleryAdapterListener listener) {
        this.listener = listener;
    }
    // 设置状态
    public void setScrollState(int state){
        this.scrollState = state;
    }

    // 释放资源
    public void release(){
        if(mediaHolderList != null){
            mediaHolderList.clear();
        }
    }
}
