/*
 * Per-call listener that cancels the activity's stats timer once its call reaches End or Error, so
 * the stats stop refreshing after the call ends.
 */
package org.linphone.call;

import org.linphone.core.Call;
import org.linphone.core.CallListenerStub;
import org.linphone.core.tools.Log;

class CallStateTimerListener extends CallListenerStub {
    final CallActivity activity;

    CallStateTimerListener(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(Call call, Call.State state, String message) {
        if (state == Call.State.End || state == Call.State.Error) {
            // Nothing happens when statsTimer is null.
            if (activity.statsTimer != null) {
                Log.i("Call is terminated, stopping mCountDownTimer in charge of stats refreshing.");
                activity.statsTimer.cancel();
            }
        }
    }
}
