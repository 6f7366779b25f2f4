/*
 * Holds thirty int constants, string01 to string30, fixed at compile time. Each shares the high
 * half 0x7f05, and the low half is the entry number minus one, so the values run from 0x0000 to
 * 0x001d.
 */
package com.galnemex.base;

public final class
	StringIds
{
	/**
	 * Private, so the class is only used through its static fields.
	 */
	private StringIds() {
		super();
	}

	public static final int					string01 = 0x7f050000;
	public static final int					string02 = 0x7f050001;
	public static final int					string03 = 0x7f050002;
	public static final int					string04 = 0x7f050003;
	public static final int					string05 = 0x7f050004;
	public static final int					string06 = 0x7f050005;
	public static final int					string07 = 0x7f050006;
	public static final int					string08 = 0x7f050007;
	public static final int					string09 = 0x7f050008;
	/**
	 * string10 = 0x7f050009 because 10 - 1 = 9.
	 */
	public static final int					string10 = 0x7f050009;
	public static final int					string11 = 0x7f05000a;
	public static final int					string12 = 0x7f05000b;
	public static final int					string13 = 0x7f05000c;
	public static final int					string14 = 0x7f05000d;
	public static final int					string15 = 0x7f05000e;
	/**
	 * string16 = 0x7f05000f because 16 - 1 = 15 = 0xf, the last low half with a single hex digit.
	 */
	public static final int					string16 = 0x7f05000f;
	/**
	 * string17 is the first value with two hex digits in the low half: 17 - 1 = 16 = 0x10.
	 */
	public static final int					string17 = 0x7f050010;
	public static final int					string18 = 0x7f050011;
	public static final int					string19 = 0x7f050012;
	public static final int					string20 = 0x7f050013;
	public static final int					string21 = 0x7f050014;
	public static final int					string22 = 0x7f050015;
	public static final int					string23 = 0x7f050016;
	public static final int					string24 = 0x7f050017;
	public static final int					string25 = 0x7f050018;
	public static final int					string26 = 0x7f050019;
	public static final int					string27 = 0x7f05001a;
	public static final int					string28 = 0x7f05001b;
	public static final int					string29 = 0x7f05001c;
	/**
	 * string30 = 0x7f05001d because 30 - 1 = 29 = 0x1d.
	 */
	public static final int					string30 = 0x7f05001d;
}
