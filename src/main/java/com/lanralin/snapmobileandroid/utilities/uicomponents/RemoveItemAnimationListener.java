/*
 * Completes an item-removal animation: when it ends, the adapter removes the item at the stored
 * position, is told its data changed, and the placeholder's tag is reset to 0. Start and repeat do
 * nothing.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.view.animation.Animation;

class RemoveItemAnimationListener implements Animation.AnimationListener {
    final AnimatedListViews.AnimatedListAdapter adapter;
    final int position;
    final AnimatedListViews.PlaceholderView placeholder;

    RemoveItemAnimationListener(AnimatedListViews.AnimatedListAdapter adapter,
                                        int position,
                                        AnimatedListViews.PlaceholderView placeholder) {
        this.adapter = adapter;
        this.position = position;
        this.placeholder = placeholder;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The position is fixed when the listener is built, so it must still point at the same
        // item when the animation ends.
        adapter.removeItem(position);
        adapter.notifyDataSetChanged();
        // The placeholder tag is set back to 0 only after the data change.
        placeholder.setTag(0);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
