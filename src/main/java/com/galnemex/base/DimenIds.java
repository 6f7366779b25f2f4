/*
 * Holds a single int constant, dimen01, with the value 0x7f060000.
 */
package com.galnemex.base;

public final class
	DimenIds
{
	private DimenIds() {
		super();
	}

	public static final int					dimen01 = 0x7f060000;
}
