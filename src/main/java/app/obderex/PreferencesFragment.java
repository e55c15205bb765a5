package app.obderex;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import androidx.fragment.app.Fragment;
import com.onecloud.onecloudmobile.R;

import app.shared.PhoneFormatter;

import org.linphone.LinphoneActivity;
import org.linphone.CoreManager;
import org.linphone.settings.CoreSettings;

/**
 * Fragment that displays user preferences.
 */
public class PreferencesFragment extends Fragment {
    /**
     * CallingTypeMenuListener anchors its popup to this row.
     */
    RelativeLayout defaultCallingLayout;
    TextView selectedCallingText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If toolbar setup fails, for example because the host is not a LinphoneActivity, the
        // error is printed and the view is still built.
        try {
            ((LinphoneActivity)getActivity()).resetToolbar();
            ((LinphoneActivity)getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.title_settings));
        } catch (Exception e) {
            e.printStackTrace();
        }
        View view = inflater.inflate(R.layout.fragment_preferences, container, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SwitchCompat acraRoot = (SwitchCompat)view.findViewById(R.id.acra_checkbox);
        SwitchCompat vibratateRoot = (SwitchCompat)view.findViewById(R.id.vibration_checkbox);
        SwitchCompat geolocateRoot = (SwitchCompat)view.findViewById(R.id.geolocation_checkbox);
        SwitchCompat echocancelRoot = (SwitchCompat)view.findViewById(R.id.echocancellation_checkbox);
        SwitchCompat autodimRoot = (SwitchCompat)view.findViewById(R.id.autodim_checkbox);
        SwitchCompat autostartRoot = (SwitchCompat)view.findViewById(R.id.autostart_checkbox);
        TextView autostartText = (TextView)view.findViewById(R.id.autostart_text);
        SwitchCompat rport = (SwitchCompat)view.findViewById(R.id.rport_checkbox);
        SwitchCompat ringRoot = (SwitchCompat)view.findViewById(R.id.ringtone_checkbox);
        Resources res = getResources();
        autostartText.setText(
                String.format(
                        res.getString(R.string.pref_enable_autostart),
                        res.getString(R.string.app_name)
                )
        );
        // API 21 is Lollipop. The auto-dim row only appears from that version on.
        if (Build.VERSION.SDK_INT >= 21) {
            view.findViewById(R.id.autodim_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.autodim_line).setVisibility(View.VISIBLE);
        }
        // The second argument is the value shown when the key has never been stored.
        acraRoot.setChecked(prefs.getBoolean("acra.enable", true));
        vibratateRoot.setChecked(prefs.getBoolean("vibration.enable", true));
        geolocateRoot.setChecked(prefs.getBoolean("geolocation.enable", false));
        echocancelRoot.setChecked(prefs.getBoolean("echocancellation.enable", false));
        autodimRoot.setChecked(prefs.getBoolean("autodim.enable", true));
        autostartRoot.setChecked(prefs.getBoolean("autostart.enable", true));
        rport.setChecked(prefs.getBoolean("rport.enable", true));
        // The ringtone switch takes its state from CoreSettings, not from SharedPreferences.
        ringRoot.setChecked(CoreSettings.instance().isDeviceRingtoneEnabled());
        acraRoot.setOnCheckedChangeListener(new CrashReportSwitchListener(this));
        vibratateRoot.setOnCheckedChangeListener(new VibrationSwitchListener(this));
        geolocateRoot.setOnCheckedChangeListener(new GeolocationSwitchListener(this));
        autodimRoot.setOnCheckedChangeListener(new AutoDimSwitchListener(this));
        echocancelRoot.setOnCheckedChangeListener(new EchoCancellationSwitchListener(this));
        autostartRoot.setOnCheckedChangeListener(new AutoStartSwitchListener(this));
        rport.setOnCheckedChangeListener(new RportSwitchListener(this));
        ringRoot.setOnCheckedChangeListener(new SwitchRelayListener(this));
        defaultCallingLayout = (RelativeLayout)view.findViewById(R.id.fragment_preferences_default_calling_method_layout);
        selectedCallingText = (TextView)view.findViewById(R.id.fragment_preferences_selected_calling_method);
        // Without a mobile number, both the number row and the calling method choice are hidden.
        if (LinphoneActivity.mobileNumber != null)
            ((TextView)view.findViewById(R.id.fragment_preferences_mobile_number)).setText(PhoneFormatter.format(LinphoneActivity.mobileNumber));
        else {
            view.findViewById(R.id.fragment_preferences_mobile_number_layout).setVisibility(View.GONE);
            view.findViewById(R.id.fragment_preferences_mobile_number_line).setVisibility(View.GONE);
            view.findViewById(R.id.fragment_preferences_default_calling_method_layout).setVisibility(View.GONE);
            view.findViewById(R.id.fragment_preferences_selected_calling_method).setVisibility(View.GONE);
        }
        // 0 shows the app, 1 the phone and 2 ask each time. Any other stored value leaves the
        // label as laid out.
        int dialType = prefs.getInt("calltype.enable", 0);
        switch (dialType) {
            case 0:
                selectedCallingText.setText(getString(R.string.app_name));
                break;
            case 1:
                selectedCallingText.setText(getString(R.string.call_type_phone));
                break;
            case 2:
                selectedCallingText.setText(getString(R.string.call_type_ask));
        }
        defaultCallingLayout.setOnClickListener(new CallingTypeMenuListener(this));
        return view;
    }

    /**
     * Turning the setting on needs storage permission; when it is missing it is requested
     * and the setting is left unchanged.
     */
    void applyStorageSetting(boolean isChecked) {
        // Turning the setting off always applies. Turning it on needs storage permission first.
        if (isChecked) {
            if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                // Asked again after an earlier denial too. The method returns without applying the
                // setting; the permission result applies it once granted. Request code 210
                // identifies this request in the permission result.
                ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 210);
                return;
            }
        }
        // The stored setting and the running core both receive the same value.
        CoreSettings.instance().setDeviceRingtoneEnabled(isChecked);
        CoreManager.instance().enableDeviceRingtone(isChecked);
    }
}
