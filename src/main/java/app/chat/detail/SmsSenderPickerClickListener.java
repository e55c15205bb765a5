/*
 * Opens a dialog that lists the account's SMS numbers when the sender status view is clicked. It
 * hands itself, the clicked view and the dialog to SmsSenderItemClickListener, so a pick updates
 * both the fragment and that view.
 */
package app.chat.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import app.calls.AccountSession;

import com.onecloud.onecloudmobile.R;

class SmsSenderPickerClickListener implements View.OnClickListener {
    final ChatMessageFragment fragment;

    SmsSenderPickerClickListener(ChatMessageFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View view) {
        // The listener must be set on a TextView, or this cast throws ClassCastException; the same
        // view later shows the chosen sender.
        final TextView statusView = (TextView)view;

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(fragment.getActivity(),
                android.R.layout.select_dialog_item);
        // Names are added in list order, so adapter rows line up with the getSmsNumbers() indices
        // the item listener uses.
        for (int i = 0; i < AccountSession.instance.getSmsNumbers().size(); i++) {
            adapter.add(AccountSession.instance.getSmsNumbers().get(i).getName());
        }

        LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.list_unstyled, null);
        ListView listView = layout.findViewById(R.id.listView1);
        listView.setAdapter(adapter);
        // With no SMS numbers no dialog is built or shown, and the click does nothing.
        if(adapter.getCount() != 0) {

            String title = fragment.getString(R.string.switch_call_from)
                    + " " + fragment.getString(R.string.app_name) + " "
                    + fragment.getString(R.string.to_which_number);
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setTitle(title);
            builder.setCancelable(true);
            builder.setView(layout);
            final AlertDialog dialog = builder.create();

            listView.setOnItemClickListener(new SmsSenderItemClickListener(this, statusView, dialog));
            dialog.show();
        }
    }
}
