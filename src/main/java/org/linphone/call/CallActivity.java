/*
 * Runs the screen for calls in progress on top of the shared core. onCreate wires the views,
 * builds the statistics dialog once and starts the once-a-second statistics refresh on the current
 * or first call. onResume finishes the screen when no call is left; otherwise it adds the core
 * listener, refreshes controls, video and chat badge, and takes a proximity wake lock that onPause
 * releases along with the listener. currentCall() decides which call every control acts on: the
 * active call, or else the first one. Helpers for tasks, listeners and watchers are built with
 * this activity as argument and share its package-visible fields, such as the timer, the video
 * dialog and its flag, and the device adapter.
 */
package org.linphone.call;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanralin.snapmobileandroid.utilities.uicomponents.DialpadButton;
import com.onecloud.onecloudmobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import app.calls.Contact;
import app.calls.LocalContact;
import app.calls.ServerContact;
import util.json.JsonList;

import org.linphone.CoreManager;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.CallStats;
import org.linphone.core.ChatRoom;
import org.linphone.core.Core;
import org.linphone.core.PayloadType;
import org.linphone.fragments.StatusFragment;
import org.linphone.settings.CoreSettings;
import org.linphone.views.AddressText;

/**
 * The in-call screen: the current call (name, number, state, duration), the list of calls when
 * there are several, hang up, speaker, pause/resume, video, dialpad (DTMF), transfer to a contact's
 * number, statistics and the switch of the call to another registered device. It closes when the
 * core has no call left (CallActivityCoreListener, registered while resumed).
 */
public class CallActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate and cleared in onDestroy only while it is still this.
     * LinphoneActivity.onResume checks isInstantiated so it does not open a second call screen.
     */
    private static CallActivity instance;

    /**
     * The status fragment handed over through setStatusFragment.
     */
    StatusFragment encryptionHandler;
    View resumeButton, switchPhoneButton, videoPlaceholder;
    /**
     * One timer at a time. startStats cancels the old one before making a new one, and onDestroy
     * cancels the last.
     */
    Timer statsTimer;
    /** The call whose statistics show: only it keeps the listener that stops the timer when it ends. */
    private Call statsCall;
    /**
     * A single listener object, so removeListener on the previous call detaches exactly the
     * instance that was added.
     */
    private final CallStateTimerListener statsCallListener = new CallStateTimerListener(this);
    /**
     * Bound to the main looper so posted work can touch views. onDestroy removes everything
     * queued, including a pending auto-decline.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper());
    Dialog videoDialog;
    /**
     * Guards showVideoDialog against a second question while one is open. The accept branch of
     * onClick resets it.
     */
    boolean videoDialogShown;
    JsonList deviceArray;
    /** Device label shown in the switch dialog -> the device's full aor (the label may be cut). */
    final Map<String, String> deviceAors = new HashMap<>();
    /**
     * Shown while devices are fetched on a background thread. onDestroy dismisses it if it is
     * still open.
     */
    Dialog progressDialog;
    ArrayAdapter<String> phoneAdapter;
    ArrayAdapter<String> searchAdapter;
    /**
     * Always this activity. It is passed to FetchDevicesTask along with the activity itself.
     */
    Activity hostActivity;

    /**
     * Created in onCreate but attached only between onResume and onPause.
     */
    private CallActivityCoreListener coreListener;
    private TextView nameView, numberView, stateView, chatBadge;
    private Chronometer durationView;
    private View videoView, videoButton, speakerButton, dialpad, searchPanel;
    private LinearLayout callsList;
    private AddressText dtmfDigits;
    private View statsView;
    private AlertDialog statsDialog;
    /** Darkens the screen near the ear while this screen shows, with the auto-dim setting on. */
    private PowerManager.WakeLock proximityLock;

    public static CallActivity getInstance() {
        return instance;
    }

    public static boolean isInstantiated() {
        return instance != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so LinphoneActivity sees the call screen as soon as creation starts.
        instance = this;
        hostActivity = this;
        setContentView(R.layout.call);
        // The status bar fragment is added to its own container.
        getSupportFragmentManager().beginTransaction().add(R.id.status_container, new StatusFragment()).commit();

        nameView = findViewById(R.id.call_contact_name);
        numberView = findViewById(R.id.call_contact_number);
        stateView = findViewById(R.id.call_state);
        durationView = findViewById(R.id.call_timer);
        chatBadge = findViewById(R.id.call_chat_badge);
        callsList = findViewById(R.id.calls_list);
        videoView = findViewById(R.id.video_view);
        videoPlaceholder = findViewById(R.id.video_placeholder);
        dialpad = findViewById(R.id.dialpad);
        dtmfDigits = findViewById(R.id.dtmf_digits);
        searchPanel = findViewById(R.id.search_panel);

        speakerButton = findViewById(R.id.call_speaker);
        // The speaker button has its own listener. The other call buttons share onClick and are
        // told apart by view id.
        speakerButton.setOnClickListener(new SpeakerClickListener(this));
        resumeButton = findViewById(R.id.call_pause);
        resumeButton.setOnClickListener(this);
        switchPhoneButton = findViewById(R.id.call_switch_phone);
        switchPhoneButton.setOnClickListener(this);
        videoButton = findViewById(R.id.call_video);
        videoButton.setOnClickListener(this);
        findViewById(R.id.call_dialpad).setOnClickListener(this);
        findViewById(R.id.call_transfer).setOnClickListener(this);
        findViewById(R.id.call_stats).setOnClickListener(this);
        findViewById(R.id.call_hang_up).setOnClickListener(this);

        // Transfer: the contacts' numbers, filtered as the search field is typed into.
        searchAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView searchList = findViewById(R.id.search_list);
        searchList.setAdapter(searchAdapter);
        // The click gives a position in the filtered list, which selectPhone reads back from the
        // same adapter.
        searchList.setOnItemClickListener(new PhoneItemClickListener(this));
        EditText searchField = findViewById(R.id.search_field);
        // Typing filters searchAdapter, so positions refer to the filtered rows.
        searchField.addTextChangedListener(new FilterTextWatcher(this, searchField));
        searchField.setOnFocusChangeListener(new SoftInputFocusListener(this));

        // Switch to another device: filled by ShowDevicesDialogTask.
        phoneAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());

        // Inflated once with no parent. The dialog shows it, and startStats passes its TextViews
        // to the refresh task, so both work on the same views.
        statsView = getLayoutInflater().inflate(R.layout.call_stats, null);
        // Built once, shown by the statistics button and dismissed in onDestroy.
        statsDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.call_stats_title)
                .setView(statsView)
                .setPositiveButton(R.string.ok, new DismissDialogClickListener(this))
                .create();

        // Only constructed here. onResume adds it to the core.
        coreListener = new CallActivityCoreListener(this);
        Core core = CoreManager.getCore();
        if (core != null) {
            // Picks the same call currentCall() would. With no call, startStats only clears and
            // returns.
            startStats(core.getCurrentCall() != null ? core.getCurrentCall() : (core.getCallsNb() > 0 ? core.getCalls()[0] : null));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Core core = CoreManager.getCore();
        // The call may have ended while this screen was away, so the screen closes instead of
        // showing empty controls.
        if (core == null || core.getCallsNb() == 0) {
            finish();
            return;
        }
        core.addListener(coreListener);
        // The dialpad buttons' target is set through a static call. It is set again here, and on
        // each dialpad toggle, so digits go to this screen's field.
        DialpadButton.setAddressWidget(dtmfDigits);
        updateCallControls();
        Call call = currentCall();
        if (call != null) {
            setVideoVisible(isRemoteVideoActive(call));
            // Streams that ran before this screen came up hide the placeholder as StreamsRunning does.
            if (call.getState() == Call.State.StreamsRunning) {
                videoPlaceholder.setVisibility(View.GONE);
            }
        }
        updateVideoState();
        updateChatBadge();
        switchPhoneButton.setEnabled(true);
        // Auto-dim is on unless the preference is explicitly false.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("autodim.enable", true)) {
            proximityLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "onecloud:proximity");
            // Acquired with no timeout and released in onPause, so the lock is held only while the
            // screen is resumed.
            proximityLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        Core core = CoreManager.getCore();
        if (core != null) {
            // The screen stops reacting to core events while it is not in the foreground.
            core.removeListener(coreListener);
        }
        if (proximityLock != null) {
            proximityLock.release();
            // Nulled so the next onResume makes a fresh lock and a second onPause does not release
            // it again.
            proximityLock = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the statistics task so it no longer writes to this screen's views.
        if (statsTimer != null) {
            statsTimer.cancel();
        }
        // Drops a pending auto-decline, which would otherwise run after the screen is gone.
        uiHandler.removeCallbacksAndMessages(null);
        if (videoDialog != null) {
            videoDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Created in onCreate, so it is never null here.
        statsDialog.dismiss();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public void setStatusFragment(StatusFragment statusFragment) {
        encryptionHandler = statusFragment;
    }

    /** The current call, or else the first one (a paused one). */
    private Call currentCall() {
        Core core = CoreManager.getCore();
        if (core == null) {
            return null;
        }
        // The active call comes first. With none, for example a single paused call, the first of
        // the core's calls is used.
        if (core.getCurrentCall() != null) {
            return core.getCurrentCall();
        }
        return core.getCallsNb() > 0 ? core.getCalls()[0] : null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Call call = currentCall();
        if (id == R.id.call_hang_up) {
            if (call != null) {
                // Terminating does not close the screen by itself; it closes when the core reports
                // no call left. With no call at all, the button just finishes.
                call.terminate();
            } else {
                finish();
            }
        } else if (id == R.id.call_pause) {
            Core core = CoreManager.getCore();
            // When a call is active it is paused. When none is, for example after every call was
            // paused, the first call is resumed.
            if (core.getCurrentCall() != null) {
                core.getCurrentCall().pause();
            } else if (call != null) {
                call.resume();
            }
        } else if (id == R.id.call_video) {
            if (call != null) {
                // Toggles video against what the call currently uses.
                setVideoEnabled(!call.getCurrentParams().videoEnabled());
            }
        } else if (id == R.id.call_dialpad) {
            // Shows the dialpad when it is hidden and hides it when it is shown.
            dialpad.setVisibility(dialpad.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            DialpadButton.setAddressWidget(dtmfDigits);
        } else if (id == R.id.call_transfer) {
            if (searchPanel.getVisibility() == View.VISIBLE) {
                searchPanel.setVisibility(View.GONE);
            } else {
                // The list is rebuilt on each open, so contact changes since the last open appear.
                fillSearchAdapter();
                searchPanel.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.call_stats) {
            statsDialog.show();
        } else if (id == R.id.call_switch_phone) {
            // Indeterminate and shown until the fetch is done. FetchDevicesTask runs on its own
            // thread.
            progressDialog = ProgressDialog.show(this, null, getString(R.string.call_switch_fetching), true);
            new Thread(new FetchDevicesTask(this, hostActivity)).start();
        } else if (id == R.id.video_accept) {
            setVideoEnabled(true);
            videoDialogShown = false;
            videoDialog.dismiss();
            // Clearing the reference means a pending scheduleHide check finds no dialog and does
            // nothing.
            videoDialog = null;
        }
    }

    /** Refreshes the shown call, the list of calls and the pause button from the core. */
    void updateCallControls() {
        Core core = CoreManager.getCore();
        Call call = currentCall();
        if (core == null || call == null) {
            return;
        }
        Address remote = call.getRemoteAddress();
        String displayName = remote.getDisplayName();
        // The display name is shown when it is non-empty, otherwise the username.
        nameView.setText(displayName != null && !displayName.isEmpty() ? displayName : remote.getUsername());
        numberView.setText(remote.getUsername());
        stateView.setText(call.getState() == Call.State.Paused || call.getState() == Call.State.PausedByRemote
                ? getString(R.string.call_state_paused) : getString(R.string.call_state_in_call));
        // The base is shifted back by the call's duration. For a 65-second call the base is 65,000
        // ms before now, so the timer shows 01:05 and keeps counting.
        durationView.setBase(SystemClock.elapsedRealtime() - call.getDuration() * 1000L);
        durationView.start();
        // Selected when no call is active, that is when every call is paused.
        resumeButton.setSelected(core.getCurrentCall() == null);
        // A lone call the far end resumed runs again without Resuming: its button comes back.
        if (call.getState() == Call.State.StreamsRunning && core.getCallsNb() == 1) {
            resumeButton.setEnabled(true);
        }

        // The list is cleared on every refresh and filled only when there are at least two calls.
        callsList.removeAllViews();
        Call[] calls = core.getCalls();
        if (calls.length > 1) {
            for (Call listedCall : calls) {
                TextView row = new TextView(this);
                row.setPadding(16, 16, 16, 16);
                // For example "1001 - Paused". Tapping the row leads to onCallSelected.
                row.setText(listedCall.getRemoteAddress().getUsername() + " - " + listedCall.getState());
                row.setOnClickListener(new CallClickListener(this, listedCall));
                callsList.addView(row);
            }
        }
    }

    /** A call picked from the list: a paused one is resumed (the core pauses the other). */
    void onCallSelected(Call call) {
        // Only a locally paused call is resumed; calls in other states are left as they are.
        if (call.getState() == Call.State.Paused) {
            call.resume();
        }
        // Statistics move to the picked call, and its controls are refreshed.
        startStats(call);
        updateCallControls();
    }

    void toggleSpeaker() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The new state comes from AudioManager rather than a stored flag, so the toggle stays
        // correct even if something else changed the speaker.
        boolean speakerOn = !audioManager.isSpeakerphoneOn();
        audioManager.setSpeakerphoneOn(speakerOn);
        speakerButton.setSelected(speakerOn);
    }

    public void onDialpadTouched() {
        dtmfDigits.setVisibility(View.VISIBLE);
    }

    // ---- video ----

    boolean isRemoteVideoActive(Call call) {
        // True only when both the remote parameters and the call's current parameters have video.
        // The null check covers remote parameters that are not known yet.
        return call.getRemoteParams() != null && call.getRemoteParams().videoEnabled() && call.getCurrentParams().videoEnabled();
    }

    void hideVideoView() {
        setVideoVisible(false);
    }

    void restoreVideo() {
        Call call = currentCall();
        setVideoVisible(call != null && isRemoteVideoActive(call));
    }

    void setVideoVisible(boolean visible) {
        videoView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void updateVideoState() {
        Call call = currentCall();
        // Enabled by the video setting, and selected while the call's current parameters have
        // video.
        videoButton.setEnabled(CoreSettings.getInstance().isVideoCallEnabled());
        videoButton.setSelected(call != null && call.getCurrentParams().videoEnabled());
    }

    void setVideoEnabled(boolean enable) {
        Core core = CoreManager.getCore();
        Call call = currentCall();
        if (core == null || call == null) {
            return;
        }
        // Starts from the call's own parameters, so only the video flag changes.
        CallParams params = core.createCallParams(call);
        params.enableVideo(enable);
        // While the far end's update waits (UpdatedByRemote) it is answered rather than updated.
        if (call.getState() == Call.State.UpdatedByRemote) {
            call.acceptUpdate(params);
        } else {
            call.update(params);
        }
    }

    /** Asks whether to take the video the remote side adds (accept here, decline: VideoDeclineClickListener). */
    void showVideoDialog() {
        // At most one video question is shown at a time.
        if (videoDialogShown) {
            return;
        }
        videoDialog = new Dialog(this);
        videoDialog.setContentView(R.layout.dialog_video);
        // Accept goes to onClick's video_accept branch, which enables video and clears the
        // question.
        videoDialog.findViewById(R.id.video_accept).setOnClickListener(this);
        videoDialog.findViewById(R.id.video_decline).setOnClickListener(new VideoDeclineClickListener(this));
        // Not cancelable, so the question closes only through accept, decline or the timed
        // decline.
        videoDialog.setCancelable(false);
        videoDialog.show();
        videoDialogShown = true;
    }

    /** An unanswered video question is declined after the delay; a later question is left to its own close. */
    void scheduleHide(int delayMs) {
        // Captures the question open at scheduling time. For example, if question A is answered
        // and question B opens, A's timer finds videoDialog is B and leaves it alone.
        final Dialog question = videoDialog;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoDialogShown && videoDialog != null && videoDialog == question) {
                    // Reuses the decline button's handler, so a timeout behaves like pressing
                    // decline.
                    new VideoDeclineClickListener(CallActivity.this).onClick(null);
                }
            }
        }, delayMs);
    }

    void updateChatBadge() {
        Core core = CoreManager.getCore();
        int unread = 0;
        if (core != null) {
            // The badge counts unread messages across all chat rooms and is hidden at zero.
            for (ChatRoom room : core.getChatRooms()) {
                unread += room.getUnreadMessagesCount();
            }
        }
        chatBadge.setText(String.valueOf(unread));
        chatBadge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    // ---- transfer ----

    private void fillSearchAdapter() {
        // Server contacts come first, then local ones, collected into a new list.
        List<Contact> all = new ArrayList<>(ServerContact.serverContacts);
        all.addAll(LocalContact.contacts);
        searchAdapter.clear();
        for (Contact contact : all) {
            // Up to three rows per contact, extension, mobile and work number, each written as
            // "Full Name | number". Empty numbers are skipped.
            for (String number : new String[]{contact.getExtension(), contact.getMobilePhone(), contact.getWorkPhone()}) {
                if (!number.isEmpty()) {
                    searchAdapter.add(contact.getFullName() + " | " + number);
                }
            }
        }
    }

    /** A number picked in the (filtered) search list: the call is transferred to it. */
    void selectPhone(int position) {
        String item = searchAdapter.getItem(position);
        // The text after the last " | " is taken. For example "Ann Lee | 1002" gives "1002", even
        // when the name itself contains " | ".
        String number = item.substring(item.lastIndexOf(" | ") + 3);
        Call call = currentCall();
        if (call != null) {
            call.transfer(number);
        }
        // The panel closes whether or not a call was there to transfer.
        searchPanel.setVisibility(View.GONE);
    }

    // ---- switch to another device ----

    void switchToDevice(String label) {
        // The switch runs on a background thread, with the label as shown in the dialog.
        new Thread(new SwitchCallTask(this, label)).start();
    }

    // ---- statistics ----

    /** Refreshes the statistics of the call once a second until it ends. */
    private void startStats(Call call) {
        // The old timer and listener are dropped first, so at most one timer runs and only
        // statsCall carries statsCallListener.
        if (statsTimer != null) {
            statsTimer.cancel();
        }
        if (statsCall != null) {
            statsCall.removeListener(statsCallListener);
        }
        // A null call leaves no timer running, and the listener stays detached.
        if (call == null) {
            return;
        }
        statsTimer = new Timer();
        statsCall = call;
        call.addListener(statsCallListener);
        // Runs at once and then every 1000 ms at a fixed rate. The task gets the call and every
        // view it fills from statsView.
        statsTimer.scheduleAtFixedRate(new StatsRefreshTask(this, call,
                statsView.findViewById(R.id.audio_upload), statsView.findViewById(R.id.audio_download),
                statsView.findViewById(R.id.video_jitter), statsView.findViewById(R.id.video_ice),
                statsView.findViewById(R.id.audio_ice), statsView.findViewById(R.id.video_latency),
                statsView.findViewById(R.id.video_stats), statsView.findViewById(R.id.video_upload),
                statsView.findViewById(R.id.video_codec), statsView.findViewById(R.id.audio_codec),
                statsView.findViewById(R.id.video_download), statsView.findViewById(R.id.audio_jitter),
                statsView.findViewById(R.id.audio_loss), statsView.findViewById(R.id.video_loss),
                statsView.findViewById(R.id.video_payload), statsView.findViewById(R.id.video_round_trip),
                statsView.findViewById(R.id.video_display_filter), statsView.findViewById(R.id.audio_stats),
                statsView.findViewById(R.id.audio_payload), statsView.findViewById(R.id.audio_sample_rate),
                statsView.findViewById(R.id.audio_channels), statsView.findViewById(R.id.audio_encryption),
                statsView.findViewById(R.id.audio_bitrate), statsView.findViewById(R.id.video_sample_rate),
                statsView.findViewById(R.id.video_channels), statsView.findViewById(R.id.video_bitrate),
                statsView.findViewById(R.id.video_encryption), statsView.findViewById(R.id.video_speed),
                statsView.findViewById(R.id.video_error)), 0, 1000);
    }

    void setStatsText(TextView view, String label, String value) {
        // A null value shows "-", for example "Codec: -".
        view.setText(label + ": " + (value == null ? "-" : value));
    }

    /**
     * Fills one stream's views; the last four before the flag are the video-only ones. Without
     * stats (video off) the stream's layout is hidden.
     */
    void updateStatsViews(CallParams params, CallStats stats, PayloadType payloadType, View layout,
                          TextView uploadView, TextView downloadView, TextView jitterView, TextView lossView,
                          TextView iceView, TextView codecView, TextView payloadView, TextView sampleRateView,
                          TextView channelsView, TextView encryptionView, TextView latencyView, TextView roundTripView,
                          TextView speedView, TextView errorView, boolean isVideo, TextView bitrateView) {
        // Without statistics for a stream its layout is hidden, and none of its views are written.
        if (stats == null) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        // Bandwidth is shown to one decimal, for example 32.04 gives "32.0 kbit/s".
        setStatsText(uploadView, getString(R.string.call_stats_upload), String.format("%.1f kbit/s", stats.getUploadBandwidth()));
        setStatsText(downloadView, getString(R.string.call_stats_download), String.format("%.1f kbit/s", stats.getDownloadBandwidth()));
        setStatsText(jitterView, getString(R.string.call_stats_jitter), String.format("%.0f ms", stats.getJitterBufferSizeMs()));
        // "%%" prints a literal percent sign. The first figure is the sender's loss rate and the
        // second the receiver's.
        setStatsText(lossView, getString(R.string.call_stats_loss), String.format("%.1f %% / %.1f %%", stats.getSenderLossRate(), stats.getReceiverLossRate()));
        setStatsText(iceView, getString(R.string.call_stats_ice), stats.getIceState());
        setStatsText(codecView, getString(R.string.call_stats_codec), payloadType == null ? null : payloadType.getMimeType());
        setStatsText(payloadView, getString(R.string.call_stats_payload), payloadType == null ? null : payloadType.getRecvFmtp());
        // For example, a clock rate of 48000 shows "48000 Hz". Without a payload type the row
        // shows "-".
        setStatsText(sampleRateView, getString(R.string.call_stats_sample_rate), payloadType == null ? null : payloadType.getClockRate() + " Hz");
        setStatsText(channelsView, getString(R.string.call_stats_channels), payloadType == null ? null : String.valueOf(payloadType.getChannels()));
        setStatsText(encryptionView, getString(R.string.call_stats_encryption), params.getMediaEncryption().toString());
        setStatsText(bitrateView, getString(R.string.call_stats_bitrate), payloadType == null ? null : payloadType.getNormalBitrate() + " kbit/s");
        // Latency, round trip, speed and error are written only for video and are left untouched
        // for audio.
        if (isVideo) {
            setStatsText(latencyView, getString(R.string.call_stats_latency), String.format("%.1f %%", stats.getLocalLateRate()));
            // Round-trip delay is multiplied by 1000 for milliseconds, for example 0.042 shows "42
            // ms".
            setStatsText(roundTripView, getString(R.string.call_stats_round_trip), String.format("%.0f ms", stats.getRoundTripDelay() * 1000));
            setStatsText(speedView, getString(R.string.call_stats_speed), String.format("%.1f kbit/s", stats.getEstimatedDownloadBandwidth()));
            setStatsText(errorView, getString(R.string.call_stats_error), String.format("%.1f %%", stats.getLocalLossRate()));
        }
    }
}
