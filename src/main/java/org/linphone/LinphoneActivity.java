/*
 * Runs the app's main screen once an account is present; without one it sends the user to the
 * login screen and closes. On create it starts the background service and core, puts a status
 * fragment and the tab fragment in place, and registers a core listener that opens the
 * incoming-call screen. Every other screen is pushed over the tabs by changeFragment, which hides
 * the floating button, switches the toolbar to a plain title and adds the change to the back
 * stack. onBackPressed brings the spinner and button back once the stack is empty on the first
 * page. The chat screen reports its state into four fields, and onCreateOptionsMenu reads them to
 * build the chat menu.
 */
package org.linphone;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.Fragment;
import app.calls.AccountSession;
import app.calls.Conversation;
import app.calls.ServerContact;
import app.calls.history.ChatAndSmsFragment;
import app.calls.history.ContactsFragment;
import app.calls.history.PrivacyPolicyFragment;
import app.chat.detail.AddEditContactFragment;
import app.chat.detail.CallHistoryDetailsFragment;
import app.chat.detail.ChatMessageFragment;
import app.chat.detail.ContactDetailsFragment;
import app.chat.detail.NewChatFragment;
import app.chat.detail.VoicemailDetailsFragment;
import app.obderex.AboutFragment;
import app.obderex.EditUserProfileFragment;
import app.obderex.GreetingsFragment;
import app.obderex.NewGreetingFragment;
import app.obderex.ObdeRexFragment;
import app.obderex.ObdeRexInfoFragment;
import app.obderex.PreferencesFragment;
import app.tabs.TabsFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanralin.snapmobileandroid.login.DeviceLoginManager;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.onecloud.onecloudmobile.R;

import org.linphone.call.CallActivity;
import org.linphone.call.CallIncomingActivity;
import org.linphone.call.CallOutgoingActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.fragments.StatusFragment;
import org.linphone.fragments.DialerFragment;
import org.linphone.settings.CoreSettings;

/**
 * The main screen: the tabs (app.tabs.TabsFragment) in containerView, the other screens over them
 * on the back stack, the toolbar with its spinner and the shared floating button.
 */
public class LinphoneActivity extends AppCompatActivity implements ChatAndSmsFragment.ConversationListener {
    /**
     * Menu item ids built on Menu.FIRST. onCreateOptionsMenu adds items under these ids and
     * onOptionsItemSelected dispatches on them, so the three ids must stay distinct.
     */
    private static final int MENU_MUTE = Menu.FIRST;
    private static final int MENU_ADD_CONTACT = Menu.FIRST + 1;
    private static final int MENU_DELETE_CHAT = Menu.FIRST + 2;
    /**
     * Set in onCreate only after the login check passes. onDestroy clears it only while it still
     * points at this activity, so destroying an older activity cannot wipe a newer one's
     * registration.
     */
    private static LinphoneActivity instance;
    /**
     * The device's line number, read in onCreate. It is null when reading it throws, for example
     * when the phone-state permission is missing.
     */
    public static String mobileNumber;

    /**
     * The single floating button shared by the tab pages. It is hidden for every pushed screen,
     * and showFab shows it again.
     */
    private FloatingActionButton fab;
    /**
     * Read by FabClickListener at click time: true opens the dialer, false opens a new chat.
     */
    private boolean fabOpensDialer = true;
    private StatusFragment statusFragment;
    private CoreListenerStub callListener;
    /**
     * The "starting_screen" extra from the latest intent. onResume reads it once and then clears
     * it, so a later resume does not jump to a page again.
     */
    private String startingScreen;

    // State of the chat screen, for its menu
    private boolean chatShown, chatUnmuted, chatIsContact;
    private String chatFromUid;

    public static LinphoneActivity getInstance() {
        return instance;
    }

    public static boolean isInstantiated() {
        return instance != null;
    }

    /**
     * Unlike isInstantiated, this is false for an activity that is already finishing.
     */
    public static boolean isInstanceReady() {
        return instance != null && !instance.isFinishing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No account logged in: the login screen comes first (it logs in again with saved credentials)
        if ("".equals(AccountSession.getExtension())) {
            startActivity(new Intent(this, LoginActivity.class));
            // The activity finishes before instance, the service and the call listener are set up.
            // onDestroy then finds callListener null and skips removing it.
            finish();
            return;
        }
        instance = this;
        // Creates the core, so it must run before CoreManager.getCore() is used to add the call
        // listener below.
        LinphoneService.start(this);
        setContentView(R.layout.main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The tabs open on contacts, whose title is the spinner
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        fab = findViewById(R.id.contact_details_fab);
        try {
            // getLine1Number needs the phone-state permission, and the catch covers its refusal.
            mobileNumber = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getLine1Number();
        } catch (Exception e) {
            mobileNumber = null;
        }
        callListener = new IncomingCallListener();
        // The listener stays on the core for this activity's whole life and is removed in
        // onDestroy.
        CoreManager.getCore().addListener(callListener);
        startingScreen = getIntent().getStringExtra("starting_screen");

        // The status bar fragment gets its own container and never goes on the back stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.status_container, new StatusFragment()).commit();
        // The tabs are placed without addToBackStack, so they are the base content that every
        // back-stack pop returns to.
        getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new TabsFragment()).commit();
        // The tabs open on the contacts page, so the button starts as the dialer.
        showFab(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls see the new extras and not the
        // ones from launch.
        setIntent(intent);
        startingScreen = intent.getStringExtra("starting_screen");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }
        // Page 2 is the chat page, which showChatList also selects. The jump happens only when
        // chat is enabled and the static pager has already been created by the tab fragment.
        if ("chat_tab".equals(startingScreen) && AccountSession.isChatEnabled() && TabsFragment.viewPager != null) {
            TabsFragment.viewPager.setCurrentItem(2);
        }
        // Cleared whether or not the jump happened, so each intent's request is honoured at most
        // once.
        startingScreen = null;
        // Back to a running call
        if (CoreManager.getCore().getCallsNb() > 0 && !CallActivity.isInstantiated()) {
            startActivity(new Intent(this, CallActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        // getCoreOrNull is used because the core may already be gone; the service's onDestroy
        // destroys it.
        if (callListener != null && CoreManager.getCoreOrNull() != null) {
            CoreManager.getCoreOrNull().removeListener(callListener);
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Pops the top pushed screen, or finishes the activity when the back stack is empty.
        super.onBackPressed();
        // Back on the tabs, on the page left: the pager told its listener of any page but the first
        if (!isFinishing() && getSupportFragmentManager().getBackStackEntryCount() == 0
                && TabsFragment.viewPager.getCurrentItem() == 0) {
            // This undoes what changeFragment and resetToolbar did: the spinner shows again, the
            // plain title hides and the dialer button returns.
            findViewById(R.id.nav_spinner).setVisibility(View.VISIBLE);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            showFab(true);
        }
    }

    public void setStatusFragment(StatusFragment fragment) {
        statusFragment = fragment;
    }

    /**
     * Readies the toolbar for a screen with a plain title: no spinner, title shown.
     */
    public void resetToolbar() {
        // The spinner is hidden with GONE, so it takes no room while a plain title shows.
        findViewById(R.id.nav_spinner).setVisibility(View.GONE);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().show();
    }

    /**
     * Shows a screen over the tabs, on the back stack. A non-zero title is set first, so a screen
     * that sets its own title keeps it.
     */
    private void changeFragment(Fragment fragment, Bundle args, int title) {
        // With null args the fragment keeps whatever arguments it already had.
        if (args != null) {
            fragment.setArguments(args);
        }
        // Hidden for every pushed screen. onBackPressed or showFab make it visible again.
        fab.setVisibility(View.GONE);
        // An open search hides the toolbar's spinner until it is closed
        ((Toolbar) findViewById(R.id.toolbar)).collapseActionView();
        resetToolbar();
        if (title != 0) {
            getSupportActionBar().setTitle(title);
        }
        // replace together with addToBackStack(null) lets one back press restore the previous
        // content, for example the tabs.
        getSupportFragmentManager().beginTransaction().replace(R.id.containerView, fragment).addToBackStack(null).commit();
    }

    /**
     * The floating button of the tabs: the dialer, or a new chat on the chat page.
     */
    public void showFab(boolean dialer) {
        fabOpensDialer = dialer;
        // The icon follows the mode: a call icon for the dialer, a chat icon for a new chat.
        fab.setImageResource(dialer ? R.drawable.ic_call_white_36dp : R.drawable.baseline_chat_black_48);
        // A new listener is set on each call, but the action is still decided at click time from
        // fabOpensDialer.
        fab.setOnClickListener(new FabClickListener());
        fab.setVisibility(View.VISIBLE);
    }

    // ---- calls ----

    public void callNumber(String number, String name) {
        // call and dial both lead here. dial passes the number as the display name as well.
        CallOutgoingActivity.placeCall(this, number, name);
    }

    public void call(String number, String name) {
        callNumber(number, name);
    }

    public void dial(String number) {
        callNumber(number, number);
    }

    public void displayDialer() {
        changeFragment(new DialerFragment(), null, R.string.call_dialpad);
    }

    /**
     * The dialer's back arrow.
     */
    public void onDialerBackClicked() {
        // Goes through onBackPressed so the spinner and button are restored when the dialer
        // closes.
        onBackPressed();
    }

    // ---- contacts ----

    public void requestContactsPermission() {
        // Request code 1 matches the branch in onRequestPermissionsResult that reads the phone
        // contacts again after a grant.
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
    }

    public void displayContactDetails(Bundle args) {
        // Title 0 leaves the title to the details screen or to setSavedContactTitle.
        changeFragment(new ContactDetailsFragment(), args, 0);
    }

    public void openContactDetails(Bundle args) {
        displayContactDetails(args);
    }

    public void displayContact(Bundle args) {
        displayContactDetails(args);
    }

    public void displayContactAdd() {
        Bundle args = new Bundle();
        // Position -1 is passed for a new contact, where displayContactEdit passes a real list
        // position. The add-contact menu item uses the same value.
        args.putInt("Contact Position", -1);
        changeFragment(new AddEditContactFragment(), args, R.string.title_add_contact);
    }

    /**
     * Edits the contact at this position.
     */
    public void displayContactEdit(int contactPosition) {
        Bundle args = new Bundle();
        args.putInt("Contact Position", contactPosition);
        changeFragment(new AddEditContactFragment(), args, R.string.edit_contact);
    }

    /**
     * A contact was saved under this name: the title of the screen shown next.
     */
    public void setSavedContactTitle(String fullName) {
        getSupportActionBar().setTitle(fullName);
    }

    public void showContactSavedToast(String fullName) {
        Toast.makeText(this, getString(R.string.contact_saved, fullName), Toast.LENGTH_SHORT).show();
    }

    // ---- call history, voicemail ----

    public void displayCallHistoryDetails(Bundle args) {
        changeFragment(new CallHistoryDetailsFragment(), args, R.string.tab_bar_history);
    }

    public void displayVoicemailDetails(Bundle args) {
        changeFragment(new VoicemailDetailsFragment(), args, R.string.title_voicemail);
    }

    // ---- chat ----

    @Override
    public void onConversationSelected(Conversation item) {
        Bundle args = new Bundle();
        // The session id identifies the conversation. The remote is passed as both "number" and
        // "from_uid".
        args.putString("id", item.getSessionId());
        args.putString("number", item.getRemote());
        args.putString("display_name", item.getTitle());
        args.putString("from_uid", item.getRemote());
        args.putString("muted", item.getMuted());
        // A conversation counts as a contact only when it has a server contact.
        args.putBoolean("is_contact", item.getServerContact() != null);
        // Title 0, because the chat screen sets its own title through setChatTitle.
        changeFragment(new ChatMessageFragment(), args, 0);
    }

    public void openChat(String number) {
        Bundle args = new Bundle();
        args.putString("number", number);
        // as from the chat list: the other side, whether it is a contact, and its conversation's mute state (a new chat: not muted)
        args.putString("from_uid", number);
        // Contact status is looked up among the server contacts by the raw number.
        args.putBoolean("is_contact", ServerContact.findById(number) != null);
        args.putString("muted", "no");
        // The number is mapped to a session id and the conversations are scanned for it. When
        // several match, the last match's mute state wins; with no match, "no" stays.
        String sessionId = Conversation.resolveSessionId(number);
        for (Conversation conversation : Conversation.conversations) {
            if (conversation.getSessionId().equals(sessionId)) {
                args.putString("muted", conversation.getMuted());
            }
        }
        changeFragment(new ChatMessageFragment(), args, 0);
    }

    /** Back to the tabs on the chat page, e.g. after the shown conversation was deleted */
    public void showChatList() {
        // Each onBackPressed pops one entry. The loop condition stops at an empty stack, so back
        // is never pressed on the bare tabs, which would finish the activity.
        while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            onBackPressed();
        }
        // Page 2 is the chat page, the same index onResume uses for "chat_tab".
        TabsFragment.viewPager.setCurrentItem(2);
    }

    public void openChatWith(String destination) {
        openChat(destination);
    }

    public void displayNewChat() {
        // The title resource comes from the account session, as in showChatListTitle.
        changeFragment(new NewChatFragment(), null, AccountSession.getChatTitleResId());
    }

    /** The chat list's title, while its page shows */
    public void showChatListTitle() {
        // Applied only while the chat tab is the active page, so another page's title is not
        // overwritten.
        if (TabsFragment.chatTabActive) {
            getSupportActionBar().setTitle(AccountSession.getChatTitleResId());
        }
    }

    /** The chat screen's title */
    public void setChatTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /** muted is ChatMessageFragment.muted: true while the chat is NOT muted (its "muted" argument is "no") */
    public void onChatShown(boolean muted, String fromUid) {
        chatShown = true;
        // Stored as received, so chatUnmuted is true when the chat can be muted.
        // onCreateOptionsMenu uses it to pick the menu label.
        chatUnmuted = muted;
        chatFromUid = fromUid;
    }

    public void setChatIsContact(boolean isContact) {
        chatIsContact = isContact;
    }

    public void hideSpinner() {
        findViewById(R.id.nav_spinner).setVisibility(View.GONE);
    }

    public void hideFab() {
        fab.setVisibility(View.GONE);
    }

    public void refreshOptionsMenu() {
        // Makes the system call onCreateOptionsMenu again, which rebuilds the chat items from the
        // current fields.
        invalidateOptionsMenu();
    }

    /** The chat screen paused */
    public void onChatPaused() {
        // With chatShown false the rebuilt menu has no chat items.
        chatShown = false;
        invalidateOptionsMenu();
    }

    /** The avatar of the chat's other side: its contact, when it is one */
    public void displayChatContact() {
        // Only a chat with a known server contact can open details, and only once the contacts
        // list adapter exists.
        if (!chatIsContact || chatFromUid == null || ContactsFragment.serverAdapter == null) {
            return;
        }
        // For example, "1001@host" is looked up as "1001".
        ServerContact contact = ServerContact.findById(chatFromUid.split("@")[0]);
        // The index into ServerContact.serverContacts is what the details screen receives as
        // "Contact Position".
        int position = ServerContact.serverContacts.indexOf(contact);
        // Both checks are needed: a found contact and a valid index.
        if (contact != null && position > -1) {
            Bundle args = new Bundle();
            args.putInt("Contact Position", position);
            args.putBoolean("viewserver", true);
            displayContactDetails(args);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (chatShown) {
            // When chatUnmuted is true the item offers Mute, otherwise Unmute. The id is the same
            // either way.
            menu.add(Menu.NONE, MENU_MUTE, Menu.NONE, chatUnmuted ? R.string.chat_mute : R.string.chat_unmute);
            menu.add(Menu.NONE, MENU_DELETE_CHAT, Menu.NONE, R.string.delete);
            // A chat with someone who is already a contact gets no add-contact item.
            if (!chatIsContact) {
                menu.add(Menu.NONE, MENU_ADD_CONTACT, Menu.NONE, R.string.add_contact);
            }
        }
        // True so the menu is shown, even when it is empty off the chat screen.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The screen currently shown over or in place of the tabs. Mute and delete act only when
        // it is the chat screen.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.containerView);
        if (item.getItemId() == MENU_MUTE && fragment instanceof ChatMessageFragment) {
            // The local flag flips first and is passed to the chat screen. invalidateOptionsMenu
            // then relabels the item.
            chatUnmuted = !chatUnmuted;
            ((ChatMessageFragment) fragment).setMuted(chatUnmuted);
            invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == MENU_DELETE_CHAT && fragment instanceof ChatMessageFragment) {
            // deletes the session, then shows the chat list
            ((ChatMessageFragment) fragment).deleteSession();
            return true;
        } else if (item.getItemId() == MENU_ADD_CONTACT) {
            Bundle args = new Bundle();
            args.putInt("Contact Position", -1);
            // For example, from_uid "1001@host" prefills "1001". A null uid gives an empty number.
            args.putString("number", chatFromUid == null ? "" : chatFromUid.split("@")[0]);
            changeFragment(new AddEditContactFragment(), args, R.string.title_add_contact);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---- More ----

    /**
     * The More tab: a menu of the other screens and Log out.
     */
    public void showMoreMenu() {
        // The order must match MoreItemClickListener's indexes 0–4. Log out is last and reaches
        // the default branch.
        String[] items = {getString(R.string.title_greetings), getString(R.string.title_answering_rules),
                getString(R.string.title_my_profile), getString(R.string.title_settings), getString(R.string.title_about),
                getString(R.string.log_out)};
        // Each tap closes the dialog and passes the item's index to MoreItemClickListener.
        new AlertDialog.Builder(this).setTitle(R.string.title_more).setItems(items, new MoreItemClickListener()).show();
    }

    public void displayGreetings() {
        changeFragment(new GreetingsFragment(), null, R.string.title_greetings);
    }

    public void displayAddGreeting() {
        changeFragment(new NewGreetingFragment(), null, R.string.title_new_greeting);
    }

    public void displayObdeRex() {
        changeFragment(new ObdeRexFragment(), null, R.string.title_answering_rules);
    }

    public void displayObdeRexInfo(Bundle args) {
        changeFragment(new ObdeRexInfoFragment(), args, R.string.title_answering_rules);
    }

    public void displayEditProfile() {
        changeFragment(new EditUserProfileFragment(), null, R.string.title_my_profile);
    }

    public void displaySettings() {
        changeFragment(new PreferencesFragment(), null, R.string.title_settings);
    }

    public void displayAbout() {
        changeFragment(new AboutFragment(), null, R.string.title_about);
    }

    public void openPrivacyPolicy() {
        changeFragment(new PrivacyPolicyFragment(), null, R.string.about_privacy_policy);
    }

    /**
     * About's submit row: uploads the log collection.
     */
    public void onSubmitClicked() {
        CoreManager.getCore().uploadLogCollection();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Settings' device ringtone (request 210) is applied once storage may be read
        if (requestCode == 210 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            CoreSettings.instance().setDeviceRingtoneEnabled(true);
            // The preference is saved and applied to the running core.
            CoreManager.instance().enableDeviceRingtone(true);
        }
        // The phone contacts (request 1) were read before the grant and came back empty: read them again
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Code 1 is the request made by requestContactsPermission.
            ContactsFragment.getInstance().onEmptyButtonClicked();
        }
    }

    /**
     * Drops the account (SIP accounts, session data, saved password) and goes back to the login
     * screen, which keeps the user name.
     */
    public void logout() {
        // The order is: library state, then the device's Linphone accounts, then the session. The
        // login screen is started only afterwards.
        AccountSession.clearLibraryState();
        DeviceLoginManager.clearLinphoneAccounts(this);
        AccountSession.instance.logout(this, false);
        startActivity(new Intent(this, LoginActivity.class));
        // finish() closes this screen, so back from the login screen does not return to it.
        finish();
    }

    private class FabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (fabOpensDialer) {
                displayDialer();
            } else {
                displayNewChat();
            }
        }
    }

    private class MoreItemClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the index of the tapped item in showMoreMenu's array. Index 5 (Log out)
            // falls to default.
            switch (which) {
                case 0:
                    displayGreetings();
                    break;
                case 1:
                    displayObdeRex();
                    break;
                case 2:
                    displayEditProfile();
                    break;
                case 3:
                    displaySettings();
                    break;
                case 4:
                    displayAbout();
                    break;
                default:
                    logout();
                    break;
            }
        }
    }

    /** An incoming call opens the incoming call screen. */
    private class IncomingCallListener extends CoreListenerStub {
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            // Only IncomingReceived opens a screen. All other state changes are ignored here, and
            // running calls are resumed in onResume.
            if (state == Call.State.IncomingReceived) {
                startActivity(new Intent(LinphoneActivity.this, CallIncomingActivity.class));
            }
        }
    }
}
