/*
 * Holds a video transition's duration, its two icon paths and its transition type as plain fields
 * with getters and setters, so the transition's state can be saved and read back through the
 * ObjectMemento base.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.core.VideoTransition;

public class VideoTransitionMemento extends ObjectMemento {

	private static final long serialVersionUID = 1l;

	private long duration;
	private String iconPath;
	private String selectIconPath;
	private VideoTransition.TransitionType videoTransType;

	public VideoTransitionMemento() {
		super();
	}

	public long getDuration() {
		return duration;
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getSelectIconPath() {
		return selectIconPath;
	}

	public VideoTransition.TransitionType getVideoTransType() {
		return videoTransType;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public void setSelectIconPath(String selectIconPath) {
		this.selectIconPath = selectIconPath;
	}

	public void setVideoTransType(VideoTransition.TransitionType videoTransType) {
		this.videoTransType = videoTransType;
	}

	/**
	 * Returns the literal 1L rather than reading serialVersionUID, so the two must be kept equal
	 * by hand if either changes.
	 */
	public static long getSerialVersionUID() {
		return 1L;
	}

}
