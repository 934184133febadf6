package com.lanrilor.core;

/**
 * preconditions throw {@link IllegalArgumentException} when arguments are invalid
 */
public final class Preconditions 
{
	/**
	 * ensure argument is not null
	 * 
	 * @param object to validate
	 * @throws {@link IllegalArgumentException} if argument is null
	 */
	public static void requireNonNull(Object object) 
	{
		if (object == null)
			throw new IllegalArgumentException("Argument can not be null.");
	}

	/**
	 * ensure argument is not null or empty
	 */
	public static void requireNonEmpty(String string) 
	{
		requireNonNull(string);
		// Only the exact empty string is rejected; a string of spaces passes.
		if (string.equals(""))
			throw new IllegalArgumentException("Argument can not be empty.");
	}
}
