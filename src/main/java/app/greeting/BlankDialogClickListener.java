/*
 * A dialog button listener whose click takes no action; it only keeps the adapter it was built
 * for.
 */
package app.greeting;

import android.content.DialogInterface;

class BlankDialogClickListener implements DialogInterface.OnClickListener {
    final GreetingsAdapter owner;

    BlankDialogClickListener(GreetingsAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
