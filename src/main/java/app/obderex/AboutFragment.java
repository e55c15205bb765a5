/*
 * Shows the app's version name, read from the package manager, and a voice version set to the
 * fixed value "1". Taps on the submit and privacy-policy rows go to listeners that call into
 * LinphoneActivity.
 */
package app.obderex;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.onecloud.onecloudmobile.R;

/**
 * Displays version information with links to submit and to the privacy policy.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        TextView version = (TextView)view.findViewById(R.id.fragment_about_version);
        TextView voiceVersion = (TextView)view.findViewById(R.id.fragment_about_voice_version);
        // Both values stay null if the package lookup fails, and then neither text view is
        // changed, because "1" is only assigned after the lookup succeeds.
        String appVersion = null;
        String phoneVersion = null;
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            appVersion = pInfo.versionName;
            phoneVersion = "1";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appVersion != null)
            version.setText(getString(R.string.version) + ": " + appVersion);
        if (phoneVersion != null)
            voiceVersion.setText(getString(R.string.voice_version) + ": " + phoneVersion);
        view.findViewById(R.id.fragment_about_submit_layout).setOnClickListener(new SubmitClickListener(this));
        view.findViewById(R.id.privacy_policy_layout).setOnClickListener(new PrivacyPolicyListener(this));
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment add items to the activity's options menu.
        setHasOptionsMenu(true);
    }
}
