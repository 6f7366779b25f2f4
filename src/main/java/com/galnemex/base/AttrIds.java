/*
 * Holds twelve int constants, attr01 to attr12, fixed at compile time; each shares the high half
 * 0x7f01, and the low half counts up by one from 0x0000 to 0x000b.
 */
package com.galnemex.base;

public final class
	AttrIds
{
	/**
	 * Private, so no other class can create an instance; the values are read statically.
	 */
	private AttrIds() {
		super();
	}

	public static final int					attr01 = 0x7f010000;
	public static final int					attr02 = 0x7f010001;
	public static final int					attr03 = 0x7f010002;
	public static final int					attr04 = 0x7f010003;
	public static final int					attr05 = 0x7f010004;
	public static final int					attr06 = 0x7f010005;
	public static final int					attr07 = 0x7f010006;
	public static final int					attr08 = 0x7f010007;
	public static final int					attr09 = 0x7f010008;
	public static final int					attr10 = 0x7f010009;
	public static final int					attr11 = 0x7f01000a;
	/**
	 * attr12 = 0x7f01000b because its low half is 12 - 1 = 11 = 0xb.
	 */
	public static final int					attr12 = 0x7f01000b;
}
