/*
 * Lists four proxy schemes, each paired with an uppercase text label.
 */
package com.lanrilor.gateway.settings;

public enum ProxyScheme
{
    HTTP("HTTP"), 
    HTTPS("HTTPS"), 
    FTP("FTP"), 
    SOCKS5("SOCKS5");
    
    private String label;
    
    private ProxyScheme(final String label) {
        this.label = label;
    }
}
