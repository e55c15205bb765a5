/*
 * List item handler that forwards the tapped row's position to CallActivity.selectPhone; the view
 * and id arguments are ignored.
 */
package org.linphone.call;

import android.view.View;
import android.widget.AdapterView;

class PhoneItemClickListener implements AdapterView.OnItemClickListener {
    final CallActivity activity;

    PhoneItemClickListener(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        activity.selectPhone(position);
    }
}
