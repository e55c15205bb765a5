/*
 * Shows two contact lists in one list view, one fetched from the server in pages and one read from
 * the phone, and switches the view's adapter between them. Loading runs through static state
 * shared by every instance (state, loadingInProgress, showServerContacts, the adapters and the
 * views), so static callbacks such as finishLoading and updateVisibility reach whichever view was
 * inflated last. onCreate must run before onCreateView, which picks an adapter built there, and
 * onCreateView must run before onResume, which uses listView. loadContacts moves a START phase to
 * LOADING and starts the phone loader and a background thread; finishLoading later sorts server
 * results, asks for more pages while they come back full, and moves to DATA.
 */
package app.calls.history;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.onecloud.onecloudmobile.R;

import java.util.Collections;

import org.json.JSONArray;
import org.linphone.LinphoneActivity;

import app.calls.LocalContact;
import app.calls.ResidentialStatus;
import app.calls.ServerContact;
import app.greeting.SectionedContactAdapter;
import app.tabs.TabsFragment;

public class ContactsFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * The current server-page task, replaced each time a page is requested and cancelled by
     * cancelLoad.
     */
    public static AsyncTask<Object, Void, JSONArray> loadTask;

    /**
     * Shared load phase: START means nothing has been requested yet, so onResume and loadContacts
     * begin a full load; cancelLoad and onDestroy put it back to START.
     */
    static TabsFragment.LoadState state = TabsFragment.LoadState.START;
    static SwipeRefreshLayout refreshLayout;
    static ListView listView;
    /**
     * Non-null only from an explicit phone load until finishLoading for the phone or onDestroy, so
     * finishLoading uses its presence to recognise an explicit load.
     */
    private static ProgressDialog progressDialog;
    public static SectionedContactAdapter phoneAdapter;
    private static ContactsFragment instance = null;
    private static View loadingView, emptyView;
    public static SectionedContactAdapter serverAdapter;
    /**
     * Chooses which list is shown, clicked and refreshable; onDestroy resets it to true and the
     * empty button sets it to false.
     */
    public static boolean showServerContacts = true;
    /**
     * While true, the START and LOADING branch of updateVisibility does not show loadingView;
     * finishLoading clears it.
     */
    static boolean loadingInProgress = false;
    String sourceName = "";
    TextView emptyText;
    Button emptyButton;
    MenuItem addContactItem;
    /**
     * Guarded by stateLock: onPause sets it and onResume clears it and wakes any thread waiting on
     * the lock.
     */
    boolean paused;
    private Spinner navSpinner;
    private Thread loaderThread = null;
    /**
     * Registered at most once per instance and unregistered in onDestroy.
     */
    private ContentObserver contactObserver = null;
    /**
     * Keeps startLoading from launching a second phone loader; within this class only
     * onEmptyButtonClicked clears it.
     */
    boolean threadStarted = false;
    //Pause Thread Utilities
    final Object stateLock = new Object();
    private final int modeServer = 0;
    private final int modePhone = 1;
    private final int batchSize = 5;

    /**
     * Runs when a load finishes, with isPhoneMode naming the source; it touches views and
     * adapters, so it belongs on the UI thread.
     */
    public static void finishLoading(boolean isPhoneMode) {
        loadingInProgress = false;
        refreshLayout.setRefreshing(false);

        if (!isPhoneMode) { // Server retrieval is complete. Set state to DATA.

            Collections.sort(ServerContact.serverContacts);

            // A further page is requested while pages average exactly 100 contacts, so integer
            // division treats a short last page as the end: pageCount 3 with 300 contacts gives
            // 100 and fetches again, while 299 gives 99 and stops. A pageCount of 0 also ends
            // loading and avoids dividing by zero.
            if (ServerContact.pageCount != 0
                    && ServerContact.serverContacts.size() / ServerContact.pageCount == 100) {
                //Not done loading
                serverAdapter.notifyDataSetChanged();
                // The next page is requested with a null first argument, unlike reloadContacts,
                // which passes this fragment.
                loadTask = new ServerContact.ServerContactLoadTask().execute(null, ResidentialStatus.getInstance().getCachedResidential());
            } else {
                //All server contacts loaded, Update Call Entries
                ServerContact.loading = false;
                CallHistoryFragment.updateCallEntries(true);
                serverAdapter.notifyDataSetChanged();
            }

            // Runs on every server completion, whether or not more pages follow.
            CallHistoryFragment.updateCallEntries(false);

            // setState changes nothing once the phase is already DATA, so the pages after the
            // first do not redo visibility here.
            setState(TabsFragment.LoadState.DATA);
        }

        // A progress dialog exists only during an explicit phone load, so only that path switches
        // the list to phone contacts and dismisses the dialog. Every phone load refreshes the
        // phone list.
        if (isPhoneMode) {
            phoneAdapter.notifyDataSetChanged();
            updateVisibility();
        }
        if (isPhoneMode && progressDialog != null) {
            listView.setAdapter(phoneAdapter);
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Created on first use. Later calls return whichever instance last registered itself, which
     * onCreate and onResume overwrite.
     */
    public static ContactsFragment getInstance() {
        if (instance == null) {
            instance = new ContactsFragment();
        }
        return instance;
    }

    /**
     * An explicit load shows the dialog even when threadStarted blocks a new loader; the dialog
     * then stays until finishLoading handles a phone load or onDestroy runs.
     */
    private void startLoading(boolean isExplicit) {

        if (isExplicit) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Retrieving Phone Contacts");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        // While the fragment is detached the loader is not started and threadStarted stays false,
        // so a later call can try again.
        if (!threadStarted && getActivity() != null) {
            threadStarted = true;
            new Thread(new PhoneContactsLoader(ContactsFragment.this)).start();
        }
    }

    /**
     * Cancels the server task with interruption and resets the phase to START, so the next
     * loadContacts or onResume starts a full load; any exception is logged, not thrown.
     */
    public static void cancelLoad() {
        try {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            state = TabsFragment.LoadState.START;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    final void requestContactsPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ((LinphoneActivity)getActivity()).requestContactsPermission();
        }
    }

    /**
     * Moves to LOADING before resetting the server contacts, so the list and empty view are hidden
     * while the server list is rebuilt from the first page.
     */
    final void reloadContacts() {
        setState(TabsFragment.LoadState.LOADING);

        ServerContact.resetServerContacts();

        // Spawn an async refresh task
        loadTask = new ServerContact.ServerContactLoadTask().execute(ContactsFragment.this, ResidentialStatus.getInstance().getCachedResidential());
    }

    /**
     * Maps state and the shown adapter's count to the loading, list or empty area; in START or
     * LOADING with loadingInProgress set, none of the three is made visible here.
     */
    static void updateVisibility() {

        // These three are set only in onCreateView, so any of them being null means no view has
        // been inflated yet.
        if (listView == null
                || emptyView == null
                || loadingView == null) {
            // Can't update visibility. Not yet installed
            return;
        }

        switch (state) {
            case START:
            case LOADING:
                refreshLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                if (!loadingInProgress) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                break;
            case DATA:
                // Only the adapter being shown counts: with showServerContacts true and an empty
                // serverAdapter, the empty view appears even if phone contacts exist.
                if ((showServerContacts && serverAdapter.getCount() > 0)
                        || (!showServerContacts && phoneAdapter.getCount() > 0)) {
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
    }

    /**
     * The observer field is assigned before registration, so a SecurityException (for example
     * without contacts permission) is swallowed and registration is not retried by this instance.
     */
    private void registerObserver() {
        if (contactObserver == null) {
            //Register for Contact Changes
            ContentResolver resolver = getActivity().getContentResolver();
            contactObserver = new ContactsObserver(ContactsFragment.this, new Handler());

            try {
                resolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, contactObserver);
            } catch (SecurityException ignored) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Resets the shared flags so the next instance starts at START showing server contacts.
        try {
            showServerContacts = true;
            state = TabsFragment.LoadState.START;
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        if (contactObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(contactObserver);
        }

        // A dialog left by a phone load that never finished goes with this screen, so a later
        // fragment's phone load neither switches its list nor dismisses it.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Menu optionsMenu = TabsFragment.optionsMenu;
        if (optionsMenu != null) {
            MenuItem searchItem = optionsMenu.findItem(R.id.action_bar_search);
            if (searchItem != null) {
                MenuItemCompat.collapseActionView(searchItem);
            }
        }

        // Set under stateLock, the same lock onResume uses to clear it and notify.
        synchronized (stateLock) {
            paused = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The click listener is attached again on every resume.
        listView.setOnItemClickListener(this);

        // Clearing the flag and notifying under one lock keeps a waiting thread from missing the
        // change.
        synchronized (stateLock) {
            paused = false;
            stateLock.notifyAll();
        }

        registerObserver();
        updateVisibility();

        // Only a resume in the START phase starts a load; other phases just refresh visibility
        // above.
        if (state == TabsFragment.LoadState.START && getActivity() != null) {
            loadContacts();
        }

        // Becomes the shared instance, replacing one made by getInstance or set by an earlier
        // fragment.
        instance = ContactsFragment.this;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        // This can be called before the fragment is attached; loadContacts then returns without
        // doing anything.
        super.setUserVisibleHint(visible);
        if (visible) {
            loadContacts();
        }
    }

    public void loadContacts() {
        if (getActivity() == null) {
            return;
        }
        bindNavSpinner();
        getActivity();

        // From START, the phase moves to LOADING first so that a second call takes the other
        // branch instead of starting loaders again.
        if (state == TabsFragment.LoadState.START) {
            setState(TabsFragment.LoadState.LOADING);

            // 1. Start spinner for preloading phone contacts
            startLoading(false);

            // 2. Start thread for loading server contacts
            if (loaderThread == null || !loaderThread.isAlive()) {
                // A new thread starts only if this instance has none still alive, so repeated
                // calls do not stack threads.
                loaderThread = new Thread(new RefreshLoopRunnable(ContactsFragment.this));
                loaderThread.start();
            }
        } else {
            // In any other phase a server page request starts unless one is queued or running; for
            // example a FINISHED task is replaced.
            if (loadTask == null
                    || (loadTask.getStatus() != AsyncTask.Status.RUNNING
                    && loadTask.getStatus() != AsyncTask.Status.PENDING)) {
                // Restart the server task if it is neither running nor pending
                loadTask = new ServerContact.ServerContactLoadTask().execute(null, ResidentialStatus.getInstance().getCachedResidential());
            }
            updateVisibility();
        }
    }

    /**
     * Reloads the phone contacts; an explicit reload shows the progress dialog.
     */
    final void refreshAllContacts(boolean isExplicit) {
        startLoading(isExplicit);
    }

    /**
     * Clearing threadStarted lets startLoading launch a new phone loader even if one already ran,
     * then the list switches to phone mode and the click listener set in onCreateView fires.
     */
    public void onEmptyButtonClicked() {
        threadStarted = false;
        startLoading(true);
        showServerContacts = false;
        emptyButton.performClick();
    }

    void bindNavSpinner() {
        if (getActivity() == null)
            return;
        // The spinner belongs to the activity, so it is looked up again and its listener replaced
        // on each call.
        navSpinner = getActivity().findViewById(R.id.nav_spinner);
        navSpinner.setOnItemSelectedListener(new SourceSelectedListener(this));
    }

    /**
     * Positions in the adapter are turned into indexes in the full contact list with indexOf,
     * which gives -1 for an item not found there; the guards skip positions past the adapter's
     * count and null items.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Start new intent to view Contact Details
        Bundle bundle;
        if (showServerContacts) {
            if (serverAdapter.getCount() > pos && serverAdapter.getItem(pos) != null) {

                bundle = new Bundle();
                // These keys must match the ones the contact details screen reads. The position is
                // the contact's index in the full list, as for every other caller.
                bundle.putInt("Contact Position", ServerContact.serverContacts.indexOf(serverAdapter.getItem(pos)));
                bundle.putBoolean("viewserver", showServerContacts);

                LinphoneActivity activity = (LinphoneActivity) getActivity();
                activity.displayContactDetails(bundle);
            }
        } else if (phoneAdapter.getCount() > pos && phoneAdapter.getItem(pos) != null) {

            bundle = new Bundle();
            bundle.putInt("Contact Position", LocalContact.contacts.indexOf(phoneAdapter.getItem(pos)));
            bundle.putBoolean("viewserver", showServerContacts);

            LinphoneActivity activity = (LinphoneActivity) getActivity();
            activity.displayContactDetails(bundle);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both adapters are rebuilt over the shared static lists on every create, and the paging
        // is reset, so views inflated afterwards use these adapters.
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        sourceName = "Server";
        ServerContact.resetPaging();
        phoneAdapter = new SectionedContactAdapter((AppCompatActivity) getActivity(), LocalContact.contacts);
        serverAdapter = new SectionedContactAdapter((AppCompatActivity) getActivity(), ServerContact.serverContacts);
        instance = ContactsFragment.this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opening the add-contact screen consumes the event; other items go to the default
        // handling.
        if (item.getItemId() == R.id.action_bar_add_contact) {
            LinphoneActivity activity = (LinphoneActivity) getActivity();
            activity.displayContactAdd();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);

        //Fragment Level Views
        loadingView = view.findViewById(R.id.contact_loading_view);
        refreshLayout = view.findViewById(R.id.contact_data_parent_view);

        listView = view.findViewById(R.id.contact_data_view);
        listView.setOnItemClickListener(this);
        // Everything chosen here follows showServerContacts at inflate time: the adapter, the
        // empty message, the empty button and whether swipe refresh is enabled.
        listView.setAdapter(showServerContacts ? serverAdapter : phoneAdapter);

        //Assemble Empty view
        emptyView = view.findViewById(R.id.contact_empty_view);
        emptyText = view.findViewById(R.id.contact_empty_text);
        emptyText.setText(showServerContacts ? R.string.no_contacts_server_message : R.string.no_contacts_phone_message);
        emptyButton = view.findViewById(R.id.contact_empty_button);
        // INVISIBLE still keeps the button's space in the layout, unlike GONE.
        emptyButton.setVisibility(showServerContacts ? View.VISIBLE : View.INVISIBLE);
        emptyButton.setOnClickListener(new ReloadClickListener(this));

        //Register for refresh event
        refreshLayout.setOnRefreshListener(new SwipeRefreshListener(this));
        refreshLayout.setEnabled(showServerContacts);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_tabs_menu, menu);
        // Stored so onPause can find the search item in this menu later.
        TabsFragment.optionsMenu = menu;

        MenuItem searchItem = menu.findItem(R.id.action_bar_search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = null;
        if (searchItem != null) {
            searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

            // Restyling the search text field is optional, so a failure is logged and the listener
            // is still set.
            try {
                searchView.findViewById(R.id.search_src_text)
                        .setBackgroundResource(R.drawable.abc_textfield_search_default_mtrl_alpha);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            searchView.setOnQueryTextListener(new ContactSearchQueryListener(this));
        }

        addContactItem = menu.findItem(R.id.action_bar_add_contact);
        if (addContactItem != null) {
            addContactItem.setVisible(true);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The view is updated only when the phase actually changes.
     */
    private static void setState(TabsFragment.LoadState loadState) {
        if (state != loadState) {
            state = loadState;
            updateVisibility();
        }
    }
}
