/*
 * Holds seven int constants, bool01 to bool07, under the high half 0x7f0a, with low halves from
 * 0x0000 to 0x0006.
 */
package com.galnemex.base;

public final class
	BoolIds
{
	/**
	 * Private, so the class cannot be instantiated from outside.
	 */
	private BoolIds() {
		super();
	}

	public static final int					bool01 = 0x7f0a0000;
	public static final int					bool02 = 0x7f0a0001;
	public static final int					bool03 = 0x7f0a0002;
	public static final int					bool04 = 0x7f0a0003;
	public static final int					bool05 = 0x7f0a0004;
	public static final int					bool06 = 0x7f0a0005;
	public static final int					bool07 = 0x7f0a0006;
}
