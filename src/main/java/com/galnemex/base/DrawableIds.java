/*
 * Holds two int constants, drawable01 and drawable02, which are 0x7f080000 and 0x7f080001.
 */
package com.galnemex.base;

public final class
	DrawableIds
{
	private DrawableIds() {
		super();
	}

	public static final int					drawable01 = 0x7f080000;
	public static final int					drawable02 = 0x7f080001;
}
