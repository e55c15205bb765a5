package app.greeting;

import android.content.DialogInterface;

class ConfirmDeleteGreetingListener implements DialogInterface.OnClickListener {
    final GreetingsAdapter owner;
    final int position;

    ConfirmDeleteGreetingListener(GreetingsAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Deletes the greeting at the position captured when the dialog was built.
        owner.deleteGreeting(position);
    }
}
