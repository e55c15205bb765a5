package org.linphone.call;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Choice of the "ask every time" calling method: item 0 calls through the app, item 1 with the
 * phone's own dialer.
 */
class CallTypeChoiceListener implements DialogInterface.OnClickListener {
    final Activity from;
    final String number;
    final String name;

    CallTypeChoiceListener(Activity from, String number, String name) {
        this.from = from;
        this.number = number;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            CallOutgoingActivity.callWithApp(from, number, name);
        } else {
            CallOutgoingActivity.callWithPhone(from, number);
        }
        dialog.dismiss();
    }
}
