/*
 * Empty final class that declares no members or behaviour.
 */
package com.lanrilor.util;

public final class Marker {}
