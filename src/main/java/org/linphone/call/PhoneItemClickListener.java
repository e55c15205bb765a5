package org.linphone.call;

import android.view.View;
import android.widget.AdapterView;

class PhoneItemClickListener implements AdapterView.OnItemClickListener {
    final CallActivity activity;

    PhoneItemClickListener(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int i, long l) {
        // Passes only the clicked position, and the activity resolves which phone it is.
        activity.selectPhone(i);
    }
}
