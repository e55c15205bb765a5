// Stand-in for androidx MenuItemCompat (obfuscated name b.g.h.g_2): hands on to the framework MenuItem.
package b.g.h;

import android.view.MenuItem;
import android.view.View;

public class g_2 {
	/** collapseActionView */
	public static boolean a(MenuItem item) {
		return item.collapseActionView();
	}

	/** getActionView */
	public static View b(MenuItem item) {
		return item.getActionView();
	}
}
