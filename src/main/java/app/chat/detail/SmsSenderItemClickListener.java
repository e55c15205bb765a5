/*
 * Handles a pick in the SMS sender dialog. The chosen SMS number becomes the fragment's smsNumber,
 * the status view shows it, and the dialog closes.
 */
package app.chat.detail;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import app.calls.AccountSession;

class SmsSenderItemClickListener implements AdapterView.OnItemClickListener {
    final SmsSenderPickerClickListener picker;
    final TextView statusView;
    final AlertDialog dialog;

    SmsSenderItemClickListener(SmsSenderPickerClickListener picker, TextView statusView, AlertDialog dialog) {
        this.picker = picker;
        this.statusView = statusView;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes getSmsNumbers() in the order the picker filled its adapter, so row 2
        // selects the third SMS number.
        picker.fragment.smsNumber = AccountSession.instance.getSmsNumbers().get(position).getName();
        statusView.setText("Sending SMS using " + picker.fragment.smsNumber);
        dialog.cancel();
    }
}
