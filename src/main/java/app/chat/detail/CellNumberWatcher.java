package app.chat.detail;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the cell number field of the add/edit form. An edit marks the form as having changes to save.
 */
class CellNumberWatcher implements TextWatcher
{
    final AddEditContactFragment owner;

    CellNumberWatcher(AddEditContactFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        AddEditContactFragment.saving = true;
    }
}
