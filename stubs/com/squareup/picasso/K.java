// Stand-in for Picasso RequestCreator (obfuscated name com.squareup.picasso.K): one image request, done synchronously.
package com.squareup.picasso;

import android.widget.ImageView;

public class K {
    private final int resourceId;
    private int placeholderResId;

    K(int resourceId) {
        this.resourceId = resourceId;
    }

    /** placeholder(int) */
    public K a(int placeholderResId) {
        if (placeholderResId == 0) {
            throw new IllegalArgumentException("Placeholder image resource invalid.");
        }
        this.placeholderResId = placeholderResId;
        return this;
    }

    /** into(ImageView): the placeholder shows until the image is loaded, which here is at once */
    public void a(ImageView target) {
        if (target == null) {
            throw new IllegalArgumentException("Target must not be null.");
        }
        if (placeholderResId != 0) {
            target.setImageResource(placeholderResId);
        }
        target.setImageResource(resourceId);
    }
}
