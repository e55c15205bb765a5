/*
 * Dialog button handler whose click runs no code, ignoring both the dialog and the button index.
 */
package app.greeting;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final ForwardClickListener owner;

    NoOpDialogClickListener(ForwardClickListener forwardClickListener) {
        owner = forwardClickListener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-op
    }
}
