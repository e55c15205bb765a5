/*
 * Sends a push token to push/create on a worker thread, skipping the call when
 * buildRegistrationParams returns an empty query (no token or no signed-in account).
 */
package com.lanralin.snapmobileandroid.utilities.services;

import app.api.ApiManager;
import app.helpers.LogHelper;

final class IidTokenUploader implements Runnable {
    final String token;

    IidTokenUploader(String token) {
        this.token = token;
    }

    @Override
    public void run() {
        String query = FirebaseTokenService.buildRegistrationParams(this.token);
        if (!query.equals("")) {
            LogHelper.debug("MyFirebaseIIDService", query);
            ApiManager.callApi("push", "create", query);
        }
    }
}
