package com.a.a.a.a;

/**
 * Stand-in for the PAC engine's script source.
 */
public interface b {
    /** the script */
    String a();
}
