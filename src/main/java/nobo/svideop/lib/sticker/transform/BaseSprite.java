/*
 * Holds a sprite's transform matrix, actual width and height, position and velocity in three axes,
 * and a visibility flag.
 */
package nobo.svideop.lib.sticker.transform;

import android.graphics.Matrix;

/**
 * 该类用于保存图片的信息
 *
 */
public abstract class BaseSprite {
	public Matrix transform;
	//图片实际大小
	public float width;
	public float height;

	public float x;
	public float y;
	public float z;

	public float velocityX;
	public float velocityY;
	public float velocityZ;

	public boolean isVisible = true;
}
