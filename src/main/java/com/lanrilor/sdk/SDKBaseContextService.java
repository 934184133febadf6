/*
 * Provides static helpers that start the app's context service with an explicit Intent. Its
 * messageType extra tells the service what kind of message it carries: either an action error with
 * a code and text, or a configuration string under a type the caller chooses. Subclasses are
 * IntentServices created through the protected constructor.
 */
package com.lanrilor.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lanrilor.sdk.context.SdkError;

public abstract class SDKBaseContextService extends IntentService 
{
	public static final String logTag = SDKBaseContextService.class.getSimpleName();
	
	public static void sendActionError(final Context context, SdkError errorCode, String errorMessage)
	{
		final Intent intent = new Intent();
		
		// The target is "<package>.LanriLorSDKContextService", so the app must declare a service
		// under exactly that name.
		intent.setClassName(context, context.getPackageName()+".LanriLorSDKContextService");
		intent.putExtra("errorMessage", errorMessage);
		intent.putExtra("messageType", "actionError");
		// The error code travels as its enum constant name, so the receiver has to map it back
		// with valueOf.
		intent.putExtra("errorCode", errorCode.name());

		context.startService(intent);
	}
	
	/**
	 * Starts the SDK context service with a configuration message.
	 */
	public static void sendConfigurationMessage(final Context context, final String msgType, final String configuration)
	{
		final Intent intent = new Intent();
		
		intent.setClassName(context, context.getPackageName()+".LanriLorSDKContextService");
		intent.putExtra("messageType", msgType);
		intent.putExtra("sdkConfigurationString", configuration);
		context.startService(intent);
		
	}
	
	protected SDKBaseContextService()
	{
		super(null);
	}

 }
