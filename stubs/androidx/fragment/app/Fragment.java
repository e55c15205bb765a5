// Stand-in for androidx Fragment: lifecycle driven by its FragmentManager, view put into its container, its state kept while it waits on the back stack.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class Fragment {
	static final int INITIALIZING = 0, CREATED = 1, ACTIVITY_CREATED = 2, STARTED = 3, RESUMED = 4;

	int state = INITIALIZING;
	FragmentActivity activity;
	FragmentManager fragmentManager;
	FragmentManager childManager;
	View view;
	ViewGroup container;
	ViewGroup containerView;
	int containerId;
	String tag;
	boolean added;
	boolean detached;
	boolean hasOptionsMenu;
	boolean menuVisible = true;
	boolean userVisibleHint = true;
	private Bundle arguments;
	/** The view's hierarchy state, saved when the view goes and restored when it is made again. */
	private SparseArray<Parcelable> savedViewState;
	/** ViewModels kept for this owner (ViewModelProvider). */
	public final Map<Class<?>, Object> viewModels = new HashMap<>();

	public Fragment() {
	}

	// ---- callbacks ----

	public void onAttach(Context context) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	public void onActivityCreated(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroyView() {
	}

	public void onDestroy() {
	}

	public void onDetach() {
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		userVisibleHint = isVisibleToUser;
	}

	// ---- members ----

	public final FragmentActivity getActivity() {
		return activity;
	}

	public final Context getContext() {
		return activity;
	}

	public final void setHasOptionsMenu(boolean hasMenu) {
		if (hasOptionsMenu != hasMenu) {
			hasOptionsMenu = hasMenu;
			if (added && activity != null) {
				activity.invalidateOptionsMenu();
			}
		}
	}

	/** This fragment or one of its children has an options menu (androidx isMenuAvailable). */
	boolean hasMenu() {
		if (hasOptionsMenu) {
			return true;
		}
		if (childManager != null) {
			for (Fragment child : childManager.added) {
				if (child.hasMenu()) {
					return true;
				}
			}
		}
		return false;
	}

	void setMenuVisibility(boolean visible) {
		if (menuVisible != visible) {
			menuVisible = visible;
			if (hasOptionsMenu && added && activity != null) {
				activity.invalidateOptionsMenu();
			}
		}
	}

	public final String getString(int resId) {
		return getResources().getString(resId);
	}

	public final Resources getResources() {
		if (activity == null) {
			throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
		}
		return activity.getResources();
	}

	public final Bundle getArguments() {
		return arguments;
	}

	public void setArguments(Bundle args) {
		// No check is made here; androidx throws IllegalStateException when the fragment is added
		// and its state is already saved.
		arguments = args;
	}

	public View getView() {
		return view;
	}

	public final FragmentManager getChildFragmentManager() {
		// Made even before attach, where androidx throws IllegalStateException.
		if (childManager == null) {
			childManager = new FragmentManager(this);
			childManager.moveTo(state);
		}
		return childManager;
	}

	public void startActivity(Intent intent) {
		if (activity == null) {
			throw new IllegalStateException("Fragment " + this + " not attached to Activity");
		}
		activity.startActivity(intent);
	}

	// ---- lifecycle driving, used by o ----

	/** Moves this fragment one step at a time to the target state. */
	void moveTo(int target) {
		while (state < target) {
			switch (state) {
				case INITIALIZING:
					activity = fragmentManager.host();
					onAttach(activity);
					state = CREATED;
					// Every lifecycle callback gets a null savedInstanceState, unlike androidx,
					// which hands back the state saved before the activity was recreated.
					onCreate(null);
					break;
				case CREATED:
					if (containerId != 0) {
						containerView = fragmentManager.findContainer(containerId, container);
					}
					LayoutInflater inflater = activity.getLayoutInflater();
					view = onCreateView(inflater, containerView, null);
					if (view != null) {
						if (containerView != null) {
							containerView.addView(view);
						}
						onViewCreated(view, null);
					}
					state = ACTIVITY_CREATED;
					onActivityCreated(null);
					break;
				case ACTIVITY_CREATED:
					state = STARTED;
					onStart();
					break;
				default:
					state = RESUMED;
					onResume();
					break;
			}
			if (childManager != null) {
				childManager.moveTo(state);
			}
			// as androidx does, the view's state comes back once the children's views are made again
			if (state == ACTIVITY_CREATED && savedViewState != null) {
				if (view != null) {
					view.restoreHierarchyState(savedViewState);
				}
				savedViewState = null;
			}
		}
		while (state > target) {
			// saved before the children's views go, so it holds theirs too
			if (state == ACTIVITY_CREATED && view != null) {
				savedViewState = new SparseArray<>();
				view.saveHierarchyState(savedViewState);
			}
			if (childManager != null) {
				childManager.moveTo(state - 1);
			}
			switch (state) {
				case RESUMED:
					onPause();
					state = STARTED;
					break;
				case STARTED:
					onStop();
					state = ACTIVITY_CREATED;
					break;
				case ACTIVITY_CREATED:
					onDestroyView();
					if (view != null && containerView != null) {
						containerView.removeView(view);
					}
					view = null;
					containerView = null;
					state = CREATED;
					break;
				default:
					onDestroy();
					onDetach();
					state = INITIALIZING;
					activity = null;
					// A fragment added again starts with no children, view state or view models.
					childManager = null;
					savedViewState = null;
					// Cleared on every destroy, unlike androidx, which keeps a fragment's
					// ViewModels through a configuration change.
					viewModels.clear();
					break;
			}
		}
	}

	boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		boolean show = false;
		if (hasOptionsMenu && menuVisible) {
			onCreateOptionsMenu(menu, inflater);
			show = true;
		}
		if (childManager != null) {
			show |= childManager.dispatchCreateOptionsMenu(menu, inflater);
		}
		return show;
	}

	boolean dispatchOptionsItemSelected(MenuItem item) {
		if (hasOptionsMenu && menuVisible && onOptionsItemSelected(item)) {
			return true;
		}
		return childManager != null && childManager.dispatchOptionsItemSelected(item);
	}

	@Override
	public String toString() {
		// Gives only the class name and identity hash; androidx also shows the id and tag.
		return getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(this)) + "}";
	}
}
