/*
 * Lists the answering rules with drag-to-reorder after loading them in the background. onCreate
 * starts a rule load and stores it in the static pendingLoad. onViewCreated then shows a progress
 * dialog and starts a LoadListRunnable, which waits on that load and then posts to the UI thread;
 * showResult builds the list through setupList. Long clicks start dragging a row, and the info
 * button opens the detail screen by position. On destroy the current rule order is copied into
 * ObdeRex.archive, and a ReorderTask posts it to the server.
 */
package app.obderex;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import androidx.fragment.app.Fragment;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.onecloud.onecloudmobile.R;

import java.security.InvalidParameterException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.linphone.LinphoneActivity;

import app.api.ApiManager;
import app.calls.ObdeRex;
import app.calls.AccountSession;
import app.greeting.ObdeRexAdapter;
import app.helpers.LogHelper;
import app.shared.IntHolder;

public class ObdeRexFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener
{
	ProgressDialog progressDialog;
	LinphoneActivity activity;

	/**
	 * Shared with LoadListRunnable, which blocks on its get() off the UI thread; each onCreate
	 * replaces it with a new load.
	 */
	static ObdeRex.RuleLoadTask pendingLoad;

	public static AsyncTask<Object, Void, JSONArray> reorderTask;
	/**
	 * Static so that onLongClick can reach the list; it stays null until setupList runs, which
	 * onLongClick checks before dragging.
	 */
	private static DynamicListView dynamicListView;

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (ObdeRex.rules != null)
		{
			// A new list holding the same rule objects in their current order, so ReorderTask
			// works on a snapshot while its priority writes still reach the rules.
			ObdeRex.archive = new ArrayList<ObdeRex>();
			for (int i = 0; i < ObdeRex.rules.size(); i++)
			{
				ObdeRex.archive.add(ObdeRex.rules.get(i));
			}

			new ReorderTask().execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		this.activity = (LinphoneActivity) this.getActivity();
		// The rules are read again each time the screen is created; the view waits for this load.
		pendingLoad = (ObdeRex.RuleLoadTask) new ObdeRex.RuleLoadTask().execute(activity, activity, this);
	}

	@Override
	public void onClick(View v)
	{
		Fragment newFragment;
		Bundle bundle;

		switch (v.getId())
		{
			case R.id.obdeRexInfo:
				newFragment = new ObdeRexInfoFragment();
				bundle = new Bundle();
				// The view's tag carries the rule's index as text; a non-numeric tag throws
				// NumberFormatException. ObdeRexInfoFragment reads the same key.
				bundle.putInt("ObdeRex Position", Integer.parseInt(v.getTag().toString()));
				newFragment.setArguments(bundle);
				((LinphoneActivity) this.getActivity()).displayObdeRexInfo(bundle);
				break;

		}

	}

	@Override
	public boolean onLongClick(View v)
	{

		try
		{
			if (dynamicListView != null && v != null && v.getTag() instanceof Integer)
			{
				// The tag is shifted by the header count before dragging, e.g. tag 3 with one
				// header drags position 2; returning true consumes the long click.
				dynamicListView.startDragging((Integer) v.getTag() - dynamicListView.getHeaderViewsCount());
				return true;
			}
		}
		catch (Exception e)
		{
			LogHelper.warn("ObdeRexFragment", "unable to move view.");
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		((LinphoneActivity) this.getActivity()).getSupportActionBar().setTitle(this.getActivity().getString(R.string.title_answering_rules));

		return inflater.inflate(R.layout.fragment_answering_rule, container, false);
	}

	/**
	 * Builds the list once the pending rule load has finished (DismissDialogTask, UI thread).
	 */
	void showResult(View view)
	{
		setupList(view);
	}

	private void setupList(View view)
	{
		dynamicListView = (DynamicListView) view.findViewById(R.id.obdeRexDynamicListView);

		dynamicListView.enableDragAndDrop();
		ObdeRexAdapter adapter = new ObdeRexAdapter(activity, this);
		dynamicListView.setAdapter(adapter);

		// Drag rows by their grip view
		TouchViewDraggableManager gripManager = new TouchViewDraggableManager(R.id.obdeRexGrip);
		dynamicListView.setDraggableManager(gripManager);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// When a load is pending, the list waits for it behind a cancelable dialog; otherwise it
		// is built at once.
		if(null != pendingLoad)
		{
			progressDialog = new ProgressDialog(this.getActivity());
			progressDialog.setMessage(this.getActivity().getString(R.string.loading_answering_rules));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.show();

			new Thread(new LoadListRunnable(this, view)).start();
		}
		else
		{
			setupList(view);
		}
	}

	public static class ReorderTask extends AsyncTask<Object, Boolean, Boolean>
	{
		public ReorderTask()
		{
			super();
		}

		@Override
		protected Boolean doInBackground(Object... params) throws InvalidParameterException
		{

			String url = ApiManager.baseUrl + "/ns-api/";

			String post = "object=answerrule&action=reorder&domain=" + AccountSession.getDomain() + "&user=" + AccountSession.getExtension();

			// Priorities are sent in list order, e.g. three rules with priorities 2, 0, 1 add
			// priority[0]=2&priority[1]=0&priority[2]=1.
			for (int i = 0; i < ObdeRex.archive.size(); i++)
			{
				post += "&priority[" + i + "]=" + Integer.toString(ObdeRex.archive.get(i).priority);
			}

			try
			{
				ApiManager.postRequest(url, post, new IntHolder(-1));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				System.err.println(R.string.general_exception_dob_reorder_answering_rules);
				// The server kept the old order: the local priorities stay as they were
				return false;
			}

			// Each rule's priority takes its order value only after a successful post.
			for (int j = 0; j < ObdeRex.archive.size(); j++)
			{
				ObdeRex.archive.get(j).priority = ObdeRex.archive.get(j).order;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
		}
	}
}
