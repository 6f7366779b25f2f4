package nobo.svideop.lib.sticker.model;

import android.graphics.Matrix;

import nobo.svideop.lib.sticker.transform.BaseSprite;

/**
 * The on-screen state of one sticker: committed scale, rotation and translation, each with a
 * delta that a running gesture changes. The get*Matrix methods give committed-plus-delta, so
 * setScale(getScaleMatrix()) followed by setDeltaScale(new Matrix()) commits a gesture.
 */
public class StickerSprite extends BaseSprite {

    private final StickerItem item;
    private final Matrix scale = new Matrix(), rotate = new Matrix(), translate = new Matrix();
    private final Matrix deltaScale = new Matrix(), deltaRotate = new Matrix(), deltaTranslate = new Matrix();

    public StickerSprite(StickerItem item, float width, float height) {
        this.item = item;
        this.width = width;
        this.height = height;
    }

    public StickerItem getItem() {
        return item;
    }

    public Matrix getScaleMatrix() {
        Matrix m = new Matrix(scale);
        m.postConcat(deltaScale);
        return m;
    }

    public Matrix getRotateMatrix() {
        Matrix m = new Matrix(rotate);
        m.postConcat(deltaRotate);
        return m;
    }

    public Matrix getTranslateMatrix() {
        Matrix m = new Matrix(translate);
        m.postConcat(deltaTranslate);
        return m;
    }

    /** Scale, then rotation, then translation. */
    public Matrix getTotalMatrix() {
        Matrix m = getScaleMatrix();
        m.postConcat(getRotateMatrix());
        m.postConcat(getTranslateMatrix());
        return m;
    }

    public void setScale(Matrix m) {
        scale.set(m);
    }

    public void setRotate(Matrix m) {
        rotate.set(m);
    }

    public void setTranslate(Matrix m) {
        translate.set(m);
    }

    public void setDeltaScale(Matrix m) {
        deltaScale.set(m);
    }

    public void setDeltaRotate(Matrix m) {
        deltaRotate.set(m);
    }

    public void setDeltaTranslate(Matrix m) {
        deltaTranslate.set(m);
    }
}
