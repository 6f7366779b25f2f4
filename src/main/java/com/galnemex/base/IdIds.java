/*
 * Holds six int constants, id01 to id06, under the high half 0x7f09, with low halves from 0x0000
 * to 0x0005.
 */
package com.galnemex.base;

public final class
	IdIds
{
	/**
	 * Private, so the class cannot be instantiated from outside.
	 */
	private IdIds() {
		super();
	}

	public static final int					id01 = 0x7f090000;
	public static final int					id02 = 0x7f090001;
	public static final int					id03 = 0x7f090002;
	public static final int					id04 = 0x7f090003;
	public static final int					id05 = 0x7f090004;
	public static final int					id06 = 0x7f090005;
}
