/*
 * Holds twenty-two int constants, layout01 to layout22, fixed at compile time. Each shares the
 * high half 0x7f03, and the low half counts up by one from 0x0000.
 */
package com.galnemex.base;

public final class
	LayoutIds
{
	/**
	 * Private, so the class is only used through its static fields.
	 */
	private LayoutIds() {
		super();
	}

	/**
	 * The low half of layoutN is N - 1, so layout01 maps to 0x0000.
	 */
	public static final int					layout01 = 0x7f030000;
	public static final int					layout02 = 0x7f030001;
	public static final int					layout03 = 0x7f030002;
	public static final int					layout04 = 0x7f030003;
	public static final int					layout05 = 0x7f030004;
	public static final int					layout06 = 0x7f030005;
	public static final int					layout07 = 0x7f030006;
	public static final int					layout08 = 0x7f030007;
	public static final int					layout09 = 0x7f030008;
	public static final int					layout10 = 0x7f030009;
	public static final int					layout11 = 0x7f03000a;
	public static final int					layout12 = 0x7f03000b;
	public static final int					layout13 = 0x7f03000c;
	public static final int					layout14 = 0x7f03000d;
	public static final int					layout15 = 0x7f03000e;
	public static final int					layout16 = 0x7f03000f;
	/**
	 * layout17 = 0x7f030010 because 17 - 1 = 16 = 0x10.
	 */
	public static final int					layout17 = 0x7f030010;
	public static final int					layout18 = 0x7f030011;
	public static final int					layout19 = 0x7f030012;
	public static final int					layout20 = 0x7f030013;
	public static final int					layout21 = 0x7f030014;
	/**
	 * The last entry, layout22, has the low half 22 - 1 = 21 = 0x15.
	 */
	public static final int					layout22 = 0x7f030015;
}
