/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.lanralin.snapmobileandroid.login;

class PlaceholderHolder {
}
