package mobi.alriro.ffplayerlib.videoanims;

import mobi.alriro.ffplayerlib.mementos.VideoAnimBuilderType;
import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * Moves a photo part over its length (Ken Burns style): for each play time in the part it writes
 * the part's crop scale and translation, which the players and recorders read every frame. The
 * crop translation is in GL units after the crop scale, so at scale s a shift up to s - 1 keeps
 * the picture filled.
 */
public abstract class VideoAnimBuilder {
    /**
     * The builder class of each VideoAnimBuilderType, in the enum's order.
     */
    private static final Class<?>[] TYPE_CLASSES = {
            NoAnimBuilder.class, ZoomBigAnimBuilder.class, ZoomMinAnimBuilder.class,
            LeftTranAnimBuilder.class, RightTranAnimBuilder.class, LeftTopTranAnimBuilder.class,
            RightBottomTranAnimBuilder.class
    };
    /**
     * Zoom at the strong end of an animation and during pans.
     */
    protected static final float ANIM_SCALE = 1.3f;

    protected VideoPart part;

    public static VideoAnimBuilderType GetAnimBuilderType(Class<?> builderClass) {
        for (int i = 0; i < TYPE_CLASSES.length; i++) {
            if (TYPE_CLASSES[i] == builderClass) {
                return VideoAnimBuilderType.values()[i];
            }
        }
        return VideoAnimBuilderType.NONE;
    }

    /**
     * The builder of a saved type; null for NONE, as a part without animation has no builder.
     */
    public static VideoAnimBuilder CreateAnimBuilderByType(VideoAnimBuilderType type) {
        if (type == null || type == VideoAnimBuilderType.NONE) return null;
        try {
            return (VideoAnimBuilder) TYPE_CLASSES[type.ordinal()].getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Binds the builder to its part and puts the part in its starting state.
     */
    public void builder(VideoPart part) {
        this.part = part;
        setCurrentPlayTime(0);
    }

    /**
     * Sets the part's crop for a time in ms from the part's start.
     */
    public void setCurrentPlayTime(long time) {
        if (part == null) return;
        double length = part.getLengthInTime();
        float f = length > 0 ? (float) Math.max(0, Math.min(1, time / length)) : 0f;
        apply(f);
    }

    /**
     * Writes the crop for a fraction (0 to 1) of the part's length.
     */
    protected abstract void apply(float fraction);

    protected void setCrop(float scale, float translateX, float translateY) {
        part.setScaleCrop(scale);
        part.setTranslateXCrop(translateX);
        part.setTranslateYCrop(translateY);
    }
}
