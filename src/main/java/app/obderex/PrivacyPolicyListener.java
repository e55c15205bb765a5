/*
 * Asks the hosting activity, which must be a LinphoneActivity, to open the privacy policy when the
 * row is tapped.
 */
package app.obderex;

import android.view.View;

import org.linphone.LinphoneActivity;

class PrivacyPolicyListener implements View.OnClickListener {
    final AboutFragment fragment;

    PrivacyPolicyListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((LinphoneActivity)fragment.getActivity()).openPrivacyPolicy();
    }
}
