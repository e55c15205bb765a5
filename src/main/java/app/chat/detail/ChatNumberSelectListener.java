/*
 * Links a list click in the new-chat number dialog to the hosting activity: the clicked position
 * picks an entry, whose label becomes the chat target.
 */
package app.chat.detail;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import org.linphone.LinphoneActivity;

import java.util.List;

import app.calls.DrawableItem;

/**
 * Starts the chat with the number picked in the new-chat number dialog and closes the dialog.
 */
class ChatNumberSelectListener implements AdapterView.OnItemClickListener {
    final NewChatFragment owner;
    /**
     * Must be in the same order as the dialog's list items, since the clicked position indexes it
     * directly.
     */
    final List<DrawableItem> numbers;
    final AlertDialog dialog;

    ChatNumberSelectListener(NewChatFragment owner, List<DrawableItem> numbers, AlertDialog dialog) {
        this.owner = owner;
        this.numbers = numbers;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is cancelled before the chat opens. getActivity must return a
        // LinphoneActivity here, or the cast throws.
        dialog.cancel();
        ((LinphoneActivity) owner.getActivity()).openChatWith(numbers.get(position).getLabel());
    }
}
