/*
 * Encodes a reversed, and optionally forward, copy of a video part. Frames are produced on the
 * calling thread and handed through a one-slot queue shared with the RecordWriteTask thread.
 * prepareRecorder sizes the YUV buffers, builds the encoder and GPU filter, then starts that
 * thread. The write methods decode, render and queue video frames (type 1, stamped from
 * nextTimestamp) and audio chunks (type 2, stamped from baseTimestamp), and signalEnd queues a
 * type 3 marker. onFinish and stopOnError clear running, which every write loop checks, and
 * computeRenderSize releases the encoder.
 */
package mobi.alriro.ffplayerlib.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import mobi.alriro.ffplayerlib.core.AudioDecoder;
import mobi.alriro.ffplayerlib.core.AudioPlayer;
import mobi.alriro.ffplayerlib.core.LegacyVideoEncoder;
import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.VideoEncoder;
import mobi.alriro.ffplayerlib.core.VideoRecorder2;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import nobo.svideop.lib.filter.gpu.util.Rotation;

public class ReverseVideoEncoder extends VideoReverse {
    /**
     * Cleared by onFinish and stopOnError; volatile, so a change made on another thread is seen by
     * the write loops.
     */
    volatile boolean running=true;
    /**
     * Capacity one: each put blocks until the previous frame has been taken, so production runs at
     * most one queued frame ahead of the consumer.
     */
    BlockingQueue<VideoRecorder2.RecordFrame> frameQueue;
    private GPUImageYUV420PFilter gpuFilter;
    /**
     * Y, U and V planes, overwritten by every decoded frame.
     */
    private byte[][] yuvPlanes;
    /**
     * Stays null below API 18; computeRenderSize releases and clears it.
     */
    LegacyVideoEncoder encoder;

    public ReverseVideoEncoder(Project context, VideoPart part, MusicPart music) {
        super(context, part, music);
        frameQueue=new LinkedBlockingDeque<>(1);
    }

    private void startEncodingThread () {
        Thread thread = new Thread(new RecordWriteTask(this));
        thread.setPriority(10);
        thread.start();
    }

    @Override
    protected void prepareRecorder() {
        // The Y plane is stride × height bytes, and U and V are each a quarter of that, rounded.
        // Stride 736 and height 480 give 353280 and 88320 bytes.
        yuvPlanes = new byte[3][];
        yuvPlanes[0] = new byte[sourceStride * frameHeight];
        yuvPlanes[1] = new byte[Math.round((sourceStride * frameHeight ) / 4f)];
        yuvPlanes[2] = new byte[Math.round((sourceStride * frameHeight ) / 4f)];



        // The sample rate is passed as the encoder's audio argument, or -1 when the source has no
        // audio.
        int audioFormat = videoSource.getSampleRate();
        if(noAudio) audioFormat = -1;
        // Width × height × frame rate, so 720 × 1280 at 30 gives 27,648,000.
        int bitRate = frameWidth * frameHeight * context.getFrameRate();

        // API 21 and up get VideoEncoder, API 18 to 20 get LegacyVideoEncoder, and lower levels
        // get none.
        if(Build.VERSION.SDK_INT>=21){
            encoder=new VideoEncoder(outputWidth,outputHeight, Math.round(outputFrameRate),audioFormat,bitRate);
        }else if(Build.VERSION.SDK_INT>=18){
            encoder=new LegacyVideoEncoder(outputWidth,outputHeight,Math.round(outputFrameRate),audioFormat,bitRate);
        }
        gpuFilter=new GPUImageYUV420PFilter(33989,33990,33991,5,6,7);
        //开启线程
        startEncodingThread();
    }

    @Override
    public void signalEnd() {
        Log.i("MyData", " end codeing  ");
        VideoRecorder2.RecordFrame frame=new VideoRecorder2.RecordFrame();
        frame.type=3;
        try {
            frameQueue.put(frame);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeAudioFrames() {
        long audioTimeFrame=0;
        for (AudioPart audioPart : audioTrack.getAudioParts()) {
            AudioPlayer audioPlayerer = audioPart.getAudioSource();
            long startTime = audioPart.getStartTime();
            audioPlayerer.seekIfChanged(startTime);
            while (running &&  audioPart.contains(startTime) &&  audioTrack.contains(audioTimeFrame)) {
                try {
                        long encodedTime=encodeAudio(audioPlayerer);
                        if (encodedTime == 0) {
                            break;
                        }
                        // encodeAudio returns microseconds, divided by 1000 here: about 23219 µs
                        // (1024 samples at 44100 Hz) adds 23.
                        startTime += encodedTime / 1000;
                        audioTimeFrame+=encodedTime/1000;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Counted once per encodeAudio call, however many chunks it queued, and also after
                // an interrupt.
                writtenFrames++;
                notifyFrame();
            }
        }
    }


    @Override
    public void writeForwardFrames() {
        int frameLength = (int) (videoPart.getFrameLength() * speedRatio);
        videoSource.seekToFrame(videoPart.getStartFrameIndex());
        videoSource.setFrameIndex(videoPart.getStartFrameIndex());
        int index = 0;
        try {
            while (running && index < frameLength) {
                encodeAudio(videoSource);
                index++;
                writtenFrames++;
                notifyFrame();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeAudioReverse() {
        while (running && audioReverse()!=0){
            while (running){
                // set when the reverse audio fifo has run dry
                boolean fifoEmpty=false;
                while (running){
                    byte[] audioBuffer=getOutAudioReverse(1024);
                    if(audioBuffer!=null){
                        VideoRecorder2.RecordFrame frame=new VideoRecorder2.RecordFrame();
                        frame.type=2;
                        frame.data=audioBuffer;
                        frame.timestamp=baseTimestamp;
                        try {
                            frameQueue.put(frame);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        int readFifoSampleSize=getReadFifoSampleSize();
                        // Advances by the count getReadFifoSampleSize reports, not by the
                        // requested 1024; 1024 samples at 44100 Hz add about 23220 µs.
                        baseTimestamp += readFifoSampleSize * (1000000d / videoSource.getSampleRate());
                        writtenFrames++;
                        notifyFrame();
                    }else if(getReadSampleFifoFlag()==-1){
                        fifoEmpty=true;
                        break;
                    }
                    int readSampleFifoFlag=getReadSampleFifoFlag();
                    if(readSampleFifoFlag==3||readSampleFifoFlag==-1){
                        break;
                    }
                }
                if(fifoEmpty){
                    break;
                }
            }
        }
    }

    @Override
    public void writeVideoReverse() {

        while (running && videoReverse()!=0){
            while (running &&  getOutReverseFrame(yuvPlanes)!=0){
                ByteBuffer buffer0 = ByteBuffer.wrap(yuvPlanes[0]);
                ByteBuffer buffer1 = ByteBuffer.wrap(yuvPlanes[1]);
                ByteBuffer buffer2 = ByteBuffer.wrap(yuvPlanes[2]);
                gpuFilter.setRotation(Rotation.ROTATION_90,false,false);
                Log.i("MyData", " reverseVideo... ");
                gpuFilter.buildTextures(buffer0,buffer1,buffer2,sourceStride, frameWidth, frameHeight);
                Bitmap outBitmap=renderFilter(gpuFilter,renderWidth,renderHeight);
                Bitmap newBitmap=Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas=new Canvas(newBitmap);
                if(outBitmap!=null){
                    canvas.drawBitmap(outBitmap,0,0,null);
                }
                VideoRecorder2.RecordFrame frame=new VideoRecorder2.RecordFrame();
                frame.type=1;
                frame.bitmap=newBitmap;
                frame.timestamp=nextTimestamp;
                // Frames are spaced by the part's frame wait time, whatever order they were
                // decoded in.
                nextTimestamp += videoPart.getFrameWaitTime();
                // Counted before the put, so progress can run one frame ahead of what is queued.
                writtenFrames++;
                notifyFrame();
                try {
                    frameQueue.put(frame);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }



    }
    @Override
    public void writeVideoFrames() {
        videoSource.seekToFrame(videoPart.getStartFrameIndex());
        videoSource.setFrameIndex(videoPart.getStartFrameIndex());
        int frameLength = videoPart.getFrameLength();
        int index = 0;
        while (running && index < frameLength) {
            try {

                videoSource.pushFrames(yuvPlanes);
                ByteBuffer buffer0 = ByteBuffer.wrap(yuvPlanes[0]);
                ByteBuffer buffer1 = ByteBuffer.wrap(yuvPlanes[1]);
                ByteBuffer buffer2 = ByteBuffer.wrap(yuvPlanes[2]);
                gpuFilter.setRotation(Rotation.ROTATION_90,false,false);
                gpuFilter.buildTextures(buffer0,buffer1,buffer2,sourceStride, frameWidth, frameHeight);
                Bitmap outBitmap=renderFilter(gpuFilter,renderWidth,renderHeight);
                Bitmap newBitmap=Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas=new Canvas(newBitmap);
                if(outBitmap!=null){
                    canvas.drawBitmap(outBitmap,0,0,null);
                }

                VideoRecorder2.RecordFrame frame=new VideoRecorder2.RecordFrame();
                frame.type=1;
                frame.bitmap=newBitmap;
                frame.timestamp=nextTimestamp;
                nextTimestamp += videoPart.getFrameWaitTime();
                index++;
                writtenFrames++;
                try {
                    frameQueue.put(frame);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                notifyFrame();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs the finish event, releases the encoder on API 18 and up, and clears it. When running is
     * false, the saved video and temp files are deleted; otherwise the session gets a delayed
     * notification.
     */
    public void computeRenderSize() {

        if(Project.activity!=null){
            Project.activity.logEvent("Share","recorder thread 2","finish");
        }

        if(Build.VERSION.SDK_INT>=18&&encoder!=null){
            encoder.release();
        }
        if(encoder != null){
            encoder= null;
        }
        Log.i("MyData", " onRelease ");

        if(!running){
            String videoPath=context.getSaveVideoPath();
            File file=new File(videoPath);
            if(file.exists()){
                file.delete();
            }
            deleteTempFiles();
        }else{
            if(session!= null){
                notifyFrameDelayed();
            }
        }
    }

    /**
     * The encoder cannot start: the job stops, the queue is drained up to the end marker so the
     * writers can finish, the files are removed and the session hears the error.
     */
    void stopOnError() {
        running=false;
        stopReleaseing();
        try {
            // take waits, so this returns only after a type 3 frame is queued, for example by
            // ReverseTask's signalEnd once the write loops see running false.
            while (frameQueue.take().type!=3){
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        computeRenderSize();
        if(session!=null){
            // Posted so onError runs on the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    session.onError();
                }
            });
        }
    }

    @Override
    public void onFinish() {
        running=false;
        stopReleaseing();
        computeRenderSize();
    }
    /**
     * Reads 1024-sample blocks and queues each as a type 2 chunk, advancing baseTimestamp by
     * getBufferedCount samples converted to microseconds. It stops after a null read or once
     * getPosition reports 3, 1 or -1, and returns the microseconds queued, which is 0 when the
     * first read is null.
     */
    private long encodeAudio(AudioDecoder audioDecoder) throws InterruptedException {
        long time=0;
        while (true) {
            byte[] data=audioDecoder.readAudioSamples(1024);
            if (data!= null) {
                VideoRecorder2.RecordFrame frame=new VideoRecorder2.RecordFrame();
                frame.type=2;
                frame.data=data;
                frame.timestamp=baseTimestamp;
                frameQueue.put(frame);
                double audioTime = audioDecoder.getBufferedCount() * (1000000d / audioDecoder.getSampleRate());
                baseTimestamp += audioTime;
                time+=audioTime;
                int status = audioDecoder.getPosition();
                if (status == 3
                        ||status == 1
                        ||status == -1) {
                    return time;
                }
            } else {
                return time;
            }
        }
    }
}
