package app.greeting;

import android.content.DialogInterface;

class SelectDialogListener implements DialogInterface.OnClickListener {
    final GreetingsAdapter owner;
    final int position;

    SelectDialogListener(GreetingsAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Plays the greeting at the position captured when the dialog was built.
        owner.playGreeting(position);
    }
}
