/*
 * Starts outgoing calls and shows their ringing state until the call connects or ends. placeCall
 * reads the stored calling method and sends the number to the system dialer, to a choice dialog,
 * or to callWithApp, which invites through the core and opens this screen with the number and name
 * as extras. On each resume the screen finds the outgoing call again and follows its state changes
 * until onPause. showState turns each state into a label, a hand-over to CallActivity, or closing
 * the screen.
 */
package org.linphone.call;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.onecloud.onecloudmobile.R;

import org.linphone.CoreManager;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.tools.Log;
import org.linphone.fragments.StatusFragment;

/**
 * Shows the callee of the outgoing call while it rings; hang up ends it. Once the call connects
 * the in-call screen takes over, and the screen closes when the call ends.
 */
public class CallOutgoingActivity extends AppCompatActivity implements View.OnClickListener {
    private Call call;
    private TextView stateText;
    private final CoreListenerStub coreListener = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core core, Call changed, Call.State state, String message) {
            if (changed == call) {
                showState(state);
            }
        }
    };

    /**
     * Places a call the way the stored calling method says ("calltype.enable": 0 through the app,
     * 1 with the phone's own dialer, 2 asks each time). Returns the app's call, or null.
     */
    public static Call placeCall(Activity from, String number, String name) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(from);
        // Any value other than 1 or 2, including a missing key (default 0), calls through the app.
        int callType = prefs.getInt("calltype.enable", 0);
        if (callType == 1) {
            callWithPhone(from, number);
            // No app call exists on this path, so the result is null.
            return null;
        } else if (callType == 2) {
            String[] choices = {from.getString(R.string.call_with_app, from.getString(R.string.app_name)), from.getString(R.string.call_type_phone)};
            new AlertDialog.Builder(from)
                    .setTitle(number)
                    .setItems(choices, new CallTypeChoiceListener(from, number, name))
                    .show();
            // The dialog returns at once; a call made later from CallTypeChoiceListener is not
            // passed back to the caller of placeCall.
            return null;
        }
        return callWithApp(from, number, name);
    }

    static void callWithPhone(Activity from, String number) {
        // ACTION_DIAL opens the dialer with the number filled in, as a "tel" URI, but leaves
        // placing the call to the user.
        from.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    /**
     * Invites through the core with the CallParamsManager preset and opens this screen.
     */
    static Call callWithApp(Activity from, String number, String name) {
        Core core = CoreManager.getCore();
        // A missing core and a number the core cannot interpret both end in a warning, a toast and
        // a null result.
        Address address = core == null ? null : core.interpretUrl(number);
        if (address == null) {
            Log.w("[Call] can't call " + number);
            Toast.makeText(from, from.getString(R.string.call_error_address, number), Toast.LENGTH_SHORT).show();
            return null;
        }
        // The name is used as the display name only when it adds something: null, empty or the
        // same text as the number leaves the address as interpreted.
        if (name != null && !name.isEmpty() && !name.equals(number)) {
            address.setDisplayName(name);
        }
        // Passing null gives params not tied to an existing call; the preset is applied before the
        // invite so the call starts with it.
        CallParams params = core.createCallParams(null);
        CallParamsManager.getInstance().configure(params);
        Call call = core.inviteAddressWithParams(address, params);
        // Only the number and name travel in the intent; the screen finds the call itself from the
        // core in onResume.
        Intent intent = new Intent(from, CallOutgoingActivity.class);
        intent.putExtra("number", number);
        intent.putExtra("name", name);
        from.startActivity(intent);
        return call;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_outgoing);
        getSupportFragmentManager().beginTransaction().add(R.id.status_container, new StatusFragment()).commit();

        String number = getIntent().getStringExtra("number");
        String name = getIntent().getStringExtra("name");
        ((TextView) findViewById(R.id.call_contact_name)).setText(name != null && !name.isEmpty() ? name : number);
        ((TextView) findViewById(R.id.call_contact_number)).setText(number);
        stateText = findViewById(R.id.call_state);
        findViewById(R.id.call_hang_up).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Core core = CoreManager.getCore();
        call = null;
        if (core != null) {
            for (Call candidate : core.getCalls()) {
                Call.State state = candidate.getState();
                // There is no break, so with several outgoing calls in an early state the last one
                // in the core's list is kept.
                if (candidate.getDir() == Call.Dir.Outgoing && (state == Call.State.OutgoingInit || state == Call.State.OutgoingProgress
                        || state == Call.State.OutgoingRinging || state == Call.State.OutgoingEarlyMedia)) {
                    call = candidate;
                }
            }
            if (call == null) {
                // When no outgoing call is still ringing, e.g. it connected before this screen
                // came up, the current call is used and showState hands it over to the call
                // screen.
                call = core.getCurrentCall();
            }
            // Added even when call is still null; then no state change matches and nothing is
            // shown.
            core.addListener(coreListener);
        }
        // The call may have moved on (or ended) before this screen came up.
        showState(call == null ? Call.State.End : call.getState());
    }

    @Override
    protected void onPause() {
        Core core = CoreManager.getCore();
        if (core != null) {
            core.removeListener(coreListener);
        }
        super.onPause();
    }

    void showState(Call.State state) {
        // Once finish() has run, later states such as StreamsRunning following Connected don't
        // start CallActivity a second time.
        if (isFinishing()) {
            return;
        }
        if (state == Call.State.Connected || state == Call.State.StreamsRunning) {
            // A call screen already open (for another call) is brought back rather than doubled.
            startActivity(new Intent(this, CallActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            finish();
        } else if (state == Call.State.End || state == Call.State.Error || state == Call.State.Released) {
            finish();
        } else if (state == Call.State.OutgoingRinging || state == Call.State.OutgoingEarlyMedia) {
            stateText.setText(R.string.call_state_ringing);
        } else {
            stateText.setText(R.string.call_state_calling);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.call_hang_up) {
            // call can be null when onResume found none; the screen still closes.
            if (call != null) {
                call.terminate();
            }
            finish();
        }
    }
}
