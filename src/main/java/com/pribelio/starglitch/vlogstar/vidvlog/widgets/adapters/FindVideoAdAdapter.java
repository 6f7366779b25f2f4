/*
 * Shows a list of VideoItemInfo entries; any other object in the list is shown as a native ad
 * slot, and two blank filler rows follow the list. Binding a video shows its 1-based place in
 * GallerySeletedAdapter.videoManageSelect, if it is there, along with a cut button. It then asks
 * BitmapCache for a thumbnail and formats the duration as mm:ss. Click listeners are wired to
 * GalleryAdapterListener with the position captured at bind time. Thumbnails that arrive later are
 * routed through the layout manager to whichever holder currently shows that position, because
 * holders are recycled while the bitmap is loading.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class FindVideoAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Object> objectList;
    private List<MediaHolder> mediaHolderList;
    private SimpleDateFormat dateFormat;

    private View nativeAdView;
    private SimpleDateFormat formatter;

    private RecyclerView.LayoutManager layoutManager;
    private GalleryAdapter.GalleryAdapterListener listener;
    /**
     * -1 is the initial value; setScrollState replaces it, and setItemIcon only drains the
     * runnable queue while it is still -1.
     */
    private int scrollState = -1;//记录用户的滑动状态
    /**
     * Pending work run oldest first by executeRunnable; putRun caps its length at the number of
     * media holders created.
     */
    private Deque<Runnable> runnableDeque;
    public FindVideoAdAdapter(Context context, List<Object> objectList, RecyclerView.LayoutManager layoutManager){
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
        // GMT keeps a millisecond duration from being shifted by the local offset: 83000 ms
        // formats as "01:23". Minutes wrap at one hour, so 3723000 ms formats as "02:03".
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        runnableDeque = new LinkedList<>();
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Type 1 is a real list entry; type 2 covers the trailing filler positions.
        if (viewType == 1){
            View view = View.inflate(context, R.layout.gallery_ad_list_item, null);
            MediaHolder holder = new MediaHolder(view);
            mediaHolderList.add(holder);
            return holder;
        }
        else {
            // A bare View with no content for the filler rows.
            View view = new View(context);
            return new FillHolder(view);
        }
    }

    // 如果这个holder一直没有被绑定数据  那么为空白
    public class FillHolder extends RecyclerView.ViewHolder{

        public FillHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        if(viewHolder instanceof MediaHolder){
            final MediaHolder holder = (MediaHolder)viewHolder;
            ViewGroup.LayoutParams lp = holder.textNumber.getLayoutParams();
            // Copies the width into the height so a fixed-width number badge becomes square.
            lp.height = lp.width;
            holder.textNumber.setLayoutParams(lp);
            Object object = objectList.get(position);
            if(object instanceof VideoItemInfo){
                holder.showMedia();
                holder.iconImage.setImageBitmap(null);
                VideoItemInfo itemInfo = (VideoItemInfo)objectList.get(position);
                // The badge and cut button start hidden; the loop below shows them only for
                // selected videos.
                holder.textNumber.setVisibility(View.GONE);
                holder.imgVideoCut.setVisibility(View.GONE);
                // Items are matched by id, and the index gives the badge number: the first
                // selected video shows "1", the third shows "3".
                for (int i = 0; i < GallerySeletedAdapter.videoManageSelect.size(); i++) {
                    if(itemInfo.getId()==GallerySeletedAdapter.videoManageSelect.get(i).getId()){
                        holder.textNumber.setVisibility(View.VISIBLE);
                        holder.textNumber.setText((i+1)+"");
                        holder.imgVideoCut.setVisibility(View.VISIBLE);
                        break;
                    }
                }
                // A transparent placeholder stays until the thumbnail callback delivers a bitmap.
                holder.iconImage.setImageResource(R.color.transparent);
                setItemIcon(position, holder, itemInfo);
            }else {
                holder.showAD();
                // A View can have only one parent, so the shared ad view is detached from the
                // holder that last showed it. removeAllViews also empties that holder's ad
                // container.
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
     * Synchronized on the adapter, so calls from different threads bind one at a time.
     */
    private synchronized void setItemIcon(final int position, final MediaHolder mediaHolder, final VideoItemInfo info){
        if(info.isVideo()){
            BitmapCache.getInstance().requestBitmap(PlayerConfig.appContext, info.getPath(), new BitmapCache.OnCropFinishListener() {
                // Maps the position to the view the layout manager has at that slot now, then to
                // the holder owning that view. It returns null if there is no layout manager, the
                // position is not laid out, or release emptied the holder list.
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
                        // A cached bitmap arrives while the captured holder still shows this
                        // position, so it is applied to that holder directly.
                        if (fromCache) {
                            mediaHolder.iconImage.setImageBitmap(bitmap);
                        }else{

                            // A freshly decoded bitmap may arrive after the captured holder was
                            // recycled, so the holder now at the position is looked up instead.
                            MediaHolder mHolder = findHolderByPosition();
                            if (mHolder != null){
                                mHolder.iconImage.setImageBitmap(bitmap);
                            }else if (mediaHolder.getAdapterPosition() == position){
                                mediaHolder.iconImage.setImageBitmap(bitmap);
                            }
                        }
                        // Records on the item whether a usable thumbnail was obtained.
                        info.setReadIcon(true);
                    }else{
                        info.setReadIcon(false);
                    }
                }
            });
        }
        String addedTime = info.getAddedTime();
        // isNumeric accepts only strings made of digits.
        if(addedTime!=null&&isNumeric(addedTime)){
            mediaHolder.timeText1.setText("--/--");
        }else{
            mediaHolder.timeText1.setText("--/--/--");
            mediaHolder.timeText1.setText("--/--/--");
        }

        // SimpleDateFormat treats the numeric duration as milliseconds.
        mediaHolder.totalTime.setText(formatter.format(info.getDuration()));

        mediaHolder.mediaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler uses the position and list entry captured when the row was bound.
                listener.onSelet(position);
            }
        });
        mediaHolder.imgVideoCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onVideoCut(position, (VideoItemInfo) objectList.get(position));
            }
        });
        mediaHolder.playVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlayVideo((VideoItemInfo)objectList.get(position));
            }
        });

        // Drains any queued runnables immediately while no scroll state has been set.
        if(scrollState == -1){
            executeRunnable();
        }
    }

    /**
     * New work goes on the head and the oldest is dropped from the tail. With 6 holders, pushing a
     * 7th item discards the earliest one, so only the most recent bindings survive.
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
     * pollLast runs entries in the order they were queued, on the caller's thread, while holding
     * the deque lock.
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
        // Two extra positions for the blank filler rows after the list.
        return objectList.size() + 2;
    }
    @Override
    public int getItemViewType(int position) {
        // Positions at or past the list size are the fillers, for example positions 10 and 11 for
        // a 10-item list.
        if (position >= objectList.size()){
            return 2;
        }else {
            return 1;
        }
    }
    @Override
    public long getItemId(int position) {
        // The id is just the adapter position.
        return position;
    }

    public List<Object> getObjectList(){
        return objectList;
    }

    /**
     * Compiles the pattern on every call.
     */
    public boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }

    /**
     * One inflated layout serves both video rows and ad rows; showMedia and showAD choose which
     * part is visible.
     */
    public class MediaHolder extends RecyclerView.ViewHolder{

        public RelativeLayout mediaLayout;
        public RelativeLayout textLayout;
        public FrameLayout adView;
        public TextView totalTime;
        public ImageView iconImage;
        public ImageView imgMask;
        public TextView textNumber;
        public ImageView imgVideoCut;
        public TextView timeText1;
        public View playVideo;
        public MediaHolder(View itemView) {
            super(itemView);
            // Full width, height from content.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);
            mediaLayout = itemView.findViewById(R.id.studio_media_layout);
            textLayout = itemView.findViewById(R.id.studio_text_layout);
            adView = itemView.findViewById(R.id.studio_ad_view);
            totalTime = itemView.findViewById(R.id.video_time_text);
            iconImage = itemView.findViewById(R.id.img_studio_icon);
            imgMask = itemView.findViewById(R.id.img_studio_mask);
            textNumber = itemView.findViewById(R.id.text_number);
            imgVideoCut = itemView.findViewById(R.id.img_video_cut);
            timeText1 = itemView.findViewById(R.id.studio_time_text1);
            playVideo = itemView.findViewById(R.id.play_video);
        }

        public void showMedia(){
            mediaLayout.setVisibility(View.VISIBLE);

            textLayout.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        }
        public void showAD(){

            mediaLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);
        }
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
