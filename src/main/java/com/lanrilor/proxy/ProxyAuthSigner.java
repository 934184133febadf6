/*
 * Builds the Base64 value of a proxy authentication header from two parts: an identity part naming
 * the device and package, and a CMS signature over the target host plus an optional request date.
 * Signing uses key material held by the current HTTPS connection's trust utility. Each signature
 * is kept in ExpiringCache for a minute, so a repeated request for the same host and date reuses
 * it instead of signing again.
 */
package com.lanrilor.proxy;

import android.util.Base64;

import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.gateway.GatewayException;
import com.lanrilor.gateway.connection.ConnectionManager;
import com.lanrilor.gateway.connection.HttpsConnection;
import com.lanrilor.util.LanriLorLog;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

public final class ProxyAuthSigner
{
   private static ProxyAuthSigner instance;

   private ProxyAuthSigner()
   {
   }

   public static synchronized ProxyAuthSigner getInstance()
   {
      if (instance == null)
      {
         instance = new ProxyAuthSigner();
      }
      return instance;
   }

   /**
    * Looks up the exact string in the shared cache first. On a miss it signs the UTF-8 bytes,
    * Base64-encodes the result without line breaks and caches it under the same string.
    */
   private String signString(String toSign) throws GatewayException, UnsupportedEncodingException
   {
      LanriLorLog.verbose("Signing - '" + toSign + "' EOM");
      String signed = ExpiringCache.getInstance().getIfFresh(toSign);
      if (signed == null)
      {
         signed = Base64.encodeToString(signBytes(toSign.getBytes("UTF-8")), Base64.NO_WRAP);
         ExpiringCache.getInstance().put(toSign, signed);
      }
      return signed;
   }

   private synchronized byte[] signBytes(byte[] toSign) throws GatewayException
   {

      ConnectionManager connectionManager = ConnectionManager.getInstanceSafe();
      HttpsConnection connection = (HttpsConnection) (connectionManager.getConnection());
      // The key alias value is Base64-decoded and passed as the key bytes, together with the trust
      // utility's password, to the CMS signer.
      String keypass = connection.getTrustUtility().getKeyAlias();
      OpenSSLCryptUtil.getInstance();
      byte[] signed = OpenSSLCryptUtil.createSignedCmsWithPkcs12(toSign,
            Base64.decode(keypass, Base64.DEFAULT),
            connection.getTrustUtility().getKeyPassword());
      return signed;
   }

   private String[] buildAuthParts(String aUri, boolean reqTimestamp, String reqDate)
   {
      String uri = aUri;
      // A full URL is reduced to its host, so every path on one host produces the same string to
      // sign and the same cached signature.
      if (uri.startsWith("http"))
      {
         try
         {
            URL url = new URL(aUri);
            uri = url.getHost();
         }
         catch (MalformedURLException mue)
         {
            // keep the value as given when it is not a valid URL
         }
      }
      String bundleId = ConnectionManager.getInstanceSafe().getPackageName();
      String[] parts = new String[2];
      parts[0] = "alg:cms1;uid:" + ConnectionManager.getInstanceSafe().getDeviceId() +
            ";bundleid:" + bundleId;
      // The signed string is the host and a newline, followed by the date only when a timestamp is
      // required. Any signing failure leaves the signature part empty rather than failing the
      // header.
      String stringToSign = "";
      try
      {
         if (reqTimestamp)
         {
            stringToSign = uri + "\n" + reqDate;
            parts[1] = signString(stringToSign);
         }
         else
         {
            stringToSign = uri + "\n";
            parts[1] = signString(stringToSign);
         }
      }
      catch (Exception e)
      {
         LanriLorLog.error("Error signing message: " + e.getMessage());
         parts[1] = "";
      }
      return parts;
   }

   public final String createAuthHeader(String aUri, boolean reqTimestamp, String reqDate)
   {
      String[] parts = buildAuthParts(aUri, reqTimestamp, reqDate);
      String xcatsauth = null;
      // Joined as identity, colon, signature; after a failed signature the text ends in a bare
      // colon before encoding.
      String finalresult = parts[0] + ":" + parts[1];
      try
      {
         xcatsauth = Base64.encodeToString(finalresult.getBytes("UTF-8"),
               Base64.NO_WRAP);
      }
      catch (UnsupportedEncodingException e)
      {
         // If UTF-8 is not supported by the system, use the system default
         // charset.
         LanriLorLog.error("Error creating MAG proxy auth header using UTF-8. Using default charset. Error : " +
               e.getMessage());
         xcatsauth = Base64.encodeToString(finalresult.getBytes(), Base64.NO_WRAP);
      }
      return xcatsauth;
   }
}
