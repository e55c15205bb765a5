package com.lanralin.snapmobileandroid.utilities.services;

import app.helpers.LogHelper;

import org.linphone.CoreManager;
import org.linphone.LinphoneService;

/**
 * Runs for an incoming-call push. The call itself arrives over SIP, so the service that holds the
 * core is started when it does not run yet; when it runs, the accounts register again so the
 * waiting call reaches this device.
 */
final class CallStartRunnable implements Runnable {
    final MyFirebaseMessagingService messagingService;

    CallStartRunnable(MyFirebaseMessagingService messagingService) {
        this.messagingService = messagingService;
    }

    @Override
    public void run() {
        if (!LinphoneService.isReady()) {
            LogHelper.warn("MyFirebaseMsgService", "CallStartRunnable - starting LinphoneService");
            LinphoneService.start(messagingService);
        } else {
            LogHelper.warn("MyFirebaseMsgService", "CallStartRunnable - refreshing registrations");
            CoreManager.getCore().refreshRegisters();
        }
    }
}
