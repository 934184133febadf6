/*
 * String helpers for URLs: stripping a leading scheme, checking a URL against the domain list of
 * the current connection, and recognising vendor download links. The domain check takes the
 * connection from ConnectionManager, removes a :443 or :80 suffix from both the URL and each list
 * entry, strips the scheme from each entry and turns it into an anchored regular expression that
 * the whole URL must match. With no current connection the check returns false.
 */
package com.lanrilor.util;

import com.lanrilor.gateway.connection.ConnectionBase;
import com.lanrilor.gateway.connection.ConnectionManager;

import org.apache.commons.lang3.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlUtils {
    private static String httpPrefix = "http://";
    private static String httpsPrefix = "https://";
    private static String awbPrefix = "awb://";
    private static String awbsPrefix = "awbs://";

    public static String stripScheme(String url) {
        if (url.startsWith(httpPrefix)) {
            url = url.replaceFirst(httpPrefix, "");
        } else if (url.startsWith(httpsPrefix)) {
            url = url.replaceFirst(httpsPrefix, "");
        } else if (url.startsWith(awbPrefix)) {
            url = url.replaceFirst(awbPrefix, "");
        } else if (url.startsWith(awbsPrefix)) {
            url = url.replaceFirst(awbsPrefix, "");
        }
        return url;
    }

    // Matches the url against the comma separated domain list of the current connection;
    // '*' in an entry acts as a wildcard. An empty list or a host without dots always matches.
    public static boolean isUrlExcluded(String urlString) {
        ConnectionManager manager = ConnectionManager.getInstanceSafe();
        ConnectionBase connection = manager.getConnection();
        if (connection != null) {
            String proxyHostString = connection.getProxyHost();
            if (proxyHostString == null || proxyHostString.equals("")) {
                return true;
            }
            String urlWithoutPort = urlString;
            // Example: "mail.corp.example:443" becomes "mail.corp.example"; other ports such as
            // :8080 stay and must be matched by the entry.
            if (urlWithoutPort.endsWith(":443") || urlWithoutPort.endsWith(":80")) {
                urlWithoutPort = StringUtils.substringBeforeLast(urlWithoutPort, ":");
            }
            if (isSimpleHostname(urlWithoutPort)) {
                return true;
            }
            // The list is trimmed as a whole and each entry again below, so spaces around commas
            // are tolerated.
            String[] entries = proxyHostString.trim().split(",");
            for (String entry : entries) {
                String entryWithoutPort = entry;
                if (entryWithoutPort.endsWith(":443") || entryWithoutPort.endsWith(":80")) {
                    entryWithoutPort = StringUtils.substringBeforeLast(entryWithoutPort, ":");
                }
                String trimmedEntry = entryWithoutPort.trim();
                String core;
                if (trimmedEntry.startsWith("http://")) {
                    core = trimmedEntry.substring(7);
                } else if (trimmedEntry.startsWith("https://")) {
                    core = trimmedEntry.substring(8);
                } else if (trimmedEntry.startsWith("ftp://")) {
                    core = trimmedEntry.substring(6);
                } else if (trimmedEntry.startsWith("ftps://")) {
                    core = trimmedEntry.substring(7);
                } else {
                    core = trimmedEntry;
                }
                // Dots are escaped so they match only literal dots.
                String regexCore = core.replaceAll("\\.", "\\\\.");
                regexCore = regexCore.replaceAll("\\*", "([-.:\\w0-9a-zA-Z])*");
                // The optional scheme group lets an entry without a scheme still match a URL that
                // has one.
                String regex = "^((https?|ftps?)://)?" + regexCore;
                LanriLorLog.verbose(String.format("Final regex for '%s' before comparing with user entered url : %s", entryWithoutPort, regex));
                LanriLorLog.verbose(String.format("User entered url : %s", urlWithoutPort));
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(urlWithoutPort);
                // matches() needs the whole URL to fit, so "mail.corp.example/path" fails against
                // "*.corp.example".
                if (matcher.matches()) {
                    return true;
                }
            }
            // No entry matched.
            return false;
        }
        return false;
    }

    public static boolean isNotEmpty(String value) {
        return value != null && value.length() > 0;
    }

    /**
     * Both public names delegate to the same check.
     */
    public static boolean isVendorDownload(String url) {
        return isVendorDownloadUrl(url);
    }

    public static boolean isVendorDownloadLink(String url) {
        return isVendorDownloadUrl(url);
    }

    private static boolean isSimpleHostname(String urlString) {
        String normalized = urlString;
        if (!normalized.contains("://")) {
            normalized = "http://" + normalized;
        }
        try {
            URL url = new URL(normalized);
            String host = url.getHost();
            return !host.contains(".") && !host.contains(" ");
        } catch (MalformedURLException e) {
            return false;
        }
    }

    private static boolean isVendorDownloadUrl(String urlString) {
        try {
            URL url = new URL(urlString);
            String host = url.getHost();
            String path = url.getPath();
            return host.equalsIgnoreCase("www.vendor.example") && path.startsWith("/downloads");
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
