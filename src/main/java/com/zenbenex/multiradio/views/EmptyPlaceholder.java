/*
 * Declares a package-private class with no fields or methods.
 */
package com.zenbenex.multiradio.views;

class EmptyPlaceholder {
}
