/*
 * Represents a VideoPart whose source is a still image shown for a given time, with minTime set to
 * 500 by both constructors. It produces ImageVideoPartMemento objects for saving. clone builds a
 * new part over the same image source and copies the transform, crop, speed, filter, frame-range
 * and animation settings onto it.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.ImageSource;
import mobi.alriro.ffplayerlib.core.VideoPlayer;
import mobi.alriro.ffplayerlib.mementos.ImageVideoPartMemento;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;

public class ImageVideoPart extends VideoPart {

	public ImageVideoPart(ImageSource videoSource) {
		super(videoSource);
		minTime = 500;
	}

	public ImageVideoPart(VideoPlayer videoSource, long timeInMs) {
		// The frame count is the time divided by the frame duration, truncated to an int; for
		// example, 3000 over a 40 frame duration gives the frame range 0 to 75.
		super(videoSource, 0, (int) (timeInMs / videoSource.getFrameDuration()));
		minTime = 500;
	}

	@Override
	protected VideoPartMemento createMementoObject() {
		return new ImageVideoPartMemento();
	}
	@Override
	public VideoPart clone() {
		// The copy is built with the image-source constructor, so the cast throws
		// ClassCastException if videoSource is not an ImageSource.
		VideoPart videoPart = new ImageVideoPart((ImageSource) videoSource);
		videoPart.aloneFilter = aloneFilter;
		videoPart.setPlaySpeedMultiple(playSpeedMultiple);
		videoPart.setMirror(mirror);
		videoPart.setFlip(flip);
		videoPart.setRotate(rotate);
		videoPart.setVideoPartFilters(videoPartFilters.clone());
		videoPart.setScaleCrop(scaleCrop);
		videoPart.setTranslateXCrop(translateXCrop);
		videoPart.setTranslateYCrop(translateYCrop);
		videoPart.setRotateZCrop(rotateZCrop);
		videoPart.setRotateXCrop(rotateXCrop);
		videoPart.setRotateYCrop(rotateYCrop);
		videoPart.translateXVideo = translateXVideo;
		videoPart.translateYVideo = translateYVideo;
		videoPart.scaleVideo = scaleVideo;
		videoPart.rotateVideo = rotateVideo;
		videoPart.setFrameRange(startFrameIndex, endFrameIndex);
		// The copy gets its own animation of the same kind, bound to itself.
		if (videoAnimBuilder != null) {
			try {
				videoPart.videoAnimBuilder = videoAnimBuilder.getClass().newInstance();
				videoPart.videoAnimBuilder.builder(videoPart);
			} catch (ReflectiveOperationException e) {
				// If the animation class cannot be instantiated reflectively, which requires an
				// accessible no-argument constructor, the error is printed and the copy is still
				// returned.
				e.printStackTrace();
			}
		}
		return videoPart;
	}
}
