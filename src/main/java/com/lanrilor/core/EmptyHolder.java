/*
 * An empty final class with no members or behaviour of its own.
 */
package com.lanrilor.core;

final public class EmptyHolder 
{
}
