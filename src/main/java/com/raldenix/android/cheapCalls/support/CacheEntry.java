/*
 * Cache slot: a softly held decoded bitmap plus a numeric load state.
 */
package com.raldenix.android.cheapCalls.support;

import java.lang.ref.SoftReference;

class CacheEntry {

  SoftReference bitmap;
  int state;

}
