package mobi.alriro.ffplayerlib.filterparts;

import mobi.alriro.ffplayerlib.part.FilterPart;

import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

/**
 * Swells the middle of the picture like a lens. The bulge grows from nothing to its full size in
 * the middle of the part and shrinks back by its end.
 */
public class BulgeFilterPart extends FilterPart implements FilterSupplier {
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
            "        highp float k = dist / 0.5;\n" +
            "        highp vec2 p = d * (1.0 - amount * (1.0 - k * k));\n" +
            "        p.y /= aspectRatio;\n" +
            "        uv = vec2(0.5) + p;\n" +
            "    }\n" +
            "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
            "}";

    private DistortionFilter filter;
    private int mode;

    public BulgeFilterPart(GPUFilterType filterType, long startTime, long endTime) {
        super(filterType, startTime, endTime);
    }

    @Override
    public GPUImageFilter createFilter() {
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
            double progress = (nowPlayTime - startTime) / lengthInTime;
            filter.setAmount((float) (0.5 * Math.sin(Math.PI * Math.max(0, Math.min(1, progress)))));
        }
    }

    @Override
    public FilterPart clone() {
        BulgeFilterPart part = new BulgeFilterPart(filterType, startTime, endTime);
        part.mode = mode;
        return part;
    }
}
