/*
 * Pairs a text label with a Drawable icon, both set once in the constructor and only read
 * afterwards.
 */
package app.calls;

import android.graphics.drawable.Drawable;

public class DrawableItem {
    private String label;
    private Drawable icon;

    public DrawableItem(String label, Drawable icon) {
        this.label = label;
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }
}
