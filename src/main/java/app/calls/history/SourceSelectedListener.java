/*
 * Switches the contacts screen between server contacts at spinner position 0 and phone contacts at
 * position 1. Each branch runs only when the chosen source differs from the one showServerContacts
 * marks as shown, so reselecting the current source does nothing. A switch swaps the list adapter,
 * the empty-view text, the empty button's visibility, pull-to-refresh and the add-contact menu
 * item, then calls updateVisibility.
 */
package app.calls.history;

import android.view.View;
import android.widget.AdapterView;

import com.onecloud.onecloudmobile.R;

import app.calls.ResidentialStatus;
import app.calls.ServerContact;
import app.helpers.LogHelper;

class SourceSelectedListener implements AdapterView.OnItemSelectedListener {
    final ContactsFragment owner;
    SourceSelectedListener(ContactsFragment owner) {
        this.owner = owner;
    }
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        LogHelper.debug("ContactFragment", "Spinner Item Selected: " + position);

        if (position == 0 && ContactsFragment.showServerContacts == false) {
            // Loads server contacts only when none are held and no load is running; otherwise the
            // list already held is shown as it is.
            if (ServerContact.serverContacts.size() == 0 && !ServerContact.loading) {
                ContactsFragment.loadTask = new ServerContact.ServerContactLoadTask().execute(this, ResidentialStatus.getInstance().getCachedResidential());
            }

            ContactsFragment.showServerContacts = true;
            // Pull-to-refresh is enabled only while server contacts are shown.
            ContactsFragment.refreshLayout.setEnabled(true);
            ContactsFragment.listView.setAdapter(ContactsFragment.serverAdapter);
            owner.sourceName = "Server";
            LogHelper.info("ContactFragment", "Setting screen name: " + owner.sourceName + " Contacts");
            owner.emptyText.setText(R.string.no_contacts_server_message);
            owner.emptyButton.setVisibility(View.VISIBLE);
            ContactsFragment.updateVisibility();

            // The menu item may not exist yet, so it is changed only when present.
            if (owner.addContactItem != null) {
                owner.addContactItem.setVisible(true);
            }
        } else if (position == 1 && ContactsFragment.showServerContacts == true) {
            // Asks for contact permission and reloads the contacts before the phone adapter is
            // shown.
            owner.requestContactsPermission();

            owner.refreshAllContacts(false);
            ContactsFragment.showServerContacts = false;

            ContactsFragment.refreshLayout.setEnabled(false);
            ContactsFragment.listView.setAdapter(ContactsFragment.phoneAdapter);

            owner.sourceName = "Phone";
            LogHelper.info("ContactFragment", "Setting screen name: " + owner.sourceName + " Contacts");
            owner.emptyText.setText(R.string.no_contacts_phone_message);
            // INVISIBLE keeps the button's space in the layout while phone contacts are shown.
            owner.emptyButton.setVisibility(View.INVISIBLE);
            ContactsFragment.updateVisibility();

            if (owner.addContactItem != null) {
                owner.addContactItem.setVisible(false);
            }
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
