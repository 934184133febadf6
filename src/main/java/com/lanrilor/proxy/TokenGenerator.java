/*
 * Keeps a random request token that rotates every 15 minutes and remembers the token before it.
 */
package com.lanrilor.proxy;

import java.security.SecureRandom;

public final class TokenGenerator
{
   private static final SecureRandom RANDOM = new SecureRandom();
   private static int currentToken = 0;
   private static int previousToken = 0;
   private static long lastRefreshTime = -1;

   public static int getToken()
   {
      // Regenerates on first use or after 900000 ms. The new value lies between 0 and 999999999,
      // and the old one becomes the previous token.
      if (((currentToken <= 0) && (previousToken <= 0))
            || ((System.currentTimeMillis() - lastRefreshTime) > 15 * 60 * 1000))
      {
         previousToken = currentToken;
         currentToken = (int) (1000000000 * RANDOM.nextDouble());
         lastRefreshTime = System.currentTimeMillis();
      }
      return currentToken;
   }

   public static String getTokenString()
   {
      return Integer.toString(getToken());
   }

   public static int getPreviousToken()
   {
      return previousToken;
   }
}
