/*
 * Picks a free local port for the proxy and points the app's HTTP stack and WebView at a proxy
 * host and port, with one entry point per Android API generation. The Lollipop and KitKat paths
 * set or clear the JVM proxy system properties. They then reach the registered receivers through
 * the application's LoadedApk and call onReceive with a PROXY_CHANGE intent on each receiver whose
 * class name contains ProxyChangeListener. The JellyBean and Honeycomb paths walk private WebView
 * fields to a bridge object and call its updateProxy. The legacy path writes the proxy host into
 * the WebView network request queue. Failures are logged and reported by returning false, or -1
 * for the port search.
 */
package com.lanrilor.proxy;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.ArrayMap;
import android.webkit.WebView;

import com.lanrilor.gateway.connection.ConnectionManager;
import com.lanrilor.util.LanriLorLog;
import com.aw.repackage.org.apache.http.HttpHost;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Set;

public final class ProxySetup
{

   /**
    * Makes up to 20 attempts, each at an independently drawn random port, so the same port may be
    * tried twice. A port counts as available when a socket can be bound to it on 127.0.0.1. A
    * failed bind is logged and the next port is tried, and -1 is returned after 20 failures.
    */
   public static synchronized int findAvailablePort()
   {
      // Try random ports in the dynamic range to find an open port
      final int FROM_PORT = 1;
      final int TO_PORT = 20;
      final int LOW_PROXY_PORT_BOUND = 49152;
      final int HIGH_PROXY_PORT_BOUND = 65535;

      for (int i = FROM_PORT; i <= TO_PORT; i++)
      {
         // The formula covers 49152 to 65535 inclusive; for example, a random value of 0.5 gives
         // 49152 + 8191.5, which rounds to 57344.
         int landingPort = (int) Math.round(LOW_PROXY_PORT_BOUND + ((HIGH_PROXY_PORT_BOUND - LOW_PROXY_PORT_BOUND) * Math
               .random()));
         try
         {
            isPortAvailable(landingPort);
            LanriLorLog.debug("getAvailablePort() - Availble port - " + landingPort);
            return landingPort;
         }
         catch (IllegalArgumentException e)
         {
            LanriLorLog.errorWithThrowable("getAvailablePort: Got an exception. Ecx: " + e, e);
         }
         catch (IOException e)
         {
            LanriLorLog.errorWithThrowable("getAvailablePort: Got an IO exception: Exc: " + e, e);
         }
      }
      LanriLorLog.error("getAvailablePort() - Unable to find an open port");
      return -1;
   }

   /**
    * Reads a possibly private field, then restores its previous accessible flag; pass null as the
    * instance to read a static field.
    */
   private static Object readField(Field field, Object instance) throws IllegalAccessException
   {
      boolean accessible = field.isAccessible();
      field.setAccessible(true);
      Object value = field.get(instance);
      field.setAccessible(accessible);
      return value;
   }

   /**
    * Either returns true or throws. A port outside the range raises IllegalArgumentException
    * before any socket is made, and a failed bind rethrows its IOException after logging. The
    * probe socket is closed whether or not the bind succeeded, and a failure to close is only
    * logged.
    */
   private static boolean isPortAvailable(int port) throws IOException
   {

      // Dynamic/private port range
      final int MAX_PORT = 65535;
      final int MIN_PROXY_PORT = 49152;
      if (port < MIN_PROXY_PORT || port > MAX_PORT)
         throw new IllegalArgumentException("From port number not in valid range: " + port);

      Socket socket = null;
      try
      {
         InetSocketAddress sockAddr = new InetSocketAddress("127.0.0.1", port);
         socket = new Socket();
         socket.bind(sockAddr);
      }
      catch (IOException e)
      {
         LanriLorLog.verboseWithThrowable("isPortAvailable: Error binding socket: " + e, e);
         throw e;
      }
      finally
      {
         try
         {
            if (socket != null)
            {
               socket.close();
            }
         }
         catch (IOException e)
         {
            LanriLorLog.errorWithThrowable("isPortAvailable: Error closing socket: " + e, e);
         }
      }

      return true;
   }

   public static boolean setProxyLollipop(Context context, String strHost, int nPort)
   {
      LanriLorLog.verbose(String.format("Setting proxy (%s, %s) with >= 5.0 API.", strHost, nPort));

      boolean fSuccess = false;

      // A null host or port 0 clears all four http and https proxy properties instead of setting
      // them. These properties stay changed even if the reflection below fails.
      if (strHost != null && nPort != 0)
      {
         System.setProperty("http.proxyHost", strHost);
         System.setProperty("http.proxyPort", String.valueOf(nPort));

         System.setProperty("https.proxyHost", strHost);
         System.setProperty("https.proxyPort", String.valueOf(nPort));
      }
      else
      {
         System.clearProperty("http.proxyHost");
         System.clearProperty("http.proxyPort");
         System.clearProperty("https.proxyHost");
         System.clearProperty("https.proxyPort");
      }

      try
      {
         // The receivers are looked up on the Application object, so any context passed in is
         // first swapped for the application context.
         context = context.getApplicationContext();
         Field mLoadApkField = Class.forName( "android.app.Application").getDeclaredField("mLoadedApk");
         mLoadApkField.setAccessible(true);
         Object mLoadApkObject = mLoadApkField.get(context);
         Field mReceiversField = Class.forName("android.app.LoadedApk").getDeclaredField("mReceivers");
         mReceiversField.setAccessible(true);
         // Each value of mReceivers is treated as a map whose keys are the registered receiver
         // objects, and only those keys are visited.
         ArrayMap<?, ?> mReceivers = (ArrayMap<?, ?>)mReceiversField.get(mLoadApkObject);
         for (Object value : mReceivers.values())
         {
            Set<?> receivers = ((ArrayMap<?, ?>) value).keySet();
            for (Object receiver : receivers)
            {
               Class<?> clazz = receiver.getClass();
               // Each matching receiver gets a bare PROXY_CHANGE intent with no extras, delivered
               // after the system properties have already been updated.
               if ( clazz.getName().contains("ProxyChangeListener") )
               {
                  Method onReceiveMethod = clazz.getDeclaredMethod( "onReceive", Context.class, Intent.class);
                  Intent intent = new Intent( "android.intent.action.PROXY_CHANGE" );
                  onReceiveMethod.invoke(receiver, context, intent);
               }
            }
         }
         // Success means the reflection completed, even if no matching receiver was found.
         fSuccess = true;
      }
      catch( Exception e)
      {
         LanriLorLog.debug( "Exception while setting Proxy for Lollipop Device", e.getMessage());
      }

      return fSuccess;
   }

   public static boolean setProxyJellyBean(WebView mWebView, String strHost, int nPort, String strExclusionList)
   {
      LanriLorLog.verbose(String.format("Setting proxy (%s, %s) with >= 4.1 API.", strHost, nPort));

      try
      {
         // Resolves the WebView's WebViewClassic, then follows mWebViewCore, mBrowserFrame and
         // sJavaBridge to reach the object whose updateProxy takes a ProxyProperties.
         Class<?> webViewClassicClass = Class.forName("android.webkit.WebViewClassic");
         Class<?> webViewClass = Class.forName("android.webkit.WebView");
         Method fromWebViewMethod = webViewClassicClass.getDeclaredMethod("fromWebView", webViewClass);

         // fromWebView is invoked with a null target, which requires it to be a static method.
         Object webViewClassic = fromWebViewMethod.invoke(null, mWebView);
         Field mWebViewCoreField = webViewClassicClass.getDeclaredField("mWebViewCore");
         Object mWebViewCore = readField(mWebViewCoreField, webViewClassic);

         Field mBrowserFrameField = Class.forName("android.webkit.WebViewCore").getDeclaredField("mBrowserFrame");
         Object mBrowserFrame = readField(mBrowserFrameField, mWebViewCore);

         Field sJavaBridgeField = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sJavaBridge");
         Object sJavaBridge = readField(sJavaBridgeField, mBrowserFrame);

         Class<?> proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
         Constructor<?> proxyPropertiesConstructor = proxyPropertiesClass.getConstructor(new Class[] { String.class, int.class, String.class });
         Class<?> jWebCoreJavaBridgeClass = Class.forName("android.webkit.JWebCoreJavaBridge");
         Method updateProxyMethod = jWebCoreJavaBridgeClass.getDeclaredMethod("updateProxy", proxyPropertiesClass);

         // The exclusion list is passed through unchanged, together with the host and port, to the
         // ProxyProperties constructor.
         Object proxyProperties = proxyPropertiesConstructor.newInstance(strHost, nPort, strExclusionList);
         updateProxyMethod.invoke(sJavaBridge, proxyProperties);
      }
      catch (Exception e)
      {
         LanriLorLog.error(String.format("Setting proxy (%s, %s) with >= 4.1 API failed with error: %s", strHost,
               nPort, e.getMessage()));
         return false;
      }
      LanriLorLog.debug(String.format("Setting proxy (%s, %s) with >= 4.1 API successful!", strHost, nPort));
      return true;
   }

   public static boolean setProxyKitKat(Context context, String strHost, int nPort)
   {
      LanriLorLog.verbose(String.format("Setting proxy (%s, %s) with >= 4.4 API.", strHost, nPort));

      boolean fSuccess = false;

      // Property handling matches setProxyLollipop: a null host or port 0 clears the four
      // properties, and they stay changed even when this method later returns false.
      if (strHost != null && nPort != 0)
      {
         System.setProperty("http.proxyHost", strHost);
         System.setProperty("http.proxyPort", String.valueOf(nPort));

         System.setProperty("https.proxyHost", strHost);
         System.setProperty("https.proxyPort", String.valueOf(nPort));
      }
      else
      {
         System.clearProperty("http.proxyHost");
         System.clearProperty("http.proxyPort");
         System.clearProperty("https.proxyHost");
         System.clearProperty("https.proxyPort");
      }

      ConnectionManager gatewayManager = ConnectionManager.getInstanceSafe();
      // Without an initialized ConnectionManager, no receiver is notified and false is returned,
      // although the properties above have already been changed.
      if ( gatewayManager == null )
      {
         LanriLorLog.error(String.format("Setting proxy (%s, %s) with >= 4.4 API failed with error: GatewayManager not initialized.", strHost, nPort));
      }
      else
      {
         // The Application subclass comes from the application's class name. mLoadedApk is looked
         // up on it with getField, which finds public fields only, including inherited ones.
         String proxyClassName = gatewayManager.getContext().getApplicationInfo().className;
         try
         {
            LanriLorLog.debug("ProxySetup: " + proxyClassName );
            // As in setProxyLollipop, mLoadedApk is read from the application, whatever context is given.
            context = context.getApplicationContext();
            Field mLoadApkField = Class.forName( proxyClassName ).getField("mLoadedApk");
            mLoadApkField.setAccessible(true);
            Object mLoadApkObject = mLoadApkField.get(context);

            Field mReceiversField = Class.forName("android.app.LoadedApk").getDeclaredField("mReceivers");
            mReceiversField.setAccessible(true);
            ArrayMap<?, ?> mReceivers = (ArrayMap<?, ?>)mReceiversField.get(mLoadApkObject);
            for (Object value : mReceivers.values())
            {
               Set<?> receivers = ((ArrayMap<?, ?>) value).keySet();
               for (Object receiver : receivers)
               {
                  Class<?> clazz = receiver.getClass();
                  if ( clazz.getName().contains("ProxyChangeListener") )
                  {
                     Method onReceiveMethod = clazz.getDeclaredMethod( "onReceive", Context.class, Intent.class);
                     Intent intent = new Intent( "android.intent.action.PROXY_CHANGE" );
                     Class<?> proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
                     Constructor<?> proxyPropertiesConstructor = proxyPropertiesClass.getConstructor(new Class[] { String.class, int.class, String.class });
                     proxyPropertiesConstructor.setAccessible(true);
                     // Unlike the Lollipop path, the intent carries a ProxyProperties under the
                     // extra named proxy, built from host and port with a null exclusion list. The
                     // constructor is looked up again for every matching receiver.
                     intent.putExtra("proxy", (Parcelable) proxyPropertiesConstructor.newInstance(strHost, nPort, null));
                     onReceiveMethod.invoke(receiver, context, intent);
                  }
               }
            }
         }
         catch( Exception e)
         {
            LanriLorLog.error(String.format("Setting proxy (%s, %s) with >= 4.4 API failed with error: %s", strHost, nPort, e.getMessage()));
            // Any reflection failure returns false at once, possibly after some receivers have
            // already been notified.
            return false;
         }
         LanriLorLog.debug(String.format("Setting proxy (%s, %s) with >= 4.4 API successful!", strHost, nPort));
         fSuccess = true;
      }

      return fSuccess;
   }

   public static boolean setProxyHoneycomb(WebView mWebView, String strHost, int nPort, String strExclusionList)
   {
      LanriLorLog.verbose(String.format("Setting proxy (%s, %s) with >= 3.2 API.", strHost, nPort));
      try
      {
         // Works like setProxyJellyBean, but reads mWebViewCore directly from the WebView instead
         // of going through WebViewClassic.
         Class<?> jWebCoreJavaBridgeClass = Class.forName("android.webkit.JWebCoreJavaBridge");
         Class<?> proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
         // updateProxy is resolved before the field walk, so a missing bridge class fails before
         // any field is read.
         Method updateProxyMethod = jWebCoreJavaBridgeClass.getDeclaredMethod("updateProxy", proxyPropertiesClass);

         Field mWebViewCoreField = Class.forName("android.webkit.WebView").getDeclaredField("mWebViewCore");
         Object mWebViewCore = readField(mWebViewCoreField, mWebView);

         Field mBrowserFrameField = Class.forName("android.webkit.WebViewCore").getDeclaredField("mBrowserFrame");
         Object mBrowserFrame = readField(mBrowserFrameField, mWebViewCore);

         Field sJavaBridgeField = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sJavaBridge");
         Object sJavaBridge = readField(sJavaBridgeField, mBrowserFrame);

         Constructor<?> proxyPropertiesConstructor = proxyPropertiesClass.getConstructor(new Class[] { String.class, int.class, String.class });
         Object proxyProperties = proxyPropertiesConstructor.newInstance(strHost, nPort, strExclusionList);
         updateProxyMethod.invoke(sJavaBridge, proxyProperties);
      }
      catch (Exception e)
      {
         LanriLorLog.error(String.format("Setting proxy (%s, %s) with >= 3.2 API failed with error: %s", strHost,
               nPort, e.getMessage()));
         return false;
      }
      LanriLorLog.verbose(String.format("Setting proxy (%s, %s) with >= 3.2 API successful!", strHost, nPort));
      return true;
   }

   public static boolean setProxyLegacy(Context context, String host, int port)
   {
      LanriLorLog.verbose(String.format("Setting proxy (%s, %s) with < 3.2 API.", host, port));
      Class<?> networkClass = null;
      Object network = null;
      try
      {
         // The Network object is read from sNetwork with no instance; if that is null, it is
         // obtained through getInstance with the given context.
         networkClass = Class.forName("android.webkit.Network");
         Field sNetworkField = networkClass.getDeclaredField("sNetwork");
         network = readField(sNetworkField, null);
         if (network == null)
         {
            Method getInstanceMethod = networkClass.getDeclaredMethod("getInstance", new Class[] { Class.forName("android.content.Context") });
            network = getInstanceMethod.invoke(networkClass, context);
         }
      }
      catch (Exception e)
      {
         LanriLorLog.error("Setting proxy with <3.2 API failed with error: " + e.getMessage());
         return false;
      }

      if (network == null)
      {
         LanriLorLog.error("Setting proxy with <3.2 API failed with error: " + "Error getting network : null");
         return false;
      }
      else
      {
         // Each lookup step below logs its own failure and returns false, so the log shows where
         // the chain broke: RequestQueue, mProxyHost lookup, or setting it.
         Object requestQueueField = null;

         try
         {
            Field requestQueueInstanceField = networkClass.getDeclaredField("mRequestQueue");

            requestQueueField = readField(requestQueueInstanceField, network);
         }
         catch (Exception e)
         {
            LanriLorLog.error("Setting proxy with <3.2 API failed with error: " + "Error getting RequestQueue");
            return false;
         }

         if (requestQueueField == null)
         {
            LanriLorLog.error("Request queue is null");
            return false;
         }
         else
         {
            Field proxyHostField = null;
            try
            {
               Class<?> requestQueueClass = Class.forName("android.net.http.RequestQueue");
               proxyHostField = requestQueueClass.getDeclaredField("mProxyHost");
            }
            catch (Exception e)
            {
               LanriLorLog.error("Setting proxy with <3.2 API failed with error: " + "Error getting mProxyHost");
               return false;
            }

            boolean wasAccessible = proxyHostField.isAccessible();
            try
            {
               proxyHostField.setAccessible(true);
               // A null host clears mProxyHost and ignores port; otherwise an HttpHost of host and
               // port is stored. The field's accessible flag is restored in finally whether or not
               // the write succeeded.
               if (host == null)
               {
                  proxyHostField.set(requestQueueField, null);
               }
               else
               {
                  HttpHost httpHost = new HttpHost(host, port);
                  proxyHostField.set(requestQueueField, httpHost);
               }
            }
            catch (Exception e)
            {
               LanriLorLog.error("Setting proxy with <3.2 API failed with error: " + "Error setting mProxyHost");
               return false;
            }
            finally
            {
               proxyHostField.setAccessible(wasAccessible);
            }
         }
      }

      LanriLorLog.debug(String.format("Setting proxy (%s, %s) with < 3.2 API successful!", host, port));
      return true;
   }
}
