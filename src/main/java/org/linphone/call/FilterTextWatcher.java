/*
 * Live search: each text change clears the search field's compound drawables and filters
 * CallActivity.searchAdapter with the current text. The before and after callbacks do nothing.
 */
package org.linphone.call;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class FilterTextWatcher implements TextWatcher {
    final CallActivity activity;
    final EditText searchField;

    FilterTextWatcher(CallActivity activity, EditText searchField) {
        this.activity = activity;
        this.searchField = searchField;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Passing 0 for all four sides removes any icon shown in the field.
        searchField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        activity.searchAdapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
