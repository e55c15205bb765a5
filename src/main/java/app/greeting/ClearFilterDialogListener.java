package app.greeting;

import android.content.DialogInterface;

import app.calls.history.VoicemailFragment;

class ClearFilterDialogListener implements  DialogInterface.OnClickListener{
    final ForwardClickListener owner;
    final ContactAdapter2 suggestionAdapter;

    ClearFilterDialogListener(ForwardClickListener forwardClickListener, ContactAdapter2 contactAdapter) {
        owner = forwardClickListener;
        suggestionAdapter = contactAdapter;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Filtering runs asynchronously, so updateVisibility may run before the filtered list is
        // published.
        suggestionAdapter.getFilter().filter("");
        VoicemailFragment.updateVisibility();
    }
}
