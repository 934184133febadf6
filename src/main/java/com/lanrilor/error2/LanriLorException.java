package com.lanrilor.error2;

/**
 * Checked exception that adds no fields or constructors of its own.
 */
public final class LanriLorException extends Exception
{

}
