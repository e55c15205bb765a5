/*
 * Turns a click on the contact details screen into a call to the contact's extension. The
 * extension is read from detailView.contact at click time, so later contact changes apply.
 */
package app.chat.detail;

import android.view.View;

class ExtensionCallClickListener implements View.OnClickListener {
    final ContactDetailsFragment detailView;

    ExtensionCallClickListener(ContactDetailsFragment detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(View v) {
        // Calls the extension. All call listeners use
        // performCall.
        ContactDetailsFragment.performCall(detailView, detailView.contact.getExtension());
    }
}
