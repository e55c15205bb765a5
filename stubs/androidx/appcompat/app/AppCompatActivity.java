// Stand-in for androidx AppCompatActivity: the support action bar over the framework one.
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
	private ActionBar supportActionBar;

	public void setSupportActionBar(Toolbar toolbar) {
		setActionBar(toolbar);
		supportActionBar = null;
	}

	/**
	 * Wraps the framework action bar, unlike androidx, which gets its own bar through
	 * AppCompatDelegate.
	 */
	public ActionBar getSupportActionBar() {
		android.app.ActionBar bar = getActionBar();
		if (bar == null) {
			return null;
		}
		if (supportActionBar == null || supportActionBar.bar != bar) {
			supportActionBar = new ActionBar(bar);
		}
		return supportActionBar;
	}
}
