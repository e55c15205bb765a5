// Stand-in for material TabLayout: a scrollable row of tabs with icon and text and a selection indicator.
package com.google.android.material.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lacks the library's addOnTabSelectedListener, setupWithViewPager and tab modes, and holds at
 * most one listener.
 */
public class TabLayout extends HorizontalScrollView {

    private final List<Tab> tabs = new ArrayList<>();
    private final LinearLayout strip;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private Tab selectedTab;
    private OnTabSelectedListener selectedListener;
    private float indicatorPosition = -1;

    /** Tab */
    public static class Tab {

        private TabLayout parent;
        private TabView view;
        private Drawable icon;
        private CharSequence text;
        private int position = -1;

        public Tab setIcon(int resId) {
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            icon = parent.getContext().getDrawable(resId);
            updateView();
            return this;
        }

        public Tab setText(int resId) {
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            return setText(parent.getResources().getText(resId));
        }

        public Tab setText(CharSequence text) {
            this.text = text;
            updateView();
            return this;
        }

        public int getPosition() {
            return position;
        }

        public void select() {
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            parent.selectTab(this);
        }

        private void updateView() {
            if (view != null) {
                view.update();
            }
        }
    }

    /** OnTabSelectedListener */
    public interface OnTabSelectedListener {
        void onTabReselected(Tab tab);

        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);
    }

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                drawIndicator(canvas, this);
            }
        };
        strip.setOrientation(LinearLayout.HORIZONTAL);
        strip.setWillNotDraw(false);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
        // The indicator starts white here, while the library takes its color from the style's
        // tabIndicatorColor.
        indicatorPaint.setColor(0xFFFFFFFF);
    }

    public void setSelectedTabIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        strip.invalidate();
    }

    public Tab newTab() {
        Tab tab = new Tab();
        tab.parent = this;
        tab.view = new TabView(getContext(), tab);
        return tab;
    }

    /** The first tab added is selected. */
    public void addTab(Tab tab) {
        if (tab.parent != this) {
            throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
        }
        tab.position = tabs.size();
        tabs.add(tab);
        strip.addView(tab.view, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        if (tabs.size() == 1) {
            tab.select();
        }
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    public int getTabCount() {
        return tabs.size();
    }

    public void removeAllTabs() {
        for (Tab tab : tabs) {
            tab.position = -1;
        }
        tabs.clear();
        strip.removeAllViews();
        selectedTab = null;
        indicatorPosition = -1;
    }

    /** Moves the indicator with the pager. */
    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText) {
        int roundedPosition = Math.round(position + positionOffset);
        if (roundedPosition < 0 || roundedPosition >= tabs.size()) {
            return;
        }
        indicatorPosition = position + positionOffset;
        strip.invalidate();
        View tabView = strip.getChildAt(position);
        if (tabView != null) {
            int left = tabView.getLeft() + (int) (tabView.getWidth() * positionOffset);
            // The library jumps with scrollTo at this point, while smoothScrollTo animates on each
            // call.
            smoothScrollTo(Math.max(0, left + tabView.getWidth() / 2 - getWidth() / 2), 0);
        }
        if (updateSelectedText) {
            for (int i = 0; i < tabs.size(); i++) {
                tabs.get(i).view.setSelected(i == roundedPosition);
            }
        }
    }

    /** Replaces the listener set before (the deprecated single-listener setter). */
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        selectedListener = listener;
    }

    /** Unselect goes to the old tab before select goes to the new one. */
    void selectTab(Tab tab) {
        Tab previous = selectedTab;
        if (previous == tab) {
            if (previous != null && selectedListener != null) {
                selectedListener.onTabReselected(tab);
            }
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).view.setSelected(tabs.get(i) == tab);
        }
        // The indicator jumps to the new tab at once, while the library slides it across.
        indicatorPosition = tab.position;
        strip.invalidate();
        if (previous != null && selectedListener != null) {
            selectedListener.onTabUnselected(previous);
        }
        selectedTab = tab;
        if (selectedListener != null) {
            selectedListener.onTabSelected(tab);
        }
    }

    private void drawIndicator(Canvas canvas, LinearLayout strip) {
        if (indicatorPosition < 0 || strip.getChildCount() == 0) {
            return;
        }
        int index = (int) indicatorPosition;
        float offset = indicatorPosition - index;
        View current = strip.getChildAt(Math.min(index, strip.getChildCount() - 1));
        float left = current.getLeft();
        float right = current.getRight();
        View next = strip.getChildAt(index + 1);
        if (offset > 0 && next != null) {
            left += (next.getLeft() - left) * offset;
            right += (next.getRight() - right) * offset;
        }
        canvas.drawRect(left, strip.getHeight() - indicatorHeight, right, strip.getHeight(), indicatorPaint);
    }

    private static class TabView extends LinearLayout {
        private final Tab tab;
        private final ImageView iconView;
        private final TextView textView;

        TabView(Context context, Tab tab) {
            super(context);
            this.tab = tab;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            setPadding(pad, pad / 2, pad, pad / 2);
            setClickable(true);
            iconView = new ImageView(context);
            addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            textView = new TextView(context);
            textView.setSingleLine(true);
            textView.setGravity(Gravity.CENTER);
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            update();
        }

        @Override
        public boolean performClick() {
            boolean handled = super.performClick();
            if (tab.parent != null && tab.position >= 0) {
                playSoundEffect(android.view.SoundEffectConstants.CLICK);
                tab.select();
                return true;
            }
            return handled;
        }

        void update() {
            iconView.setImageDrawable(tab.icon);
            iconView.setVisibility(tab.icon != null ? VISIBLE : GONE);
            textView.setText(tab.text);
            textView.setVisibility(TextUtils.isEmpty(tab.text) ? GONE : VISIBLE);
            setContentDescription(tab.text);
        }
    }
}
