/*
 * Click handler bound to one call: tapping its view passes that fixed call to
 * CallActivity.onCallSelected.
 */
package org.linphone.call;

import android.view.View;

import org.linphone.core.Call;

class CallClickListener implements View.OnClickListener {
    final CallActivity activity;
    final Call call;

    CallClickListener(CallActivity activity, Call call) {
        this.activity = activity;
        this.call = call;
    }

    @Override
    public void onClick(View v) {
        activity.onCallSelected(call);
    }
}
