package com.btr.proxy.selector.pac;

/**
 * Stand-in for proxy-vole's PacScriptSource.
 */
public interface PacScriptSource {
    /** the script */
    String getScriptContent();
}
