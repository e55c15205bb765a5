// Stand-in for androidx AppCompatActivity (obfuscated name androidx.appcompat.app.m): the support action bar over the framework one.
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class m extends FragmentActivity {
	private ActionBar supportActionBar;

	public void setSupportActionBar(Toolbar toolbar) {
		setActionBar(toolbar);
		supportActionBar = null;
	}

	/** getSupportActionBar */
	public ActionBar i() {
		android.app.ActionBar bar = getActionBar();
		if (bar == null) {
			return null;
		}
		if (supportActionBar == null || supportActionBar.bar != bar) {
			supportActionBar = new ActionBar(bar);
		}
		return supportActionBar;
	}

	public ActionBar getSupportActionBar() {
		return i();
	}
}
