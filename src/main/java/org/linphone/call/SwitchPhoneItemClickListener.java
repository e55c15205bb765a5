package org.linphone.call;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class SwitchPhoneItemClickListener implements AdapterView.OnItemClickListener {
    final ShowDevicesDialogTask parent;
    final AlertDialog dialog;

    SwitchPhoneItemClickListener(ShowDevicesDialogTask parent, AlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position picks the adapter entry, an "aor | device" label. The dialog is cancelled
        // after switchToDevice.
        parent.task.activity.switchToDevice(parent.task.activity.phoneAdapter.getItem(position));
        dialog.cancel();
    }
}
