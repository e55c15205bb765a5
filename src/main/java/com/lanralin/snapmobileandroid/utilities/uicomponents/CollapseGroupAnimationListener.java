/*
 * Finishes collapsing an expandable-list group once its animation ends. The adapter drops the item
 * at the stored position, the list collapses that group, and the adapter is told its data changed.
 * Then the group state's animated height is set to -1 and the placeholder's tag to 0. The start
 * and repeat callbacks do nothing.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.view.animation.Animation;
import android.widget.ExpandableListView;

class CollapseGroupAnimationListener implements Animation.AnimationListener {
    final AnimatedListViews.AnimatedListAdapter adapter;
    final int position;
    final ExpandableListView listView;
    final AnimatedListViews.GroupState groupState;
    final AnimatedListViews.PlaceholderView placeholder;

    CollapseGroupAnimationListener(AnimatedListViews.AnimatedListAdapter adapter,
                                   int position,
                                   ExpandableListView listView,
                                   AnimatedListViews.GroupState groupState,
                                   AnimatedListViews.PlaceholderView placeholder) {
        this.adapter = adapter;
        this.position = position;
        this.listView = listView;
        this.groupState = groupState;
        this.placeholder = placeholder;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        adapter.removeItem(position);
        listView.collapseGroup(position);
        adapter.notifyDataSetChanged();
        groupState.animatedHeight = -1;
        placeholder.setTag(0);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
