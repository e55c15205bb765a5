/*
 * Declares an empty package-private class with no members.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

class PlaceholderHolder {
}
