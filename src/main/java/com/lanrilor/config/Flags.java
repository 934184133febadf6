/*
 * Reports a flag that is always false, since nothing here changes it.
 */
package com.lanrilor.config;

public final class Flags 
{
    private static boolean enabled=false;
    public static boolean isEnabled(){
        return enabled;
    }
}
