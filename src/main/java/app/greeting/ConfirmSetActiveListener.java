/*
 * A dialog button listener that, when pressed, makes the greeting at the stored position active
 * through the adapter's setActive. The position is captured when the listener is built.
 */
package app.greeting;

import android.content.DialogInterface;

class ConfirmSetActiveListener implements DialogInterface.OnClickListener {
    final GreetingsAdapter owner;
    final int position;

    ConfirmSetActiveListener(GreetingsAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.setActive(position);
    }
}
