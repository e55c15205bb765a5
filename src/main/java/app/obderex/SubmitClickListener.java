/*
 * Passes taps on the submit row to onSubmitClicked on the hosting activity, which must be a
 * LinphoneActivity.
 */
package app.obderex;

import android.view.View;

import org.linphone.LinphoneActivity;

class SubmitClickListener implements View.OnClickListener {
    final AboutFragment fragment;

    SubmitClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        ((LinphoneActivity)fragment.getActivity()).onSubmitClicked();
    }
}
