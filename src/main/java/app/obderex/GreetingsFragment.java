/*
 * Shows the greetings in an expandable list backed by the shared Greeting.greetings list and
 * starts a LoadGreetingsTask with this fragment and its activity. The list view, adapter and task
 * are static, so other classes reach the current instance's copies, and onCreateView replaces
 * them. A delete moves through showProgress, which posts ShowLoadingRunnable to the UI thread, and
 * then hideProgress, which reloads. updateGreetingsView then shows either the list or the empty
 * view. Expanding a group or destroying the fragment stops the adapter's playback thread.
 */
package app.obderex;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import com.onecloud.onecloudmobile.R;

import org.json.JSONObject;
import org.linphone.LinphoneActivity;

import app.calls.Greeting;
import app.greeting.GreetingsAdapter;

public class GreetingsFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnChildClickListener {
    public static ExpandableListView greetingsListView;
    public static GreetingsAdapter greetingsAdapter;
    public static AsyncTask<Object, Void, JSONObject> loadTask;
    private static boolean firstLoad = true;
    private LinphoneActivity activity;
    /**
     * -1 means no group has been expanded yet.
     */
    private int expandedGroup = -1;

    @Override
    public void onDestroy() {
        // Marks the adapter stopped and interrupts any running playback thread before the
        // superclass call.
        greetingsAdapter.stopped = true;

        if(greetingsAdapter.playbackThread != null) {
            greetingsAdapter.playbackThread.interrupt();
            greetingsAdapter.playbackThread = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Static playback is stopped when the view goes; the adapter's own thread is interrupted
        // separately in onDestroy.
        GreetingsAdapter.stopPlayback();

        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add_menu,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_bar_add) {
            activity.displayAddGreeting();
        }

        // false leaves the item unconsumed after the add screen is requested.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // onCreate runs before onCreateView, so activity is already set when the load task is
        // given it.
        activity = (LinphoneActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((LinphoneActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.title_greetings));

        // The load starts before the list view and adapter are created in the lines below.
        loadTask = new Greeting.LoadGreetingsTask().execute(this, activity);

        View view = inflater.inflate(R.layout.fragment_greetings, container, false);

        greetingsListView = (ExpandableListView) view.findViewById(R.id.greetings_list_view);

        // The list is static and shared, so entries from a previous view are dropped before the
        // new adapter wraps it.
        Greeting.greetings.clear();

        if(firstLoad) {
            firstLoad = false;
        }

        // The adapter wraps the same list object, so changes to Greeting.greetings show up after
        // notifyDataSetChanged.
        greetingsAdapter = new GreetingsAdapter(activity, this, Greeting.greetings);

        greetingsListView.setAdapter(greetingsAdapter);
        greetingsListView.setOnScrollListener(this);
        greetingsListView.setOnGroupExpandListener(this);
        greetingsListView.setOnChildClickListener(this);

        return view;
    }

    public void showLoading() {
        // Old rows are cleared and the adapter notified before both list and empty view are hidden
        // behind the progress bar.
        Greeting.greetings.clear();
        greetingsAdapter.notifyDataSetChanged();
        // The progress bar is looked up through the activity, while the list and empty views come
        // from getView().
        ProgressBar loading = (ProgressBar) getActivity().findViewById(R.id.greetings_progress_bar);
        getView().findViewById(R.id.greetings_list_view).setVisibility(View.GONE);
        getView().findViewById(R.id.greetings_empty_view).setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }

    public void loadGreetings() {
        loadTask = new Greeting.LoadGreetingsTask().execute(this, activity);
    }

    /**
     * Called from the delete task's worker thread: the loading view is shown on the UI thread.
     */
    public void showProgress() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new ShowLoadingRunnable(this));
        }
    }

    /**
     * Called once the delete request has returned: the greetings are read again, and the list
     * replaces the loading view when they arrive.
     */
    public void hideProgress() {
        loadGreetings();
    }

    /**
     * Does nothing when getActivity() returns null.
     */
    public void updateGreetingsView() {
        if (getActivity() != null) {
            ProgressBar loading = (ProgressBar) getActivity().findViewById(R.id.greetings_progress_bar);
            // A missing progress bar is skipped rather than dereferenced.
            if (loading != null) loading.setVisibility(View.GONE);

            try {
                if (greetingsAdapter.getGreetings().size() == 0) {
                    getView().findViewById(R.id.greetings_list_view).setVisibility(View.GONE);
                    getView().findViewById(R.id.greetings_empty_view).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.greetings_progress_bar).setVisibility(View.GONE);
                } else {
                    getView().findViewById(R.id.greetings_list_view).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.greetings_empty_view).setVisibility(View.GONE);
                    getView().findViewById(R.id.greetings_progress_bar).setVisibility(View.GONE);
                    // Each expanded group is collapsed, so the refreshed rows all start closed.
                    for(int i = 0; i < greetingsAdapter.getGreetings().size(); i++) {
                        if(greetingsListView.isGroupExpanded(i)) {
                            greetingsListView.collapseGroup(i);
                        }
                    }

                    greetingsAdapter.notifyDataSetChanged();
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Opening any group stops the playback thread in the same way as onDestroy().
        greetingsAdapter.stopped = true;

        if(greetingsAdapter.playbackThread != null) {
            greetingsAdapter.playbackThread.interrupt();
            greetingsAdapter.playbackThread = null;
        }

        // Only one group stays expanded at a time
        if(groupPosition != expandedGroup) {
            greetingsListView.collapseGroup(expandedGroup);
        }
        expandedGroup = groupPosition;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any animation running on the list view is cleared whenever the scroll state changes.
        view.clearAnimation();
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        // false reports the child click as unhandled.
        return false;
    }
}
