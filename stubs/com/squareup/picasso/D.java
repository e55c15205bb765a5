// Stand-in for Picasso (obfuscated name com.squareup.picasso.D): loads app resources into image views, synchronously.
package com.squareup.picasso;

public class D {
    private static D singleton;

    private D() {
    }

    /** get() */
    public static synchronized D a() {
        if (singleton == null) {
            singleton = new D();
        }
        return singleton;
    }

    /** load(int resourceId) */
    public K a(int resourceId) {
        if (resourceId == 0) {
            throw new IllegalArgumentException("Resource ID must not be zero.");
        }
        return new K(resourceId);
    }
}
