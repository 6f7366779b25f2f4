package mobi.alriro.ffplayerlib.tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.os.Handler;

import java.util.List;

import mobi.alriro.ffplayerlib.core.AudioPlayer;
import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.core.ExportJob;
import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.RecorderListener;
import mobi.alriro.ffplayerlib.core.VideoPlayer;
import mobi.alriro.ffplayerlib.core.VideoResolution;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.filter.gpu.AsyncGpuFliterUtil;
import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilterGroup;
import nobo.svideop.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import nobo.svideop.lib.filter.gpu.util.PixelBuffer;
import nobo.svideop.lib.filter.gpu.util.Rotation;

/**
 * Base for reversing one video part. Native code decodes and reverses frames and audio, and
 * subclasses pass the results to an encoder. Work starts when onEvent delivers the session.
 */
public abstract class VideoReverse implements ExportJob {
    protected VideoPart videoPart;
    protected Project context;
    protected MusicPart audioTrack;
    protected RecorderListener session;
    protected long writtenFrames;
    protected double durationSeconds;
    protected long outputPosition;
    protected ReverseType reverseType;
    protected VideoPlayer videoSource;
    protected int renderWidth,renderHeight;

    public enum ReverseType{
        NONE,
        REVERSE,
        REVERSE_ORIGINAL,
        ORIGINAL_REVERSE
    }
    /**
     * Fields declared below the constructor are still initialized before its body runs, so the
     * reverseMode read here replaces the REVERSE default.
     */
    public VideoReverse(Project app, VideoPart videoPart, MusicPart audioTrack){
        this.context=app;
        reverseType=app.getReverseType();
        reverseMode=app.getReverseMode();
        this.videoPart=videoPart;

        videoSource=videoPart.getVideoSource();
        double frameRate=videoSource.getFrameDuration();
        // The part's frame indexes are multiplied by the source frame duration and truncated, e.g.
        // index 30 × 33.3 gives 999.
        startFrame=(long)(videoPart.getStartFrameIndex()*frameRate);
        endFrame=(long)(videoPart.getEndFrameIndex()*frameRate);
        createVideoReverse(startFrame,endFrame);
        prepareVideo(videoSource.getVideoGrabber().getHandle());
        // A count of -1 means the source has no audio stream. Forcing NONE keeps the audio setup
        // below from running.
        if(videoSource.getAudioTrackCount()==(-1)){
            noAudio=true;
            reverseMode=ReverseMode.NONE;
        }
        if(reverseMode== ReverseMode.NONE){
            noAudio=true;
        }
        // Native audio is prepared only on this path, so later audio code has to check noAudio or
        // reverseMode.
        if(reverseMode!= ReverseMode.NONE){
            videoSource.setPlaybackSpeed(videoPart.getPlaySpeedMultiple());
            videoSource.startAudio();
            prepareAudio(videoSource.getAudioGrabber().getHandle());
        }

        this.audioTrack=audioTrack;
    }

    protected abstract void  writeAudioReverse();
    protected abstract void  writeVideoReverse();
    protected abstract void  writeVideoFrames();
    protected abstract void  writeAudioFrames();
    protected abstract void  writeForwardFrames();
    protected abstract void  prepareRecorder();
    protected abstract void  signalEnd();
    protected synchronized native void prepareVideo(int dataSourceId);
    protected synchronized native void prepareAudio(int dataSourceId);
    protected synchronized native int audioReverse();
    protected synchronized native int videoReverse();
    protected synchronized native byte[] getOutAudioReverse(int length);
    protected synchronized native int getOutReverseFrame(byte[][] yuvData);
    protected synchronized native void createVideoReverse(long start,long end);
    protected synchronized native int getReadSampleFifoFlag();
    protected synchronized native int getReadFifoSampleSize();
    protected native void stopReleaseing();
    protected synchronized native void  deleteTempFiles();

    public enum ReverseMode{
        NONE,
        REVERSE,
        ADD_MUSIC
    }
    protected ReverseMode  reverseMode=ReverseMode.REVERSE;
    protected int frameWidth,frameHeight;
    protected int sourceStride;
    protected int outputFrameRate;

    protected double frameDuration;
    protected int outputWidth,outputHeight;
    protected long nextTimestamp=0;
    protected long baseTimestamp=0;
    protected boolean noAudio=false;
    protected float speedRatio=1.f;

    protected long startFrame;
    protected long endFrame;

    /**
     * ReverseTask runs on its own thread. onEvent calls this last, after prepareRecorder has
     * allocated buffers and the encoder.
     */
    protected void startWorker(){
        new Thread(new ReverseTask(this)).start();
    }


    /**
     * Scales the source so its displayed width equals outputWidth, and swaps width and height for
     * rotated video. E.g. a rotated 1920x1080 source with outputWidth 720 gives scale 720/1080,
     * mapped (1280,720), so render size 720x1280.
     */
    private void computeRenderSize() {
        int mWidth=outputWidth;
        int mHeight=outputHeight;
        int orgWidth=frameWidth;
        int orgHeight=frameHeight;
        float newWidth=orgWidth;
        if(videoSource.getRotation()!=0){
            newWidth=orgHeight;
        }

        float scale=mWidth/newWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scale,scale);
        float[] srcPoint={0,0,frameWidth,frameHeight};
        matrix.mapPoints(srcPoint);
        if(videoSource.getRotation()!=0){
            renderWidth=(int)srcPoint[3];
            renderHeight=(int)srcPoint[2];
        }else{
            renderWidth=(int)srcPoint[2];
            renderHeight=(int)srcPoint[3];
        }

        // Odd sizes drop by one, e.g. 721 becomes 720, because 4:2:0 chroma planes need even
        // dimensions.
        if(renderWidth%2==1){
            renderWidth--;
        }

        if(renderHeight%2==1){
            renderHeight--;
        }
    }


    /**
     * The part's VideoPlayer is released only when no project part still uses it. audioTrack must
     * have at least one part, since get(0) throws on an empty list.
     */
    final void releaseSources(){
        if(context!=null&&videoPart!=null){
            boolean release=true;
            VideoPlayer vp=videoPart.getVideoSource();
            for(VideoPart vp1:context.getVideoParts()){
                if(vp==vp1.getVideoSource()){
                    release=false;
                    break;
                }
            }
            if(release){
                vp.release();
            }
        }

        if(audioTrack!=null){
            List<AudioPart> arrays= audioTrack.getAudioParts();
            AudioPart ap=arrays.get(0);
            AudioPlayer ap1= ap.getAudioSource();
            ap1.readSamples();
        }
    }

    /**
     * The Handler is bound to the looper of the thread that constructs this object, so progress
     * tasks run there.
     */
    protected Handler handler=new Handler();

    protected void notifyFrame(){
        if(session!=null){
            handler.post(new ProgressTask(this));
        }
    }


    /**
     * StopEncoderTask runs 3000 ms later. Nothing is posted without a session.
     */
    protected void notifyFrameDelayed(){
        if(session!=null){
            handler.postDelayed(new StopEncoderTask(this), 3000);
        }
    }

    @Override
    public void onEvent(RecorderListener session) {

        this.session =session;
        context.createVideoFile();


        frameWidth =videoSource.getWidth();
        frameHeight =videoSource.getHeight();
        sourceStride =videoSource.getVideoStride();

        outputWidth = frameWidth;
        outputHeight = frameHeight;
        VideoResolution resolution=context.getResolution();
        float ratio=videoPart.getVideoSource().getAspectRatio();

        // The short side becomes resolution.dpi and the long side scales by the aspect ratio, e.g.
        // dpi 720 with ratio 1.5 gives 1080x720.
        if(ratio>1){
            outputWidth=resolution.dpi;
            outputWidth=(int)(outputWidth*ratio);
            outputHeight=resolution.dpi;

        }else{
            outputHeight=resolution.dpi;
            outputHeight=(int)(outputHeight/ratio);
            outputWidth=resolution.dpi;
        }

        // Rounds to the nearest multiple of 16, up or down: 1080 becomes 1088 and 1070 becomes
        // 1072.
        if(outputWidth%16>0){
            outputWidth=Math.round(outputWidth/16.f)*16;
        }
        if(outputHeight%16>0){
            outputHeight=Math.round(outputHeight/16.f)*16;
        }


        // Rounded to the nearest integer, e.g. 29.97 becomes 30.
        outputFrameRate = (int) (videoSource.getFrameRate() +0.5f);
        frameDuration=videoSource.getFrameDuration();

        if(audioTrack!=null){
            List<AudioPart> arrays= audioTrack.getAudioParts();
            AudioPart ap=arrays.get(0);
            AudioPlayer ap1=ap.getAudioSource();
            ap1.getChannelCount();
            durationSeconds=ap1.getDuration()/ap1.getChannelCount();
            durationSeconds/=1000.0;
            speedRatio=(float)(((double)videoSource.getDuration()/ap1.getDuration()*ap1.getChannelCount())/videoSource.getFrameCount());
        }else{
            if(reverseMode!= ReverseMode.NONE&&videoSource.getAudioTrackCount()!=(-1)){
                durationSeconds=videoSource.getDuration()/videoSource.getAudioTrackCount();
                durationSeconds/=1000.0;
                speedRatio=(float)videoSource.getAudioTrackCount()/videoSource.getFrameCount();
            }
        }

        // outputPosition is the expected total for progress. REVERSE counts the part once and the
        // other types count it twice. Audio adds speedRatio × frames, or the music sample count
        // for ADD_MUSIC, which needs a non-null audioTrack. E.g. 300 frames, ratio 1.5,
        // REVERSE_ORIGINAL: 600 + 900 = 1500.
        if(reverseType== ReverseType.REVERSE){
            outputPosition+=videoPart.getFrameLength();
            if(reverseMode== ReverseMode.REVERSE){
                outputPosition+=speedRatio*videoPart.getFrameLength();
            }else if(reverseMode== ReverseMode.ADD_MUSIC){
                outputPosition+=audioTrack.getSampleCount();
            }
        }else{
            outputPosition+=videoPart.getFrameLength()*2;
            if(reverseMode== ReverseMode.REVERSE){
                outputPosition+=speedRatio*videoPart.getFrameLength()*2;
            }else if(reverseMode== ReverseMode.ADD_MUSIC){
                outputPosition+=audioTrack.getSampleCount();
            }
        }


        computeRenderSize();
        prepareRecorder();

        startWorker();
    }

    /**
     * Renders the filter offscreen into a width × height bitmap. Rotation follows the source: 270
     * maps to ROTATION_270, any other non-zero value to ROTATION_90, otherwise NORMAL, each with
     * the flip flags shown. Returns null if anything throws. The renderer image and the pixel
     * buffer are freed in every case.
     */
    public Bitmap renderFilter(GPUImageFilter filter, int width, int height){
        GPUImageRenderer renderer=null;
        PixelBuffer buffer=null;
        Bitmap ret=null;
        try{
            // Every filter inside a group gets the rotation setting too, not only the group
            // itself.
            AsyncGpuFliterUtil.filterSetRotation(filter);
            if(filter instanceof GPUImageFilterGroup){
                List<GPUImageFilter> list=((GPUImageFilterGroup)filter).getFilters();
                for(int j=0; j<list.size(); ++j){
                    GPUImageFilter f=list.get(j);
                    AsyncGpuFliterUtil.filterSetRotation(f);
                }
            }

            renderer=new GPUImageRenderer(filter);

            if(videoSource.getRotation()==270){
                renderer.setRotation(Rotation.ROTATION_270, true, false);
            }else if(videoSource.getRotation()!=0){
                renderer.setRotation(Rotation.ROTATION_90, true, false);
            }else{
                renderer.setRotation(Rotation.NORMAL, false, true);
            }

            buffer=new PixelBuffer(width, height);
            // Without a GL implementation behind the buffer's context (it names no version), the
            // YUV frame is converted on the CPU, turned as the source says and scaled to size.
            if(GLES20.glGetString(GLES20.GL_VERSION)==null&&filter instanceof GPUImageYUV420PFilter){
                Bitmap frame=((GPUImageYUV420PFilter)filter).toBitmap();
                Matrix matrix=new Matrix();
                matrix.postRotate(videoSource.getRotation());
                frame=Bitmap.createBitmap(frame,0,0,frame.getWidth(),frame.getHeight(),matrix,true);
                ret=Bitmap.createScaledBitmap(frame,width,height,true);
                return ret;
            }
            buffer.setRenderer(renderer);
            ret=buffer.getBitmap();
            return ret;
        }catch(Throwable e){
        }finally {
            try{
                if(renderer!=null){
                    renderer.deleteImage();
                }
                if(buffer!=null){
                    buffer.destroy();
                }
                // A return inside finally overrides anything pending. Here it only hands back the
                // bitmap already built, after cleanup.
                if(ret!=null){
                    return ret;
                }
            }catch(Throwable e){
            }
        }
        return null;
    }
}
