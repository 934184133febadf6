/*
 * Gives the library's proxy, authentication, connectivity and server error messages fixed names:
 * each constant holds the ID of the R.string resource it is named after, so code can pass these
 * constants wherever a string resource ID is expected.
 */
package com.lanrilor.core;

/** 
 * <p>
 * Holder for string resource IDs used by this library.
 * </p>
 */
final public class CoreStrings 
{
	/**
	 * A renamed or removed string resource breaks the build here, since each right-hand side must
	 * name an existing R.string entry.
	 */
	public static final int proxySettingFailed = R.string.proxySettingFailed;

	public static final int proxySettingFailedHint = R.string.proxySettingFailedHint;

	public static final int proxyPortUnavailable = R.string.proxyPortUnavailable;

	public static final int proxyStartFailed = R.string.proxyStartFailed;

	public static final int serverErrorFormat = R.string.serverErrorFormat;

	public static final int proxyServiceName = R.string.proxyServiceName;

	public static final int ssoLockedErrorFormat = R.string.ssoLockedErrorFormat;

	public static final int unknownAuthErrorFormat = R.string.unknownAuthErrorFormat;

	public static final int connectivityErrorFormat = R.string.connectivityErrorFormat;

	public static final int pacSkipErrorFormat = R.string.pacSkipErrorFormat;

	public static final int codedProxyErrorFormat = R.string.codedProxyErrorFormat;

	public static final int networkUnavailableMessage = R.string.networkUnavailableMessage;

	public static final int proxyAuthFailed = R.string.proxyAuthFailed;
}
