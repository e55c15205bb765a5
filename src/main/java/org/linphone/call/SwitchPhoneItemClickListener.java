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
    public void onItemClick(AdapterView<?> a, View v, int i, long l) {
        // Position i picks the adapter entry, an "aor | device" label. The dialog is cancelled
        // after switchToDevice.
        parent.task.activity.switchToDevice(parent.task.activity.phoneAdapter.getItem(i));
        dialog.cancel();
    }
}
