/*
 * Mutable two-dimensional double vector, used to measure the signed angle between two points taken
 * relative to a centre.
 */
package nobo.svideop.lib.sticker.transform;

import java.io.Serializable;

/**
 * 用于计算图形转动的角度
 *
 */
public class Vector2D implements Serializable {

	private static final long serialVersionUID = -1844534518528011982L;
	protected double x;
	protected double y;

	public Vector2D(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Vector2D() {
		this(0, 0);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	/**
	 * Difference of the two polar angles in radians, not wrapped. For example, this at 170° and v
	 * at -170° gives 340°, not -20°.
	 */
	public double angleTo(Vector2D v) {
		return Math.atan2(this.y, this.x) - Math.atan2(v.y, v.x);
	}

	/**
	 * Changes this vector in place and returns it, so chained calls change the original.
	 */
	public Vector2D subtract(Vector2D arg0) {
		this.x -= arg0.getX();
		this.y -= arg0.getY();
		return this;
	}

	@Override
	public Object clone() {
		return new Vector2D(x, y);
	}

	@Override
	public boolean equals(Object obj) {
		if ((obj instanceof Vector2D)) {
			Vector2D objV = (Vector2D) obj;
			return objV.x == this.x && objV.y == this.y;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return (int) (x + y);
	}

	@Override
	public String toString() {
		final StringBuffer result = new StringBuffer();
		result.append("[Vector2D x:").append(this.getX()).append(" y:").append(
				this.getY()).append("]");
		return result.toString();
	}
}
