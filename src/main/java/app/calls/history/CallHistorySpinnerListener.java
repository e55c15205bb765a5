/*
 * Reacts to the call history filter spinner. A new position is stored in
 * CallHistoryFragment.filterMode, the matching static adapter is put on the shared list view, and
 * the fragment's screen name and empty message are updated. The fragment's static views and
 * adapters must exist before a selection arrives, so onCreate and onCreateView must already have
 * run.
 */
package app.calls.history;

import android.view.View;
import android.widget.AdapterView;

import com.onecloud.onecloudmobile.R;

import app.helpers.LogHelper;

class CallHistorySpinnerListener implements AdapterView.OnItemSelectedListener {
    final CallHistoryFragment fragment;
    CallHistorySpinnerListener(CallHistoryFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        //if it is the same, do nothing
        if(CallHistoryFragment.filterMode == position)
        {
            return;
        }
        // filterMode is stored before the switch, so a position above 3 is kept but changes
        // nothing else.
        CallHistoryFragment.filterMode = position;
        switch (position) {
            case 0: //All
                CallHistoryFragment.listView.setAdapter(CallHistoryFragment.allAdapter);
                fragment.screenName = "All";
                LogHelper.info("CallHistoryFragment", "Setting screen name: " + fragment.screenName + " " + "Call History");
                fragment.emptyText.setText(R.string.no_call_history_all_message);
                break;
            case 1: //Missed
                // Choosing missed first asks the fragment to load more, then swaps the adapter.
                fragment.onLoadMore();
                CallHistoryFragment.listView.setAdapter(CallHistoryFragment.missedAdapter);
                fragment.screenName = "Missed";
                LogHelper.info("CallHistoryFragment", "Setting screen name: " + fragment.screenName + " " + "Call History");
                fragment.emptyText.setText(R.string.no_call_history_missed_message);

                break;
            case 2: //Incoming
                CallHistoryFragment.listView.setAdapter(CallHistoryFragment.incomingAdapter);
                fragment.screenName = "Incoming";
                LogHelper.info("CallHistoryFragment", "Setting screen name: " + fragment.screenName + " " + "Call History");
                fragment.emptyText.setText(R.string.no_call_history_incoming_message);

                break;
            case 3: //Outgoing
                CallHistoryFragment.listView.setAdapter(CallHistoryFragment.outgoingAdapter);
                fragment.screenName = "Outgoing";
                LogHelper.info("CallHistoryFragment", "Setting screen name: " + fragment.screenName + " " + "Call History");
                fragment.emptyText.setText(R.string.no_call_history_outgoing_message);

                break;
            default:
                break;
        }


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
