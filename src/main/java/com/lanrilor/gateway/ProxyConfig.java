/*
 * Holds proxy settings for one proxy mode, fixed at construction, and routes host, port and
 * credential access by that mode. MAG, STANDARD and F5 each have their own host and port fields,
 * while username and password are single shared fields that the MAG getters hide by returning an
 * empty string. Any other mode returns an empty host, port 0 and empty credentials, and its
 * setters store nothing. Server URL, domains and the public SSL flag do not depend on the mode.
 */
package com.lanrilor.gateway;

import com.lanrilor.gateway.settings.ProxyMode;

public final class ProxyConfig {
    private String domains;
    private String f5Host;
    /**
     * Port returned in F5 mode until setPort stores another value.
     */
    private int f5Port = 443;
    private String magHost;
    /**
     * Port returned in MAG mode until setPort stores another value.
     */
    private int magPort = 2021;
    private String password;
    private String serverUrl;
    private String standardHost;
    /**
     * Port returned in STANDARD mode until setPort stores another value.
     */
    private int standardPort = 9090;
    /**
     * Always replaced by the constructor argument.
     */
    private int type = ProxyMode.NONE;
    private boolean usePublicSsl = false;
    private String username;

    /**
     * The mode cannot be changed after construction, so each instance serves one mode.
     */
    public ProxyConfig(int type) {
        this.type = type;
    }

    /**
     * Hosts and credentials start unset (null) and are returned as such until a setter stores a
     * value; ports start with built-in values.
     */
    public final String getHost() {
        switch (type) {
            case ProxyMode.MAG:
                return magHost;
            case ProxyMode.STANDARD:
                return standardHost;
            case ProxyMode.F5:
                return f5Host;
            default:
                return "";
        }
    }

    /**
     * Example: in STANDARD mode setHost("a") makes getHost() return "a" while the MAG and F5 hosts
     * stay null.
     */
    public final void setHost(String host) {
        switch (type) {
            case ProxyMode.MAG:
                magHost = host;
                break;
            case ProxyMode.STANDARD:
                standardHost = host;
                break;
            case ProxyMode.F5:
                f5Host = host;
                break;
        }
    }

    public final int getPort() {
        switch (type) {
            case ProxyMode.MAG:
                return magPort;
            case ProxyMode.STANDARD:
                return standardPort;
            case ProxyMode.F5:
                return f5Port;
            default:
                return 0;
        }
    }

    /**
     * ProxyFactory passes -1 here when the port setting is missing, which replaces the default.
     */
    public final void setPort(int port) {
        switch (type) {
            case ProxyMode.MAG:
                magPort = port;
                break;
            case ProxyMode.STANDARD:
                standardPort = port;
                break;
            case ProxyMode.F5:
                f5Port = port;
                break;
        }
    }

    /**
     * Example: a MAG config given setUsername("u") still returns "" here, though the field holds
     * "u".
     */
    public final String getUsername() {
        switch (type) {
            case ProxyMode.MAG:
                return "";
            case ProxyMode.STANDARD:
                return username;
            case ProxyMode.F5:
                return username;
            default:
                return "";
        }
    }

    public final void setUsername(String username) {
        switch (type) {
            case ProxyMode.MAG:
                this.username = username;
                break;
            case ProxyMode.STANDARD:
                this.username = username;
                break;
            case ProxyMode.F5:
                this.username = username;
                break;
        }
    }

    /**
     * Same rule as getUsername: MAG and unknown modes return "" whatever was stored.
     */
    public final String getPassword() {
        switch (type) {
            case ProxyMode.MAG:
                return "";
            case ProxyMode.STANDARD:
                return password;
            case ProxyMode.F5:
                return password;
            default:
                return "";
        }
    }

    public final void setPassword(String password) {
        switch (type) {
            case ProxyMode.MAG:
                this.password = password;
                break;
            case ProxyMode.STANDARD:
                this.password = password;
                break;
            case ProxyMode.F5:
                this.password = password;
                break;
        }
    }

    public final String getServerUrl() {
        return serverUrl;
    }

    public final void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Nothing in this class reads the flag back.
     */
    public final void setUsePublicSsl(boolean usePublicSsl) {
        this.usePublicSsl = usePublicSsl;
    }

    public final void setDomains(String domains) {
        this.domains = domains;
    }

    public final String getDomains() {
        return domains;
    }

    public final int getType() {
        return type;
    }
}
