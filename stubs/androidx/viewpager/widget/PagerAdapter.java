// Stand-in for androidx PagerAdapter: the page source of the ViewPager.
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lacks the library's notifyDataSetChanged, so count changes reach no pager.
 */
public abstract class PagerAdapter {

	public abstract int getCount();

	public CharSequence getPageTitle(int position) {
		return null;
	}

	public void startUpdate(ViewGroup container) {
	}

	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract void destroyItem(ViewGroup container, int position, Object object);

	public void setPrimaryItem(ViewGroup container, int position, Object object) {
	}

	public void finishUpdate(ViewGroup container) {
	}

	public abstract boolean isViewFromObject(View view, Object object);
}
