/*
 * Draws one full-screen quad that shows a top layer over a base layer. The base frame is on
 * texture unit 0, and on unit 1 is a framebuffer texture picked from an attached filter group. The
 * vertex shader runs the top layer's coordinates through transformMatrix2. The fragment shader
 * draws the top layer only where those coordinates fall inside the unit square and shows the base
 * elsewhere, with optional white thirds grid lines and a vertical flip. Setters cache each value
 * in a field and upload it, and onInitialized re-sends the cached values. setFilterGroup must be
 * called before the first draw, because onDrawArraysPre reads the group on every frame.
 */
package nobo.svideop.lib.filter.gpu.normal;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import nobo.svideop.lib.filter.gpu.advance.GPUImageGaussianBlurFilter;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilterGroup;
import nobo.svideop.lib.filter.gpu.father.GPUImageTwoInputFilter;
import nobo.svideop.lib.filter.gpu.util.Rotation;

public class GPUVideoTopFilter extends GPUImageTwoInputFilter {

    /**
     * textureCoordinate2 is the second texture coordinate multiplied by transformMatrix2, so that
     * matrix decides where, and at what size, the top layer lands on the quad.
     */
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            " \n" +
            "uniform mat4 transformMatrix;\n" +
            "uniform mat4 transformMatrix2;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = vec4( transformMatrix2 * inputTextureCoordinate2).xy;\n" +
            "}";

    /**
     * A fragment whose transformed coordinate lies in [0,1] on both axes samples the top texture,
     * and any other fragment samples the base. With isShowLine == 1, bands are painted white
     * around x = 0.33 and 0.66 (half-width hStrokeWidth) and around y = 0.33 and 0.66 (half-width
     * vStrokeWidth). For example, with hStrokeWidth 0.005, x from 0.325 to 0.335 is white. swapxy
     * == 1 samples the top texture at 1 - y.
     */
    public static final String mFragmentShader = "" +
            "precision highp float;\n" +
            "varying  vec2 textureCoordinate;\n" +
            " varying vec2 textureCoordinate2;\n\n" +// 经过矩阵变化后的纹理坐标

            " uniform sampler2D inputImageTexture;\n" + // 纹理1
            " uniform sampler2D inputImageTexture2;\n" + // 纹理2
            " uniform float mixturePercent;\n" +// 纹理过渡程度
            " uniform mediump int swapxy; " + // 镜像反转
            " uniform mediump int isShowLine; " + // 是否显示线
            " uniform mediump float hStrokeWidth; " + // 横线宽度
            " uniform mediump float vStrokeWidth;  \n" + // 竖线宽度
            " void main()\n" +
            " {\n" +
            "if( 0.0 <=textureCoordinate2.x&&textureCoordinate2.x<= 1.0 &&       0.0 <=textureCoordinate2.y && textureCoordinate2.y<=1.0 ){" +//顶层
            "   if( isShowLine == 1 )" +//是否显示线
            "   {" +
            "       if(0.33-hStrokeWidth <=textureCoordinate2.x&&textureCoordinate2.x<= 0.33+hStrokeWidth" +
            "           || 0.66-hStrokeWidth <=textureCoordinate2.x&&textureCoordinate2.x<= 0.66+hStrokeWidth" +
            "           || 0.33-vStrokeWidth <=textureCoordinate2.y && textureCoordinate2.y<=0.33+vStrokeWidth" +
            "           || 0.66-vStrokeWidth <=textureCoordinate2.y && textureCoordinate2.y<=0.66+vStrokeWidth)" +
            "       {" + // 范围线颜色
            "           gl_FragColor = vec4(1.0);" +
            "       }else if(swapxy ==1){" +
            "           gl_FragColor = texture2D(inputImageTexture2, vec2( textureCoordinate2.x,1.0-textureCoordinate2.y));" +
            "       } else{" +
            "           gl_FragColor = texture2D(inputImageTexture2,textureCoordinate2);" +
            "       }" +
            "   } else if(swapxy ==1){" +
            "       gl_FragColor = texture2D(inputImageTexture2, vec2(textureCoordinate2.x,1.0-textureCoordinate2.y));" +
            "   } else{" +
            "       gl_FragColor = texture2D(inputImageTexture2,textureCoordinate2);" +
            "   }" +
            "}else{" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);" +// 底层
            "}" +
            " }";

    private Rotation rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private int transformMatrix2Handle; // 图片上的坐标矩阵句柄
    private int swapxyHandle;// 反转handle
    private int isShowLineHandle;// 是否画线
    private int hStrokeWidthHandle;// 画横线宽度
    private int vStrokeWidthHandle;// 画竖线宽度
    private int swapxy = 0; // 图片上下反转：1是反转；0是不反转
    /**
     * As with swapxy, the shader treats only 1 as on and any other int as off.
     */
    private int isShowLine = 0;
    private float hStrokeWidth;
    private float vStrokeWidth;
    /**
     * Identity by default, so the top layer covers the whole quad until another matrix is set.
     */
    private float[] transformMatrix2 = new float[]{
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f,};
    private GPUImageFilterGroup filterGroup;

    public GPUVideoTopFilter() {
        super(VERTEX_SHADER, mFragmentShader);
    }

    /**
     * 获取矩阵句柄
     */
    @Override
    public void onInit() {
        super.onInit();
        transformMatrix2Handle = GLES20.glGetUniformLocation(getProgram(), "transformMatrix2");
        swapxyHandle = GLES20.glGetUniformLocation(getProgram(), "swapxy");
        isShowLineHandle = GLES20.glGetUniformLocation(getProgram(), "isShowLine");
        hStrokeWidthHandle = GLES20.glGetUniformLocation(getProgram(), "hStrokeWidth");
        vStrokeWidthHandle = GLES20.glGetUniformLocation(getProgram(), "vStrokeWidth");
    }

    @Override
    protected void onDrawArraysPre() {
        // A Gaussian blur anywhere in the group moves the wanted texture two slots further from
        // the end of the group's framebuffer texture array.
        boolean isNeedBlend = false;
        for (GPUImageFilter filter : filterGroup.getFilters()) {
            if (filter instanceof GPUImageGaussianBlurFilter) {
                isNeedBlend = true;
                break;
            }
        }
        // Example: with 6 framebuffer textures the index is 4, or 2 when a blur filter is present;
        // with 1 texture it becomes -1 and is clamped to 0.
        int fbOrderIndex;
        if (isNeedBlend) {
            fbOrderIndex = filterGroup.getmFrameBufferTextures().length - 4;
        } else {
            fbOrderIndex = filterGroup.getmFrameBufferTextures().length - 2;
        }
        if (fbOrderIndex < 0) {
            fbOrderIndex = 0;
        }
        // The index's parity picks the orientation: an even index uses the stored flips, and an
        // odd one inverts the vertical flip under Rotation.NORMAL or the horizontal flip under any
        // other rotation. These calls go to super.setRotation so the stored fields stay as the
        // caller set them; storing the inverted flag would invert it again on the next frame.
        if (rotation == Rotation.NORMAL) {
            if (fbOrderIndex % 2 == 0)
                super.setRotation(rotation, flipHorizontal, flipVertical);
            else
                super.setRotation(rotation, flipHorizontal, !flipVertical);

        } else {
            if (fbOrderIndex % 2 == 0)
                super.setRotation(rotation, flipHorizontal, flipVertical);
            else
                super.setRotation(rotation, !flipHorizontal, flipVertical);

        }
        // The chosen texture is bound to unit 1, inputImageTexture2 is pointed at that unit, and
        // the second coordinate attribute is read from mTexture2CoordinatesBuffer after rewinding
        // it to 0.
        int textureId = filterGroup.getmFrameBufferTextures()[fbOrderIndex];
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(filterInputTextureUniform2, 1);
        mTexture2CoordinatesBuffer.position(0);
        GLES20.glVertexAttribPointer(filterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, mTexture2CoordinatesBuffer);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer valueCubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }
        valueCubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0,
                valueCubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0,
                textureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        // A textureId of -1 leaves unit 0 as it was, and only the top layer's texture is set up.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }
        // Must run after the base attributes are set and before glDrawArrays, because it binds the
        // second texture and coordinates that the draw samples.
        onDrawArraysPre();
        //初始化顶点数组索引从0开始,由4个顶点组成，带三角形
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void onInitialized() {
        // The fields hold the last value given to each setter, so re-sending them here makes the
        // shader match them once the handles are known.
        super.onInitialized();

        setTransformMatrix2(transformMatrix2);
        setSwapxy(swapxy);
        setIsShowLine(isShowLine);
        sethStrokeWidth(hStrokeWidth);
        setvStrokeWidth(vStrokeWidth);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
    }

    /**
     * 画线是否显示
     * isShowLine 是否显示
     */
    public void setIsShowLine(int isShowLine) {
        this.isShowLine = isShowLine;
        setInteger(isShowLineHandle, this.isShowLine);
    }

    public void sethStrokeWidth(float hStrokeWidth) {
        this.hStrokeWidth = hStrokeWidth;
        setFloat(hStrokeWidthHandle, hStrokeWidth);
    }

    /**
     * 设置竖线宽度
     */
    public void setvStrokeWidth(float vStrokeWidth) {
        this.vStrokeWidth = vStrokeWidth;
        setFloat(vStrokeWidthHandle, vStrokeWidth);
    }

    /**
     * 设置图像上下是否反转
     * swapxy 反转
     */
    public void setSwapxy(int swapxy) {
        this.swapxy = swapxy;
        setInteger(swapxyHandle, this.swapxy);
    }

    public void setFilterGroup(GPUImageFilterGroup filterGroup) {
        this.filterGroup = filterGroup;
    }

    /**
     * 设置顶层图像的纹理坐标变换矩阵
     */
    public void setTransformMatrix2(float[] matrix) {
        // Stores the array itself, not a copy. Example: a matrix scaling x by 2 maps coordinates 0
        // to 0.5 onto 0 to 1, so the top layer fills the left half and the right half shows the
        // base.
        transformMatrix2 = matrix;
        setUniformMatrix4f(transformMatrix2Handle, transformMatrix2);
    }

    @Override
    public void setRotation(final Rotation rotation,
                            final boolean flipHorizontal, final boolean flipVertical) {
        // Stores the values for onDrawArraysPre, which re-applies them through super.setRotation
        // each frame with a parity-dependent flip.
        super.setRotation(rotation, flipHorizontal, flipVertical);
        this.rotation = rotation;
        this.flipVertical = flipVertical;
        this.flipHorizontal = flipHorizontal;
    }
}
