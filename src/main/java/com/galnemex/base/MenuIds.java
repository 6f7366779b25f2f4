/*
 * Holds fourteen int constants, menu01 to menu14, under the high half 0x7f04. The low half of
 * menuN is N itself, so the values run from 0x0001 to 0x000e.
 */
package com.galnemex.base;

public final class
	MenuIds
{
	/**
	 * Private, so the class cannot be instantiated from outside.
	 */
	private MenuIds() {
		super();
	}

	public static final int					menu01 = 0x7f040001;
	public static final int					menu02 = 0x7f040002;
	public static final int					menu03 = 0x7f040003;
	public static final int					menu04 = 0x7f040004;
	public static final int					menu05 = 0x7f040005;
	public static final int					menu06 = 0x7f040006;
	public static final int					menu07 = 0x7f040007;
	public static final int					menu08 = 0x7f040008;
	public static final int					menu09 = 0x7f040009;
	/**
	 * menu10 = 0x7f04000a because the low half equals 10 = 0xa.
	 */
	public static final int					menu10 = 0x7f04000a;
	public static final int					menu11 = 0x7f04000b;
	public static final int					menu12 = 0x7f04000c;
	public static final int					menu13 = 0x7f04000d;
	public static final int					menu14 = 0x7f04000e;
}
