/*
 * Builds the device-switch dialog on the UI thread from the list FetchDevicesTask stored. Each
 * device entry becomes an "aor | user agent" label in phoneAdapter, and deviceAors maps that label
 * to the full aor for the later switch. Entries equal to this extension plus m or t, and aors
 * containing data, screen or conference, are left out. If any label remains, a cancellable picker
 * opens whose rows go to SwitchPhoneItemClickListener; otherwise a dialog says that no devices
 * were found.
 */
package org.linphone.call;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.onecloud.onecloudmobile.R;

import app.calls.AccountSession;
import util.json.JsonDeviceEntry;
import util.json.JsonException;
import org.linphone.core.tools.Log;

class ShowDevicesDialogTask implements Runnable {
    final FetchDevicesTask task;

    ShowDevicesDialogTask(FetchDevicesTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The progress dialog shown while devices load is closed first.
        task.activity.progressDialog.dismiss();
        // The adapter is filled afresh each time, so a reopened dialog lists each device once.
        task.activity.phoneAdapter.clear();

        TelephonyManager manager = (TelephonyManager) task.hostActivity.getSystemService(Context.TELEPHONY_SERVICE);

        if (task.activity.deviceArray != null && task.activity.deviceArray.size() > 0) {
            for (int i = 0; i < task.activity.deviceArray.size(); i++) {
                try {
                    // An entry that throws is logged and skipped, so the remaining devices are
                    // still listed.
                    JsonDeviceEntry item = task.activity.deviceArray.getDevice(i);
                    String deviceName = item.getField("user_agent");
                    String fullSipName = item.getField("aor");

                    String aor;
                    // Stripping "sip:", the account domain and "@" leaves the user part:
                    // "sip:101@" followed by the domain gives "101".
                    aor = fullSipName.replace("sip:", "");
                    aor = aor.replace(AccountSession.getDomain(), "");
                    aor = aor.replace("@", "");
                    // fullAor keeps the uncut value for deviceAors.
                    String fullAor = aor;
                    // Values over 18 characters become their first 17 plus "...", so a
                    // 19-character aor is shown as 20 characters.
                    if (aor.length() > 18) {
                        aor = aor.substring(0, 17) + "...";
                    }
                    if (deviceName.length() > 18) {
                        deviceName = deviceName.substring(0, 17) + "...";
                    }

                    // These checks use the shortened aor, so a long aor is matched only on its
                    // first 17 characters.
                    if ((AccountSession.getExtension() + "m").equals(aor) ||
                            (AccountSession.getExtension() + "t").equals(aor)
                        || aor.contains("data") ||
                            aor.contains("screen") ||
                            aor.contains("conference")) {

                    } else {
                        task.activity.phoneAdapter.add(aor + " | " + deviceName);
                        // Two devices with the same label are both listed but share one map entry,
                        // which holds the later device's aor.
                        task.activity.deviceAors.put(aor + " | " + deviceName, fullAor);
                    }

                } catch (JsonException e) {
                    Log.e("SwitchPhone", "JSONException in SwitchPhone!");
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.e("SwitchPhone", "Unhandled Exception in SwitchPhone!");
                    e.printStackTrace();
                }
            }
        }

        View dialogContent = task.hostActivity.getLayoutInflater().inflate(R.layout.list_unstyled, null);


        ListView deviceList = dialogContent.findViewById(R.id.listView1);
        deviceList.setAdapter(task.activity.phoneAdapter);

        // The dialog type depends on whether any device survived the filter.
        if (task.activity.phoneAdapter.getCount() != 0) {
            String dialogTitle = task.activity.getString(R.string.switch_call_from) + " " + task.activity.getString(R.string.app_name) + " " + task.activity.getString(R.string.to_which_number);
            AlertDialog.Builder builder = new AlertDialog.Builder(task.hostActivity);
            builder.setTitle(dialogTitle);
            builder.setCancelable(true);
            builder.setNegativeButton(task.activity.getString(R.string.cancel), new CancelDialogClickListener(this));
            builder.setView(dialogContent);
            final AlertDialog dialog = builder.create();

            deviceList.setOnItemClickListener(new SwitchPhoneItemClickListener(this, dialog));
            dialog.show();
        } else {
            String dialogTitle = task.activity.getString(R.string.no_devices_message);
            AlertDialog.Builder builder = new AlertDialog.Builder(task.hostActivity);
            builder.setTitle(dialogTitle);
            builder.setCancelable(true);
            builder.setNegativeButton(task.activity.getString(R.string.ok), new NoDevicesDialogClickListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
