/*
 * Blurs a picture through a filter group of two BlurPass filters that share one 9-tap shader and
 * differ only in the direction of texelStep.
 */
package nobo.svideop.lib.filter.gpu.advance;

import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilterGroup;

/**
 * Separable Gaussian blur in two passes, across then down, each taking 9 samples blurSize pixels
 * apart with binomial weights (1 8 28 56 70 56 28 8 1) / 256.
 */
public class GPUImageGaussianBlurFilter extends GPUImageFilterGroup {

    /**
     * pair adds the two samples at the same distance on either side of the centre. The total
     * weight is therefore (70 + 2 × (56 + 28 + 8 + 1)) / 256 = 1, so a flat area keeps its
     * brightness.
     */
    private static final String BLUR_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 texelStep;\n" +
            "vec4 pair(float n)\n" +
            "{\n" +
            "    return texture2D(inputImageTexture, textureCoordinate + texelStep * n)\n" +
            "            + texture2D(inputImageTexture, textureCoordinate - texelStep * n);\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate) * 0.2734375\n" +
            "            + pair(1.0) * 0.21875 + pair(2.0) * 0.109375\n" +
            "            + pair(3.0) * 0.03125 + pair(4.0) * 0.00390625;\n" +
            "}";

    public GPUImageGaussianBlurFilter() {
        this(1f);
    }

    /**
     * blurSize scales the spacing in output pixels: with 2 the samples reach ±8 pixels in each
     * direction instead of ±4.
     */
    public GPUImageGaussianBlurFilter(float blurSize) {
        addFilter(new BlurPass(blurSize, true));
        addFilter(new BlurPass(blurSize, false));
    }

    private static class BlurPass extends GPUImageFilter {
        private final float blurSize;
        private final boolean across;
        private int texelStepLocation;

        BlurPass(float blurSize, boolean across) {
            super(NO_FILTER_VERTEX_SHADER, BLUR_FRAGMENT_SHADER);
            this.blurSize = blurSize;
            this.across = across;
        }

        @Override
        public void onInit() {
            super.onInit();
            texelStepLocation = GLES20.glGetUniformLocation(getProgram(), "texelStep");
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            // The step is only resent once a size is known, so no division by zero reaches the
            // shader.
            if (mOutputWidth > 0 && mOutputHeight > 0) {
                onOutputSizeChanged(mOutputWidth, mOutputHeight);
            }
        }

        @Override
        public void onOutputSizeChanged(int width, int height) {
            super.onOutputSizeChanged(width, height);
            // The step for one pass: blurSize 1 at width 720 gives (1 / 720, 0) across, and the
            // down pass gets (0, blurSize / height).
            setFloatVec2(texelStepLocation, across
                    ? new float[]{blurSize / width, 0f} : new float[]{0f, blurSize / height});
        }
    }
}
