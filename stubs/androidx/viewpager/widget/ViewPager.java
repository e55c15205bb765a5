// Stand-in for androidx ViewPager: shows the adapter's current page, keeps the pages near it, swipes between them, saves and restores the current page.
package androidx.viewpager.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, pages are not laid side by side or scrolled: each shown page fills the
 * pager, the others are GONE, and a swipe changes page only on release, without animation.
 */
public class ViewPager extends ViewGroup {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private PagerAdapter adapter;
	private final SparseArray<Object> pages = new SparseArray<>();
	private final List<OnPageChangeListener> listeners = new ArrayList<>();
	private int currentItem;
	/** The page a restored state names, selected once an adapter is set (-1: none). */
	private int restoredItem = -1;
	private int offscreenPageLimit = 1;
	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean dragging;

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(PagerAdapter newAdapter) {
		if (adapter != null) {
			adapter.startUpdate(this);
			for (int i = 0; i < pages.size(); i++) {
				adapter.destroyItem(this, pages.keyAt(i), pages.valueAt(i));
			}
			adapter.finishUpdate(this);
			pages.clear();
		}
		adapter = newAdapter;
		currentItem = 0;
		populate();
		if (restoredItem >= 0) {
			setCurrentItem(restoredItem);
			restoredItem = -1;
		}
	}

	public void setOffscreenPageLimit(int limit) {
		offscreenPageLimit = Math.max(1, limit);
		populate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int item) {
		if (adapter == null || adapter.getCount() <= 0) {
			return;
		}
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		if (item == currentItem && pages.size() != 0) {
			return;
		}
		currentItem = item;
		populate();
		for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
			listener.onPageSelected(item);
		}
		for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
			// onPageScrolled comes once with a zero offset after the jump, while the library
			// reports it on each frame of a scroll; onPageScrollStateChanged is never called here.
			listener.onPageScrolled(item, 0f, 0);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle state = new Bundle();
		state.putParcelable("superState", super.onSaveInstanceState());
		state.putInt("currentItem", currentItem);
		// Only the page index is saved, while the library also keeps the adapter's own state from
		// PagerAdapter.saveState.
		return state;
	}

	/** Selects the saved page, telling the listeners, now or once an adapter is set. */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		Bundle saved = (Bundle) state;
		super.onRestoreInstanceState(saved.getParcelable("superState"));
		if (adapter != null) {
			setCurrentItem(saved.getInt("currentItem"));
		} else {
			restoredItem = saved.getInt("currentItem");
		}
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		listeners.add(listener);
	}

	public void clearOnPageChangeListeners() {
		listeners.clear();
	}

	/** Keeps the pages within the offscreen limit of the current one and shows only the current one. */
	private void populate() {
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		int first = Math.max(0, currentItem - offscreenPageLimit);
		int last = Math.min(count - 1, currentItem + offscreenPageLimit);
		adapter.startUpdate(this);
		for (int i = pages.size() - 1; i >= 0; i--) {
			int position = pages.keyAt(i);
			if (position < first || position > last) {
				adapter.destroyItem(this, position, pages.valueAt(i));
				pages.removeAt(i);
			}
		}
		for (int position = first; position <= last; position++) {
			if (pages.get(position) == null) {
				pages.put(position, adapter.instantiateItem(this, position));
			}
		}
		if (count > 0) {
			adapter.setPrimaryItem(this, currentItem, pages.get(currentItem));
		}
		adapter.finishUpdate(this);
		showCurrent();
	}

	private void showCurrent() {
		Object current = adapter == null ? null : pages.get(currentItem);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setVisibility(current != null && adapter.isViewFromObject(child, current) ? VISIBLE : GONE);
		}
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		showCurrent();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(childWidth, childHeight);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(ev.getX() - downX);
				if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
					dragging = true;
				}
				break;
			default:
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				return true;
			case MotionEvent.ACTION_UP:
				float dx = ev.getX() - downX;
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					setCurrentItem(currentItem + (dx < 0 ? 1 : -1));
				}
				dragging = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				return true;
			default:
				return true;
		}
	}
}
