package app.chat.detail;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes the clicked position i, not the row id l, to selectContact.
 */
class ItemSelectListener implements AdapterView.OnItemClickListener
{
    final NewChatFragment owner;

    ItemSelectListener(NewChatFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        owner.selectContact(i);
    }
}
