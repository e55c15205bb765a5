// Stand-in for androidx MenuItemCompat: hands on to the framework MenuItem.
package androidx.core.view;

import android.view.MenuItem;
import android.view.View;

public class MenuItemCompat {
	public static boolean collapseActionView(MenuItem item) {
		return item.collapseActionView();
	}

	public static View getActionView(MenuItem item) {
		return item.getActionView();
	}
}
