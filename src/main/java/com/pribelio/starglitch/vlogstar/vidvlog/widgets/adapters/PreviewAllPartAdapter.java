/*
 * Builds one filmstrip over all parts of a Project: a start filler, thumbCount thumb cells and an
 * end filler. Each part gets a share of the thumbs in proportion to its share of the project
 * duration, kept in videoIcons. getThumb maps a thumb index to its part and to an index inside
 * that part, switching the preview source when that part has a different one. It then draws either
 * a still image or a decoded video frame into a new bitmap. Binding runs getThumb on a single
 * worker thread and posts a half-size copy to the handler, and the isRelease flag and shared
 * monitor let release stop work before cacheFrame is recycled.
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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;
import mobi.alriro.ffplayerlib.core.ImageSource;
import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoPlayer;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.lib.view.image.IgnoreRecycleImageView;

public class PreviewAllPartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private Handler handler = new Handler();

    private final static int START_HOLDER = 1;
    private final static int THUMB_HOLDER = 2;
    private final static int END_HOLDER = 3;

    private int thumbCount = 8;
    private int thumbWidth = 40;
    private int thumbHeight = 50;
    /**
     * Width of the start filler and base width of the end filler; half the screen width unless
     * setLeftMagin changes it.
     */
    private int leftMagin;
    /**
     * True only for the four-argument constructor, where the end filler gains 40 dp.
     */
    private boolean isPadding;

    /**
     * For an image source this is the source's own bitmap, for a video source a reused RGB_565
     * frame; it is rebuilt each time the preview source changes.
     */
    private Bitmap cacheFrame;
    private byte[] pixs;
    private Project videoProject;

    /**
     * Source of the part last drawn; compared by reference, so frame buffers are rebuilt only when
     * a thumb falls in a part with another source.
     */
    private VideoPlayer previewSource;
    private VideoPart videoPart;

    private List<ThumbHolder> thumbHolders;
    private boolean isRelease;
    /**
     * A synchronized list, so setThumbCount can rebuild it while the worker reads it; getThumb
     * still locks it while iterating.
     */
    private List<PreviewIconData> videoIcons = Collections.synchronizedList(new ArrayList<PreviewIconData>());
    private ExecutorService executorService;

    public PreviewAllPartAdapter(Context context, Project videoProject){

        this.context = context;
        this.videoProject = videoProject;
        double allTime = videoProject.getDuration();
        for (VideoPart part : videoProject.getVideoParts()) {
            double time = part.getLengthInTime();
            PreviewIconData data = new PreviewIconData();
            data.videoPart = part;
            // Rounds the part's share of thumbCount, the *10 and /10.0 cancelling: parts of 6 s
            // and 4 s in 10 s with 8 thumbs get round(4.8)=5 and round(3.2)=3; three equal parts
            // get 3 each, so shares can add up to more than thumbCount.
            data.frameNumber = (int) (Math.round(time/allTime*10 * thumbCount / 10.0));
            videoIcons.add(data);
        }
        thumbWidth = DensityUtil.dp2px(context, thumbWidth);
        thumbHeight = DensityUtil.dp2px(context, thumbHeight);
        thumbHolders = new ArrayList<>();

        leftMagin = DensityUtil.getScreenWidth(context)/2;
        isPadding = false;

        executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * index counts from 0 among the thumb cells; returns null after release, when no part covers
     * the index, or when a video source has no active grabber.
     */
    private synchronized Bitmap getThumb(int index) {

        if (isRelease) return null;

        int frameIndex = 0;
        int frameStep = 0;
        int partThumbs = thumbCount;
        // find the part holding this thumb and its index inside that part
        synchronized (videoIcons) {
            int videoCount = 0;
            videoPart = null;
            // Example with shares 5 and 3: index 6 passes the first part (running total 5), stops
            // at the second (total 8) and gets frameIndex 3-(8-6)=1 of 3.
            for (PreviewIconData data : videoIcons) {
                videoCount += data.frameNumber;
                if (index >= videoCount) continue;

                // videoPart is cleared on each call, so it stays null when no part holds this
                // thumb
                videoPart = data.videoPart;
                if (previewSource != videoPart.getVideoSource()) {
                    // The switch happens before any drawing, so cacheFrame and pixs already match
                    // the new source.
                    replacePlaySource(videoPart.getVideoSource());
                }
                frameIndex = data.frameNumber-(videoCount-index);
                partThumbs = data.frameNumber;
                break;
            }
        }

        // Indexes at or past the sum of all shares match no part and keep the placeholder.
        if (videoPart == null) return null;
        if(isRelease) return null;

        Bitmap thumb = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.RGB_565);

        // the step is the part's own frame length over its own share of thumbs, rounded; 300
        // frames with 2 thumbs gives 150
        frameStep = Math.round((float)videoPart.getFrameLength() / partThumbs);

        Canvas canvas = new Canvas(thumb);
        Matrix matrix = new Matrix();
        // Thumb width over height, compared with the frame ratio to choose which side fills the
        // cell.
        float dH = (float)thumbWidth/(float)thumbHeight;

        if(isRelease){
            if(!thumb.isRecycled()){
                thumb.recycle();
            }
            return null;
        }

        if (cacheFrame != null && !cacheFrame.isRecycled()) {
            // Locks the frame bitmap while it is measured, read into and fitted.
            synchronized (cacheFrame) {
                int gW = cacheFrame.getWidth();
                int gH = cacheFrame.getHeight();
                // A still image is never read from a grabber; its bitmap is only fitted and
                // centred.
                if(previewSource instanceof ImageSource) {
                    float scale;
                    if (dH > (gW * 1.0f) / gH) {
                        scale = thumbWidth / (gW * 1.0f);
                    } else {
                        scale = thumbHeight / (gH * 1.0f);
                    }
                    matrix.setScale(scale, scale);
                    matrix.postRotate(0, thumbWidth / 2, thumbHeight / 2);
                    matrix.postTranslate((thumbWidth - gW * scale) / 2f, (thumbHeight - gH * scale) / 2f);
                }else {
                    VideoGrabber videoGrabber = previewSource.getActiveVideoGrabber();
                    if (videoGrabber == null) return null;
                    // At 90 or 270 degrees the frame is shown on its side, so width and height are
                    // swapped for the fit test.
                    int rotation = videoGrabber.getVideoRotate();
                    if (rotation == 90 || rotation == 270) {
                        int tgW = gW;
                        gW = gH;
                        gH = tgW;
                    }
                    float scale;
                    if (dH > (gW * 1.0f) / gH) {
                        scale = (rotation != 90 && rotation != 270 ? thumbWidth : thumbHeight) / (gW * 1.0f);
                    } else {
                        scale = thumbHeight / (gH * 1.0f);
                    }
                    matrix.setScale(scale, scale);
                    // The pivot and offsets use the unswapped bitmap size because the matrix acts
                    // on the bitmap as stored.
                    matrix.postRotate(rotation, cacheFrame.getWidth() * scale / 2f, cacheFrame.getHeight() * scale / 2f);
                    matrix.postTranslate((thumbWidth - cacheFrame.getWidth() * scale) / 2f, (thumbHeight - cacheFrame.getHeight() * scale) / 2f);

                    // Reads the part's start plus frameIndex steps: 300 frames over 3 thumbs gives
                    // a step of 100, so frameIndex 1 reads start plus 100.
                    videoGrabber.setFrameNumber(videoPart.getStartFrameIndex() + (frameStep * frameIndex));
                    videoGrabber.readFrameToArray(pixs);
                    ByteBuffer byteBuffer = ByteBuffer.wrap(pixs);
                    if (cacheFrame != null && byteBuffer!=null && !cacheFrame.isRecycled()) {
                        cacheFrame.copyPixelsFromBuffer(byteBuffer);
                    }
                }
            }
        }

        if(isRelease){
            if(!thumb.isRecycled()){
                thumb.recycle();
            }
            return null;
        }
        if (cacheFrame != null){
            // With no cacheFrame the thumb is returned blank.
            canvas.drawBitmap(cacheFrame, matrix, null);
        }
        matrix.postTranslate(thumbWidth, 0);

        return thumb;
    }

    /**
     * Resets the old source's grabber to frame 0, recycles the old frame bitmap and builds a new
     * one for the new source; it runs only from getThumb, under the adapter lock.
     */
    private void replacePlaySource(VideoPlayer source) {
        if (previewSource != null && previewSource.getActiveVideoGrabber() != null)
            previewSource.getActiveVideoGrabber().setFrameNumber(0);
        previewSource = source;
        int gW = previewSource.getWidth();
        int gH = previewSource.getHeight();

        if(cacheFrame != null&& !cacheFrame.isRecycled()){
            cacheFrame.recycle();
            cacheFrame=null;
        }
        pixs=null;
        if (previewSource instanceof ImageSource) {
            // A still image's bitmap comes from the source at thumb size, and pixs stays null
            // since no frame is read.
            cacheFrame = ((ImageSource)previewSource).getBitmap(thumbWidth, thumbHeight);
        }else {
            // Two bytes per pixel to match RGB_565: a 1280x720 source needs 1843200 bytes.
            pixs = new byte[gW * gH * 2];
            if(gW > 0 && gH > 0) {
                cacheFrame = Bitmap.createBitmap(gW, gH, Bitmap.Config.RGB_565);
            }else {
                // When the source reports no size a 100x100 bitmap is made instead.
                cacheFrame = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType== START_HOLDER){
            View view = new View(context);
            return new StartHolder(view);
        }else if(viewType==THUMB_HOLDER){
            ImageView item = new IgnoreRecycleImageView(context);
            item.setBackgroundResource(R.mipmap.img_placeholder);
            ThumbHolder thumbHolder = new ThumbHolder(item);
            thumbHolders.add(thumbHolder);

            return thumbHolder;
        }else {

            View view = new View(context);
            return new EndHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if(holder instanceof StartHolder){
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(getLeftFillWidth(), thumbHeight);
            holder.itemView.setLayoutParams(params);

        } else if(holder instanceof ThumbHolder){

            final ImageView imageView = (ImageView)holder.itemView;
            BitmapUtil.recycleImageView(imageView);

            // Layout size is set before the job is queued, so the cell has its final size while
            // the placeholder shows.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(thumbWidth, thumbHeight);
            imageView.setLayoutParams(params);

            if (executorService!=null){
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Position 0 is the start filler, so position 1 is thumb 0.
                        Bitmap thumb = getThumb(position - 1);
                        if (thumb == null) {
                            return;
                        }
                        // The copy is half the cell size in each direction whatever the source
                        // size; the full thumb is recycled on the handler's thread after the copy
                        // is set.
                        final Bitmap bmp = Bitmap.createScaledBitmap(thumb, thumbWidth / 2, thumbHeight / 2, true);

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
        }else {
            // End filler: leftMagin wide plus 40 dp in padded mode, so 540 px plus 40 dp on a 1080
            // px screen.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(getLeftFillWidth()+DensityUtil.dp2px(context, isPadding?40:0), thumbHeight);
            holder.itemView.setLayoutParams(params);
        }
    }

    @Override
    public int getItemCount() {
        return 2+thumbCount; // start and end holders
    }

    public int getLeftFillWidth(){
        return leftMagin;
    }

    public int getShowPartWidth(){
        // Pixel width of the thumbs alone, fillers excluded.
        return thumbWidth*thumbCount;
    }

    @Override
    public int getItemViewType(int position) {

        if(position == 0){
            return START_HOLDER;
        }else if(position == getItemCount()-1){
            return END_HOLDER;
        }else{
            return THUMB_HOLDER;
        }
    }

    public class StartHolder extends RecyclerView.ViewHolder {

        public StartHolder(View itemView) {
            super(itemView);
        }
    }

    public class EndHolder extends RecyclerView.ViewHolder {

        public EndHolder(View itemView) {
            super(itemView);
        }
    }

    public class ThumbHolder extends RecyclerView.ViewHolder{

        public ThumbHolder(View itemView) {
            super(itemView);
        }
    }

    public int getThumbWidth(){
        return thumbWidth;
    }

    public int getShowPartHeight(){
        return thumbHeight;
    }

    public void setLeftMagin(int leftMagin){
        // Read at bind time, so only fillers bound after this call use the new width.
        this.leftMagin = leftMagin;
    }

    /**
     * Rebuilds each part's share for the new count with the same rounding as the constructors.
     */
    public void setThumbCount(int count){
        this.thumbCount = count;
        double allTime = videoProject.getDuration();
        videoIcons.clear();
        for (VideoPart part : videoProject.getVideoParts()) {
            double time = part.getLengthInTime();
            PreviewIconData data = new PreviewIconData();
            data.videoPart = part;
            data.frameNumber = (int) (Math.round(time/allTime*10 * count / 10.0));
            videoIcons.add(data);
        }
    }

    public void release(){
        // Set first, so getThumb calls that start after release takes the lock below return null.
        isRelease = true;

        for(ThumbHolder holder : thumbHolders){

            View view = holder.itemView;

            if(view instanceof ImageView){

                BitmapUtil.recycleImageView((ImageView)view);
            }
        }

        thumbHolders.clear();

        // Waits for a running getThumb, so cacheFrame is not recycled while it is being drawn.
        synchronized (this) {
            if(cacheFrame!=null&&!cacheFrame.isRecycled()){
                cacheFrame.recycle();
                cacheFrame=null;
            }
        }

        if(executorService!=null){
            // Queued jobs still run after shutdown but get null from getThumb.
            executorService.shutdown();
            executorService = null;
        }
    }

    /**
     * Thumb width and height are given in dp and converted to pixels; the shares use the default
     * thumbCount of 8 until setThumbCount is called.
     */
    public PreviewAllPartAdapter(Context context, Project videoProject, int thumbWidth, int thumbHeight){

        this.context = context;
        this.videoProject = videoProject;
        double allTime = videoProject.getDuration();
        for (VideoPart part : videoProject.getVideoParts()) {
            double time = part.getLengthInTime();
            PreviewIconData data = new PreviewIconData();
            data.videoPart = part;
            data.frameNumber = (int) (Math.round(time/allTime*10 * thumbCount / 10.0));
            videoIcons.add(data);
        }

        this.thumbWidth = DensityUtil.dp2px(context, thumbWidth);
        this.thumbHeight = DensityUtil.dp2px(context, thumbHeight);
        thumbHolders = new ArrayList<>();

        leftMagin = DensityUtil.getScreenWidth(context)/2;
        isPadding = true;
        executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Thumb allocation for one part: frameNumber holds how many thumb cells the part gets, not a
     * frame index.
     */
    public class PreviewIconData{
        public VideoPart videoPart;
        public int frameNumber;
    }
}
