/*
 * Finds the first ringing incoming call on each resume, shows who is calling, and lets the user
 * answer or decline it. onResume picks the call and registers a core listener that closes the
 * screen once that call ends, fails or is released. onPause removes the listener, so it only
 * listens while the screen is in front. Answering builds call params, applies the shared preset,
 * accepts the call and brings up the in-call screen; either button then closes this screen.
 */
package org.linphone.call;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.onecloud.onecloudmobile.R;

import org.linphone.CoreManager;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.fragments.StatusFragment;

/**
 * Shows the caller of the ringing call. Answer takes the call (with the CallParamsManager preset)
 * and opens the in-call screen; decline refuses it. The screen closes when the call goes away.
 */
public class CallIncomingActivity extends AppCompatActivity implements View.OnClickListener {
    private Call call;
    private final CoreListenerStub coreListener = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core core, Call changed, Call.State state, String message) {
            // The identity check against the call chosen in onResume means state changes of any
            // other call are ignored.
            if (changed == call && (state == Call.State.End || state == Call.State.Error || state == Call.State.Released)) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_incoming);
        getSupportFragmentManager().beginTransaction().add(R.id.status_container, new StatusFragment()).commit();
        findViewById(R.id.call_accept).setOnClickListener(this);
        findViewById(R.id.call_decline).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Core core = CoreManager.getCore();
        // Reset on every resume so a call picked earlier is never reused; if no call is still
        // ringing, the screen closes at once.
        call = null;
        if (core != null) {
            for (Call candidate : core.getCalls()) {
                // Only the first call still ringing, with or without early media, is taken; any
                // other ringing call is left alone.
                if (candidate.getState() == Call.State.IncomingReceived || candidate.getState() == Call.State.IncomingEarlyMedia) {
                    call = candidate;
                    break;
                }
            }
        }
        if (call == null) {
            finish();
            return;
        }
        core.addListener(coreListener);

        Address remote = call.getRemoteAddress();
        // The display name is preferred; when it is null or empty, the username fills both lines,
        // e.g. the same extension shown twice.
        String displayName = remote.getDisplayName();
        ((TextView) findViewById(R.id.call_contact_name)).setText(displayName != null && !displayName.isEmpty() ? displayName : remote.getUsername());
        ((TextView) findViewById(R.id.call_contact_number)).setText(remote.getUsername());
    }

    @Override
    protected void onPause() {
        Core core = CoreManager.getCore();
        if (core != null) {
            core.removeListener(coreListener);
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // With no ringing call found in onResume, either button only closes the screen.
        if (call == null) {
            finish();
            return;
        }
        if (v.getId() == R.id.call_accept) {
            // The params come from the incoming call and the preset is applied before
            // acceptWithParams, so the answered call carries the preset settings.
            CallParams params = CoreManager.getCore().createCallParams(call);
            CallParamsManager.getInstance().configure(params);
            call.acceptWithParams(params);
            // A call screen already open (for another call) is brought back rather than doubled.
            startActivity(new Intent(this, CallActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        } else if (v.getId() == R.id.call_decline) {
            call.decline();
        }
        // Runs after answer, decline or any other clicked view.
        finish();
    }
}
