/*
 * Opens the given SearchView's text field when the attached view is clicked by setting it
 * non-iconified; the clicked view itself is not read.
 */
package app.greeting;

import android.view.View;

import androidx.appcompat.widget.SearchView;

class SearchIconClickListener implements View.OnClickListener{
    final ForwardClickListener owner;
    final  SearchView searchView;
    SearchIconClickListener(ForwardClickListener forwardClickListener, SearchView searchView) {
        this.owner = forwardClickListener;
        this.searchView = searchView;
    }

    @Override
    public void onClick(View v) {
        searchView.setIconified(false);
    }
}
