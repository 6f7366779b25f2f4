/*
 * Declares no members beyond a private constructor, so nothing can instantiate it.
 */
package com.galnemex.base;

public final class
	ConstantsHolder
{
	private ConstantsHolder() {
		super();
	}
}
