/*
 * Drives a time-varying swirl: createFilter builds a DistortionFilter with the swirl shader, and
 * setPlayTime then sets its amount uniform, in radians, from the position within the part. The
 * part must have built its filter before play times have any effect. clone copies the settings but
 * not the filter.
 */
package mobi.alriro.ffplayerlib.filterparts;

import mobi.alriro.ffplayerlib.part.FilterPart;

import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

/**
 * Twists the middle of the picture, most at the centre. The twist grows from nothing to about 170
 * degrees in the middle of the part and unwinds by its end.
 */
public class SwirlFilterPart extends FilterPart implements FilterSupplier {
    /**
     * The rotation angle is k squared times amount, where k is 1 at the centre and 0 at radius
     * 0.5. At dist 0.25, k is 0.5, so pixels there turn a quarter of the amount. Scaling y by
     * aspectRatio before the rotation and back afterwards keeps the swirled area round on
     * non-square output.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float aspectRatio;\n" +
            "uniform highp float amount;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 d = textureCoordinate - vec2(0.5);\n" +
            "    d.y *= aspectRatio;\n" +
            "    highp float dist = length(d);\n" +
            "    highp vec2 uv = textureCoordinate;\n" +
            "    if (dist < 0.5) {\n" +
            "        highp float k = (0.5 - dist) / 0.5;\n" +
            "        highp float theta = k * k * amount;\n" +
            "        highp float s = sin(theta);\n" +
            "        highp float c = cos(theta);\n" +
            "        highp vec2 p = vec2(d.x * c - d.y * s, d.x * s + d.y * c);\n" +
            "        p.y /= aspectRatio;\n" +
            "        uv = vec2(0.5) + p;\n" +
            "    }\n" +
            "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
            "}";

    /**
     * Null until createFilter runs, and setPlayTime skips updates while it is null.
     */
    private DistortionFilter filter;
    /**
     * Only stored and carried over by clone.
     */
    private int mode;

    public SwirlFilterPart(GPUFilterType filterType, long startTime, long endTime) {
        super(filterType, startTime, endTime);
    }

    @Override
    public GPUImageFilter createFilter() {
        // Each call replaces the stored filter, so setPlayTime drives only the most recently built
        // one.
        filter = new DistortionFilter(FRAGMENT_SHADER);
        return filter;
    }

    /**
     * The centred distortion looks the same in preview and export, so the mode changes nothing.
     */
    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void setPlayTime(long nowPlayTime) {
        if (filter != null && lengthInTime > 0) {
            // Progress is clamped to 0..1 and the amount is 3 times sin(pi * progress). It is 0 at
            // both ends and 3 radians, about 172 degrees, at progress 0.5. At progress 0.25 it is
            // about 2.12.
            double progress = (nowPlayTime - startTime) / lengthInTime;
            filter.setAmount((float) (3.0 * Math.sin(Math.PI * Math.max(0, Math.min(1, progress)))));
        }
    }

    @Override
    public FilterPart clone() {
        // The copy has no filter; it gets its own when createFilter is called on it.
        SwirlFilterPart part = new SwirlFilterPart(filterType, startTime, endTime);
        part.mode = mode;
        return part;
    }
}
