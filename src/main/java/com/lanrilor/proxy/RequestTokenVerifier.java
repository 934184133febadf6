/*
 * Checks that an incoming HTTP request carries the proxy's current or previous numeric token, read
 * from the X-RT header or embedded in the User-Agent. Parsing also cuts the token out of those
 * headers, or removes a header that has no marker.
 */
package com.lanrilor.proxy;

import com.lanrilor.util.LanriLorLog;

import org.jboss.netty.handler.codec.http.HttpRequest;

public final class RequestTokenVerifier
{

   private static int parseToken(HttpRequest request, String headerLabel)
   {
      int extractedToken = 0;

      if (request.containsHeader(headerLabel))
      {
         String value = request.getHeader(headerLabel);
         if (value.contains("@-@"))
         {
            String[] entries = value.split("@-@");
            // A value such as x@-@ splits into one part, so the header is left as is and the full
            // value fails to parse; parts after the second are dropped from the header.
            if (entries.length > 1)
            {
               String entrystr = entries[0];
               String[] entry = entries[1].split(" ");
               for (int i = 1; i < entry.length; i++)
                  entrystr = entrystr + " " + entry[i];
               value = entry[0];

               request.setHeader(headerLabel, entrystr);
            }
         }
         else
         {
            request.removeHeader(headerLabel);
         }

         try
         {
            extractedToken = Integer.parseInt(value.trim());
         }
         catch (NumberFormatException e)
         {
            LanriLorLog.debug("Error parsing request token. Unable to process request - Header :"
                  + headerLabel);
         }
      }
      return extractedToken;
   }

   public static boolean verifyToken(HttpRequest request)
   {
      boolean isVerified = false;
      final int token = TokenGenerator.getToken();
      final int prevToken = TokenGenerator.getPreviousToken();
      final int requestTokenFromHeader = RequestTokenVerifier.parseToken(request, "X-RT");
      // Both headers are always parsed, and therefore rewritten, before comparison. A result of 0
      // means no token, so 0 never verifies.
      final int requestTokenFromUa = RequestTokenVerifier.parseToken(request, "User-Agent");

      isVerified = ((requestTokenFromHeader > 0 && requestTokenFromHeader == token)
            || (requestTokenFromUa > 0 && requestTokenFromUa == token));

      // Check with the previous token
      if (!isVerified && prevToken > 0)
      {
         // Reached only after the current token fails, so a token stays accepted for one rotation
         // after it is replaced.
         LanriLorLog
               .debug("Token verification failed with current token checking with history");
         isVerified = ((requestTokenFromHeader > 0 && requestTokenFromHeader == prevToken) ||
               (requestTokenFromUa > 0 && requestTokenFromUa == prevToken));
      }

      return isVerified;
   }
}
