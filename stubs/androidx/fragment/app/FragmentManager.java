// Stand-in for androidx FragmentManager: holds the fragments of an activity or a parent fragment, runs transactions, keeps the back stack.
package androidx.fragment.app;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
	private final FragmentActivity activity;
	private final Fragment parent;
	final List<Fragment> added = new ArrayList<>();
	/** Added fragments plus those kept by back stack entries. */
	final List<Fragment> active = new ArrayList<>();
	final List<FragmentTransaction> backStack = new ArrayList<>();
	private final List<FragmentTransaction> pending = new ArrayList<>();
	int state = Fragment.INITIALIZING;
	private boolean executing;

	FragmentManager(FragmentActivity activity) {
		this.activity = activity;
		this.parent = null;
	}

	FragmentManager(Fragment parent) {
		this.activity = null;
		this.parent = parent;
	}

	FragmentActivity host() {
		return parent != null ? parent.activity : activity;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(this);
	}

	public boolean popBackStackImmediate() {
		if (backStack.isEmpty()) {
			return false;
		}
		FragmentTransaction entry = backStack.remove(backStack.size() - 1);
		run(entry, true);
		return true;
	}

	public int getBackStackEntryCount() {
		return backStack.size();
	}

	public Fragment findFragmentById(int id) {
		for (int i = added.size() - 1; i >= 0; i--) {
			if (added.get(i).containerId == id) {
				return added.get(i);
			}
		}
		for (int i = active.size() - 1; i >= 0; i--) {
			if (active.get(i).containerId == id) {
				return active.get(i);
			}
		}
		return null;
	}

	Fragment findByTag(String tag) {
		for (Fragment f : active) {
			if (tag.equals(f.tag)) {
				return f;
			}
		}
		return null;
	}

	/** The container by id in the parent fragment's view or the activity; else the view group given at add. */
	ViewGroup findContainer(int id, ViewGroup given) {
		View found = null;
		if (id != View.NO_ID) {
			if (parent != null && parent.view != null) {
				found = parent.view.findViewById(id);
			}
			if (found == null && host() != null) {
				found = host().findViewById(id);
			}
		}
		if (!(found instanceof ViewGroup) && given != null) {
			return given;
		}
		if (!(found instanceof ViewGroup)) {
			throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(id));
		}
		return (ViewGroup) found;
	}

	int target(Fragment f) {
		return f.detached ? Math.min(state, Fragment.CREATED) : state;
	}

	/** Brings the manager and every fragment it holds to the given state. */
	void moveTo(int newState) {
		boolean outer = !executing;
		executing = true;
		try {
			state = newState;
			for (Fragment f : new ArrayList<>(newState == Fragment.INITIALIZING ? active : added)) {
				f.moveTo(target(f));
			}
			if (newState == Fragment.INITIALIZING) {
				active.clear();
			}
		} finally {
			if (outer) {
				executing = false;
				runPending();
			}
		}
	}

	int commit(FragmentTransaction transaction) {
		int index = -1;
		if (transaction.addToBackStack) {
			backStack.add(transaction);
			index = backStack.size() - 1;
		}
		if (executing) {
			pending.add(transaction);
		} else {
			run(transaction, false);
		}
		return index;
	}

	private void runPending() {
		while (!pending.isEmpty()) {
			run(pending.remove(0), false);
		}
	}

	private void run(FragmentTransaction transaction, boolean pop) {
		boolean outer = !executing;
		executing = true;
		boolean menuChanged = false;
		try {
			menuChanged = pop ? transaction.reverse() : transaction.execute();
		} finally {
			if (outer) {
				executing = false;
				runPending();
			}
		}
		if (menuChanged && host() != null) {
			host().invalidateOptionsMenu();
		}
	}

	void addFragment(Fragment f, int containerId, ViewGroup container) {
		f.fragmentManager = this;
		f.containerId = containerId;
		f.container = container;
		f.added = true;
		f.detached = false;
		if (!added.contains(f)) {
			added.add(f);
		}
		if (!active.contains(f)) {
			active.add(f);
		}
		f.moveTo(target(f));
	}

	/** Takes a fragment out; one kept for the back stack only loses its view. */
	void removeFragment(Fragment f, boolean keep) {
		added.remove(f);
		f.added = false;
		if (keep) {
			f.moveTo(Math.min(f.state, Fragment.CREATED));
		} else {
			f.moveTo(Fragment.INITIALIZING);
			active.remove(f);
		}
	}

	void setDetached(Fragment f, boolean detached) {
		f.detached = detached;
		f.moveTo(target(f));
	}

	boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		boolean show = false;
		for (Fragment f : new ArrayList<>(added)) {
			if (f.state >= Fragment.CREATED && !f.detached) {
				show |= f.dispatchCreateOptionsMenu(menu, inflater);
			}
		}
		return show;
	}

	boolean dispatchOptionsItemSelected(MenuItem item) {
		for (Fragment f : new ArrayList<>(added)) {
			if (f.state >= Fragment.CREATED && !f.detached && f.dispatchOptionsItemSelected(item)) {
				return true;
			}
		}
		return false;
	}
}
