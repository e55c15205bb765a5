/*
 * Dialog button handler that runs the contact suggestion filter with an empty query and then has
 * VoicemailFragment update its visibility, ignoring the dialog and the button pressed.
 */
package app.greeting;

import android.content.DialogInterface;

import app.calls.history.VoicemailFragment;

class ClearFilterDialogListener implements  DialogInterface.OnClickListener{
    final ForwardClickListener owner;
    final SectionedContactAdapter suggestionAdapter;

    ClearFilterDialogListener(ForwardClickListener forwardClickListener, SectionedContactAdapter contactAdapter) {
        owner = forwardClickListener;
        suggestionAdapter = contactAdapter;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        suggestionAdapter.getFilter().filter("");
        VoicemailFragment.updateVisibility();
    }
}
