/*
 * Reacts to each edit of a text field. It filters NewChatFragment's shared static adapter by the
 * text, copies the text into a preview label, and shows the new-number row only when the text is
 * all digits. The other two callbacks do nothing.
 */
package app.chat.detail;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

class NumericFilterWatcher implements TextWatcher
{
    final TextView previewText;
    final RelativeLayout newNumberLayout;
    final NewChatFragment owner;

    NumericFilterWatcher(NewChatFragment owner, TextView previewText, RelativeLayout newNumberLayout)
    {
        this.owner = owner;
        this.previewText = previewText;
        this.newNumberLayout = newNumberLayout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        NewChatFragment.adapter.getFilter().filter(s);

        previewText.setText(s);

        // For example, "5551234" shows the row, while "555-1234" or an empty field hides it.
        if (s.length()==0 || !s.toString().matches("[0-9]+"))
            newNumberLayout.setVisibility(View.GONE);
        else
            newNumberLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }
}
