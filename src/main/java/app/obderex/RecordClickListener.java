/*
 * Forwards taps on the record button to NewGreetingFragment.onRecordClick.
 */
package app.obderex;

import android.view.View;

class RecordClickListener implements View.OnClickListener {
    final NewGreetingFragment fragment;

    RecordClickListener(NewGreetingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onRecordClick(v);
    }
}
