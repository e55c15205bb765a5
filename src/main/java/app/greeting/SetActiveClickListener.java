/*
 * A row click listener that reads the position from the clicked view's Integer tag and asks the
 * adapter to confirm making that greeting active.
 */
package app.greeting;

import android.view.View;

class SetActiveClickListener implements View.OnClickListener {
    final GreetingsAdapter owner;

    SetActiveClickListener(GreetingsAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        int pos = (Integer) v.getTag();
        owner.confirmSetActive(pos);
    }
}
