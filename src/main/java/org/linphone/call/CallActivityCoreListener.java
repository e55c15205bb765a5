/*
 * Reacts to core events for the call screen. Encryption changes refresh the security icon and may
 * open the ZRTP check. Call state changes adjust the resume, video and switch-phone controls.
 * Incoming chat messages refresh the chat badge. It reads and writes CallActivity's fields
 * directly; only encryptionHandler is checked for null before use.
 */
package org.linphone.call;

import android.view.View;

import org.linphone.CoreManager;
import org.linphone.core.Call;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.MediaEncryption;
import org.linphone.core.tools.Log;
import org.linphone.settings.CoreSettings;

class CallActivityCoreListener extends CoreListenerStub {
    final CallActivity activity;

    CallActivityCoreListener(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallEncryptionChanged(Core core, Call call, boolean mediaEncryptionEnabled, String authenticationToken) {
        // Without an encryption handler the event is ignored entirely.
        if (activity.encryptionHandler != null) {
            // The ZRTP dialog opens only while the call's authentication token is still
            // unverified; the icon is refreshed in both cases.
            if (call.getCurrentParams().getMediaEncryption().equals(MediaEncryption.ZRTP) && !call.getAuthenticationTokenVerified()) {
                activity.encryptionHandler.showZrtpDialog(call);
            }
            activity.encryptionHandler.updateEncryptionIcon(call);
        }
    }

    @Override
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
        // Once the core has no calls left, the call screen closes, whatever the new state is.
        if (CoreManager.getCore().getCallsNb() == 0) {
            activity.finish();
            return;
        }

        // Incoming states return before updateCallControls, so the controls stay as they were.
        if (state == Call.State.IncomingReceived || state == Call.State.IncomingEarlyMedia) {
            return;
        }
        // Resume is disabled only if a call is current, and the video view is hidden only if the
        // remote video was active.
        if (state == Call.State.Paused || state == Call.State.PausedByRemote || state == Call.State.Pausing) {
            if (CoreManager.getCore().getCurrentCall() != null) {
                activity.resumeButton.setEnabled(false);
            }
            if (activity.isRemoteVideoActive(call)) {
                activity.hideVideoView();
            }
        } else if (state == Call.State.Resuming) {
            // The encryption icon and video are restored only when video calls are enabled in
            // settings.
            if (CoreSettings.getInstance().isVideoCallEnabled()) {
                activity.encryptionHandler.updateEncryptionIcon(call);
                if (call.getCurrentParams().videoEnabled()) {
                    activity.restoreVideo();
                }
            }
            if (CoreManager.getCore().getCurrentCall() != null) {
                activity.resumeButton.setEnabled(true);
            }
        } else if (state == Call.State.StreamsRunning) {
            activity.setVideoVisible(activity.isRemoteVideoActive(call));
            activity.updateVideoState();
            if (activity.encryptionHandler != null) {
                activity.videoPlaceholder.setVisibility(View.GONE);
                activity.encryptionHandler.updateEncryptionIcon(call);
            }
        } else if (state == Call.State.UpdatedByRemote) {
            // With video calls disabled in settings, video is turned off and the method returns
            // before the controls are refreshed.
            if (!CoreSettings.getInstance().isVideoCallEnabled()) {
                activity.setVideoEnabled(false);
                return;
            }
            boolean remoteVideo = call.getRemoteParams().videoEnabled();
            boolean localVideo = call.getCurrentParams().videoEnabled();
            boolean autoAcceptCameraPolicy = CoreSettings.getInstance().isVideoAutoAccepted();
            // The accept-video dialog opens only when the remote side adds video that this side
            // hasn't enabled, auto-accept is off and no conference is running; 30 * 1000 passes
            // 30000 to scheduleHide.
            if (remoteVideo && !localVideo && !autoAcceptCameraPolicy && !CoreManager.getCore().isInConference()) {
                activity.showVideoDialog();
                activity.scheduleHide(30 * 1000);
            }
        }
        activity.updateCallControls();
        activity.switchPhoneButton.setEnabled(CoreManager.getCore().getCalls().length > 0);
        Log.d("Active calls", CoreManager.getCore().getCalls().toString());
    }

    /**
     * A message received in any chat room refreshes the badge.
     */
    @Override
    public void onMessageReceived(Core core, ChatRoom chatRoom, ChatMessage message) {
        activity.updateChatBadge();
    }
}
