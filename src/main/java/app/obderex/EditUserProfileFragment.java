/*
 * Loads profile fields from AccountSession into edit boxes and, when the submit action is chosen,
 * turns the non-empty fields into one URL-encoded form string. The string goes to
 * SubscriberUpdateRunnable on a new thread, and the fragment leaves the screen at once without
 * waiting for it. onCreate turns on the options menu, sets the title and collapses the search view
 * kept in TabsFragment. onCreateView has to run before submitProfile, because the edit fields are
 * assigned only there.
 */
package app.obderex;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;


import com.onecloud.onecloudmobile.R;

import org.linphone.LinphoneActivity;

import app.calls.AccountSession;
import app.helpers.LogHelper;
import app.tabs.TabsFragment;

/**
 * Profile form filled from AccountSession. Submitting stores non-empty fields back into AccountSession,
 * sends them on a background thread, then leaves the screen.
 */
public class EditUserProfileFragment extends Fragment {

    /**
     * These stay null until onCreateView inflates the layout.
     */
    private EditText lastNameEdit;
    private EditText firstNameEdit;
    private EditText statusMessageEdit;
    private EditText cellNumberEdit;
    private EditText loginNameEdit;
    private EditText emailEdit;
    private static final String TAG = "EditUserProfileFragment";

    public EditUserProfileFragment() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.submit_menu,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_bar_submit) {
            submitProfile();
        }

        // Returning false leaves the item unconsumed, so other handlers still see it after the
        // submit has run.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_user_profile, container, false);
        // Focus starts on the root view rather than on the first edit field.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        firstNameEdit = (EditText) view.findViewById(R.id.user_profile_first_name_edit);
        lastNameEdit = (EditText) view.findViewById(R.id.user_profile_last_name_edit);
        statusMessageEdit = (EditText) view.findViewById(R.id.user_profile_status_message_edit);
        loginNameEdit = (EditText) view.findViewById(R.id.user_profile_login_name_edit);
        cellNumberEdit = (EditText) view.findViewById(R.id.user_profile_cell_number_edit);
        emailEdit = (EditText) view.findViewById(R.id.user_profile_email_edit);
        firstNameEdit.setText(AccountSession.getFirstName());
        lastNameEdit.setText(AccountSession.getLastName());
        loginNameEdit.setText(AccountSession.getUsername());
        statusMessageEdit.setText(AccountSession.getMessage());
        // Only the email is guarded against null; the other getters' results go straight into
        // setText.
        if(AccountSession.getEmail() != null) { emailEdit.setText(AccountSession.getEmail()); }

        // The cell number is shown read-only
        try {
            // If anything here throws, the trace is printed and the view is still returned with
            // the fields already filled.
            view.findViewById(R.id.user_profile_cell_number).setEnabled(false);
            cellNumberEdit.setEnabled(false);
            TelephonyManager tMgr =(TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        ((LinphoneActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.title_my_profile));
        // optionsMenu is static and may be null, or may lack the search item, before the tabs
        // screen has built its menu.
        if (TabsFragment.optionsMenu != null && TabsFragment.optionsMenu.findItem(R.id.action_bar_search) != null) {
            MenuItemCompat.collapseActionView(TabsFragment.optionsMenu.findItem(R.id.action_bar_search));
        }
    }

    /**
     * Values are sent URL-encoded, so spaces and '&' arrive whole.
     */
    private static String encode(String value) {
        try {
            // A space is sent as %20; an encoded '+' is %2B, so only spaces are replaced.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    public void submitProfile() {
        LogHelper.debug(TAG, "Tried to submit....");
        // user and domain are not encoded. Example: extension 101, domain d1, only a first name
        // "Ann Lee" gives "user=101&domain=d1&first_name=Ann%20Lee&" before the last '&' is cut.
        String data = "user=" + AccountSession.getExtension() + "&domain=" + AccountSession.getDomain() + "&";
        // An empty field is neither sent nor cleared in AccountSession, so blanking a field leaves
        // the old value in place.
        if(!"".equals(statusMessageEdit.getText().toString())) {
            String status_message = statusMessageEdit.getText().toString();
            AccountSession.setMessage(status_message);
            data += "message=" + encode(status_message) + "&";
        }
        if(!"".equals(firstNameEdit.getText().toString())) {
            String first_name = firstNameEdit.getText().toString();
            AccountSession.setFirstName(first_name);
            data += "first_name=" + encode(first_name) + "&";
        }
        if(!"".equals(lastNameEdit.getText().toString())) {
            String last_name = lastNameEdit.getText().toString();
            AccountSession.setLastName(last_name);
            data += "last_name=" + encode(last_name) + "&";
        }
        if(!"".equals(emailEdit.getText().toString())) {
            String email_address = emailEdit.getText().toString();
            AccountSession.setEmail(email_address);
            data += "email=" + encode(email_address) + "&";
        }

        // Every part, the prefix included, ends in '&', so exactly one trailing '&' is removed
        // even when all fields are empty.
        data = data.substring(0, data.length() - 1);
        // The request runs off the UI thread, and the screen closes right after without waiting
        // for its outcome.
        new Thread(new SubscriberUpdateRunnable(this, data)).start();

        // The keyboard is hidden while the focused view's window token is still available, before
        // the screen goes away.
        if(getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        getActivity().onBackPressed();
    }
}
