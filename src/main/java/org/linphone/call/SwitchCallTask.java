package org.linphone.call;

import java.util.Random;

import app.api.ApiManager;
import client.portal.api.account.AccountSession;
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
        String aorString = callInfo;
        // callInfo is an "aor | device" label, and everything before " |" is the aor. For example,
        // "101t | Phone" gives "101t".
        String aor = aorString.substring(0, aorString.indexOf(" |"));
        // Keeps only lowercase letters, digits, '-' and '?'.
        aor = aor.replaceAll("[^-?0-9a-z]+", "");

        // A random non-negative suffix makes each switch call id distinct.
        String callId = "switchPhone_" + domain + "_" + Math.abs(rand.nextInt(Integer.MAX_VALUE));

        String callParams = "callid=" + callId + "&uid=" + extension + "@" + domain + "&origination=" + aor
                + "&destination=sip:MoveMyCall@" + domain;

        Log.d("Switch call addl", callParams);
        activity.deviceArray = ApiManager.callApiArray("call", "call", callParams);
    }
}
