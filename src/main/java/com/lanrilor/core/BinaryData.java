package com.lanrilor.core;

/**
 * Array of bytes for binary data.
 */
public final class BinaryData 
{
	/**
	 * Binary data.
	 */
	private byte[] data;

	public BinaryData(byte[] data) 
	{
		// Keeps the given array itself, so changes by the caller show up here.
		this.data = data;
	}

	public final byte[] getData() 
	{
		return data;
	}
}
