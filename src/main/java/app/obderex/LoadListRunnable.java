package app.obderex;

import android.view.View;

/**
 * Started on its own thread by the fragment because get() blocks until the pending rule load
 * finishes.
 */
class LoadListRunnable implements Runnable
{
	final ObdeRexFragment fragment;
	final View view;

	LoadListRunnable(ObdeRexFragment obdeRexFragment, View view)
	{
		this.fragment = obdeRexFragment;
		this.view = view;
	}

	@Override
	public void run()
	{
		// Wait for the pending rule load before building the list on the UI thread
		try
		{
			ObdeRexFragment.pendingLoad.get();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The activity kept at create: getActivity() is null once the user has left the screen
		fragment.activity.runOnUiThread(new DismissDialogTask(this));
	}
}
