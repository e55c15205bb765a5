// Stand-in for androidx FragmentActivity (obfuscated name b.k.a.k): hands its lifecycle, options menu and Back on to its fragments.
package b.k.a;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

public class k extends Activity {
	private final o fragments = new o(this);

	/** getSupportFragmentManager */
	public o d() {
		return fragments;
	}

	public o getSupportFragmentManager() {
		return fragments;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragments.moveTo(h.CREATED);
	}

	@Override
	protected void onStart() {
		super.onStart();
		fragments.moveTo(h.ACTIVITY_CREATED);
		fragments.moveTo(h.STARTED);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		fragments.moveTo(h.RESUMED);
	}

	@Override
	protected void onPause() {
		super.onPause();
		fragments.moveTo(h.STARTED);
	}

	@Override
	protected void onStop() {
		super.onStop();
		fragments.moveTo(h.ACTIVITY_CREATED);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fragments.moveTo(h.INITIALIZING);
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		boolean show = super.onCreatePanelMenu(featureId, menu);
		if (featureId == Window.FEATURE_OPTIONS_PANEL) {
			show |= fragments.dispatchCreateOptionsMenu(menu, getMenuInflater());
		}
		return show;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (super.onMenuItemSelected(featureId, item)) {
			return true;
		}
		return featureId == Window.FEATURE_OPTIONS_PANEL && fragments.dispatchOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (!fragments.popBackStackImmediate()) {
			super.onBackPressed();
		}
	}
}
