// Stand-in for androidx FragmentTransaction: replace/add/detach/attach, run at commit, reversed when popped from the back stack.
package androidx.fragment.app;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
	private static final int ADD = 1, REPLACE = 2, DETACH = 3, ATTACH = 4;

	private static class Op {
		final int cmd;
		final int containerId;
		final ViewGroup container;
		final Fragment fragment;
		final List<Fragment> removed = new ArrayList<>();

		Op(int cmd, int containerId, ViewGroup container, Fragment fragment) {
			this.cmd = cmd;
			this.containerId = containerId;
			this.container = container;
			this.fragment = fragment;
		}
	}

	private final FragmentManager manager;
	private final List<Op> ops = new ArrayList<>();
	boolean addToBackStack;
	private boolean committed;

	FragmentTransaction(FragmentManager manager) {
		this.manager = manager;
	}

	public FragmentTransaction replace(int containerViewId, Fragment fragment) {
		ops.add(new Op(REPLACE, containerViewId, null, fragment));
		return this;
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment) {
		ops.add(new Op(ADD, containerViewId, null, fragment));
		return this;
	}

	/** Adds into the given view group (the pager adapter's pages). */
	FragmentTransaction add(ViewGroup container, Fragment fragment) {
		ops.add(new Op(ADD, container.getId(), container, fragment));
		return this;
	}

	FragmentTransaction detach(Fragment fragment) {
		ops.add(new Op(DETACH, 0, null, fragment));
		return this;
	}

	FragmentTransaction attach(Fragment fragment) {
		ops.add(new Op(ATTACH, 0, null, fragment));
		return this;
	}

	public FragmentTransaction addToBackStack(String name) {
		addToBackStack = true;
		return this;
	}

	public int commit() {
		if (committed) {
			throw new IllegalStateException("commit already called");
		}
		committed = true;
		return manager.commit(this);
	}

	/** Runs the operations; true when an options menu may have changed. */
	boolean execute() {
		boolean menu = false;
		for (Op op : ops) {
			switch (op.cmd) {
				case REPLACE:
					op.removed.clear();
					for (Fragment old : new ArrayList<>(manager.added)) {
						if (old.containerId == op.containerId && old != op.fragment) {
							op.removed.add(old);
							menu |= old.hasMenu();
							manager.removeFragment(old, addToBackStack);
						}
					}
					// fall through: the new fragment is added like ADD
				case ADD:
					manager.addFragment(op.fragment, op.containerId, op.container);
					break;
				case DETACH:
					manager.setDetached(op.fragment, true);
					break;
				default:
					manager.setDetached(op.fragment, false);
					break;
			}
			menu |= op.fragment.hasOptionsMenu;
		}
		return menu;
	}

	/** Undoes the operations in reverse order (back stack pop). */
	boolean reverse() {
		boolean menu = false;
		for (int i = ops.size() - 1; i >= 0; i--) {
			Op op = ops.get(i);
			switch (op.cmd) {
				case ADD:
				case REPLACE:
					manager.removeFragment(op.fragment, false);
					for (Fragment old : op.removed) {
						menu |= old.hasMenu();
						manager.addFragment(old, old.containerId, old.container);
					}
					break;
				case DETACH:
					manager.setDetached(op.fragment, false);
					break;
				default:
					manager.setDetached(op.fragment, true);
					break;
			}
			menu |= op.fragment.hasOptionsMenu;
		}
		return menu;
	}
}
