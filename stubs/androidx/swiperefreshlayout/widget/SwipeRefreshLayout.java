// Stand-in for androidx SwipeRefreshLayout: holds one scrolling child; pulling down while it is at its top shows a spinner and calls OnRefreshListener.onRefresh().
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;

/**
 * Unlike the library class, no nested-scrolling interfaces and no child-scroll callback are
 * implemented, so whether a pull may start depends only on the target's canScrollVertically(-1).
 */
public class SwipeRefreshLayout extends ViewGroup {
    private static final float DRAG_RATE = .5f;
    private final ProgressBar spinner;
    private final int spinnerSize;
    private final int touchSlop;
    private final float refreshDistance;
    private View target;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean beingDragged;
    private float initialDownY;
    private float initialMotionY;
    private int activePointerId = -1;
    private int spinnerOffset;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = 64 * density;
        spinnerSize = (int) (40 * density);
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(GONE);
        addView(spinner);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Shows or hides the spinner; it never calls onRefresh (as the real one). */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // The spinner jumps straight to its resting offset or back to zero, while the library
        // animates it in and out.
        spinnerOffset = refreshing ? (int) refreshDistance : 0;
        spinner.setVisibility(refreshing ? VISIBLE : GONE);
        requestLayout();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * What a finished pull does: shows the spinner and calls onRefresh. Nothing happens while
     * disabled or already refreshing (a pull can't start then either). Returns whether it refreshed.
     */
    public boolean performRefresh() {
        if (!isEnabled() || refreshing) {
            return false;
        }
        setRefreshing(true);
        if (listener != null) {
            listener.onRefresh();
        }
        return true;
    }

    private View getTarget() {
        if (target == null || target.getParent() != this) {
            target = null;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != spinner) {
                    target = child;
                    break;
                }
            }
        }
        return target;
    }

    private boolean canChildScrollUp() {
        View child = getTarget();
        return child != null && child.canScrollVertically(-1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        View child = getTarget();
        if (child != null) {
            child.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
        spinner.measure(MeasureSpec.makeMeasureSpec(spinnerSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(spinnerSize, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        View child = getTarget();
        if (child != null) {
            child.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        int spinnerTop = getPaddingTop() + spinnerOffset - spinnerSize;
        spinner.layout(width / 2 - spinnerSize / 2, spinnerTop, width / 2 + spinnerSize / 2, spinnerTop + spinnerSize);
        spinner.bringToFront();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                beingDragged = false;
                initialDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    return false;
                }
                startDragging(ev.getY(index));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                activePointerId = -1;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        // Only the first pointer is followed: ACTION_POINTER_DOWN and ACTION_POINTER_UP fall
        // through, whereas the library hands the drag to another finger when the active one lifts.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                beingDragged = false;
                initialDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    return false;
                }
                float y = ev.getY(index);
                startDragging(y);
                if (beingDragged) {
                    float overscroll = (y - initialMotionY) * DRAG_RATE;
                    if (overscroll <= 0) {
                        return false;
                    }
                    spinnerOffset = (int) Math.min(overscroll, refreshDistance * 1.5f);
                    spinner.setVisibility(VISIBLE);
                    requestLayout();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    return false;
                }
                if (beingDragged) {
                    float overscroll = (ev.getY(index) - initialMotionY) * DRAG_RATE;
                    beingDragged = false;
                    activePointerId = -1;
                    if (overscroll > refreshDistance) {
                        performRefresh();
                    } else {
                        setRefreshing(false);
                    }
                }
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    setRefreshing(false);
                }
                activePointerId = -1;
                return false;
        }
        return true;
    }

    private void startDragging(float y) {
        if (y - initialDownY > touchSlop && !beingDragged) {
            initialMotionY = initialDownY + touchSlop;
            beingDragged = true;
        }
    }

    /** A list child asks this on every scroll; pulls from its top must still reach this layout. */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        // The library ignores the request for an AbsListView target only before API 21, or when
        // the target has nested scrolling off; this ignores it for an AbsListView target on every
        // API level.
        if (getTarget() instanceof AbsListView) {
            return;
        }
        super.requestDisallowInterceptTouchEvent(disallow);
    }
}
