/*
 * Insertion-ordered map that keeps a reference to its owning cache.
 */
package com.lanrilor.proxy;

import java.util.LinkedHashMap;

final class CacheBackingMap extends LinkedHashMap
{
   final ExpiringCache cache;

   CacheBackingMap(ExpiringCache owner)
   {
      cache = owner;
   }
}
