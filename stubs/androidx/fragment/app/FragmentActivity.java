// Stand-in for androidx FragmentActivity: hands its lifecycle, options menu and Back on to its fragments.
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

public class FragmentActivity extends Activity {
	private final FragmentManager fragments = new FragmentManager(this);

	public FragmentManager getSupportFragmentManager() {
		return fragments;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// savedInstanceState does not rebuild any fragments here, unlike androidx, which restores
		// the fragments it saved before the activity was recreated.
		fragments.moveTo(Fragment.CREATED);
	}

	@Override
	protected void onStart() {
		super.onStart();
		fragments.moveTo(Fragment.ACTIVITY_CREATED);
		fragments.moveTo(Fragment.STARTED);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		fragments.moveTo(Fragment.RESUMED);
	}

	@Override
	protected void onPause() {
		super.onPause();
		fragments.moveTo(Fragment.STARTED);
	}

	@Override
	protected void onStop() {
		super.onStop();
		fragments.moveTo(Fragment.ACTIVITY_CREATED);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fragments.moveTo(Fragment.INITIALIZING);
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
