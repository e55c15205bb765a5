package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Parts for expandable lists whose groups open and close with a height animation. While a group
 * animates, its children are drawn by one placeholder row (PlaceholderView) that grows or shrinks;
 * when the animation ends the placeholder item is removed and the real child rows come back.
 */
public class AnimatedListViews {

    private static final int ANIMATION_DURATION = 300;

    /**
     * Animation state of one group. animatedHeight is the height the placeholder row is drawn
     * at; -1 means the group is not animating.
     */
    static class GroupState {
        boolean expanding;
        int animatedHeight = -1;
    }

    /**
     * Placeholder row that draws the real child rows of an animating group, clipped to its own
     * height. The tag is 1 while an animation runs on it and 0 otherwise.
     */
    static class PlaceholderView extends View {
        private final List<View> views = new ArrayList<>();
        private int rowsHeight;

        PlaceholderView(Context context) {
            super(context);
        }

        void setTag(int tag) {
            super.setTag(tag);
        }

        boolean isAnimating() {
            Object tag = getTag();
            return tag instanceof Integer && (Integer) tag != 0;
        }

        void clearViews() {
            views.clear();
            rowsHeight = 0;
        }

        void addRowView(View view, int width) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            views.add(view);
            rowsHeight += view.getMeasuredHeight();
        }

        int getRowsHeight() {
            return rowsHeight;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            canvas.save();
            canvas.clipRect(0, 0, getWidth(), getHeight());
            for (View view : views) {
                view.draw(canvas);
                canvas.translate(0, view.getMeasuredHeight());
            }
            canvas.restore();
        }
    }

    /**
     * Changes the height of the placeholder row from one value to another.
     */
    private static class HeightAnimation extends Animation {
        private final View view;
        private final GroupState groupState;
        private final int from;
        private final int to;

        HeightAnimation(View view, GroupState groupState, int from, int to) {
            this.view = view;
            this.groupState = groupState;
            this.from = from;
            this.to = to;
            setDuration(ANIMATION_DURATION);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int height = from + (int) ((to - from) * interpolatedTime);
            groupState.animatedHeight = height;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = height;
            view.requestLayout();
        }
    }

    /**
     * Expandable list adapter whose subclasses give their child rows through getRealChildrenCount
     * and getRealChildView. Groups opened or closed through expandGroupWithAnimation /
     * collapseGroupWithAnimation animate their height; plain expandGroup/collapseGroup show the
     * real rows at once.
     */
    public abstract static class AnimatedListAdapter extends BaseExpandableListAdapter {
        private static final int PLACEHOLDER_TYPE = 0;

        private final SparseArray<GroupState> groupStates = new SparseArray<>();

        public abstract int getRealChildrenCount(int groupPosition);

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public int getRealChildType(int groupPosition, int childPosition) {
            return 0;
        }

        public int getRealChildTypeCount() {
            return 1;
        }

        private GroupState getGroupState(int groupPosition) {
            GroupState groupState = groupStates.get(groupPosition);
            if (groupState == null) {
                groupState = new GroupState();
                groupStates.put(groupPosition, groupState);
            }
            return groupState;
        }

        private boolean isAnimating(int groupPosition) {
            return groupStates.get(groupPosition) != null;
        }

        /**
         * Removes the placeholder item of the group, so the group shows its real rows again.
         */
        public void removeItem(int groupPosition) {
            groupStates.remove(groupPosition);
        }

        public boolean expandGroupWithAnimation(ExpandableListView listView, int groupPosition) {
            GroupState groupState = getGroupState(groupPosition);
            groupState.expanding = true;
            groupState.animatedHeight = -1;
            return listView.expandGroup(groupPosition);
        }

        public boolean collapseGroupWithAnimation(ExpandableListView listView, int groupPosition) {
            if (!listView.isGroupExpanded(groupPosition)) {
                return false;
            }
            GroupState groupState = getGroupState(groupPosition);
            groupState.expanding = false;
            groupState.animatedHeight = -1;
            notifyDataSetChanged();
            return true;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            if (isAnimating(groupPosition)) {
                return 1;
            }
            return getRealChildrenCount(groupPosition);
        }

        @Override
        public final int getChildType(int groupPosition, int childPosition) {
            if (isAnimating(groupPosition)) {
                return PLACEHOLDER_TYPE;
            }
            return getRealChildType(groupPosition, childPosition) + 1;
        }

        @Override
        public final int getChildTypeCount() {
            return getRealChildTypeCount() + 1;
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (!isAnimating(groupPosition)) {
                return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }
            GroupState groupState = getGroupState(groupPosition);
            PlaceholderView placeholder;
            if (convertView instanceof PlaceholderView) {
                placeholder = (PlaceholderView) convertView;
            } else {
                placeholder = new PlaceholderView(parent.getContext());
                placeholder.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
            if (placeholder.isAnimating()) {
                // The animation already runs on this row; keep its current height.
                return placeholder;
            }
            placeholder.clearViews();
            int count = getRealChildrenCount(groupPosition);
            for (int i = 0; i < count; i++) {
                View child = getRealChildView(groupPosition, i, i == count - 1, null, parent);
                placeholder.addRowView(child, parent.getWidth());
            }
            int full = placeholder.getRowsHeight();
            ExpandableListView listView = (ExpandableListView) parent;
            Animation animation;
            if (groupState.expanding) {
                placeholder.getLayoutParams().height = 0;
                animation = new HeightAnimation(placeholder, groupState, 0, full);
                animation.setAnimationListener(new RemoveItemAnimationListener(this, groupPosition, placeholder));
            } else {
                int from = groupState.animatedHeight == -1 ? full : groupState.animatedHeight;
                placeholder.getLayoutParams().height = from;
                animation = new HeightAnimation(placeholder, groupState, from, 0);
                animation.setAnimationListener(new CollapseGroupAnimationListener(this, groupPosition, listView, groupState, placeholder));
            }
            placeholder.setTag(1);
            placeholder.startAnimation(animation);
            return placeholder;
        }
    }
}
