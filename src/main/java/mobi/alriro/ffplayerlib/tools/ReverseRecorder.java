/*
 * Encodes a video part's frames and audio through an FFmpeg frame recorder for the VideoReverse
 * job. The producer methods render each decoded YUV frame to RGB_565 bytes, or emit audio markers,
 * and put them on a blocking queue of capacity one; FrameQueueWorker, started at the end of
 * prepareRecorder, drains that queue on its own thread. prepareRecorder must run before any write
 * method because it allocates the shared buffers and starts the recorder. signalEnd queues the
 * message that makes the worker call finishRecording, and onFinish clears running to cancel.
 */
package mobi.alriro.ffplayerlib.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import mobi.alriro.ffplayerlib.core.AudioPlayer;
import mobi.alriro.ffplayerlib.core.FFmpegFrameRecorder;
import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.VideoRecorder;
import mobi.alriro.ffplayerlib.core.VideoRecorder.FrameMessage;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import nobo.svideop.lib.filter.gpu.util.Rotation;

public class ReverseRecorder extends VideoReverse {

    /**
     * The worker runs at maximum priority; because the queue holds one message, each producer put
     * waits until this thread has taken the previous one.
     */
    private void startWriterThread(){
        Thread t=new Thread(new FrameQueueWorker(this));
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * Volatile because producer threads and the worker read it; onFinish clears it, and
     * finishRecording uses it to tell a cancel from a normal end.
     */
    volatile boolean running=true;
    BlockingQueue<VideoRecorder.FrameMessage> messageQueue=new LinkedBlockingDeque<>(1);



    /**
     * Runs on the worker after the end message, or from onFinish. The recorder is stopped and
     * dropped, so a second call skips that step. With running cleared the job counts as cancelled:
     * the partial output file and the native temp files are deleted. Otherwise a delayed stop is
     * posted for the session.
     */
    public void finishRecording(){
        if(ffmpegRecorder!=null){
            ffmpegRecorder.stop();
            ffmpegRecorder=null;
        }

        if(!running){
            String fileName=context.getSaveVideoPath();
            File outFile=new File(fileName);
            if(outFile.exists()){
                outFile.delete();
            }
            deleteTempFiles();
        }else{
            if(session!=null){
                notifyFrameDelayed();
            }
        }
    }
    /**
     * Created and started in prepareRecorder, written by the worker thread, and set to null by
     * finishRecording.
     */
    FFmpegFrameRecorder ffmpegRecorder;


    /**
     * Y, U and V planes of one source frame, sized in prepareRecorder from sourceStride and
     * frameHeight and reused for every frame.
     */
    private byte[][] yuvPlanes;
    private Bitmap frameBitmap;
    /**
     * Two bytes per output pixel to match the RGB_565 frameBitmap; reused for every frame.
     */
    private byte[] frameBytes;
    private GPUImageYUV420PFilter yuvFilter;


    public ReverseRecorder(Project app, VideoPart videoPart, MusicPart audioTrack){
        super(app,videoPart,audioTrack);

    }

    /**
     * Walks the music track's parts in order, seeking each part's source to its start, and queues
     * one audio marker per step while both the part and the whole track contain the current
     * position. Both positions grow by durationSeconds, with each sum cast back to long, and each
     * step raises the progress counter and posts progress.
     */
    protected void writeAudioFrames() {
        // Position within the whole music track, carried across parts, while timestamp restarts at
        // each part's start time.
        long samples=0;
        for(AudioPart ap:audioTrack.getAudioParts()){

            AudioPlayer audioSource=ap.getAudioSource();
            long timestamp=ap.getStartTime();

            audioSource.seekIfChanged(timestamp);

            while(running&&ap.contains(timestamp)&& audioTrack.contains(samples)){
                FrameMessage frame = new FrameMessage();
                frame.type = 2;
                try {
                    messageQueue.put(frame);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                timestamp=(long)(timestamp+durationSeconds);
                samples=(long)(samples+durationSeconds);
                writtenFrames++;
                notifyFrame();
            }
        }
    }

    /**
     * Queues one audio marker per step for the part played forward, after moving the source to the
     * part's first frame and syncing its audio there. The count is the frame length scaled by
     * speedRatio and truncated: 300 frames at speedRatio 1.5 give 450 markers. Any exception, an
     * interrupted put included, ends the whole loop.
     */
    protected void writeForwardFrames(){
        int frameCount=(int)(videoPart.getFrameLength()*speedRatio);
        int fCount=0;
        videoSource.seekIfChanged(videoPart.getStartFrameIndex());
        videoSource.syncAudioTo(videoPart.getStartFrameIndex());
        try {
            while(running&&fCount<frameCount){
                FrameMessage frame = new FrameMessage();
                frame.type = 2;
                messageQueue.put(frame);
                fCount++;
                writtenFrames++;
                notifyFrame();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Decodes the part's frames forward from its first frame and queues each one as an output
     * image; an exception skips only that frame. Timestamps step by outputFrameRate divided by the
     * part's frame rate: 30 over 15 gives 2 per frame, so images get 0, 2, 4 and so on from
     * wherever nextTimestamp stood.
     */
    protected void writeVideoFrames() {
        videoSource.seekIfChanged(videoPart.getStartFrameIndex());
        videoSource.syncAudioTo(videoPart.getStartFrameIndex());
        int frameLength=videoPart.getFrameLength();
        float frameCount=outputFrameRate/videoPart.getFrameRate();

        // The post-decrement runs the body exactly frameLength times; a length of zero or less
        // queues nothing.
        while(running&&frameLength-->0){
            try {

                // The planes go through the GPU YUV filter to a renderWidth × renderHeight bitmap.
                // That bitmap is drawn at the top-left of the output-size RGB_565 bitmap, whose
                // 2-byte pixels fill frameBytes. All frames share these buffers; each message gets a
                // copy of frameBytes.
                videoSource.pushFrames(yuvPlanes);
                ByteBuffer yb = ByteBuffer.wrap(yuvPlanes[0]);
                ByteBuffer ub = ByteBuffer.wrap(yuvPlanes[1]);
                ByteBuffer vb = ByteBuffer.wrap(yuvPlanes[2]);
                // Rotation is reset on the filter for each frame before textures are built from
                // the three planes with the source stride and size.
                yuvFilter.setRotation(Rotation.ROTATION_90, false, false);
                yuvFilter.buildTextures(yb,ub,vb,sourceStride,frameWidth,frameHeight);
                Bitmap tmp=renderFilter(yuvFilter, renderWidth ,renderHeight);
                // No bitmap from the GPU path, because there is no GL or it threw, falls back to
                // the CPU conversion at the same size.
                if(tmp==null){
                    tmp=drawPlanes(yuvPlanes, renderWidth, renderHeight);
                }
                Canvas cvs=new Canvas(frameBitmap);
                cvs.drawBitmap(tmp, 0, 0, null);
                ByteBuffer bb=ByteBuffer.wrap(frameBytes);
                frameBitmap.copyPixelsToBuffer(bb);
                FrameMessage fm=new FrameMessage();
                fm.type=1;
                fm.bytes=frameBytes.clone();
                fm.timestamp=nextTimestamp;
                nextTimestamp+=frameCount;
                try {
                    // If this put is interrupted the frame is dropped but is still counted and
                    // reported below.
                    messageQueue.put(fm);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                writtenFrames++;

                notifyFrame();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The end message goes into the queue after every earlier message, so the worker finishes the
     * recording only once all frames before it have been written.
     */
    @Override
    protected void signalEnd() {
        FrameMessage frame=new FrameMessage();

        frame.type =3;

        try {
            messageQueue.put(frame);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Allocates the shared buffers, builds and starts the FFmpeg recorder, creates the YUV filter
     * and starts the worker. It relies on onEvent having set source size, stride, output size and
     * frame rate first. The Y plane is stride × height bytes and each chroma plane a quarter of
     * that, rounded: stride 720 and height 1280 give 921600 and 230400 bytes.
     */
    @Override
    protected void prepareRecorder() {
        yuvPlanes=new byte[3][];

        yuvPlanes[0]=new byte[sourceStride*frameHeight];
        float t=sourceStride*frameHeight/4.f;
        yuvPlanes[1]=new byte[Math.round(t)];
        yuvPlanes[2]=new byte[Math.round(t)];

        frameBitmap= Bitmap.createBitmap(outputWidth,outputHeight,
                Bitmap.Config.RGB_565);


        frameBytes=new byte[outputWidth*outputHeight*2];

        ffmpegRecorder = new FFmpegFrameRecorder(context.getSaveVideoPath(),outputWidth,outputHeight);
        // The rate stays 44100 when there is no music track and the source audio is off; a music
        // track's first part takes precedence over the video's own audio.
        int sampleRate= 44100;


        if(audioTrack!=null){
            sampleRate= audioTrack.getAudioParts().get(0).getAudioSource().getSampleRate();
            ffmpegRecorder.setAudioGrabber(audioTrack.getAudioParts().get(0).getAudioSource().getAudioGrabber());
        }else{
            if(!noAudio){
                sampleRate= videoSource.getSampleRate();
                ffmpegRecorder.setAudioGrabber(videoSource.getAudioGrabber());
            }
        }

        ffmpegRecorder.setSampleRate(sampleRate);
        ffmpegRecorder.setFrameRate((double)outputFrameRate);

        ffmpegRecorder.setVideoBitrate(context.getIndex());
        ffmpegRecorder.setVideoQuality(6.0);
        ffmpegRecorder.setAudioQuality(6.0);

        ffmpegRecorder.start();

        yuvFilter=new GPUImageYUV420PFilter(GLES20.GL_TEXTURE5,
                GLES20.GL_TEXTURE6,GLES20.GL_TEXTURE7,
                5,6,7);
        // Started last, once the recorder is running and the buffers exist, since the worker
        // writes to the recorder from its first message.
        startWriterThread();
    }

    /**
     * Calls the native audioReverse step until it returns 0 or running is cleared, queuing one
     * audio marker for each non-zero result; the worker then reads the audio from the recorder and
     * raises the progress counter, which this method leaves alone.
     */
    @Override
    protected void writeAudioReverse() {
        while(running){
            int flag=audioReverse();
            if(flag==0){
                break;
            }else{
                FrameMessage frame = new FrameMessage();
                frame.type = 2;
                try {
                    messageQueue.put(frame);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each native videoReverse step that returns non-zero is followed by an inner loop in which
     * getOutReverseFrame fills yuvPlanes with one frame at a time until it returns 0; a
     * videoReverse result of 0 ends the method. Frames go through the same render, copy and queue
     * path and timestamp step as in writeVideoFrames.
     */
    @Override
    protected void writeVideoReverse(){

        float frameCount=outputFrameRate/videoPart.getFrameRate();

        while(running){

            int flag=videoReverse();
            int readFlag=1;
            if(flag==0){
                break;
            }else{
                while(running){
                    // The shared planes are overwritten in place; the previous frame already sits
                    // in its message as a cloned byte array.
                    readFlag=getOutReverseFrame(yuvPlanes);
                    if(readFlag==0){
                        break;
                    }
                    ByteBuffer yb = ByteBuffer.wrap(yuvPlanes[0]);
                    ByteBuffer ub = ByteBuffer.wrap(yuvPlanes[1]);
                    ByteBuffer vb = ByteBuffer.wrap(yuvPlanes[2]);
                    yuvFilter.setRotation(Rotation.ROTATION_90, false, false);
                    yuvFilter.buildTextures(yb,ub,vb,sourceStride,frameWidth,frameHeight);
                    Bitmap tmp=renderFilter(yuvFilter, renderWidth ,renderHeight);
                    if(tmp==null){
                        tmp=drawPlanes(yuvPlanes, renderWidth, renderHeight);
                    }
                    Canvas cvs=new Canvas(frameBitmap);
                    cvs.drawBitmap(tmp, 0, 0, null);
                    ByteBuffer bb=ByteBuffer.wrap(frameBytes);
                    frameBitmap.copyPixelsToBuffer(bb);
                    FrameMessage fm=new FrameMessage();
                    fm.type=1;
                    fm.bytes=frameBytes.clone();
                    fm.timestamp= nextTimestamp;
                    nextTimestamp+=frameCount;
                    try {
                        messageQueue.put(fm);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    writtenFrames++;

                    notifyFrame();
                }
            }
        }
    }

    /**
     * Cancel path: running is cleared first so producers and the worker stop at their next check,
     * the native side is told to stop, and finishRecording then sees running false and deletes the
     * output and temp files.
     */
    @Override
    public void onFinish() {
        running =false;
        stopReleaseing();
        finishRecording();
    }
}
