package mobi.alriro.ffplayerlib.filterparts;

import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

/**
 * A one-pass distortion around the centre of the frame whose strength is the uniform amount.
 * aspectRatio (height / width of the output) keeps the distorted area round.
 */
class DistortionFilter extends GPUImageFilter {
    private int amountLocation;
    private int aspectLocation;
    private float amount;
    private float aspect = 1f;

    DistortionFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        amountLocation = GLES20.glGetUniformLocation(getProgram(), "amount");
        aspectLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setAmount(amount);
        setFloat(aspectLocation, aspect);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        aspect = height / (float) width;
        setFloat(aspectLocation, aspect);
    }

    void setAmount(float amount) {
        this.amount = amount;
        setFloat(amountLocation, amount);
    }
}
