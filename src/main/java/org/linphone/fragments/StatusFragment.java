/*
 * Drives the status bar. onCreateView finds the views, registers the fragment with its host
 * activity and sets inCallScreen from the host's type. onResume adds a CoreStateListener, replays
 * the default account's registration state and, on call screens with calls, shows the call
 * quality, the encryption lock and the status. onPause removes the listener and any pending
 * quality runnable. getLedIcon and getStatusText map a RegistrationState to an LED drawable and a
 * string, and showZrtpDialog builds the SAS confirmation dialog. Helper listeners and runnables
 * are given this fragment and use its package-visible fields.
 */
package org.linphone.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.onecloud.onecloudmobile.R;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;
import org.linphone.CoreManager;
import org.linphone.call.CallActivity;
import org.linphone.call.CallIncomingActivity;
import org.linphone.call.CallOutgoingActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.MediaEncryption;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.core.tools.Log;
import org.linphone.settings.CoreSettings;

/**
 * Status bar fragment showing the registration LED and text, call quality, the encryption lock and
 * the voicemail count. coreListener is added in onResume() and removed in onPause().
 */
public class StatusFragment extends Fragment {
    private CoreListenerStub coreListener;
    ImageView encryptionIcon;
    /**
     * Set at the end of onCreateView. It is true only when the host is CallActivity,
     * CallIncomingActivity or CallOutgoingActivity.
     */
    boolean inCallScreen;
    ImageView statusLed;
    TextView statusText;
    TextView voicemailCount;
    ImageView voicemailIcon;
    private ImageView sideMenuButton;
    ImageView callQualityIcon;
    final Handler handler = new Handler();
    Runnable hideQualityRunnable;
    /**
     * Set true near the end of onCreateView and false in onDetach; updateAccountStatus also reads
     * it.
     */
    boolean visible = false;
    /**
     * Kept so showZrtpDialog can skip building a new dialog while this one is still showing.
     */
    Dialog zrtpDialog = null;
    /**
     * Whole-number part of the last quality applied. It starts at -1, so the first update sets an
     * icon for any quality from 0 upward.
     */
    private int lastQualityLevel = -1;

    /**
     * Called from onCreateView before visible and inCallScreen are assigned, so both are still
     * false here. The first branch fails and the second makes the voicemail count visible. When a
     * core is available but has zero proxy configs, the LED and text show no account; with
     * accounts present, both are left for registration updates.
     */
    private void updateAccountStatus() {
        if (CoreManager.isInstantiated() && CoreManager.getCoreIfAvailable() != null) {
            voicemailCount.setVisibility(View.GONE);
            // A visible call screen keeps the count hidden. An invisible call screen also keeps it
            // hidden, because neither branch runs.
            if (inCallScreen && visible) {
            } else if (!inCallScreen) {
                voicemailCount.setVisibility(View.VISIBLE);
            }

            if (CoreManager.getCoreIfAvailable().getProxyConfigList().length == 0) {
                statusLed.setImageResource(R.drawable.led_disconnected);
                statusText.setText(getString(R.string.no_account));
            }
        }
    }

    /**
     * The runnable is kept so onPause() can cancel it. Each call replaces the field, so only the most
     * recent post can be removed.
     */
    private void showQualityIndicatorDelayed() {
        callQualityIcon.setVisibility(View.VISIBLE);
        hideQualityRunnable = new HideQualityRunnable(this);
        handler.postDelayed(hideQualityRunnable, 1000);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once false, getStatusText takes its strings from another context instead of getActivity().
        visible = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes what onResume() registers: the core listener and any pending hide of the quality icon.
        Core core = CoreManager.getCore();
        if (core != null) {
            core.removeListener(coreListener);
        }

        if (hideQualityRunnable != null) {
            handler.removeCallbacks(hideQualityRunnable);
            hideQualityRunnable = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Core core = CoreManager.getCore();
        if (core != null) {
            // Added here because onPause removes it, so each resume and pause pair adds and
            // removes the listener once.
            core.addListener(coreListener);

            ProxyConfig proxyConfig = core.getDefaultProxyConfig();
            if (proxyConfig != null) {
                // Replays the default account's current state through the listener, with a null
                // message, so the LED and text are right before any new registration event
                // arrives.
                coreListener.onRegistrationStateChanged(core, proxyConfig, proxyConfig.getState(), null);
            }

            Call currentCall = core.getCurrentCall();
            // Non-call screens stop here after the registration replay. Call screens also stop
            // when there is no current call, the conference size is at most 1 and the call count
            // is at most 0.
            if (!inCallScreen || (currentCall == null &&
                    core.getConferenceSize() <= 1 &&
                    core.getCallsNb() <= 0)) {

                return;
            }

            // When calls exist but none is current, quality and the lock are skipped, while the
            // rest of the call-screen layout still applies.
            if (currentCall != null) {
                updateCallQuality(currentCall.getCurrentQuality());
                showQualityIndicatorDelayed();
                // Display encryption lock for active current call only
                updateEncryptionIcon(currentCall);
            }
            // On call screens the side menu button is hidden and the quality icon is shown, even
            // when showQualityIndicatorDelayed was not called.
            sideMenuButton.setVisibility(View.INVISIBLE);
            callQualityIcon.setVisibility(View.VISIBLE);

            // Recomputes the LED and text directly from the default account, and a null default is
            // shown as no account.
            if (core.getDefaultProxyConfig() == null) {
                statusLed.setImageResource(R.drawable.led_disconnected);
                statusText.setText(getString(R.string.no_account));

            } else {
                statusLed.setImageResource(getLedIcon(core.getDefaultProxyConfig().getState()));
                statusText.setText(getStatusText(core.getDefaultProxyConfig().getState()));

            }
        } else {
            statusText.setVisibility(View.VISIBLE);
            encryptionIcon.setVisibility(View.GONE);
        }
    }

    public void setSideMenuEnabled(boolean enable) {
        sideMenuButton.setEnabled(enable);
    }

    /**
     * While not visible, strings come from the LinphoneActivity or LinphoneService instance if one
     * exists. Otherwise they come from getActivity().
     */
    String getStatusText(RegistrationState state) {
        Context context = getActivity();
        if (!visible) {
            if (LinphoneActivity.isInstantiated()) {
                context = LinphoneActivity.getInstance();
            } else if (LinphoneService.isReady()) {
                context = LinphoneService.getInstance();
            }
        }
        try {
            // Ok counts as connected only if the default account is also Ok. For example, Ok from
            // a secondary account while the default is in Progress gives not connected. A null
            // core or default config throws here; the exception is caught and the result is also
            // not connected.
            if (state == RegistrationState.Ok && CoreManager.getCore().getDefaultProxyConfig().getState() == RegistrationState.Ok) {
                return context.getString(R.string.status_connected);
            } else if (state == RegistrationState.Progress) {
                return context.getString(R.string.status_in_progress);
            } else if (state == RegistrationState.Failed) {
                return context.getString(R.string.status_error);
            } else {
                return context.getString(R.string.status_not_connected);
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return context.getString(R.string.status_not_connected);

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Starts true and is cleared below unless the host is one of the three call activities.
        boolean inCall = true;
        View view = layoutInflater.inflate(R.layout.status, viewGroup, false);
        this.statusText = view.findViewById(R.id.status_text);
        this.statusLed = view.findViewById(R.id.status_led);
        this.callQualityIcon = view.findViewById(R.id.call_quality);
        this.encryptionIcon = view.findViewById(R.id.encryption);
        this.sideMenuButton = view.findViewById(R.id.side_menu_button);
        this.voicemailIcon = view.findViewById(R.id.voicemail);
        this.voicemailCount = view.findViewById(R.id.voicemail_count);

        updateAccountStatus();
        this.coreListener = new CoreStateListener(this);

        visible = true;
        FragmentActivity activity = getActivity();
        // Lets each known host activity keep a reference to this fragment; any other host gets
        // none.
        if (activity instanceof LinphoneActivity) {
            ((LinphoneActivity) activity).setStatusFragment(this);
        } else if (activity instanceof CallActivity) {
            ((CallActivity) activity).setStatusFragment(this);
        } else if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).setStatusFragment(this);
        }
        if (!((activity instanceof CallActivity) || (activity instanceof CallIncomingActivity) || (activity instanceof CallOutgoingActivity))) {
            inCall = false;
        }
        this.inCallScreen = inCall;
        return view;
    }
    public void showZrtpDialog(final Call call) {
        if (getActivity() == null) {
            Log.w("Can't display ZRTP popup, no Activity");
            return;
        }

        // A new dialog is built only when none exists or the previous one is no longer showing, so
        // repeated calls do not stack dialogs.
        if (zrtpDialog == null || !zrtpDialog.isShowing()) {
            String authToken = call.getAuthenticationToken();
            if (authToken == null) {
                Log.w("Can't display ZRTP popup, no token !");
                return;
            }

            // At least 4 characters are required before the token is split at index 2 below.
            if (authToken.length() < 4) {
                Log.w("Can't display ZRTP popup, token is invalid (" + authToken + ")");
                return;
            }

            zrtpDialog = new Dialog(getActivity());
            zrtpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // These flags turn the screen on, show the dialog over the lock screen and keep the
            // screen on while it is displayed.
            zrtpDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            zrtpDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            zrtpDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Drawable background = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.dark_grey_color));
            // Alpha runs 0 to 255, so 200 leaves the grey background partly see-through.
            background.setAlpha(200);
            zrtpDialog.setContentView(R.layout.dialog);
            zrtpDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            zrtpDialog.getWindow().setBackgroundDrawable(background);

            String localSas, remoteSas;
            // The two halves swap with the call direction. For example, with token "abcd" an
            // incoming call shows local AB and remote CD, while an outgoing call shows local CD
            // and remote AB.
            if (call.getDir().equals(Call.Dir.Incoming)) {
                localSas = authToken.substring(0, 2);
                remoteSas = authToken.substring(2);
            } else {
                remoteSas = authToken.substring(0, 2);
                localSas = authToken.substring(2);
            }

            TextView zrtpSasLocal = zrtpDialog.findViewById(R.id.zrtp_sas_local);
            zrtpSasLocal.setText(localSas.toUpperCase());
            TextView zrtpSasRemote = zrtpDialog.findViewById(R.id.zrtp_sas_remote);
            zrtpSasRemote.setText(remoteSas.toUpperCase());

            // Hide answer message and display ZRTP SAS layout
            zrtpDialog.findViewById(R.id.dialog_message).setVisibility(View.GONE);
            zrtpDialog.findViewById(R.id.dialog_zrtp_layout).setVisibility(View.VISIBLE);

            TextView title;
            title = zrtpDialog.findViewById(R.id.dialog_title);
            title.setText(getString(R.string.zrtp_dialog_title));
            title.setVisibility(View.VISIBLE);

            Button button;
            // The generic dialog is reused: its delete button becomes Deny, its cancel button is
            // hidden and its ok button becomes Accept.
            button = zrtpDialog.findViewById(R.id.dialog_delete_button);
            button.setText(R.string.deny);
            button = zrtpDialog.findViewById(R.id.dialog_cancel_button);
            button.setVisibility(View.GONE);
            button = zrtpDialog.findViewById(R.id.dialog_ok_button);
            button.setVisibility(View.VISIBLE);
            button.setText(R.string.accept);

            ImageView icon = zrtpDialog.findViewById(R.id.dialog_icon);
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.security_2_indicator);

            Button denyButton = zrtpDialog.findViewById(R.id.dialog_delete_button);
            // Both button listeners are built with this fragment and the call whose token is
            // displayed.
            denyButton.setOnClickListener(new DenyClickListener(this, call));


            zrtpDialog.findViewById(R.id.dialog_ok_button).setOnClickListener(new AcceptClickListener(this, call));


            zrtpDialog.show();
        }

    }
    /**
     * Makes the same decision as getStatusText, but a null core or default config is checked
     * explicitly. So Ok with a missing default gives the disconnected LED without an exception.
     * Any other exception is logged and also gives disconnected.
     */
    int getLedIcon(RegistrationState state) {
        Core core;
        boolean isDefaultAccountConnected;
        try {
            core = CoreManager.getCore();
            isDefaultAccountConnected = core != null && core.getDefaultProxyConfig() != null && core.getDefaultProxyConfig().getState() == RegistrationState.Ok;
            if (state == RegistrationState.Ok && isDefaultAccountConnected) {
                return R.drawable.led_connected;
            } else if (state == RegistrationState.Progress) {
                return R.drawable.led_inprogress;
            } else if (state == RegistrationState.Failed) {
                return R.drawable.led_error;
            } else {
                return R.drawable.led_disconnected;
            }
        } catch (Exception e) {
            Log.e(e);
            return R.drawable.led_disconnected;
        }


    }

    /**
     * The cast truncates toward zero, so 3.7 becomes 3, and if the last level was 3 nothing
     * changes. Otherwise the thresholds pick the icon: 3.7 gives indicator 3, anything from 4 up
     * gives indicator 4, and anything below 1 gives indicator 0.
     */
    private void updateCallQuality(float quality) {
        int roundedQuality = (int) quality;
        if (roundedQuality == lastQualityLevel) {
            return;
        }

        if (quality >= 4) {
            callQualityIcon.setImageResource(R.drawable.call_quality_indicator_4);
        } else if (quality >= 3) {
            callQualityIcon.setImageResource(R.drawable.call_quality_indicator_3);
        } else if (quality >= 2) {
            callQualityIcon.setImageResource(R.drawable.call_quality_indicator_2);
        } else if (quality >= 1) {
            callQualityIcon.setImageResource(R.drawable.call_quality_indicator_1);
        } else {
            callQualityIcon.setImageResource(R.drawable.call_quality_indicator_0);
        }

        lastQualityLevel = roundedQuality;
    }

    /**
     * Null calls are ignored. Otherwise the voicemail count is hidden and the lock is shown. SRTP,
     * DTLS or verified ZRTP get the ok icon and unverified ZRTP gets the pending icon. Anything
     * else gets the ko icon, which is hidden again when the configured media encryption is None.
     */
    public void updateEncryptionIcon(final Call call) {
        if (call == null) return;
        voicemailCount.setVisibility(View.GONE);

        MediaEncryption encryption = call.getCurrentParams().getMediaEncryption();
        encryptionIcon.setVisibility(View.VISIBLE);

        if (encryption == MediaEncryption.SRTP ||
                (encryption == MediaEncryption.ZRTP && call.getAuthenticationTokenVerified()) ||
                encryption == MediaEncryption.DTLS) {
            // Encrypted
            encryptionIcon.setImageResource(R.drawable.security_ok);
        } else {
            if (encryption == MediaEncryption.ZRTP && !call.getAuthenticationTokenVerified()) {
                // ZRTP mandatory to accept/decline the token, SAS unverified
                encryptionIcon.setImageResource(R.drawable.security_pending);
            } else {
                encryptionIcon.setImageResource(R.drawable.security_ko);
                if (CoreSettings.getInstance().getMediaEncryption() == MediaEncryption.None) {
                    // If encryption is not mandatory, we don't want to display unencrypted
                    encryptionIcon.setVisibility(View.GONE);
                }
            }
        }

        // Only ZRTP calls get a click listener on the lock. Other encryptions clear it, so a
        // listener left by an earlier ZRTP call does not remain.
        if (encryption == MediaEncryption.ZRTP) {
            encryptionIcon.setOnClickListener(new EncryptionClickListener(this, call));
        } else {
            encryptionIcon.setOnClickListener(null);
        }
    }
}
