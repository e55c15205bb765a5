package app.greeting;

import android.view.View;

/**
 * Any click listener makes the layout clickable, so taps stop here instead of reaching the list
 * row.
 */
class ExpandClickListener implements View.OnClickListener {
    final VoicemailAdapter adapter;

    ExpandClickListener(VoicemailAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Clicks on the expanded layout are consumed without any action.
    }
}
