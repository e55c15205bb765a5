package org.linphone.call;

import java.util.Random;

import app.api.ApiManager;
import app.calls.AccountSession;
import org.linphone.core.tools.Log;

/**
* request the call switch to the selected device
*/
class SwitchCallTask implements Runnable {
    final CallActivity activity;
    final String callInfo;

    SwitchCallTask(CallActivity activity, String callInfo) {
        this.activity = activity;
        this.callInfo = callInfo;
    }

    @Override
    public void run() {
        Random rand = new Random();
        String extension = AccountSession.getExtension();
        String domain = AccountSession.getDomain();
        // callInfo is an "aor | device" label of the device dialog, whose aor may be cut for
        // display; the device's full aor was kept for the label. For example, "101t | Phone" gives "101t".
        String aor = activity.deviceAors.get(callInfo);
        // Keeps only letters, digits, '-', '?', '.' and '_' (a SIP user part's characters).
        aor = aor.replaceAll("[^-?0-9a-zA-Z._]+", "");

        // A random non-negative suffix makes each switch call id distinct.
        String callId = "switchPhone_" + domain + "_" + Math.abs(rand.nextInt(Integer.MAX_VALUE));

        String callParams = "callid=" + callId + "&uid=" + extension + "@" + domain + "&origination=" + aor
                + "&destination=sip:MoveMyCall@" + domain;

        Log.d("Switch call addl", callParams);
        // The reply is only logged: deviceArray keeps the device list.
        Log.d("Switch call result", String.valueOf(ApiManager.callApiArray("call", "call", callParams)));
    }
}
