/*
 * Shows the conversation list in a RecyclerView inside a SwipeRefreshLayout, and switches between
 * a loading view, the list and an empty view according to a shared load state. The views, adapter,
 * state and latest refresh task are static, so they outlive any one fragment instance, and reset,
 * cancelRefresh and refreshAdapter can act without an instance. onCreate starts a load only while
 * the state is START, and each onResume starts another. onDataUpdated moves the state to DATA,
 * which shows the list or the empty view by the size of Conversation.conversations. onPause and
 * onResume set and clear paused under pauseLock, and onResume wakes any thread waiting on that
 * lock.
 */
package app.calls.history;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.onecloud.onecloudmobile.R;

import org.json.JSONArray;
import org.linphone.LinphoneActivity;

import app.calls.Conversation;
import app.greeting.ChatAndSmsAdapter;
import app.helpers.LogHelper;
import app.tabs.TabsFragment;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link ConversationListener}
 * interface.
 */
public class ChatAndSmsFragment extends Fragment {
    /**
     * These are static, so they keep pointing at the last created views until replaced.
     * updateStateUI checks recyclerView, emptyView and loadingView for null before touching any of
     * them.
     */
    private static RecyclerView recyclerView = null;
    /**
     * Guards paused. onResume calls notifyAll on this lock after clearing the flag.
     */
    final Object pauseLock = new Object();
    private static ChatAndSmsAdapter adapter = null;
    private static SwipeRefreshLayout swipeRefresh = null;
    private static View loadingView = null;
    private static View emptyView = null;
    /**
     * START means nothing has been requested, so onCreate starts a load. LOADING and DATA stop a
     * recreated fragment from loading again there.
     */
    private static TabsFragment.LoadState state = TabsFragment.LoadState.START;
    /**
     * Holds the latest conversation load so that cancelRefresh can cancel it.
     */
    static AsyncTask<Object, Void, JSONArray> refreshTask = null;
    /**
     * This is per instance. onFragmentVisible replaces it only when it is null or has ended, so
     * this instance never runs two loop threads at once.
     */
    private Thread loaderThread = null;
    private ConversationListener listener;
    boolean paused;
    /**
     * When true, the loading view is not made visible in START or LOADING. onDataUpdated clears
     * it.
     */
    static boolean suppressLoading = false;

    /**
     * Drops the adapter and the shared conversations and returns the state to START, so the next
     * onCreate starts a fresh load.
     */
    public static void reset() {
        adapter = null;
        Conversation.conversations.clear();
        state = TabsFragment.LoadState.START;
    }

    /**
     * cancel(true) may interrupt a running task. The state returns to START whether or not a task
     * exists, and any exception is printed and ignored.
     */
    public static void cancelRefresh() {
        try {
            if (refreshTask != null)
                refreshTask.cancel(true);
            state = TabsFragment.LoadState.START;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so code without the fragment instance can redraw the list. Does nothing until a view
     * has created the adapter.
     */
    public static void refreshAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Mandatory empty constructor for the fragment manager to recreate the fragment in
     * case it is necessary.
     */
    public ChatAndSmsFragment() {
    }

    private void onFragmentVisible() {
        LogHelper.debug("ChatAndSMSFragment", "fragmentVisible");
        LogHelper.debug("ChatAndSMSFragment", "2 UCSize: " + Conversation.conversations.size());
        // Starts a loop thread only when none from this instance is alive, so repeated visibility
        // calls do not stack threads.
        if (loaderThread == null || !loaderThread.isAlive()) {
            loaderThread = new Thread(new ChatRefreshLoopRunnable(this));
            loaderThread.start();
        }
        // Any failure here, such as getActivity() returning null when the fragment is not
        // attached, is printed and ignored, and the loader thread started above keeps running.
        try {
            ((LinphoneActivity) getActivity()).getSupportActionBar().show();
            ((LinphoneActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);

            // Hides the navigation spinner when the activity has one; a missing spinner is
            // allowed.
            Spinner spinner = getActivity().findViewById(R.id.nav_spinner);
            if (spinner != null)
                spinner.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AsyncTask.execute runs the load in the background, so the adapter is rebound at once to the
     * shared list as it stands now, before that load finishes.
     */
    private void updateAdapter() {
        refreshMessages();
        if (adapter != null) {
            adapter.setConversations(Conversation.conversations);
            adapter.notifyDataSetChanged();
        }
    }

    final void refreshMessages() {
        LogHelper.debug("ChatAndSMSFragment", "refreshMessages");
        // Runs the task with this fragment as its parameter and keeps the newest handle in
        // refreshTask.
        refreshTask = new Conversation.LoadConversationsTask().execute(this);
    }

    private void updateStateUI() {
        LogHelper.debug("ChatAndSMSFragment", "refreshStateUI " + state);
        // The views stay null until onCreateView runs. Before that, only the state changes, and
        // onResume redraws later.
        if (recyclerView != null && emptyView != null && loadingView != null) {
            switch (state) {
                // START and LOADING look the same: everything is hidden and the loading view is
                // shown, unless suppressLoading is set, in which case the screen stays blank.
                case START:
                case LOADING:
                    LogHelper.debug("ChatAndSMSFragment", "Loading State");
                    swipeRefresh.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);

                    if (!suppressLoading)
                        loadingView.setVisibility(View.VISIBLE);
                    break;
                case DATA:
                    // DATA chooses between the list and the empty view by the shared list size.
                    // For example, 3 conversations show the list, and 0 shows the empty view.
                    if (Conversation.conversations.size() > 0) {
                        LogHelper.debug("ChatAndSMSFragment", "Data State, has items.");
                        swipeRefresh.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                    } else {
                        LogHelper.debug("ChatAndSMSFragment", "Data State, no items.");
                        swipeRefresh.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);

                        emptyView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    private void updateActivityTitle() {
        LinphoneActivity currentActivity = (LinphoneActivity) getActivity();
        currentActivity.showChatListTitle();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        LogHelper.debug("ChatAndSMSFragment", "onPause");
        super.onPause();

        // Set under pauseLock so that threads reading paused under the same lock see the change.
        synchronized (pauseLock) {
            paused = true;
        }

        LogHelper.debug("ChatAndSMSFragment", "4 UCSize: " + Conversation.conversations.size());
    }

    @Override
    public void onResume() {
        LogHelper.debug("ChatAndSMSFragment", "onResume");
        // Redraws for the current shared state before starting a new load, so a returning fragment
        // at once shows its earlier data or the loading view.
        updateStateUI();
        updateAdapter();
        updateActivityTitle();
        super.onResume();
        // Clears paused and wakes every thread waiting on pauseLock.
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }


    }

    /**
     * Redraws the list, stops the pull-to-refresh spinner and moves the state to DATA. setState
     * then redraws the views by the list size.
     */
    public void onDataUpdated() {
        LogHelper.debug("ChatAndSMSFragment", "onUpdate");
        LogHelper.debug("ChatAndSMSFragment", "6 UCSize: " + Conversation.conversations.size());
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // Cleared so that a later START or LOADING shows the loading view again.
        suppressLoading = false;
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
        LogHelper.debug("ChatAndSMSFragment", "Retrieved " + Conversation.conversations.size() + " conversations");
        setState(TabsFragment.LoadState.DATA);

        LogHelper.debug("ChatAndSMSFragment", "7 UCSize: " + Conversation.conversations.size());
    }

    @Override
    public void setUserVisibleHint(boolean show) {
        super.setUserVisibleHint(show);
        // Only becoming visible triggers work; being hidden does nothing here.
        if (show) {
            onFragmentVisible();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogHelper.debug("ChatAndSMSFragment", "onViewCreated");
        // Replaces the recyclerView found in onCreateView with the view whose id is list, and
        // gives it a new adapter holding the listener set in onAttach.
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ChatAndSmsAdapter(Conversation.conversations, listener);
        LogHelper.debug("ChatAndSMSFragment", "1 UCSize: " + Conversation.conversations.size());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.debug("ChatAndSMSFragment", "onCreate");

        // Loads only from START, so a fragment recreated after data has loaded does not load again
        // here. The views do not exist yet, so setState only records LOADING.
        if (state == TabsFragment.LoadState.START) {
            LogHelper.verbose("ChatAndSMSFragment", "Executing GetCallHistoryTask from onCreate");
            refreshMessages();
            setState(TabsFragment.LoadState.LOADING);
        }

        LogHelper.debug("ChatAndSMSFragment", "5 UCSize: " + Conversation.conversations.size());
        super.onCreate(savedInstanceState);
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        LogHelper.debug("ChatAndSMSFragment", "onCreateView");
        LogHelper.debug("ChatAndSMSFragment", "8 UCSize: " + Conversation.conversations.size());
        android.view.View view = inflater.inflate(R.layout.fragment_chatandsms, container, false);

        // These static fields are replaced on each view creation, and updateStateUI reads them.
        swipeRefresh = view.findViewById(R.id.call_history_data_parent_view);
        recyclerView = view.findViewById(R.id.call_history_data_view);
        loadingView = view.findViewById(R.id.call_history_loading_view);
        emptyView = view.findViewById(R.id.call_history_empty_view);


        // Set the adapter
        if (view instanceof RecyclerView) {

            // Runs only when the inflated root is itself a RecyclerView; otherwise onViewCreated
            // sets the adapter.
            RecyclerView recycler = (RecyclerView) view;
            adapter = new ChatAndSmsAdapter(Conversation.conversations, listener);
            recycler.setAdapter(adapter);
        }

        swipeRefresh.setOnRefreshListener(new ChatPullRefreshListener(this));
        LogHelper.debug("ChatAndSMSFragment", "9 UCSize: " + Conversation.conversations.size());

        return view;
    }

    @Override
    public void onAttach(Context context) {
        LogHelper.debug("ChatAndSMSFragment", "onAttach");
        super.onAttach(context);
        // The host must implement ConversationListener, or attaching fails with a
        // RuntimeException. The stored listener is passed to each adapter created afterwards.
        if (context instanceof ConversationListener) {
            listener = (ConversationListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }


    /**
     * Every state change redraws the views at once, provided they exist.
     */
    private void setState(TabsFragment.LoadState newState) {
        LogHelper.debug("ChatAndSMSFragment", "UpdateState: currentState: " + state + " newState: " + newState);
        state = newState;
        updateStateUI();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface ConversationListener {
        void onConversationSelected(Conversation item);
    }
}
