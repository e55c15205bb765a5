/*
 * On click, opens a chat with the input field's current text, passed unchanged to the owner's
 * host, which is cast to LinphoneActivity.
 */
package app.chat.detail;

import android.view.View;
import android.widget.EditText;

import org.linphone.LinphoneActivity;

class TextSubmitListener implements View.OnClickListener
{
    final EditText input;
    final NewChatFragment owner;

    TextSubmitListener(NewChatFragment owner, EditText input)
    {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void onClick(View view)
    {
        ((LinphoneActivity) owner.getActivity()).openChatWith(input.getText().toString());
    }
}
