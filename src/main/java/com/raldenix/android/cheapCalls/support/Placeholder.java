/*
 * Empty package-private class with no fields or methods.
 */
package com.raldenix.android.cheapCalls.support;

class Placeholder {
}
