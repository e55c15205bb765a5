/*
 * Uploads a refreshed messaging token to push/create through callApiArray on the thread that runs
 * it; MyFirebaseMessagingService.uploadDeviceToken starts that thread.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import app.api.ApiManager;
import app.helpers.LogHelper;

class MessagingTokenUploader implements Runnable {
    final MyFirebaseMessagingService messagingService;
    final String token;

    MessagingTokenUploader(MyFirebaseMessagingService messagingService, String refreshedToken) {
        this.messagingService = messagingService;
        this.token = refreshedToken;
    }

    @Override
    public void run() {
        String query = MyFirebaseMessagingService.buildDeviceRegistrationParams(this.token);
        // An empty query means there is no token or no signed-in account, so nothing is sent.
        if (!query.equals("")) {
            LogHelper.debug("MyFirebaseMsgService", query);
            ApiManager.callApiArray("push", "create", query);
        }
    }
}
