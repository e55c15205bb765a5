/*
 * Handles a click by asking the owning adapter's context, cast to LinphoneActivity, to display the
 * chat contact, and does nothing when that context is null.
 */
package app.greeting;

import android.view.View;

import org.linphone.LinphoneActivity;

class AvatarClickListener implements View.OnClickListener {
    final ChatMessageAdapter owner;

    AvatarClickListener(ChatMessageAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.context != null)
            ((LinphoneActivity)owner.context).displayChatContact();
    }
}
