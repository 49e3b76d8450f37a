/*
 * Declares an empty package-private class with no members.
 */
package com.zenbenex.multiradio.dagger;

class DaggerPlaceholder {}
