/*
 * A static wrapper over System.currentTimeMillis with a stateless singleton.
 */
package com.lanrilor.search;

public final class Clock
{

	private Clock()
	{
	}

	public static long currentTimeMillis()
	{
		return System.currentTimeMillis();
	}

	public static final Clock instance = new Clock();

}
