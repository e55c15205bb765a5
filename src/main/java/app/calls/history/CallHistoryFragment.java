/*
 * Shows the call history list under four filters (all, missed, incoming, outgoing). Each filter
 * has its own CallHistoryAdapter over a separate CallHistoryEntry list. The views, adapters, load
 * state and filter mode are static, so the static helpers and the spinner listener can reach them
 * without holding this fragment. Loads run as CallHistoryEntry.CallHistoryTask with this fragment
 * and "1" or "0". onDataUpdated decides whether to fetch again and sets the load state, and
 * setLoadState re-renders through updateVisibility. updateVisibility does nothing until
 * onCreateView has bound the views.
 */
package app.calls.history;

import android.app.SearchManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanralin.snapmobileandroid.utilities.uicomponents.LazyListView;
import com.onecloud.onecloudmobile.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.linphone.LinphoneActivity;

import app.calls.CallHistoryEntry;
import app.calls.Contact;
import app.calls.LocalContact;
import app.calls.ServerContact;
import app.tabs.TabsFragment;
import app.greeting.CallHistoryAdapter;
import app.chat.detail.CallHistoryDetailsFragment;
import app.helpers.LogHelper;

public class CallHistoryFragment extends Fragment implements LazyListView.LoadMoreListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The static views are bound in onCreateView and replaced each time it runs, so they always
     * point at the most recently inflated layout.
     */
    private static SwipeRefreshLayout refreshLayout;
    static LazyListView listView;
    private static View loadingView;
    private static View emptyView;
    public static AsyncTask<Object, Void, JSONArray> loadTask;
    public static CallHistoryAdapter allAdapter;
    public static CallHistoryAdapter missedAdapter;
    public static CallHistoryAdapter incomingAdapter;
    public static CallHistoryAdapter outgoingAdapter;
    /**
     * START means no load has begun. onCreate starts a fetch only in this state, and cancelLoad
     * puts it back.
     */
    private static TabsFragment.LoadState loadState = TabsFragment.LoadState.START;
    /**
     * Holds the spinner position: 0 all, 1 missed, 2 incoming, 3 outgoing. It picks the adapter
     * and the empty message.
     */
    public static int filterMode = 0;
    /**
     * When true, the START and LOADING states hide every view without showing the loading view.
     * The shown code only ever sets it to false.
     */
    static boolean suppressLoading = false;
    String screenName = "";
    TextView emptyText;


    /**
     * Counts follow-up fetches since the last reload. onLoadMore stops at 15, and the automatic
     * refetch in onDataUpdated runs only below 3.
     */
    private int timesUpdated = 0;
    /**
     * The size of the all-calls list taken just before an onLoadMore fetch. onDataUpdated compares
     * against it to see whether that fetch added anything.
     */
    private int lastSize = 0;

    public static void reloadList()
    {
        // Exceptions from the list view are printed and swallowed, so callers never see a failure.
        try {
            if(listView!=null) {
                listView.finishLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Resolves the display name of each entry from the server contacts first, then the local contacts.
    public static void updateCallEntries(boolean force)
    {
        // Only entries with sequence -1 are resolved, unless force is true. The first matching
        // contact wins: sequence becomes that contact's index in whichever list matched, and name
        // becomes its full name. For example, an unresolved entry matching server contact 4 gets
        // sequence 4, and later non-forced passes skip it. Entries that match nothing keep -1 and
        // are retried on the next call.
        ArrayList<CallHistoryEntry> entries = CallHistoryEntry.calls;
        try {
            for(int x=0;x<entries.size(); x++)
            {
                CallHistoryEntry entry = entries.get(x);
                if(entry.sequence == -1 || force  ) {
                    boolean matched = false;
                    for (int i = 0; i < ServerContact.serverContacts.size(); i++) {
                        Contact contact = ServerContact.serverContacts.get(i);
                        if (contact.matchesPhoneNumber(entry)) {
                            matched = true;
                            entry.sequence = i;
                            entry.name = contact.getFullName();
                            break;
                        }
                    }
                    if(!matched)
                    {
                        // The local contacts are searched only when no server contact matched.
                        // Null local entries are skipped.
                        for (int i = 0; i < LocalContact.contacts.size(); i++) {
                            Contact contact = LocalContact.contacts.get(i);
                            if (contact != null && contact.matchesPhoneNumber(entry)) {
                                entry.sequence = i;
                                entry.name = contact.getFullName();
                                break;
                            }
                        }
                    }


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even after an exception, so the list always re-renders.
        if(listView!=null) {
            listView.finishLoading();
        }
    }

    public static void cancelLoad()
    {
        try {
            if (loadTask != null) {
                // Passing true lets the running task be interrupted.
                loadTask.cancel(true);
            }
            // The state is written directly rather than through setLoadState, so the views are not
            // re-rendered here.
            loadState = TabsFragment.LoadState.START;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void updateVisibility()
    {
        // Returns early until onCreateView has bound the views.
        if(listView==null || emptyView==null || loadingView==null)
        {
            return;
        }
        switch(loadState)
        {
            // With data loaded, the list is shown when the current filter's adapter has rows, and
            // the empty view is shown otherwise. A filterMode outside 0 to 3 leaves the views
            // unchanged.
            case DATA:
                switch(filterMode)
                {
                    case 0: //all
                        // allAdapter and its siblings are created in onCreate, so this assumes
                        // onCreate has already run.
                        if(allAdapter.getCount()>0)
                        {
                            refreshLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                        } else {
                            refreshLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                        }
                        break;
                    case 1: //missed
                        if(missedAdapter.getCount()>0)
                        {
                            refreshLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                        } else {
                            refreshLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                        }
                        break;
                    case 2: //incoming
                        if(incomingAdapter.getCount()>0)
                        {
                            refreshLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                        } else {
                            refreshLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                        }
                        break;
                    case 3: //outgoing
                        if(outgoingAdapter.getCount()>0)
                        {
                            refreshLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                        } else {
                            refreshLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                        }
                        break;
                }
                break;
            // Before and during loading, the list and the empty view are hidden. If
            // suppressLoading is set, the loading view also keeps whatever visibility it had.
            case START:
            case LOADING:
                refreshLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                if(!suppressLoading) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    // Starts the first load if nothing was loaded yet and creates one adapter per filter.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // A fragment recreated while the static state is LOADING or DATA starts no new fetch.
        if(loadState== TabsFragment.LoadState.START)
        {
            // Starts the task before switching to LOADING.
            loadTask = new CallHistoryEntry.CallHistoryTask().execute(this, "1");
            setLoadState(TabsFragment.LoadState.LOADING);


        }



            screenName = "All";
            // The adapters are rebuilt on each onCreate, so the static references belong to the
            // newest fragment. Each adapter wraps one CallHistoryEntry list directly.
            allAdapter = new CallHistoryAdapter((AppCompatActivity) getActivity(), CallHistoryEntry.calls, this);
            missedAdapter = new CallHistoryAdapter((AppCompatActivity) getActivity(), CallHistoryEntry.missedCalls, this);
            incomingAdapter = new CallHistoryAdapter((AppCompatActivity) getActivity(), CallHistoryEntry.incomingCalls, this);
            outgoingAdapter = new CallHistoryAdapter((AppCompatActivity) getActivity(), CallHistoryEntry.outgoingCalls, this);


    }

    @Override
    public void onLoadMore() {
        LogHelper.debug("CallHistoryFragment", "loadData called, timesUpdated: "+timesUpdated);
        // Records the size before the fetch so onDataUpdated can tell whether it grew.
        lastSize = CallHistoryEntry.calls.size();
        // A fetch starts only if an earlier task exists and is not running, and fewer than 15
        // follow-ups have run. A null loadTask means nothing is fetched.
        if(loadTask != null && loadTask.getStatus() != AsyncTask.Status.RUNNING && timesUpdated <15)
        {
            timesUpdated++;
            loadTask = new CallHistoryEntry.CallHistoryTask().execute(this, "0");
        } else {
            LogHelper.debug("CallHistoryFragment", "Too many tasks in the Call History Fragment. Aborting");
            // When the refusal comes from the cap, the loading footer is swapped for the finished
            // layout. When it comes only from a running task, the footer stays.
            if(timesUpdated >= 15) {
                LogHelper.error("CallHistoryFragment", "Removing Loading View");
                listView.removeLoadingView();
                listView.setLoadingView(R.layout.loading_finished_layout);
            }

        }
    }

    public void setupSpinner()
    {
        Spinner spinner;
        try {
            // If getActivity() throws, setup is skipped silently.
            spinner = getActivity().findViewById(R.id.nav_spinner);
        } catch (Exception e) {
            return;
        }

        spinner.setOnItemSelectedListener(new CallHistorySpinnerListener(this));
        // Restores the stored filter on the spinner. The listener ignores a selection equal to
        // filterMode, so the adapter is not reset here.
        if(filterMode !=0)
        {
            spinner.setSelection(filterMode);
        }
        // A first-page fetch starts each time the tab becomes visible, with no check for a task
        // already running.
        loadTask = new CallHistoryEntry.CallHistoryTask().execute(this, "1");
        updateVisibility();
    }

    // Sets up the spinner when called with true.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)
        {
            setupSpinner();
        }

    }

    public void onDataUpdated()
    {


        int currentSize;

        currentSize = CallHistoryEntry.calls.size();

        // Any data at all moves the state to DATA and stops the pull-to-refresh spinner.
        if(currentSize >0) {

            suppressLoading = false;
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            setLoadState(TabsFragment.LoadState.DATA);

        }
        // The size is unchanged since the last onLoadMore and is non-zero, so that fetch added
        // nothing. The list scrolls up 120 pixels, and load-more is turned off. lastSize starts at
        // 0 and reload resets it to 0, so the first results never match this check.
        if(lastSize == currentSize && currentSize != 0)
        {
            //we have reached all the data
            listView.removeLoadingView();
            listView.disableMore();
            listView.smoothScrollBy(-120,0);
            suppressLoading = false;
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            setLoadState(TabsFragment.LoadState.DATA);
        }
        LogHelper.info("CallHistoryFragment", "Times updated: "+timesUpdated+" currentSize: "+currentSize);
        // Refetches automatically while under 3 updates and under 50 calls. For example, a first
        // page of 20 calls with timesUpdated 0 triggers another fetch and raises timesUpdated to
        // 1. This shares the counter with onLoadMore's cap of 15.
        if(timesUpdated<3 && currentSize<50)
        {
            LogHelper.info("CallHistoryFragment", "Times updated <3, fetching call history again.");

            loadTask = new CallHistoryEntry.CallHistoryTask().execute(this, "0");
            timesUpdated++;
        } else {
            // Once retries stop, the state settles in DATA even with no calls, and the list gets
            // its empty view.
            suppressLoading = false;
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            setLoadState(TabsFragment.LoadState.DATA);
            listView.setEmptyView(emptyView);
            // With no calls at all, the load-more footer is removed so it does not keep
            // requesting. Failures here are only printed.
            if(currentSize == 0)
            {
                try {
                    listView.removeLoadingView();
                    listView.disableMore();
                    listView.smoothScrollBy(-120,0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Resolves names only for entries that are still unresolved.
        updateCallEntries(false);
    }

    void loadFirstPage()
    {
        // Starts a first-page task without changing the load state and without checking for a
        // running task.
        loadTask = new CallHistoryEntry.CallHistoryTask().execute(this, "1");
    }

    void reload()
    {
        // Does nothing while a task is running. Otherwise it resets the counters and clears all
        // the lists, so onDataUpdated's size checks start over.
        if(loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING)
        {
            timesUpdated = 0;
            lastSize = 0;
            CallHistoryEntry.clearAll();

            loadTask = new CallHistoryEntry.CallHistoryTask().execute(this, "0");
            setLoadState(TabsFragment.LoadState.LOADING);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.InfoImageButton)
        {
            // The tag holds the row index as a string. A tag equal to the size of the all-calls
            // list is ignored. The index is sent with filterMode so the details screen gets both
            // the row and the filter.
            if (CallHistoryEntry.calls.size()!=Integer.parseInt(v.getTag().toString())) {
                int index = Integer.parseInt(v.getTag().toString());
                Fragment fragment = new CallHistoryDetailsFragment();
                final Bundle bundle = new Bundle();
                bundle.putInt("position", index);
                bundle.putInt("viewing", filterMode);
                fragment.setArguments(bundle);
                ((LinphoneActivity) getActivity()).displayCallHistoryDetails(bundle);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The bound check uses the all-calls list even when a filtered adapter is active.
        if(CallHistoryEntry.calls.size()<=position)
        {
            return;
        }
        CallHistoryAdapter adapter;
        // Also resets the empty message for the current filter. The missed filter additionally
        // triggers onLoadMore.
        switch(filterMode)
        {
            case 0: //All
                adapter = allAdapter;
                emptyText.setText(R.string.no_call_history_all_message);
                break;
            case 1: //Missed
                onLoadMore();
                adapter = missedAdapter;
                emptyText.setText(R.string.no_call_history_missed_message);

                break;
            case 2: //Incoming
                adapter = incomingAdapter;
                emptyText.setText(R.string.no_call_history_incoming_message);

                break;
            case 3: //Outgoing
                adapter = outgoingAdapter;
                emptyText.setText(R.string.no_call_history_outgoing_message);

                break;
            default:
                adapter = allAdapter;
                emptyText.setText(R.string.no_call_history_all_message);
                break;
        }
        // The item's number is passed to the activity's call as both arguments.
        if(adapter.getItem(position) != null) {
            String otherNumber = adapter.getItem(position).number;
            ((LinphoneActivity) getActivity()).call(otherNumber, otherNumber);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_call_history, container, false);
        refreshLayout = view.findViewById(R.id.call_history_data_parent_view);
        listView = view.findViewById(R.id.call_history_data_view);
        loadingView = view.findViewById(R.id.call_history_loading_view);
        emptyView = view.findViewById(R.id.call_history_empty_view);
        emptyText = view.findViewById(R.id.call_history_empty_text);
        Button button = view.findViewById(R.id.call_history_empty_button);
        button.setOnClickListener(new EmptyRetryListener(this));
        refreshLayout.setOnRefreshListener(new PullRefreshListener(this));
        // This layout is the load-more footer. onLoadMore and onDataUpdated remove or replace it.
        listView.setLoadingView(R.layout.loading_layout);
        listView.setListener(this);
        listView.setOnItemClickListener(this);
        // Picks the adapter and empty message from filterMode. Unknown values fall back to all.
        switch(filterMode)
        {
            case 0: //All
                listView.setAdapter(allAdapter);
                emptyText.setText(R.string.no_call_history_all_message);
                break;
            case 1: //Missed
                listView.setAdapter(missedAdapter);
                emptyText.setText(R.string.no_call_history_missed_message);
                break;
            case 2: //Incoming
                listView.setAdapter(incomingAdapter);
                emptyText.setText(R.string.no_call_history_incoming_message);
                break;
            case 3: //Outgoing
                listView.setAdapter(outgoingAdapter);
                emptyText.setText(R.string.no_call_history_outgoing_message);
                break;
            default:
                listView.setAdapter(allAdapter);
                emptyText.setText(R.string.no_call_history_all_message);
                break;
        }

        return view;
    }

    // Inflates the tab menu and hides its search and add-contact items.
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.main_tabs_menu, menu);
        // Stores this menu in TabsFragment's static field so other code can reach it.
        TabsFragment.optionsMenu = menu;
        final MenuItem searchItem = menu.findItem(R.id.action_bar_search);
        SearchView searchView = null;
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        if (searchItem != null) {
            searchItem.setVisible(false);
            searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        }
        // The search view is hidden but still gets searchable info and a query listener.
        if (searchView != null) {
            searchView.setVisibility(View.GONE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setOnQueryTextListener(new CallHistorySearchListener(this));
        }
        MenuItem addItem = menu.findItem(R.id.action_bar_add_contact);
        if(addItem!=null)
        {
            addItem.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    private static void setLoadState(TabsFragment.LoadState loadState) {
        // Re-renders only on an actual change, so setting the same state twice skips
        // updateVisibility.
        if(CallHistoryFragment.loadState != loadState) {
            CallHistoryFragment.loadState = loadState;
            updateVisibility();
        }
    }


}
