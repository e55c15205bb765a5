// Stand-in for Picasso: loads app resources into image views, synchronously.
package com.squareup.picasso;

public class Picasso {
    private static Picasso singleton;

    private Picasso() {
    }

    public static synchronized Picasso get() {
        if (singleton == null) {
            singleton = new Picasso();
        }
        return singleton;
    }

    public RequestCreator load(int resourceId) {
        if (resourceId == 0) {
            throw new IllegalArgumentException("Resource ID must not be zero.");
        }
        return new RequestCreator(resourceId);
    }
}
