/*
 * Holds the shared long marker UNSET, equal to -1.
 */
package com.raldenix.android.commons.logging;

public class Defaults {
	public static long UNSET = -1;
}
