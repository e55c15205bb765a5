package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.view.animation.Animation;

/**
 * Removes a row from the adapter once its removal animation ends.
 */
class RemoveItemAnimationListener implements Animation.AnimationListener {
    final AnimatedListViews.AnimatedListAdapter adapter;
    final int position;
    final AnimatedListViews.ItemViewHolder viewHolder;

    RemoveItemAnimationListener(AnimatedListViews.AnimatedListAdapter adapter,
                                        int position,
                                        AnimatedListViews.ItemViewHolder viewHolder) {
        this.adapter = adapter;
        this.position = position;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The position is fixed at creation, so it must still refer to the same row when the
        // animation finishes.
        adapter.removeItem(position);
        adapter.notifyDataSetChanged();
        // The holder tag is set back to 0 only after the data change.
        viewHolder.setTag(0);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
