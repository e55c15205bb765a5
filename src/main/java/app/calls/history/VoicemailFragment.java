/*
 * Shows two voicemail lists, New and Saved, through one LazyListView, with a navigation spinner to
 * switch between them, and plays the message in a tapped row. The list data, adapters, load tasks,
 * load states and main views are static, so the VoicemailHelper tasks and the static methods can
 * reach them. onLoadFinished marks a list DATA, and setListState then calls updateVisibility to
 * show the loading view, the list or the empty layout. Becoming visible runs loadData, which
 * starts a first-page load for each list still at START. Tapping a row expands it, binds its
 * controls into instance fields and prepares the one static MediaPlayer for that item. Pausing,
 * switching lists, tapping another row and destroying the fragment all stop the progress thread.
 */
package app.calls.history;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.calls.VoiceMail;
import app.calls.VoicemailHelper;
import app.greeting.VoicemailAdapter;
import app.shared.AppState;
import app.tabs.TabsFragment;

import com.lanralin.snapmobileandroid.utilities.uicomponents.LazyListView;
import com.onecloud.onecloudmobile.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.linphone.CoreManager;

public class VoicemailFragment extends Fragment implements LazyListView.LoadMoreListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private static final String TAG = "VoicemailFragment";
    /**
     * Positions of the New and Saved entries in the navigation spinner.
     */
    private final int newTabIndex = 0;
    private final int savedTabIndex = 1;
    /**
     * Static so that static methods such as onLoadFinished and updateVisibility can reach them.
     * They hold the views from the latest onCreateView and stay null until it runs.
     */
    static LazyListView dataListView;
    private static SwipeRefreshLayout dataRefreshLayout;
    private static View loadingView;
    private static SwipeRefreshLayout emptyRefreshLayout;
    private static Button emptyButton;
    String screenName = "";
    private boolean paused = true;

    /**
     * Page loads per list. onLoadMore reads their status, so at most one page load per list is
     * started from there at a time. It also does nothing until loadData has started both.
     */
    public static AsyncTask<Object, Void, ? extends JSONObject> newLoadTask = null;
    public static AsyncTask<Object, Void, ? extends JSONObject> savedLoadTask = null;
    /**
     * Whole-list refreshes started by refreshCurrent, using LoadVoicemailsTask rather than the
     * page task.
     */
    public static AsyncTask<Object, Void, ? extends JSONObject> newRefreshTask = null;
    public static AsyncTask<Object, Void, ? extends JSONObject> savedRefreshTask = null;

    /**
     * Created in onCreateView. updateVisibility reads their counts once a list is in DATA.
     */
    public static VoicemailAdapter newAdapter = null;
    public static VoicemailAdapter savedAdapter = null;
    /**
     * While set, onLoadMore fetches no further page of that list. reloadList clears the flag for
     * its list, and onDestroy clears both.
     */
    private static boolean newRefreshPending = false;
    private static boolean savedRefreshPending = false;

    /**
     * START means no load has begun, LOADING means a first page is in flight, and DATA means a
     * page has arrived. Change these only through setListState so the views follow.
     */
    private static TabsFragment.LoadState newListState = TabsFragment.LoadState.START;
    private static TabsFragment.LoadState savedListState = TabsFragment.LoadState.START;
    /**
     * Chooses which list the shared dataListView shows. It outlives instances until onDestroy sets
     * it back to true.
     */
    static boolean showingNew = true;
    /**
     * While true, updateVisibility does not show the loading view in START or LOADING.
     * onLoadFinished and resetState clear it.
     */
    static boolean refreshing = false;
    /**
     * Chooses VISIBLE or INVISIBLE for the empty layout's button. INVISIBLE still keeps the
     * button's space in the layout.
     */
    public static boolean emptyButtonVisible = false;

    /**
     * onLoadFinished sorts these with Collections.sort, so VoiceMail must be Comparable. onDestroy
     * replaces both with new empty lists.
     */
    public static ArrayList<VoiceMail> newItems = new ArrayList<>();
    public static ArrayList<VoiceMail> savedItems = new ArrayList<>();

    static int playbackDuration = 0;
    static int progressPercent = 0;
    static MediaPlayer mediaPlayer;
    static Handler progressHandler = new ProgressHandler();
    /**
     * Rebound by bindItem to the controls of the row expanded last.
     */
    static TextView currentTimeView;
    static SeekBar seekBar;
    ProgressBar seekProgressBar;
    RelativeLayout seekBarLayout;
    RelativeLayout seekBarErrorLayout;
    ImageView playButton;
    ImageView speakerButton;
    private TextView totalTimeView;
    String totalTimeText;
    TextView transcriptionView;
    LinearLayout transcriptionMoreLayout;
    /**
     * Playback flags for the bound row. bindItem resets all of them for each newly expanded row,
     * and preparePlayer clears stopRequested again.
     */
    boolean playRequested = false;
    boolean playbackStarted = false;
    boolean prepared = false;
    boolean playbackPaused = false;
    boolean autoPlay = true;
    /**
     * Set to true on every path that stops the progress thread.
     */
    public boolean stopRequested = false;
    /**
     * Runs a VoicemailProgressTracker. Every stop path interrupts it and sets it to null, so
     * startUpdateThread can start a fresh one.
     */
    public Thread updateThread;
    TextView emptyTextView;
    /**
     * Set in onActivityCreated. onPause and onDestroy use it to clear the keep-screen-on window
     * flag.
     */
    Activity activity;

    /**
     * The row last passed to toggleExpandItem. onPause collapses it, and onItemClick collapses it
     * when a different row is tapped.
     */
    private View expandedView;

    /**
     * Called when a page of one list has arrived. It ends both swipe indicators, moves that list
     * to DATA and sorts its items, then tells the list view loading is done. Each view is checked
     * for null because none exists before onCreateView.
     */
    public static void onLoadFinished(boolean isNew) {
        refreshing = false;
        if (dataRefreshLayout != null) dataRefreshLayout.setRefreshing(false);
        if (emptyRefreshLayout != null) emptyRefreshLayout.setRefreshing(false);
        if (isNew) {
            // The visibility update inside setListState runs only if the list was not already in
            // DATA.
            setListState(true, TabsFragment.LoadState.DATA);
            Collections.sort(newItems);
        } else {
            setListState(false, TabsFragment.LoadState.DATA);
            Collections.sort(savedItems);
        }
        if (dataListView != null) dataListView.finishLoading();
    }

    public static boolean isShowingNew() {
        return showingNew;
    }

    /**
     * Blocks further page loads of the New list only. The Saved list has its own flag.
     */
    public static void blockNewRefresh() {
        newRefreshPending = true;
    }

    public static void blockSavedRefresh() {
        savedRefreshPending = true;
    }

    /**
     * Puts both lists back to START without clearing their items. The next loadData then starts
     * first-page loads for both again.
     */
    public static void resetState() {
        refreshing = false;
        if (dataRefreshLayout != null) dataRefreshLayout.setRefreshing(false);
        if (emptyRefreshLayout != null) emptyRefreshLayout.setRefreshing(false);
        setListState(true, TabsFragment.LoadState.START);
        setListState(false, TabsFragment.LoadState.START);
        if (dataListView != null) dataListView.finishLoading();
    }

    /**
     * Shows one of three views (loading view, list with its refresh layout, or empty layout),
     * chosen from the state of the list being shown. It returns early until onCreateView has set
     * the views.
     */
    public static void updateVisibility() {
        if (dataListView == null || emptyRefreshLayout == null || loadingView == null) return;

        switch (showingNew ? newListState : savedListState) {
            case START:
            case LOADING:
                dataRefreshLayout.setVisibility(View.GONE);
                dataListView.setVisibility(View.GONE);
                emptyRefreshLayout.setVisibility(View.GONE);
                // During a pull refresh all three views are hidden here, and the loading view is
                // left as it was.
                if (!refreshing) loadingView.setVisibility(View.VISIBLE);
                break;
            case DATA:
                // Example: Saved shown, savedListState DATA and savedAdapter.getCount() 0 give the
                // empty layout. Its button then follows emptyButtonVisible.
                if (showingNew ? newAdapter.getCount() > 0 : savedAdapter.getCount() > 0) {
                    dataRefreshLayout.setVisibility(View.VISIBLE);
                    dataListView.setVisibility(View.VISIBLE);
                    emptyRefreshLayout.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                } else {
                    dataRefreshLayout.setVisibility(View.GONE);
                    dataListView.setVisibility(View.GONE);
                    emptyRefreshLayout.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    if (emptyButtonVisible) {
                        emptyButton.setVisibility(View.VISIBLE);
                    } else {
                        emptyButton.setVisibility(View.INVISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Puts the bound row back to its not-playing look (play icon, seek bar at 0) and attaches a
     * new PlayPauseListener.
     */
    private void setupPlayButton() {
        playButton.setImageResource(R.drawable.ic_play_arrow_black_18dp);
        seekBar.setProgress(0);
        playButton.setOnClickListener(new PlayPauseListener(this));
    }

    /**
     * Starts a tracker thread only when none is set, and marks AppState.isPlaying before it
     * starts.
     */
    final void startUpdateThread() {
        if (updateThread == null) {
            updateThread = new Thread(new VoicemailProgressTracker(this));
            AppState.isPlaying = true;
            updateThread.start();
        }
    }

    /**
     * Clears the static lists, the pending flags and both states, and shows New again, so the next
     * instance starts over from START with empty lists. It also stops the progress thread and lets
     * the screen turn off again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        newItems = new ArrayList<>();
        savedItems = new ArrayList<>();
        showingNew = true;
        newRefreshPending = savedRefreshPending = false;
        newListState = savedListState = TabsFragment.LoadState.START;
        stopRequested = true;
        if (updateThread != null) {
            updateThread.interrupt();
            updateThread = null;
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reads of paused are not in this class. It is only set here.
        paused = true;
        Log.d(TAG, "collapseItem onPause");
        // Collapsing also turns paging of the main pager back on, so paging does not stay off
        // while the fragment is paused.
        collapseItem(expandedView);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppState.speakerOn = false;
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Audio mode and speakerphone are restored only when the core has no call.
        if (CoreManager.getCore().getCallsNb() == 0) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(false);
        }
        mediaPlayer.pause();
        // Stops the tracker the same way as onItemClick and onDestroy: the flag first, then the
        // interrupt, and the field cleared.
        stopRequested = true;
        if (updateThread != null) {
            updateThread.interrupt();
            updateThread = null;
        }
    }

    /**
     * Runs each time the page becomes visible. It binds the spinner, refreshes the views, and
     * starts a first-page load for each list still at START.
     */
    public void loadData() {
        Log.i(TAG, "Setting screen name: " + screenName + " Contacts");
        setupTabSpinner();

        // Once both lists have started, setListState below changes nothing, so the views are
        // refreshed directly here.
        if (newListState != TabsFragment.LoadState.START && savedListState != TabsFragment.LoadState.START) {
            updateVisibility();
        }

        if (newListState == TabsFragment.LoadState.START) {
            // Set to LOADING before the task starts, so the loading view shows and a second
            // loadData call does not start another load of this list.
            setListState(true, TabsFragment.LoadState.LOADING);
            // loadData and reloadList pass "false" as the last task argument, and onLoadMore
            // passes "true".
            newLoadTask = new VoicemailHelper.LoadVoicemailPageTask().execute(this, "vmail/new", "false");
        }

        if (savedListState == TabsFragment.LoadState.START) {
            setListState(false, TabsFragment.LoadState.LOADING);
            savedLoadTask = new VoicemailHelper.LoadVoicemailPageTask().execute(this, "vmail/save", "false");
        }
    }

    /**
     * Stops any progress tracking, collapses a different row that was open, then toggles the
     * tapped row. Tapping the open row again closes it through toggleExpandItem.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        stopRequested = true;
        if (updateThread != null) {
            updateThread.interrupt();
            updateThread = null;
        }
        if (expandedView != view && expandedView != null) {
            Log.d(TAG, "collapseItem onItemClick due to different views");
            collapseItem(expandedView);
        }
        Log.d(TAG, "toggleExpandItem onItemClick");
        toggleExpandItem(view, position);
        expandedView = view;
    }

    /**
     * Called when the spinner switches between New and Saved: stops playback and closes the open
     * row of the list that was shown, and turns paging of the pager back on.
     */
    void stopPlaybackAndCollapse() {
        stopRequested = true;
        if (updateThread != null) {
            updateThread.interrupt();
            updateThread = null;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        collapseItem(expandedView);
        // Cleared so a later onPause or onItemClick does not act on a row from the list that was
        // shown before.
        expandedView = null;
        TabsFragment.viewPager.setPagingEnabled(true);
    }

    /**
     * Refreshes only the list being shown. The other list and its state are left as they are.
     */
    void refreshCurrent() {
        if (showingNew) {
            newRefreshTask = new VoicemailHelper.LoadVoicemailsTask().execute(this, "vmail/new", "false");
        } else {
            savedRefreshTask = new VoicemailHelper.LoadVoicemailsTask().execute(this, "vmail/save", "false");
        }
    }

    /**
     * Empties the shown list through VoicemailHelper, lifts its pending block, loads its first
     * page again and sets its state to LOADING.
     */
    void reloadList() {
        if (showingNew) {
            newRefreshPending = false;
            VoicemailHelper.clearNewVoicemails();
            newLoadTask = new VoicemailHelper.LoadVoicemailPageTask().execute(this, "vmail/new", "false");
            setListState(true, TabsFragment.LoadState.LOADING);
        } else {
            savedRefreshPending = false;
            VoicemailHelper.clearSavedVoicemails();
            savedLoadTask = new VoicemailHelper.LoadVoicemailPageTask().execute(this, "vmail/save", "false");
            setListState(false, TabsFragment.LoadState.LOADING);
        }
    }

    void setupTabSpinner() {
        // The pager may mark the page visible before it is attached: no activity, no spinner yet.
        if (getActivity() == null) return;
        Spinner spinner = getActivity().findViewById(R.id.nav_spinner);
        // A new ScreenSelectListener replaces the previous one each time the page becomes visible.
        spinner.setOnItemSelectedListener(new ScreenSelectListener(this));
        // When Saved is shown, the spinner is moved to its entry so it matches showingNew.
        // Otherwise the selection is left as it is.
        if (!showingNew) {
            spinner.setSelection(savedTabIndex);
        }
    }

    /**
     * Looks up the expanded row's playback controls into fields, resets all playback flags, and
     * shows the progress bar while the seek and error layouts are hidden. It then writes the times
     * and prepares the shared player for the item.
     */
    private void bindItem(View view, int position) {
        // The item comes from the adapter of the list being shown, so the position must index that
        // adapter.
        VoiceMail item = showingNew ? newAdapter.getItem(position) : savedAdapter.getItem(position);
        seekProgressBar = view.findViewById(R.id.seekbarProgressBar);
        seekBarLayout = view.findViewById(R.id.seekbarLayout);
        seekBarErrorLayout = view.findViewById(R.id.seekbarErrorLayout);
        currentTimeView = view.findViewById(R.id.voicemailCurrentTime);
        seekBar = view.findViewById(R.id.voicemailSeekBar);
        totalTimeView = view.findViewById(R.id.voicemailTotalTime);
        playButton = view.findViewById(R.id.voicemailPlayButton);
        playButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.material_fade), PorterDuff.Mode.SRC_ATOP);
        speakerButton = view.findViewById(R.id.voicemailSpeakerButton);
        speakerButton.setOnClickListener(new SpeakerToggleListener(this));

        // The speaker icon follows the global AppState.speakerOn, which onPause sets back to
        // false.
        if (AppState.speakerOn) {
            Log.d(TAG, "volume_up");
            speakerButton.setImageResource(R.drawable.ic_volume_up_black_24dp);
            speakerButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.material_fade), PorterDuff.Mode.SRC_ATOP);
        } else {
            Log.d(TAG, "volume_down");
            speakerButton.setImageResource(R.drawable.ic_volume_down_black_24dp);
            speakerButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.material_fade), PorterDuff.Mode.SRC_ATOP);
        }
        playRequested = false;
        playbackStarted = false;
        prepared = false;
        playbackPaused = false;
        autoPlay = true;
        stopRequested = false;
        progressPercent = 0;
        seekProgressBar.setVisibility(View.VISIBLE);
        seekBarLayout.setVisibility(View.GONE);
        seekBarErrorLayout.setVisibility(View.GONE);

        seekBar.setOnSeekBarChangeListener(new SeekListener(this));
        // The duration is read from item.duration as whole seconds and shown as m:ss, for example
        // 125 gives "2:05" and 59 gives "0:59". Integer.parseInt throws NumberFormatException if
        // duration is not a decimal integer.
        int duration = Integer.parseInt(item.duration);
        int seconds = duration % 60;
        String secondsText = seconds < 10 ? "0" + seconds : Integer.toString(seconds);
        currentTimeView.setText("0:00");
        // Whole minutes followed by the padded seconds, for example 605 gives "10:05".
        totalTimeText = (duration / 60) + ":" + secondsText;
        totalTimeView.setText(totalTimeText);

        setupPlayButton();
        preparePlayer(item);
    }

    /**
     * One MediaPlayer serves every row; the one an earlier instance made is released. The adapters
     * are made in onCreateView, which runs first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        screenName = "New";
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = new MediaPlayer();

        activity = getActivity();
    }

    /**
     * Called by the LazyListView when it wants more rows. It starts a page load for the shown list
     * only when that list's page task is not running and no block is pending.
     */
    @Override
    public void onLoadMore() {
        // Until loadData has started both first loads, requests for more rows are ignored.
        if (newLoadTask == null || savedLoadTask == null) return;

        if (showingNew) {
            if (newLoadTask.getStatus() != AsyncTask.Status.RUNNING && !newRefreshPending) {
                newLoadTask = new VoicemailHelper.LoadVoicemailPageTask().execute(this, "vmail/new", "true");
            } else {
                Log.w(TAG, "Too many new voicemail tasks running, cancelling task.");
                // No page is fetched: the lists' shared loading flag is let go, or no list could ask again.
                LazyListView.loading = false;
            }
        } else {
            if (savedLoadTask.getStatus() != AsyncTask.Status.RUNNING && !savedRefreshPending) {
                savedLoadTask = new VoicemailHelper.LoadVoicemailPageTask().execute(this, "vmail/save", "true");
            } else {
                Log.w(TAG, "Too many saved voicemail tasks running, cancelling task.");
                // No page is fetched: the lists' shared loading flag is let go, or no list could ask again.
                LazyListView.loading = false;
            }
        }
    }

    /**
     * The pager calls this as pages come into view, so the lists load only when the page is first
     * shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadData();
        }
    }

    /**
     * Sets the static views and creates both adapters. The list view gets the adapter and empty
     * text of the list being shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voicemail, container, false);

        dataRefreshLayout = view.findViewById(R.id.voicemail_data_parent_view);
        dataListView = view.findViewById(R.id.voicemail_data_view);
        loadingView = view.findViewById(R.id.voicemail_loading_view);
        emptyRefreshLayout = view.findViewById(R.id.voicemail_empty_parent_view);
        emptyTextView = view.findViewById(R.id.voicemail_empty_text);
        emptyButton = view.findViewById(R.id.voicemail_empty_button);

        emptyButton.setOnClickListener(new VoicemailReloadClickListener(this));
        SwipeRefreshLayout.OnRefreshListener onRefreshListener = new RefreshListener(this);
        // One RefreshListener serves both the list and the empty layout, so pulling on either
        // refreshes the same way.
        dataRefreshLayout.setOnRefreshListener(onRefreshListener);
        emptyRefreshLayout.setOnRefreshListener(onRefreshListener);

        // The adapters wrap the static lists as they stand at this point.
        newAdapter = new VoicemailAdapter((AppCompatActivity) getActivity(), newItems);
        savedAdapter = new VoicemailAdapter((AppCompatActivity) getActivity(), savedItems);

        if (!showingNew) {
            dataListView.setAdapter(savedAdapter);
            emptyTextView.setText(R.string.no_voicemail_saved_message);
        } else {
            dataListView.setAdapter(newAdapter);
            emptyTextView.setText(R.string.no_voicemail_new_message);
        }

        // Registers this fragment for onLoadMore and for row taps.
        dataListView.setListener(this);
        dataListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }

    /**
     * Hides the expanded controls of a row, removes the click listener set on transcriptionView
     * in toggleExpandItem and turns paging of the pager back on. It ignores null and rows without
     * an expanded layout.
     */
    public void collapseItem(View view) {
        if (view == null || view.findViewById(R.id.voicemailExpandedLayout) == null) {
            return;
        }
        view.findViewById(R.id.voicemailExpandedLayout).setVisibility(View.GONE);
        view.findViewById(R.id.voicemailInitialPlayButton).setVisibility(View.VISIBLE);
        view.findViewById(R.id.voicemailDurationTextView).setVisibility(View.VISIBLE);
        view.findViewById(R.id.voicemailTranscriptionMoreImage).setVisibility(View.GONE);

        TextView textView = view.findViewById(R.id.voicemailTranscriptionTextView);
        textView.setMaxLines(1);
        // transcriptionView is the text view of the row expanded last, which toggleExpandItem set.
        transcriptionView.setOnClickListener(null);
        TabsFragment.viewPager.setPagingEnabled(true);
    }

    /**
     * Inflates the shared tabs menu and publishes it through TabsFragment.optionsMenu. The search
     * and add-contact items are hidden on this screen, while the search view is still wired to a
     * SearchQueryListener.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_tabs_menu, menu);
        TabsFragment.optionsMenu = menu;
        final MenuItem searchItem = menu.findItem(R.id.action_bar_search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = null;
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            searchItem.setVisible(false);
        }
        if (searchView != null) {
            searchView.setVisibility(View.GONE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setOnQueryTextListener(new SearchQueryListener(this));
        }
        MenuItem add = menu.findItem(R.id.action_bar_add_contact);
        if (add != null) {
            add.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Expanding binds playback and turns off paging of the main view pager. Collapsing pauses
     * playback, turns paging back on and restores the one-line row. The "more" control appears
     * only when the full transcription is ellipsized.
     */
    public void toggleExpandItem(View view, int position) {
        if (view == null || view.findViewById(R.id.voicemailExpandedLayout) == null) {
            return;
        }
        // A hidden expanded layout means the row is closed, so it opens. Otherwise it closes.
        if (view.findViewById(R.id.voicemailExpandedLayout).getVisibility() == View.GONE) {
            TextView finalText = view.findViewById(R.id.voicemailTranscriptionFullTextView);
            transcriptionView = view.findViewById(R.id.voicemailTranscriptionTextView);
            // Up to 10 lines of the transcription show while the row is expanded. Collapsing sets
            // it back to 1.
            transcriptionView.setMaxLines(10);
            TabsFragment.viewPager.setPagingEnabled(false);
            // Binds and starts preparing the player before the expanded layout is shown.
            bindItem(view, position);
            view.findViewById(R.id.voicemailExpandedLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.voicemailInitialPlayButton).setVisibility(View.GONE);
            view.findViewById(R.id.voicemailDurationTextView).setVisibility(View.GONE);
            transcriptionMoreLayout = view.findViewById(R.id.voicemailTranscriptionMoreImage);
            // Reads the full text view's layout. If it has not been laid out yet, the result is
            // false and the "more" control stays hidden.
            if (isTextEllipsized(finalText)) {
                ShowAllClickListener showAllListener = new ShowAllClickListener(this);
                view.findViewById(R.id.voicemailTranscriptionTextView).setClickable(true);
                transcriptionView.setOnClickListener(showAllListener);
                transcriptionMoreLayout.setOnClickListener(showAllListener);
                transcriptionMoreLayout.setVisibility(View.VISIBLE);
            } else {
                transcriptionMoreLayout.setVisibility(View.GONE);
            }
        } else {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            TabsFragment.viewPager.setPagingEnabled(true);
            view.findViewById(R.id.voicemailExpandedLayout).setVisibility(View.GONE);
            view.findViewById(R.id.voicemailInitialPlayButton).setVisibility(View.VISIBLE);
            view.findViewById(R.id.voicemailDurationTextView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.voicemailTranscriptionMoreImage).setVisibility(View.GONE);
            view.findViewById(R.id.voicemailTranscriptionTextView).setClickable(false);
            TextView textView = view.findViewById(R.id.voicemailTranscriptionTextView);
            textView.setMaxLines(1);
            if (AppState.speakerOn) {
                Log.d(TAG, "volume_up");
                ((ImageView) view.findViewById(R.id.voicemailSpeakerButton)).setImageResource(R.drawable.ic_volume_up_black_24dp);
                ((ImageView) view.findViewById(R.id.voicemailSpeakerButton)).setColorFilter(ContextCompat.getColor(getContext(), R.color.material_fade), PorterDuff.Mode.SRC_ATOP);
            } else {
                Log.d(TAG, "volume_down");
                ((ImageView) view.findViewById(R.id.voicemailSpeakerButton)).setImageResource(R.drawable.ic_volume_down_black_24dp);
                ((ImageView) view.findViewById(R.id.voicemailSpeakerButton)).setColorFilter(ContextCompat.getColor(getContext(), R.color.material_fade), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Returns true only for a non-null view that has a layout whose last line has ellipsized
     * characters. A null view, a view not yet laid out, or empty text (zero lines) gives false.
     */
    private boolean isTextEllipsized(TextView textView) {
        boolean ellipsized = false;
        if (textView != null) {
            Layout layout = textView.getLayout();
            if (layout != null) {
                int lineCount = layout.getLineCount();
                if (lineCount > 0 && layout.getEllipsisCount(lineCount - 1) > 0) {
                    ellipsized = true;
                }
            }
        }
        return ellipsized;
    }

    /**
     * Changes the state of one list and refreshes the views only when the state really changes.
     * For example, a second onLoadFinished for a list already in DATA leaves the views untouched.
     */
    private static void setListState(boolean isNew, TabsFragment.LoadState state) {
        if (isNew) {
            if (newListState != state) {
                newListState = state;
                updateVisibility();
            }
        } else {
            if (savedListState != state) {
                savedListState = state;
                updateVisibility();
            }
        }
    }

    /**
     * reset returns the shared player to its idle state so a new data source can be set. Listeners
     * are attached before prepareAsync so no callback is missed. If setDataSource fails, the error
     * is logged and the player is not prepared, so the row keeps its progress bar.
     */
    private void preparePlayer(VoiceMail item) {
        mediaPlayer.reset();
        stopRequested = false;
        try {
            mediaPlayer.setDataSource(item.link);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mediaPlayer.setOnPreparedListener(new VoicemailPreparedListener(this));
        mediaPlayer.setOnCompletionListener(new VoicemailCompletionListener(this));
        mediaPlayer.prepareAsync();
    }
}
