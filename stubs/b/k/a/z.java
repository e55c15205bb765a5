// Stand-in for androidx FragmentPagerAdapter (obfuscated name b.k.a.z): pages are fragments of the given manager, added into the pager.
package b.k.a;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class z extends PagerAdapter {
	private final o manager;
	private C transaction;
	private h primary;

	public z(o fm) {
		manager = fm;
	}

	/** getItem */
	public abstract h c(int position);

	@Override
	public void startUpdate(ViewGroup container) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (transaction == null) {
			transaction = manager.a();
		}
		// A page of an earlier pager view with the same id is taken up again.
		String name = "android:switcher:" + container.getId() + ":" + position;
		h fragment = manager.findByTag(name);
		if (fragment != null) {
			transaction.attach(fragment);
		} else {
			fragment = c(position);
			fragment.tag = name;
			transaction.add(container, fragment);
		}
		if (fragment != primary) {
			fragment.setMenuVisibility(false);
			fragment.j(false);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (transaction == null) {
			transaction = manager.a();
		}
		transaction.detach((h) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		h fragment = (h) object;
		if (fragment != primary) {
			if (primary != null) {
				primary.setMenuVisibility(false);
				primary.j(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.j(true);
			}
			primary = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			C t = transaction;
			transaction = null;
			t.a();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((h) object).view == view;
	}
}
