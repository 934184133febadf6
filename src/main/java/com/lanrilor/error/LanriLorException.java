/*
 * A checked exception type with no added fields, constructors or methods.
 */
package com.lanrilor.error;

public final class LanriLorException extends Exception
{

}
