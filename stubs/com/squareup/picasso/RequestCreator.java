// Stand-in for Picasso RequestCreator: one image request, done synchronously.
package com.squareup.picasso;

import android.widget.ImageView;

public class RequestCreator {
    private final int resourceId;
    private int placeholderResId;

    RequestCreator(int resourceId) {
        this.resourceId = resourceId;
    }

    public RequestCreator placeholder(int placeholderResId) {
        if (placeholderResId == 0) {
            throw new IllegalArgumentException("Placeholder image resource invalid.");
        }
        this.placeholderResId = placeholderResId;
        return this;
    }

    /** The placeholder shows until the image is loaded, which here is at once. */
    public void into(ImageView target) {
        if (target == null) {
            throw new IllegalArgumentException("Target must not be null.");
        }
        if (placeholderResId != 0) {
            target.setImageResource(placeholderResId);
        }
        target.setImageResource(resourceId);
    }
}
