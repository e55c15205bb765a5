/*
 * A dialog button listener whose click takes no action; it only keeps a reference to its adapter.
 */
package app.greeting;

import android.content.DialogInterface;

class IgnoreDialogClickListener implements DialogInterface.OnClickListener {
    final GreetingsAdapter owner;

    IgnoreDialogClickListener(GreetingsAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
