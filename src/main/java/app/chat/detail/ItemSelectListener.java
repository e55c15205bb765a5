package app.chat.detail;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes the clicked position, not the row id, to selectContact.
 */
class ItemSelectListener implements AdapterView.OnItemClickListener
{
    final NewChatFragment owner;

    ItemSelectListener(NewChatFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        owner.selectContact(position);
    }
}
