package com.lanrilor.config;

/**
 * Configuration helper a search provider may hold. No code here gives it behaviour.
 */
public abstract class ConfigHelper {
}
