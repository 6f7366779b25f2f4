/*
 * Represents a span of frames from a VideoPlayer, from startFrameIndex up to but not including
 * endFrameIndex, with its playback timing, crop and video transforms, filters, transitions and an
 * optional animation builder. setFrameRange, setPlaySpeedMultiple and split recompute lengthInTime
 * as frameWaitTime times the frame count, while setStartFrameIndex and setEndFrameIndex change the
 * range alone. An end transition can hide its frames from the range; endTransSeekFrameSum counts
 * them, and createMemento adds them back. clone and split build new parts on the same source, and
 * the state travels through a VideoPartMemento.
 */
package mobi.alriro.ffplayerlib.part;

import android.util.Log;

import mobi.alriro.ffplayerlib.core.VideoPlayer;
import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.VideoAnimBuilderType;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;
import mobi.alriro.ffplayerlib.videoanims.VideoAnimBuilder;

public class VideoPart extends MediaPart {

	protected boolean aloneFilter;
	protected boolean flip;

	/**
	 * Milliseconds per frame at the current speed; setPlaySpeedMultiple derives it from the source
	 * frame rate.
	 */
	protected double frameWaitTime;

	protected float frameRate;
	protected float playSpeedMultiple = 1f;
	/**
	 * Creation time in milliseconds. It is kept through mementos and returned as the originator
	 * mark.
	 */
	protected long originatorMark;
	protected VideoTransition headTransition;

	protected VideoTransition endTransition;

	protected boolean mirror;
	protected int rotate = 0;
	/**
	 * Divisor for isSpeedPlaySkipFrame; -1 turns skipping off.
	 */
	protected int speedFrameMom = -1;
	protected int startFrameIndex;
	protected int endFrameIndex;

	/**
	 * Frames cut from the end by the end transition. It stays 0 unless setEndTransition is called
	 * with seekless true.
	 */
	protected int endTransSeekFrameSum;
	protected VideoPartFilters videoPartFilters;
	protected VideoPlayer videoSource;

	protected VideoAnimBuilder videoAnimBuilder;

	protected float scaleCrop = 1f;
	protected float scaleVideo = 1f;

	protected float translateXCrop;
	protected float translateYCrop;
	protected float rotateZCrop;
	protected float rotateXCrop;
	protected float rotateYCrop;

	protected float translateXVideo;
	protected float translateYVideo;
	protected float rotateVideo;
	protected long minTime = 1000;  //最小1秒

	public VideoPart(VideoPlayer video) {
		// The range stays 0..0, so the length is 0, until setFrameRange or cutting is called.
		videoSource = video;
		frameWaitTime = videoSource.getFrameDuration();
		frameRate = videoSource.getFrameRate();

		originatorMark = System.currentTimeMillis();

		videoPartFilters = new VideoPartFilters();

	}

	public VideoPart(VideoPlayer video, int startFrame,
			int endFrame) {
		this.videoSource = video;
		frameWaitTime = videoSource.getFrameDuration();
		frameRate = videoSource.getFrameRate();

		setFrameRange(startFrame, endFrame);

		originatorMark = System.currentTimeMillis();

		videoPartFilters = new VideoPartFilters();
	}

	@Override
	public boolean contains(long frame) {
		// Inclusive at both ends, while getFrameLength treats the end as exclusive: with a range
		// of 100..150, frame 150 is still contained.
		if (startFrameIndex <= frame && frame <= endFrameIndex) {
			return true;
		}

		return false;
	}
    
	public boolean containsFormTime(long time){
		// Uses the source's frame duration, not this part's speed-adjusted frameWaitTime, and
		// excludes both ends: with a range of 10..20 and 40 ms frames, times 401 to 799 match.
		if (startFrameIndex*videoSource.getFrameDuration() < time && time < endFrameIndex*videoSource.getFrameDuration()) {
			return true;
		}
		
		return false;
	}
	protected VideoPartMemento createMementoObject() {

		// Memento factory used by createMemento, so a subclass can return its own memento type.
		return new VideoPartMemento();
	}

	/**
	 * @description 裁剪视频片段
	 */
	public void cutting(int startFrameIndex, int endFrameIndex) {
		// A -1 on either side leaves the range unchanged.
		if (startFrameIndex != -1 && endFrameIndex != -1) {
			this.startFrameIndex = startFrameIndex;
			this.endFrameIndex = endFrameIndex;
			setFrameRange(startFrameIndex, endFrameIndex);
		}
	}

	public int getEndFrameIndex() {
		return endFrameIndex;
	}

	/**
	 * get end transition ,may be null
	 * 
	 * @return
	 */
	public VideoTransition getEndTransition() {
		return endTransition;
	}

	public int getFrameLength() {
		// Ends are exclusive, so a range of 100..150 has 50 frames.
		return endFrameIndex - startFrameIndex;
	}

	public float getFrameRate() {
		return frameRate;
	}

	public double getFrameWaitTime() {
		return frameWaitTime;
	}

	/**
	 * get head transition ,may be null
	 * 
	 * @return
	 */
	public VideoTransition getHeadTransition() {
		return headTransition;
	}
	
	public long getMinTime() {
		return minTime;
	}

	@Override
	public long getOriginatorMark() {
		return originatorMark;
	}

	public float getPlaySpeedMultiple() {
		return playSpeedMultiple;
	}

	public int getRotate() {
		return rotate;
	}

	public float getRotateVideo() {
		return rotateVideo;
	}

	public float getRotateXCrop() {
		return rotateXCrop;
	}

	public float getRotateYCrop() {
		return rotateYCrop;
	}

	public float getRotateZCrop() {
		return rotateZCrop;
	}

	public float getScaleCrop() {
		return scaleCrop;
	}

	public float getScaleVideo() {
		return scaleVideo;
	}

	public int getStartFrameIndex() {
		return startFrameIndex;
	}

	public float getTranslateXCrop() {
		return translateXCrop;
	}

	public float getTranslateXVideo() {
		return translateXVideo;
	}

	public float getTranslateYCrop() {
		return translateYCrop;
	}

	public float getTranslateYVideo() {
		return translateYVideo;
	}

	public float getValidHeightScale() {
		return videoSource.getHeightScale();
	}

	/**
	 * get validate scale of width in video
	 * 
	 * @return
	 */
	public float getValidWidthScale() {
		return videoSource.getWidthScale();
	}

	public VideoAnimBuilder getVideoAnimBuilder() {
		return videoAnimBuilder;
	}

	public int getVideoHeight() {
		return videoSource.getHeight();
	}

	public VideoPartFilters getVideoPartFilters() {
		return videoPartFilters;
	}

	public VideoPlayer getVideoSource() {
		return videoSource;
	}

	public int getVideoWidth() {
		return videoSource.getWidth();
	}

	/**
	 * is %aloneFilter%
	 * 
	 * @return
	 */
	public boolean isAloneFilter() {
		return aloneFilter;
	}

	public boolean isFlip() {
		return flip;
	}

	public boolean isMirror() {
		return mirror;
	}

	public boolean isSpeedPlaySkipFrame(int videotime) {
		// With speedFrameMom 3, times 1, 4 and 7 return true because they leave remainder 1.
		// setPlaySpeedMultiple resets it to -1, which disables skipping.
		if (speedFrameMom != -1) {

			return ((videotime % speedFrameMom) == 1);

		}

		return false;

	}

	public boolean isUseAnimators() {
		return videoAnimBuilder != null;
	}

	public void postRotateVideo(float rotateVideo) {
		this.rotateVideo = this.rotateVideo + rotateVideo;
	}

	public void postScaleCrop(float scaleCrop) {
		this.scaleCrop = this.scaleCrop * scaleCrop;
		// Through this method the crop scale stays at least 1: 1.5 times 0.5 gives 0.75, which is
		// clamped to 1. setScaleCrop does not clamp.
		if (this.scaleCrop < 1) {
			this.scaleCrop = 1;
		}
	}

	public void postScaleVideo(float scaleVideo) {
		this.scaleVideo = this.scaleVideo * scaleVideo;
	}

	public void postTranslateXCrop(float translateXCrop) {
		this.translateXCrop = this.translateXCrop + translateXCrop;
	}

	public void postTranslateXVideo(float translateXVideo) {
		this.translateXVideo = this.translateXVideo + translateXVideo;
	}

	public void postTranslateYCrop(float translateYCrop) {
		this.translateYCrop = this.translateYCrop + translateYCrop;
	}

	public void postTranslateYVideo(float translateYVideo) {
		this.translateYVideo = this.translateYVideo + translateYVideo;
	}

	public void replaceVideoSource(VideoPlayer video) {
		this.videoSource = video;
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {

		if (memento instanceof VideoPartMemento) {
			VideoPartMemento memento2 = (VideoPartMemento) memento;

			frameWaitTime = memento2.getFrameWaitTime();
			frameRate = memento2.getFrameRate();
			playSpeedMultiple = memento2.getPlaySpeedMultiple();
			aloneFilter = memento2.isAloneFilter();
			rotate = memento2.getRotate();
			mirror = memento2.isMirror();
			flip = memento2.isFlip();
			startFrameIndex = memento2.getStartFrameIndex();
			endFrameIndex = memento2.getEndFrameIndex();
			// Reset because the memento stores the full range, including any frames that were
			// hidden.
			endTransSeekFrameSum = 0;
			speedFrameMom = memento2.getSpeedFrameMom();
			originatorMark = memento2.getOriginatorMark();
			scaleCrop = memento2.getScaleCrop();
			translateXCrop = memento2.getTranslateXCrop();
			translateYCrop = memento2.getTranslateYCrop();
			rotateZCrop = memento2.getRotateZCrop();
			rotateXCrop = memento2.getRotateXCrop();
			rotateYCrop = memento2.getRotateYCrop();

			translateXVideo = memento2.getTranslateXVideo();
			translateYVideo = memento2.getTranslateYVideo();
			scaleVideo = memento2.getScaleVideo();
			rotateVideo = memento2.getRotateVideo();

			// A zero scale is treated as unset and replaced by the neutral value 1.
			if (scaleCrop == 0) {
				scaleCrop = 1;
			}

			if (scaleVideo == 0) {
				scaleVideo = 1;
			}

			// Runs after frameWaitTime is restored, so lengthInTime is recomputed with the
			// restored timing.
			setFrameRange(startFrameIndex, endFrameIndex);

			videoPartFilters.restoreFromMemento(memento2
					.getVideoPartFiltersMemento());

			if (memento2.getHeadVideoTransitionMemento() != null) {
				headTransition = new VideoTransition();
				headTransition.restoreFromMemento(memento2
						.getHeadVideoTransitionMemento());
			} else {
				headTransition = null;
			}

			// The current builder is kept when the memento has no type. builder(this) runs last,
			// so it sees the restored range and transforms.
			if (memento2.getVideoAnimBuilderType() != null) {
				videoAnimBuilder = VideoAnimBuilder
						.CreateAnimBuilderByType(memento2
								.getVideoAnimBuilderType());
			}

			if (videoAnimBuilder != null) {
				videoAnimBuilder.builder(this);
			}

		}

	}

	@Override
	public VideoPart clone() {
		// The constructor takes its timing from the source, and setPlaySpeedMultiple then
		// reapplies the speed. Transitions, the animation builder and hidden end frames are not
		// copied, and the copy gets a new originator mark. Filters are cloned rather than shared.
		VideoPart v = new VideoPart(videoSource, startFrameIndex, endFrameIndex);
		v.aloneFilter = aloneFilter;
		v.setPlaySpeedMultiple(playSpeedMultiple);
		v.setMirror(mirror);
		v.setFlip(flip);
		v.setRotate(rotate);
		v.setVideoPartFilters(videoPartFilters.clone());
		v.setScaleCrop(scaleCrop);
		v.setTranslateXCrop(translateXCrop);
		v.setTranslateYCrop(translateYCrop);
		v.setRotateZCrop(rotateZCrop);
		v.setRotateXCrop(rotateXCrop);
		v.setRotateYCrop(rotateYCrop);

		v.scaleVideo = scaleVideo;
		v.translateXVideo = translateXVideo;
		v.translateYVideo = translateYVideo;
		v.rotateVideo = rotateVideo;

		return v;

	}

	public void setAloneFilter(boolean aloneFilter) {
		this.aloneFilter = aloneFilter;
	}

	public void setCurrentPlayTime(long time) {
		if (videoAnimBuilder != null) {
			// Forwards the play time to the animation builder; without a builder it does nothing.
			videoAnimBuilder.setCurrentPlayTime(time);
		}
	}

	public void setEndFrameIndex(int end) {
		this.endFrameIndex = end;
	}

	/**
	 * set end transition. <br>
	 * this method will cause this.getFrameLength() changed
	 * 
	 * @param transition
	 * @param seekless
	 *            true if the frames covered by this transition are cut off
	 *            the end of this part. <br>
	 *            false keeps the full range of this part.
	 */
	public void setEndTransition(VideoTransition transition, boolean seekless) {
		endTransition = transition;
		// Adds back the frames hidden by any previous end transition before computing the new
		// amount, so repeated calls do not keep shortening the part. Example: with end 300, a
		// duration of 1000 ms and 40 ms frames, 25 frames are hidden and the end becomes 275; a
		// later call with null or seekless false brings the end back to 300.
		this.endFrameIndex = this.endFrameIndex + this.endTransSeekFrameSum;
		if (seekless) {
			if (transition != null) {
				// The integer cast truncates: 1000 ms at 30 ms per frame gives 33 frames.
				this.endTransSeekFrameSum = (int) (transition.getDuration() / this
						.getFrameWaitTime());
			} else {
				this.endTransSeekFrameSum = 0;
			}
		} else {
			this.endTransSeekFrameSum = 0;
		}
		this.setFrameRange(this.startFrameIndex, this.endFrameIndex
				- this.endTransSeekFrameSum);
	}

	public void setFlip(boolean flip) {
		this.flip = flip;
	}

	public void setFrameRange(int start, int end) {
		this.startFrameIndex = start;
		this.endFrameIndex = end;
		// Example: 150 frames at 40 ms give a lengthInTime of 6000.
		lengthInTime = frameWaitTime * (this.getFrameLength());
	}

	/**
	 * set head transition.
	 * 
	 * @param transition
	 */
	public void setHeadTransition(VideoTransition transition) {
		headTransition = transition;
	}

	public void setMirror(boolean mirror) {
		this.mirror = mirror;
	}

	/**
	 * set play video speed multiple
	 * 
	 * @param speed
	 */
	public void setPlaySpeedMultiple(float speed) {
		this.playSpeedMultiple = speed;
		// The range is unchanged and only the timing moves: a 25 fps source at speed 2 gives 50
		// fps and 20 ms per frame, so 100 frames last 2000 ms instead of 4000.
		double fRate = (double) videoSource.getFrameRate() * playSpeedMultiple;

		speedFrameMom = -1;

		frameRate = (float) fRate;
		frameWaitTime = ((double) 1000 / frameRate);

		// The cast truncates the duration to whole milliseconds.
		lengthInTime = (int) ((getFrameLength()) * frameWaitTime);
        
		Log.e("TAG", " playSpeedMultiple=" + playSpeedMultiple+ " fRate="+fRate);
	}

	/**
	 * 旋转角度0-360
	 * 
	 * @param rotate
	 */
	public void setRotate(int rotate) {
		if (rotate >= 360) {
			rotate -= 360;
		}
		if (rotate < 0) {
			rotate += 360;
		}
		this.rotate = rotate;
	}

	public void setRotateXCrop(float rotateXCrop) {
		this.rotateXCrop = rotateXCrop;
	}

	public void setRotateYCrop(float rotateYCrop) {
		this.rotateYCrop = rotateYCrop;
	}

	public void setRotateZCrop(float rotateZCrop) {
		this.rotateZCrop = rotateZCrop;
	}

	public synchronized void setScaleCrop(float scaleCrop) {
		this.scaleCrop = scaleCrop;
	}

	public void setScaleVideo(float scaleVideo) {
		this.scaleVideo = scaleVideo;
	}

	public void setStartFrameIndex(int start) {
		this.startFrameIndex = start;
	}

	public void setTranslateXCrop(float translateXCrop) {
		this.translateXCrop = translateXCrop;
	}

	public void setTranslateYCrop(float translateYCrop) {
		this.translateYCrop = translateYCrop;
	}

	public void setVideoAnimBuilder(VideoAnimBuilder videoAnimBuilder) {
		this.videoAnimBuilder = videoAnimBuilder;
	}

	public void setVideoPartFilters(VideoPartFilters videoPartFilters) {
		this.videoPartFilters = videoPartFilters;
	}

	@Override
	public VideoPartMemento createMemento() {
		VideoPartMemento m = createMementoObject();
		// The source path is saved with the part so it can be matched to its video on restore.
		m.setVideoSourcePath(videoSource.getPath());
		m.setFrameWaitTime(frameWaitTime);
		m.setFrameRate(frameRate);
		m.setPlaySpeedMultiple(playSpeedMultiple);
		m.setAloneFilter(aloneFilter);
		m.setRotate(rotate);
		m.setMirror(mirror);
		m.setFlip(flip);
		m.setStartFrameIndex(startFrameIndex);
		// The frames hidden under the end transition are saved as part of the range.
		m.setEndFrameIndex(endFrameIndex + endTransSeekFrameSum);
		m.setSpeedFrameMom(speedFrameMom);
		m.setOriginatorMark(originatorMark);
		m.setVideoPartFiltersMemento(videoPartFilters.createMemento());

		// Only the head transition is saved; the end transition is not stored.
		if (headTransition != null)
			m.setHeadVideoTransitionMemento(headTransition.createMemento());

		if (videoAnimBuilder != null) {
			m.setVideoAnimBuilderType(VideoAnimBuilder
					.GetAnimBuilderType(videoAnimBuilder.getClass()));
		} else {
			// A missing builder is stored as NONE rather than null.
			m.setVideoAnimBuilderType(VideoAnimBuilderType.NONE);
		}

		m.setScaleCrop(scaleCrop);
		m.setTranslateXCrop(translateXCrop);
		m.setTranslateYCrop(translateYCrop);
		m.setRotateZCrop(rotateZCrop);
		m.setRotateXCrop(rotateXCrop);
		m.setRotateYCrop(rotateYCrop);

		m.setTranslateXVideo(translateXVideo);
		m.setTranslateYVideo(translateYVideo);
		m.setScaleVideo(scaleVideo);
		m.setRotateVideo(rotateVideo);
		return m;
	}

	/**
	 * split VideoPart into two parts. <br>
	 * this VideoPart will be cut off,and return second half, or null if
	 * offset reaches the end of this part.
	 * 
	 * @param offset
	 *            frame index offset
	 * @return new VideoPart
	 */
	@Override
	public VideoPart split(long offset) {
		VideoPart v = null;

		// With start 100, end 300 and offset 50, this part becomes 100..150 and the copy 150..300
		// (ends are exclusive). Returns null when start plus offset reaches the end.
		if ((startFrameIndex + offset) < endFrameIndex) {
			v = this.clone();
			v.setFrameRange((int) (startFrameIndex + offset), endFrameIndex);
			// The second half comes from clone, so it carries no transitions and has its own copy
			// of the filters. lengthInTime is recomputed here because endFrameIndex is assigned
			// directly instead of through setFrameRange.
			this.endFrameIndex = (int) (startFrameIndex + offset);
			lengthInTime = frameWaitTime * (this.getFrameLength());
		}

		return v;

	}

}
