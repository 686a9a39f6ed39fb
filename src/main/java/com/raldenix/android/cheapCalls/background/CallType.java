/*
 * Enum with two call kinds, CHEAP_CALLS_CALL and OTHER_CALL, and no extra state.
 */
package com.raldenix.android.cheapCalls.background;

public enum CallType {
  CHEAP_CALLS_CALL, OTHER_CALL;
}
