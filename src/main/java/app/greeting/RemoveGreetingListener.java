package app.greeting;

import android.content.DialogInterface;

/**
 * On click, calls setActive with the position captured when the dialog was built.
 */
class RemoveGreetingListener implements DialogInterface.OnClickListener {
    final GreetingsAdapter owner;
    final int position;

    RemoveGreetingListener(GreetingsAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.setActive(position);
    }
}
