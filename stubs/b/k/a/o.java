// Stand-in for androidx FragmentManager (obfuscated name b.k.a.o): holds the fragments of an activity or a parent fragment, runs transactions, keeps the back stack.
package b.k.a;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class o {
	private final k activity;
	private final h parent;
	final List<h> added = new ArrayList<>();
	/** Added fragments plus those kept by back stack entries. */
	final List<h> active = new ArrayList<>();
	final List<C> backStack = new ArrayList<>();
	private final List<C> pending = new ArrayList<>();
	int state = h.INITIALIZING;
	private boolean executing;

	o(k activity) {
		this.activity = activity;
		this.parent = null;
	}

	o(h parent) {
		this.activity = null;
		this.parent = parent;
	}

	k host() {
		return parent != null ? parent.activity : activity;
	}

	/** beginTransaction */
	public C a() {
		return new C(this);
	}

	public C beginTransaction() {
		return a();
	}

	public boolean popBackStackImmediate() {
		if (backStack.isEmpty()) {
			return false;
		}
		C entry = backStack.remove(backStack.size() - 1);
		run(entry, true);
		return true;
	}

	public int getBackStackEntryCount() {
		return backStack.size();
	}

	public h findFragmentById(int id) {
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

	h findByTag(String tag) {
		for (h f : active) {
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

	int target(h f) {
		return f.detached ? Math.min(state, h.CREATED) : state;
	}

	/** Brings the manager and every fragment it holds to the given state. */
	void moveTo(int newState) {
		boolean outer = !executing;
		executing = true;
		try {
			state = newState;
			for (h f : new ArrayList<>(newState == h.INITIALIZING ? active : added)) {
				f.moveTo(target(f));
			}
			if (newState == h.INITIALIZING) {
				active.clear();
			}
		} finally {
			if (outer) {
				executing = false;
				runPending();
			}
		}
	}

	int commit(C transaction) {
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

	private void run(C transaction, boolean pop) {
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

	void addFragment(h f, int containerId, ViewGroup container) {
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
	void removeFragment(h f, boolean keep) {
		added.remove(f);
		f.added = false;
		if (keep) {
			f.moveTo(Math.min(f.state, h.CREATED));
		} else {
			f.moveTo(h.INITIALIZING);
			active.remove(f);
		}
	}

	void setDetached(h f, boolean detached) {
		f.detached = detached;
		f.moveTo(target(f));
	}

	boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		boolean show = false;
		for (h f : new ArrayList<>(added)) {
			if (f.state >= h.CREATED && !f.detached) {
				show |= f.dispatchCreateOptionsMenu(menu, inflater);
			}
		}
		return show;
	}

	boolean dispatchOptionsItemSelected(MenuItem item) {
		for (h f : new ArrayList<>(added)) {
			if (f.state >= h.CREATED && !f.detached && f.dispatchOptionsItemSelected(item)) {
				return true;
			}
		}
		return false;
	}
}
