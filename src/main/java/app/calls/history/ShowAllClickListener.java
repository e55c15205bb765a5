/*
 * Expands the transcription to all of its lines and hides the show-more layout, which this
 * listener never shows again.
 */
package app.calls.history;

import android.view.View;

class ShowAllClickListener implements View.OnClickListener {

    final VoicemailFragment owner;

    ShowAllClickListener(VoicemailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.transcriptionView.setMaxLines(Integer.MAX_VALUE);
        owner.transcriptionMoreLayout.setVisibility(View.GONE);
    }
}
