package nobo.svideop.lib.filter.gpu.effect;

import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

/**
 * Repeats the picture in columns x rows tiles. Where the tiles are not of the frame's shape each
 * shows the middle of the picture at its own shape (one column of 3 rows shows the middle third).
 */
public class GPUImageGridFilter extends GPUImageFilter {

    private static final String GRID_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 tiles;\n" +
            "void main()\n" +
            "{\n" +
            "    vec2 inTile = fract(textureCoordinate * tiles) - 0.5;\n" +
            "    gl_FragColor = texture2D(inputImageTexture, 0.5 + inTile * min(tiles.x, tiles.y) / tiles);\n" +
            "}";

    private final float[] tiles;
    private int tilesLocation;

    public GPUImageGridFilter(float columns, float rows) {
        super(NO_FILTER_VERTEX_SHADER, GRID_FRAGMENT_SHADER);
        this.tiles = new float[]{columns, rows};
    }

    @Override
    public void onInit() {
        super.onInit();
        tilesLocation = GLES20.glGetUniformLocation(getProgram(), "tiles");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloatVec2(tilesLocation, tiles);
    }
}
