// Stand-in for androidx Fragment under its real name: the same fragment as b.k.a.h, its callbacks handed on under the real names.
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import b.k.a.h;
import b.k.a.k;

public class Fragment extends h {
	@Override
	public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCreateView(inflater, container, savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.a(inflater, container, savedInstanceState);
	}

	@Override
	public final void R() {
		onPause();
	}

	public void onPause() {
		super.R();
	}

	@Override
	public final void N() {
		onDestroy();
	}

	public void onDestroy() {
		super.N();
	}

	@Override
	public final void j(boolean isVisibleToUser) {
		setUserVisibleHint(isVisibleToUser);
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.j(isVisibleToUser);
	}

	@Override
	public final void a(Menu menu, MenuInflater inflater) {
		onCreateOptionsMenu(menu, inflater);
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.a(menu, inflater);
	}

	public final k getActivity() {
		return f();
	}

	public final Context getContext() {
		return m();
	}

	public final void setHasOptionsMenu(boolean hasMenu) {
		f(hasMenu);
	}
}
