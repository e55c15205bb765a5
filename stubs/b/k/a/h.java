// Stand-in for androidx Fragment (obfuscated name b.k.a.h): lifecycle driven by its FragmentManager (o), view put into its container, its state kept while it waits on the back stack.
package b.k.a;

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

public class h {
	static final int INITIALIZING = 0, CREATED = 1, ACTIVITY_CREATED = 2, STARTED = 3, RESUMED = 4;

	int state = INITIALIZING;
	k activity;
	o fragmentManager;
	o childManager;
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
	/** ViewModels kept for this owner (androidx.lifecycle.v). */
	public final Map<Class<?>, Object> viewModels = new HashMap<>();

	public h() {
	}

	// ---- callbacks (obfuscated names) ----

	/** onAttach */
	public void a(Context context) {
	}

	/** onCreate */
	public void c(Bundle savedInstanceState) {
	}

	/** onCreateView */
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	/** onViewCreated */
	public void a(View view, Bundle savedInstanceState) {
	}

	public void onActivityCreated(Bundle savedInstanceState) {
	}

	/** onStart */
	public void T() {
	}

	/** onResume */
	public void S() {
	}

	/** onPause */
	public void R() {
	}

	/** onStop */
	public void onStop() {
	}

	/** onDestroyView */
	public void P() {
	}

	/** onDestroy */
	public void N() {
	}

	/** onDetach */
	public void Q() {
	}

	/** onCreateOptionsMenu */
	public void a(Menu menu, MenuInflater inflater) {
	}

	/** onOptionsItemSelected */
	public boolean b(MenuItem item) {
		return false;
	}

	/** setUserVisibleHint */
	public void j(boolean isVisibleToUser) {
		userVisibleHint = isVisibleToUser;
	}

	// ---- members ----

	/** getActivity */
	public final k f() {
		return activity;
	}

	/** getContext */
	public final Context m() {
		return activity;
	}

	/** setHasOptionsMenu */
	public final void f(boolean hasMenu) {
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
			for (h child : childManager.added) {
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

	/** getString */
	public final String b(int resId) {
		return x().getString(resId);
	}

	/** getResources */
	public final Resources x() {
		if (activity == null) {
			throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
		}
		return activity.getResources();
	}

	/** getArguments */
	public final Bundle k() {
		return arguments;
	}

	/** setArguments */
	public void m(Bundle args) {
		arguments = args;
	}

	/** getView */
	public View C() {
		return view;
	}

	/** getChildFragmentManager */
	public final o l() {
		if (childManager == null) {
			childManager = new o(this);
			childManager.moveTo(state);
		}
		return childManager;
	}

	/** startActivity */
	public void a(Intent intent) {
		if (activity == null) {
			throw new IllegalStateException("Fragment " + this + " not attached to Activity");
		}
		activity.startActivity(intent);
	}

	/** Real-named alias of m(Bundle). */
	public void setArguments(Bundle args) {
		m(args);
	}

	/** Real-named alias of k(). */
	public Bundle getArguments() {
		return k();
	}

	// ---- lifecycle driving, used by o ----

	/** Moves this fragment one step at a time to the target state. */
	void moveTo(int target) {
		while (state < target) {
			switch (state) {
				case INITIALIZING:
					activity = fragmentManager.host();
					a((Context) activity);
					state = CREATED;
					c((Bundle) null);
					break;
				case CREATED:
					if (containerId != 0) {
						containerView = fragmentManager.findContainer(containerId, container);
					}
					LayoutInflater inflater = activity.getLayoutInflater();
					view = a(inflater, containerView, null);
					if (view != null) {
						if (containerView != null) {
							containerView.addView(view);
						}
						a(view, null);
					}
					state = ACTIVITY_CREATED;
					onActivityCreated(null);
					break;
				case ACTIVITY_CREATED:
					state = STARTED;
					T();
					break;
				default:
					state = RESUMED;
					S();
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
					R();
					state = STARTED;
					break;
				case STARTED:
					onStop();
					state = ACTIVITY_CREATED;
					break;
				case ACTIVITY_CREATED:
					P();
					if (view != null && containerView != null) {
						containerView.removeView(view);
					}
					view = null;
					containerView = null;
					state = CREATED;
					break;
				default:
					N();
					Q();
					state = INITIALIZING;
					activity = null;
					// A fragment added again starts with no children, view state or view models.
					childManager = null;
					savedViewState = null;
					viewModels.clear();
					break;
			}
		}
	}

	boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		boolean show = false;
		if (hasOptionsMenu && menuVisible) {
			a(menu, inflater);
			show = true;
		}
		if (childManager != null) {
			show |= childManager.dispatchCreateOptionsMenu(menu, inflater);
		}
		return show;
	}

	boolean dispatchOptionsItemSelected(MenuItem item) {
		if (hasOptionsMenu && menuVisible && b(item)) {
			return true;
		}
		return childManager != null && childManager.dispatchOptionsItemSelected(item);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(this)) + "}";
	}
}
