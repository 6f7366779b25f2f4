/*
 * Builds a scrolling filmstrip of thumbnails for one video part: a blank filler cell at each end,
 * half the screen width, around thumbCount thumb cells. Binding a thumb cell queues a job on a
 * single worker thread. The job seeks the shared grabber to an evenly spaced frame, reads its
 * pixels through pixs into cacheFrame and draws that frame rotated and fitted into a new bitmap.
 * It then posts a half-size copy to the handler for display. getThumb and the locked part of
 * release share one monitor, and isRelease, checked between the slow steps, makes a running job
 * recycle its bitmap and return null.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.lib.view.image.IgnoreRecycleImageView;

public class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * adapter; finished thumbs are set on their views there.
     */
    private Handler handler = new Handler();

    private final static int FILL_HOLDER = 1;
    private final static int THUMB_HOLDER = 2;

    private int thumbCount = 8;
    /**
     * Width and height start in dp; the constructor converts them, so afterwards they hold pixels.
     */
    private int thumbWidth = 40;
    private int thumbHeight = 50;

    private VideoGrabber previewGrabber;
    private VideoPart videoPart;
    /**
     * Frame-sized RGB_565 bitmap reused for every frame read; it stays null when the grabber
     * reports no width or height, and getThumb then returns a blank thumb.
     */
    private Bitmap cacheFrame;
    /**
     * Raw frame bytes at two per pixel, matching RGB_565; a 640x360 grabber gives 460800 bytes.
     */
    private byte[] pixs;

    private List<ThumbHolder> thumbHolders;
    /**
     * Volatile so the worker sees release's write before release takes the lock.
     */
    private volatile boolean isRelease;
    private ExecutorService executorService;

    public PreviewAdapter(Context context, VideoPart videoPart, VideoGrabber previewGrabber){
        if(videoPart==null||previewGrabber==null) return;

        this.context = context;
        this.videoPart = videoPart;
        this.previewGrabber = previewGrabber;

        int gW = previewGrabber.getImageWidth();
        int gH = previewGrabber.getImageHeight();

        pixs = new byte[gW*gH*2];

        if(gW > 0 && gH > 0) {
            cacheFrame = Bitmap.createBitmap(gW, gH, Bitmap.Config.RGB_565);
        }

        thumbWidth = DensityUtil.dp2px(context, thumbWidth);
        thumbHeight = DensityUtil.dp2px(context, thumbHeight);

        thumbHolders = new ArrayList<>();

        // One worker thread, so thumbs are decoded one after another and never seek the grabber at
        // the same time.
        executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * index counts from 0 among the thumb cells; a null result leaves the cell's placeholder.
     */
    private synchronized Bitmap getThumb(int index){

        if(isRelease) return null;

        Bitmap thumb = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.RGB_565);

        if(isRelease){
            if(!thumb.isRecycled()){
                thumb.recycle();
            }
            return null;
        }

        // Integer step between sampled frames: 800 frames with 8 thumbs gives 100, so thumb 3
        // reads start plus 300; fewer frames than thumbs gives 0, and every thumb reads the start
        // frame.
        int frameStep = videoPart.getFrameLength()/thumbCount;
        Canvas canvas = new Canvas(thumb);
        Matrix matrix = new Matrix();

        float dH = (float)thumbWidth/(float)thumbHeight;

        if (cacheFrame != null && !cacheFrame.isRecycled()){
            int gW = cacheFrame.getWidth();
            int gH = cacheFrame.getHeight();

            int rotation = previewGrabber.getVideoRotate();
            if(rotation==90||rotation==270){
                gW = cacheFrame.getHeight();
                gH = cacheFrame.getWidth();
            }

            float scale;

            float pH = gW/(float)gH;

            // Example: a thumb about 0.8 wide per unit of height against an unrotated 1920x1080
            // frame (1.78) takes the else branch and scales by thumbHeight/1080, so the frame
            // height fills the cell and the centring below crops its sides.
            if (dH > pH) {
                scale = (rotation != 90 && rotation != 270 ? thumbWidth : thumbHeight) / (gW * 1.0f);
            } else {
                scale = thumbHeight / (gH * 1.0f);
            }

            matrix.setScale(scale, scale);
            // scale first, then rotate around the scaled frame's centre, then shift that centre
            // to the thumb centre
            matrix.postRotate(rotation, cacheFrame.getWidth()*scale/2f, cacheFrame.getHeight()*scale/2f);
            matrix.postTranslate((thumbWidth - cacheFrame.getWidth()*scale)/2f, (thumbHeight - cacheFrame.getHeight()*scale)/2f);

            // Seeks the shared grabber, which release later resets to frame 0.
            previewGrabber.setFrameNumber(videoPart.getStartFrameIndex() + (frameStep * index));

            // After each slow grabber call a release check recycles the unused thumb before
            // bailing out.
            if(isRelease){
                if(!thumb.isRecycled()){
                    thumb.recycle();
                }
                return null;
            }

            previewGrabber.readFrameToArray(pixs);

            if(isRelease){
                if(!thumb.isRecycled()){
                    thumb.recycle();
                }
                return null;
            }

            ByteBuffer byteBuffer = ByteBuffer.wrap(pixs);
            // Copies the raw bytes into the reused frame bitmap; pixs must hold at least
            // width*height*2 bytes.
            cacheFrame.copyPixelsFromBuffer(byteBuffer);

            canvas.drawBitmap(cacheFrame, matrix, null);

            matrix.postTranslate(thumbWidth, 0);
        }

        return thumb;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==FILL_HOLDER){
            View view = new View(context);
            return new FillHolder(view);
        }else if(viewType==THUMB_HOLDER){
            ImageView item = new IgnoreRecycleImageView(context);
            item.setBackgroundResource(R.mipmap.img_placeholder);
            ThumbHolder thumbHolder = new ThumbHolder(item);
            thumbHolders.add(thumbHolder);
            return thumbHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if(holder instanceof FillHolder){

            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(DensityUtil.getScreenWidth(context)/2, thumbHeight);
            holder.itemView.setLayoutParams(params);

        } else if(holder instanceof ThumbHolder){

            final ImageView imageView = (ImageView)holder.itemView;
            BitmapUtil.recycleImageView(imageView);
            // executorService is null after release, so cells bound later keep the placeholder.
            if (executorService!=null){
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Position 0 is the leading filler, so position 1 is thumb 0.
                        Bitmap thumb = getThumb(position - 1);
                        if (thumb == null) {
                            return;
                        }
                        // The view shows the half-size copy; the full thumb is recycled on the
                        // handler's thread after the copy is set.
                        final Bitmap bmp = Bitmap.createScaledBitmap(thumb, thumb.getWidth() / 2, thumb.getHeight() / 2, true);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bmp);
                                thumb.recycle();
                            }
                        });
                    }
                });

            }

            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(thumbWidth, thumbHeight);
            imageView.setLayoutParams(params);
        }
    }

    @Override
    public int getItemCount() {
        // One filler at each end plus the thumbs; with 8 thumbs the list has 10 items.
        return 2+thumbCount;
    }

    public int getShowPartWidth(){
        // Pixel width of the thumbs together, fillers excluded.
        return thumbWidth*thumbCount;
    }

    @Override
    public int getItemViewType(int position) {

        if(position == 0 || position == getItemCount()-1){
            return FILL_HOLDER;
        }else{
            return THUMB_HOLDER;
        }
    }

    public class FillHolder extends RecyclerView.ViewHolder{

        FillHolder(View item) {
            super(item);
        }
    }

    public class ThumbHolder extends RecyclerView.ViewHolder{

        ThumbHolder(View itemView) {
            super(itemView);
        }
    }

    public int getThumbWidth(){
        return thumbWidth;
    }

    public void setThumbCount(int count){
        // Changes the item count and the frame step used by later getThumb calls.
        this.thumbCount = count;
    }

    public void release(){
        // Set before taking the lock, so a getThumb already holding it stops at its next check and
        // frees the monitor sooner.
        isRelease = true;

        synchronized (this) {
            for(ThumbHolder holder : thumbHolders){

                View view = holder.itemView;

                if(view instanceof ImageView){

                    BitmapUtil.recycleImageView((ImageView)view);
                }
            }

            thumbHolders.clear();

            if (cacheFrame != null && !cacheFrame.isRecycled()){

                cacheFrame.recycle();
            }

            if(executorService!=null){
                // Jobs already queued still run after shutdown, but getThumb returns null for them
                // because isRelease is set.
                executorService.shutdown();
                executorService = null;
            }

            if (previewGrabber != null)
                previewGrabber.setFrameNumber(0);
        }
    }
}
