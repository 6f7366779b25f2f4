/*
 * Holds seven int constants, color01 to color07, under the high half 0x7f07, with low halves that
 * count up from 0x0000 to 0x0006.
 */
package com.galnemex.base;

public final class
	ColorIds
{
	/**
	 * Private, so the class cannot be instantiated from outside.
	 */
	private ColorIds() {
		super();
	}

	public static final int					color01 = 0x7f070000;
	public static final int					color02 = 0x7f070001;
	public static final int					color03 = 0x7f070002;
	public static final int					color04 = 0x7f070003;
	public static final int					color05 = 0x7f070004;
	public static final int					color06 = 0x7f070005;
	public static final int					color07 = 0x7f070006;
}
