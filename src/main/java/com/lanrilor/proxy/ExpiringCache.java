/*
 * Caches strings in one shared instance, created on first request, and returns a stored value only
 * within one minute of when it was stored.
 */
package com.lanrilor.proxy;

import java.util.HashMap;

public final class ExpiringCache
{
   private static ExpiringCache instance = null;

   private HashMap entries = null;

   private ExpiringCache()
   {
      entries = new CacheBackingMap(this);
   }

   public static ExpiringCache getInstance()
   {
      if (instance == null)
         instance = new ExpiringCache();
      return instance;
   }

   /**
    * Age is measured from the millisecond stamp that put writes before the marker. An entry older
    * than 60000 ms is removed on this read and null is returned. For example, a value stored at
    * 1000 and read at 61001 has age 60001, so it is stale, while an age of exactly 60000 still
    * counts as fresh. Apart from clear, entries are removed only here.
    */
   public final String getIfFresh(String key)
   {
      String entrystr = (String) entries.get(key);
      if (entrystr == null)
         return null;
      else
      {
         // parts[0] is the timestamp written by put, parts[1] the whole value (empty or not).
         final String[] parts = entrystr.split("@-@", 2);
         final long then = Long.parseLong(parts[0]);
         final long now = System.currentTimeMillis();
         final long maxAgeInMs = 60 * 1000L;
         if (now - then > maxAgeInMs)
         {
            entries.remove(key);
            return null;
         }
         else
         {
            entrystr = parts[1];
         }
      }
      return entrystr;
   }

   public final void put(String key, String value)
   {
      String entrystr = System.currentTimeMillis() + "@-@" + value;
      entries.put(key, entrystr);
   }

   public final void clear()
   {
      entries.clear();
   }
}
