/*
 * Builds the forward-voicemail dialog for the row whose position is in the clicked view's tag. It
 * clears the forwarding state on VoicemailAdapter and lists the server contacts whose user is not
 * empty in a searchable SectionedContactAdapter. It then wires the search, selection and button
 * listeners. After show(), the positive button's handler is replaced by
 * ForwardConfirmClickListener, which reads contactSelected and forwardTarget on the shared
 * VoicemailAdapter.
 */
package app.greeting;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import app.calls.Contact;
import app.calls.ServerContact;
import app.calls.history.ContactsFragment;

import com.onecloud.onecloudmobile.R;

import java.util.ArrayList;

class ForwardClickListener implements View.OnClickListener {
    final VoicemailAdapter adapter;
    final AppCompatActivity activity;
    ForwardClickListener(VoicemailAdapter adapter, AppCompatActivity activity){
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        // Cleared on each open, so a contact picked in an earlier dialog is not reused without a
        // new selection.
        adapter.contactSelected = false;
        adapter.forwardTarget = "";

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.forward_voicemail_title);

        View content = adapter.inflater.inflate(R.layout.dialog_forward_voicemail, null);
        ListView list = content.findViewById(R.id.contact_data_forward_voicemail);

        ArrayList<Contact> contacts = new java.util.ArrayList<Contact>();
        for (int i = 0; i < ContactsFragment.serverAdapter.getCount(); i++) {
            // The cast expects the server adapter to hold ServerContact items.
            if (!"".equals(((ServerContact) ContactsFragment.serverAdapter.getItem(i)).getUser())) {
                contacts.add(ContactsFragment.serverAdapter.getItem(i));
            }
        }
        // This local variable shadows the field, so from here on adapter means the contact list,
        // and the listeners reach the voicemail adapter through this.
        SectionedContactAdapter adapter = new SectionedContactAdapter(activity, contacts);
        list.setAdapter(adapter);

        SearchManager searchManager = (SearchManager) activity.getSystemService(activity.SEARCH_SERVICE);
        androidx.appcompat.widget.SearchView searchView = content.findViewById(R.id.forwardVoicemailSearch);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));

        try {
            searchView.findViewById(R.id.lv);
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchView.setOnQueryTextListener(new SearchQueryListener(this, adapter));
        searchView.setOnClickListener(new SearchIconClickListener(this, searchView));

        list.setOnItemClickListener(new SuggestionClickListener(this, adapter, searchView));
        list.setClickable(false);

        builder.setView(content);

        // The button is declared here so the dialog creates it; its real click handler is set once
        // the dialog has been shown.
        builder.setPositiveButton(R.string.forward, new NoOpDialogClickListener(this));

        builder.setNegativeButton(R.string.cancel, new ClearFilterDialogListener(this, adapter));
        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the button only after show(). A View.OnClickListener set directly on
        // it bypasses AlertDialog's automatic dismiss, so the dialog can stay open when no contact
        // is selected.
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new ForwardConfirmClickListener(this, position, adapter, dialog));
    }
}
