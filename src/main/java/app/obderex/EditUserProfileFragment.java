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

import b.g.h.g_2;

import com.onecloud.onecloudmobile.R;

import org.linphone.LinphoneActivity;

import app.calls.UserSession;
import app.helpers.LogHelper;
import app.tabs.MainActivity;

/**
 * Profile form filled from UserSession. Submitting stores non-empty fields back into UserSession,
 * sends them on a background thread, then leaves the screen.
 */
public class EditUserProfileFragment extends b.k.a.h {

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
    public void a(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.submit_menu,menu);
        super.a(menu, inflater);
    }

    @Override
    public boolean b(MenuItem item) {
        // Only the submit item sends anything; false is returned for every item.
        if(item.getItemId() == R.id.action_bar_submit) {
            submitProfile();
        }

        return false;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_user_profile, container, false);
        // Giving the root view focus keeps the first EditText from taking focus when the form
        // opens.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        firstNameEdit = (EditText) view.findViewById(R.id.user_profile_first_name_edit);
        lastNameEdit = (EditText) view.findViewById(R.id.user_profile_last_name_edit);
        statusMessageEdit = (EditText) view.findViewById(R.id.user_profile_status_message_edit);
        loginNameEdit = (EditText) view.findViewById(R.id.user_profile_login_name_edit);
        cellNumberEdit = (EditText) view.findViewById(R.id.user_profile_cell_number_edit);
        emailEdit = (EditText) view.findViewById(R.id.user_profile_email_edit);
        firstNameEdit.setText(UserSession.getFirstName());
        lastNameEdit.setText(UserSession.getLastName());
        loginNameEdit.setText(UserSession.getLoginName());
        statusMessageEdit.setText(UserSession.getStatusMessage());
        // Email is the only field guarded for null before being shown.
        if(UserSession.getEmail() != null) { emailEdit.setText(UserSession.getEmail()); }

        // The cell number is shown read-only
        try {
            view.findViewById(R.id.user_profile_cell_number).setEnabled(false);
            cellNumberEdit.setEnabled(false);
            TelephonyManager tMgr =(TelephonyManager)m().getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        f(true);
        ((LinphoneActivity) f()).i().a(f().getString(R.string.title_my_profile));
        if (MainActivity.optionsMenu != null && MainActivity.optionsMenu.findItem(R.id.action_bar_search) != null) {
            g_2.a(MainActivity.optionsMenu.findItem(R.id.action_bar_search));
        }
    }

    public void submitProfile() {
        LogHelper.debug(TAG, "Tried to submit....");
        // The body always starts with user and domain. Each field below adds "key=value&" only
        // when it is non-empty.
        String data = "user=" + UserSession.getUser() + "&domain=" + UserSession.getDomain() + "&";
        // An empty field is neither sent nor cleared in UserSession, so blanking a field leaves
        // the old value in place.
        if(!"".equals(statusMessageEdit.getText().toString())) {
            String status_message = statusMessageEdit.getText().toString();
            UserSession.setStatusMessage(status_message);
            data += "message=" + status_message + "&";
        }
        if(!"".equals(firstNameEdit.getText().toString())) {
            String first_name = firstNameEdit.getText().toString();
            UserSession.setFirstName(first_name);
            data += "first_name=" + first_name + "&";
        }
        if(!"".equals(lastNameEdit.getText().toString())) {
            String last_name = lastNameEdit.getText().toString();
            UserSession.setLastName(last_name);
            data += "last_name=" + last_name + "&";
        }
        if(!"".equals(emailEdit.getText().toString())) {
            String email_address = emailEdit.getText().toString();
            UserSession.setEmail(email_address);
            data += "email=" + email_address + "&";
        }

        // Every appended part ends with '&', so this drops exactly one trailing '&'. Example:
        // "user=u&domain=d&message=hi&" becomes "user=u&domain=d&message=hi".
        data = data.substring(0, data.length() - 1);
        // The screen closes below without waiting for this request to finish.
        new Thread(new SubscriberUpdateRunnable(this, data)).start();

        // The window token comes from the focused view, so the keyboard is hidden only when some
        // view holds focus.
        if(f().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) f().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(f().getCurrentFocus().getWindowToken(), 0);
        }
        f().onBackPressed();
    }
}
