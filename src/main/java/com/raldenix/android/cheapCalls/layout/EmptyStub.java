/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.raldenix.android.cheapCalls.layout;

class EmptyStub {

}
