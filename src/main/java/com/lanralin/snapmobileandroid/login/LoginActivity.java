/*
 * Runs the login screen. onCreate starts the Linphone service, adds a core listener and shows the
 * login form, and currentState records which form is showing so that back and the send button act
 * on the right one. A login starts by constructing an AccountSession from the form's values.
 * onLoginFinished then opens the main activity at once when there is no default proxy config or it
 * is already registered; otherwise it shows a progress dialog and marks accountAdded.
 * onLoginFailed and showError show one error dialog at a time, gated by dialogShown.
 */
package com.lanralin.snapmobileandroid.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.fragment.app.Fragment;
import app.calls.AccountSession;

import com.google.firebase.iid.FirebaseInstanceId;
import com.onecloud.onecloudmobile.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.linphone.CoreManager;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;
import org.linphone.core.AccountCreator;
import org.linphone.core.Address;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.DialPlan;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.core.tools.Log;
import org.linphone.fragments.StatusFragment;

/**
 * The login screen. Shows LoginFragment and the forgot fragments, starts the login and follows
 * the registration of the SIP account the login adds before the main screen opens.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy, so instance() returns null while no login screen
     * exists.
     */
    private static LoginActivity instance;

    ProgressDialog progressDialog;
    /**
     * Set only by onConfiguringSuccessful; nothing shown here clears it.
     */
    boolean awaitingRegistration = false;
    /**
     * True from the moment onLoginFinished finds a proxy config until onLoginSuccess opens the
     * main screen.
     */
    boolean accountAdded = false;
    boolean creatingAccount = false;
    Address accountAddress;
    Dialog errorDialog;
    androidx.appcompat.app.AlertDialog resultDialog;
    Fragment loginFragment;
    AssistantState currentState;

    private Fragment currentFragment;
    private CoreListenerStub coreListener;
    private StatusFragment statusFragment;
    /**
     * While true, showError drops new messages; only setDialogShown changes it after showError
     * sets it.
     */
    private boolean dialogShown = false;

    public static Context instance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assistant);
        instance = this;

        LinphoneService.start(this);
        coreListener = new LoginCoreListener(this);
        // The listener is removed again in onDestroy, so the core does not keep calling into a
        // destroyed activity.
        CoreManager.getCore().addListener(coreListener);
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new FirebaseIdListener(this));

        loginFragment = new LoginFragment();
        changeCurrentFragment(loginFragment);
        currentState = AssistantState.LOGIN;
    }

    @Override
    protected void onDestroy() {
        if (CoreManager.getCoreOrNull() != null) {
            CoreManager.getCoreOrNull().removeListener(coreListener);
        }
        // Clears the static only if it still points here, so a newer login screen that has already
        // set itself is not lost.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The forgot screens go back to the login form
        if (currentState == AssistantState.FORGOT_LOGIN || currentState == AssistantState.FORGOT_PASSWORD) {
            changeCurrentFragment(loginFragment);
            currentState = AssistantState.LOGIN;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * currentFragment is set at once, although the replace commit is only scheduled, so the send
     * handler can cast it straight away.
     */
    void changeCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    public void onLoginClicked(View view) {
        LoginFragment fragment = (LoginFragment) loginFragment;
        // The AccountSession is not kept; the login's result arrives later through the callbacks
        // below.
        new AccountSession(fragment.getUsername(), fragment.getPassword(), fragment.getDefaultHost(), this, this);
    }

    public void onForgotLoginClicked(View view) {
        Fragment fragment = new ForgotLoginFragment();
        Bundle args = new Bundle();
        // The forgot screens get the login form's host, and the password screen also gets the
        // typed login to fill in.
        args.putString("host", ((LoginFragment) loginFragment).getDefaultHost());
        fragment.setArguments(args);
        changeCurrentFragment(fragment);
        currentState = AssistantState.FORGOT_LOGIN;
    }

    public void onForgotPasswordClicked(View view) {
        Fragment fragment = new ForgotPasswordFragment();
        Bundle args = new Bundle();
        args.putString("host", ((LoginFragment) loginFragment).getDefaultHost());
        args.putString("login", ((LoginFragment) loginFragment).getUsername());
        fragment.setArguments(args);
        changeCurrentFragment(fragment);
        currentState = AssistantState.FORGOT_PASSWORD;
    }

    /**
     * The forgot screens' send button: the request runs on a worker thread (licence lookup, then
     * the email request), its result comes back through runOnUiThread.
     */
    public void onForgotSendClicked(View view) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.login_pd_licence_token));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        try {
            // Any state other than FORGOT_LOGIN is taken to be the password screen. Encoding or
            // cast failures reach the catch, which closes the dialog.
            if (currentState == AssistantState.FORGOT_LOGIN) {
                ForgotLoginFragment fragment = (ForgotLoginFragment) currentFragment;
                String params = "email=" + URLEncoder.encode(fragment.getEmail(), "UTF-8")
                        + "&user=" + URLEncoder.encode(fragment.getExtension(), "UTF-8");
                // The runnable gets the dialog so it can dismiss it when the request ends.
                new Thread(new ForgotLoginRequestRunnable(this, fragment.getDefaultHost(), this, dialog, params)).start();
            } else {
                ForgotPasswordFragment fragment = (ForgotPasswordFragment) currentFragment;
                String params = "login=" + URLEncoder.encode(fragment.getLogin(), "UTF-8");
                new Thread(new ForgotPasswordRequestRunnable(this, fragment.getDefaultHost(), this, dialog, params)).start();
            }
        } catch (Exception e) {
            dialog.dismiss();
            Log.e(e);
        }
    }

    void onForgotRequestSent() {
        changeCurrentFragment(loginFragment);
        currentState = AssistantState.LOGIN;
        new AlertDialog.Builder(this)
                .setMessage(R.string.request_sent)
                .setPositiveButton(R.string.okay, new NoOpClickListener(this))
                .show();
    }

    /**
     * The login chain ended. The SIP account is set up by now; the main screen opens once it has
     * registered (LoginCoreListener), or from the error dialog.
     */
    public void onLoginFinished(boolean success) {
        // A failed login ends here; its message reaches the user through onLoginFailed.
        if (!success) {
            return;
        }
        ProxyConfig proxyConfig = CoreManager.getCore().getDefaultProxyConfig();
        if (proxyConfig == null) {
            onLoginSuccess();
            return;
        }
        // The identity address is kept so the account can be followed while it registers.
        accountAddress = proxyConfig.getIdentityAddress();
        accountAdded = true;
        if (proxyConfig.getState() == RegistrationState.Ok) {
            onLoginSuccess();
            return;
        }
        // Registration is still pending, so the user waits behind a dialog that cannot be
        // cancelled.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.login_pd_finishing));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    void onLoginSuccess() {
        // progressDialog stays null when the account was registered at once or had no proxy
        // config.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        accountAdded = false;
        startActivity(new Intent(this, LinphoneActivity.class));
        // finish() drops the login screen, so back from the main screen does not return to it.
        finish();
    }

    void onConfiguringSuccessful() {
        awaitingRegistration = true;
    }

    /**
     * Shows the message of a failed login; a form hidden for the auto-login shows again.
     */
    public void onLoginFailed(String message) {
        View view = loginFragment.getView();
        // The view is null while the fragment is not attached, and then only the error is shown.
        if (view != null) {
            view.findViewById(R.id.loginLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.splash_image).setVisibility(View.GONE);
        }
        showError(message);
    }

    public void showError(String message) {
        if (dialogShown) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.okay, new DismissDialogListener(this))
                .setOnDismissListener(new DialogDismissListener(this))
                .show();
        setDialogShown(true);
    }

    void setDialogShown(boolean shown) {
        dialogShown = shown;
    }

    /**
     * The dialog is only built here; the caller decides when to show it. The message puts the
     * identity address above the error text.
     */
    Dialog createErrorDialog(ProxyConfig proxyConfig, String message) {
        return new AlertDialog.Builder(this)
                .setTitle(R.string.login_registration_failed)
                .setMessage(proxyConfig.getIdentityAddress().asString() + "\n" + message)
                .setPositiveButton(R.string.login_continue, new LoginRetryListener(this))
                .setNeutralButton(R.string.login_wifi_settings, new WifiSettingsListener(this))
                .setNegativeButton(R.string.login_reset_account, new ResetAccountListener(this))
                .create();
    }

    /**
     * The creator is filled from the proxy config: the username of its identity and its domain.
     */
    AccountCreator getAccountCreator(ProxyConfig proxyConfig) {
        AccountCreator accountCreator = CoreManager.getCore().createAccountCreator(null);
        accountCreator.setUsername(proxyConfig.getIdentityAddress().getUsername());
        accountCreator.setDomain(proxyConfig.getDomain());
        return accountCreator;
    }

    public void setStatusFragment(StatusFragment fragment) {
        statusFragment = fragment;
    }

    /**
     * The dial plans (countries), narrowed by CountryFilter to those whose country or calling code
     * holds the typed text.
     */
    public class CountryAdapter extends BaseAdapter implements Filterable {
        /**
         * dialPlans keeps every plan, and filteredDialPlans is the list the rows show. Both are
         * copies, so filtering never changes the array passed in.
         */
        Iterable<DialPlan> dialPlans;
        List<DialPlan> filteredDialPlans;

        public CountryAdapter(DialPlan[] plans) {
            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that the
            // filter can change.
            filteredDialPlans = new ArrayList<DialPlan>(Arrays.asList(plans));
            dialPlans = new ArrayList<DialPlan>(filteredDialPlans);
        }

        @Override
        public int getCount() {
            return filteredDialPlans.size();
        }

        @Override
        public DialPlan getItem(int position) {
            return filteredDialPlans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and a new simple_list_item_1 row is inflated only when
            // none is given.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(LoginActivity.this).inflate(android.R.layout.simple_list_item_1, parent, false);
            DialPlan dialPlan = getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(dialPlan.getCountry() + " (+" + dialPlan.getCountryCallingCode() + ")");
            return view;
        }

        @Override
        public Filter getFilter() {
            // A new CountryFilter is created on each call, and it works on this adapter.
            return new CountryFilter(this);
        }
    }
}
