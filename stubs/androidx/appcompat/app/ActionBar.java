// Stand-in for androidx ActionBar (never named in the code): hands on to the framework action bar of the activity.
package androidx.appcompat.app;

public class ActionBar {
	final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	/** setTitle(CharSequence) */
	public void a(CharSequence title) {
		bar.setTitle(title);
	}

	/** setTitle(int) */
	public void b(int resId) {
		bar.setTitle(resId);
	}

	/** setDisplayShowTitleEnabled */
	public void f(boolean showTitle) {
		bar.setDisplayShowTitleEnabled(showTitle);
	}

	/** show */
	public void m() {
		bar.show();
	}

	public void setTitle(CharSequence title) {
		a(title);
	}
}
