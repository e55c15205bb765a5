/*
 * Loads the account's registered devices through the API into CallActivity.deviceArray. It then
 * posts ShowDevicesDialogTask to the host activity's UI thread, which lists them.
 */
package org.linphone.call;

import android.app.Activity;

import app.api.ApiManager;
import util.json.JsonList;
import app.calls.AccountSession;

/**
* fetch the registered devices, then show them on the UI thread
*/
class FetchDevicesTask implements Runnable {
    final CallActivity activity;
    final Activity hostActivity;

    FetchDevicesTask(CallActivity activity, Activity hostActivity) {
        this.activity = activity;
        this.hostActivity = hostActivity;
    }

    @Override
    public void run() {
        String endpointParams = "mode=registered_endpoint&noNDP=yes&" + "&user=" + AccountSession.getExtension() + "&domain=" + AccountSession.getDomain();
        // The request is made only while deviceArray is null; later runs reuse the stored list.
        if (activity.deviceArray == null) {
            activity.deviceArray = JsonList.of(ApiManager.callApiArray("device", "read", endpointParams));
        }
        hostActivity.runOnUiThread(new ShowDevicesDialogTask(this));
    }
}
