// Stand-in for material FloatingActionButton: an ImageButton on a round, raised background.
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * Lacks the library's show(), hide() and size options.
 */
public class FloatingActionButton extends ImageButton {
    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        if (getBackground() == null) {
            TypedValue accent = new TypedValue();
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                    && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                circle.setColor(accent.data);
            } else {
                circle.setColor(0xFFFF4081);
            }
            setBackground(circle);
            setElevation(6 * getResources().getDisplayMetrics().density);
        }
        // The icon sits at its own size in the middle, unless the layout says otherwise
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
            setScaleType(ScaleType.CENTER);
        }
    }
}
