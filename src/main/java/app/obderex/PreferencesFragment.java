/*
 * Builds the settings screen. Each switch shows a value read from default shared preferences, or
 * from CoreSettings for the device ringtone, and then gets a listener object that handles changes.
 * The mobile-number rows and the default-calling-method row show only when
 * LinphoneActivity.mobileNumber is set. The calling method's label comes from the stored call
 * type. applyDeviceRingtoneSetting applies the ringtone switch and asks for storage permission
 * first when the switch is turned on.
 */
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
     * Anchor for the calling-type popup opened by CallingTypeMenuListener.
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
        // A failure here, such as the activity not being a LinphoneActivity, is printed, and the
        // screen is still built.
        try {
            ((LinphoneActivity)getActivity()).resetToolbar();
            ((LinphoneActivity)getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.title_settings));
        } catch (Exception e) {
            e.printStackTrace();
        }
        View view = inflater.inflate(R.layout.fragment_preferences, container, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SwitchCompat acraSwitch = (SwitchCompat)view.findViewById(R.id.acra_checkbox);
        SwitchCompat vibrationSwitch = (SwitchCompat)view.findViewById(R.id.vibration_checkbox);
        SwitchCompat geolocationSwitch = (SwitchCompat)view.findViewById(R.id.geolocation_checkbox);
        SwitchCompat echoCancellationSwitch = (SwitchCompat)view.findViewById(R.id.echocancellation_checkbox);
        SwitchCompat autoDimSwitch = (SwitchCompat)view.findViewById(R.id.autodim_checkbox);
        SwitchCompat autoStartSwitch = (SwitchCompat)view.findViewById(R.id.autostart_checkbox);
        TextView autostartText = (TextView)view.findViewById(R.id.autostart_text);
        SwitchCompat rportSwitch = (SwitchCompat)view.findViewById(R.id.rport_checkbox);
        SwitchCompat ringtoneSwitch = (SwitchCompat)view.findViewById(R.id.ringtone_checkbox);
        Resources res = getResources();
        // The autostart label is a format string filled in with the app name.
        autostartText.setText(
                String.format(
                        res.getString(R.string.pref_enable_autostart),
                        res.getString(R.string.app_name)
                )
        );
        // The auto-dim row is shown only on API 21 (Lollipop) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById(R.id.autodim_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.autodim_line).setVisibility(View.VISIBLE);
        }
        // Defaults when a key is missing: crash reports, vibration, auto-dim, autostart and rport
        // are on; geolocation and echo cancellation are off.
        acraSwitch.setChecked(prefs.getBoolean("acra.enable", true));
        vibrationSwitch.setChecked(prefs.getBoolean("vibration.enable", true));
        geolocationSwitch.setChecked(prefs.getBoolean("geolocation.enable", false));
        echoCancellationSwitch.setChecked(prefs.getBoolean("echocancellation.enable", false));
        autoDimSwitch.setChecked(prefs.getBoolean("autodim.enable", true));
        autoStartSwitch.setChecked(prefs.getBoolean("autostart.enable", true));
        rportSwitch.setChecked(prefs.getBoolean("rport.enable", true));
        // The ringtone switch reads CoreSettings instead of shared preferences.
        ringtoneSwitch.setChecked(CoreSettings.instance().isDeviceRingtoneEnabled());
        // Listeners are attached after setChecked, so filling in the stored values does not fire
        // them.
        acraSwitch.setOnCheckedChangeListener(new CrashReportSwitchListener(this));
        vibrationSwitch.setOnCheckedChangeListener(new VibrationSwitchListener(this));
        geolocationSwitch.setOnCheckedChangeListener(new GeolocationSwitchListener(this));
        autoDimSwitch.setOnCheckedChangeListener(new AutoDimSwitchListener(this));
        echoCancellationSwitch.setOnCheckedChangeListener(new EchoCancellationSwitchListener(this));
        autoStartSwitch.setOnCheckedChangeListener(new AutoStartSwitchListener(this));
        rportSwitch.setOnCheckedChangeListener(new RportSwitchListener(this));
        ringtoneSwitch.setOnCheckedChangeListener(new RingtoneSwitchListener(this));
        defaultCallingLayout = (RelativeLayout)view.findViewById(R.id.fragment_preferences_default_calling_method_layout);
        selectedCallingText = (TextView)view.findViewById(R.id.fragment_preferences_selected_calling_method);
        // Without a mobile number, the mobile-number rows and both default-calling views are
        // hidden.
        if (LinphoneActivity.mobileNumber != null)
            ((TextView)view.findViewById(R.id.fragment_preferences_mobile_number)).setText(PhoneFormatter.format(LinphoneActivity.mobileNumber));
        else {
            view.findViewById(R.id.fragment_preferences_mobile_number_layout).setVisibility(View.GONE);
            view.findViewById(R.id.fragment_preferences_mobile_number_line).setVisibility(View.GONE);
            view.findViewById(R.id.fragment_preferences_default_calling_method_layout).setVisibility(View.GONE);
            view.findViewById(R.id.fragment_preferences_selected_calling_method).setVisibility(View.GONE);
        }
        // Stored call type 0 shows the app name, 1 the phone option and 2 the ask option; any
        // other value leaves the text from the layout.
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
        // The listener is set even when the row was hidden above.
        defaultCallingLayout.setOnClickListener(new CallingTypeMenuListener(this));
        return view;
    }

    /**
     * Turning the setting on needs storage permission; when it is missing it is requested
     * and the setting is left unchanged.
     */
    void applyDeviceRingtoneSetting(boolean isChecked) {
        // Turning the setting off skips the permission check and is applied at once.
        if (isChecked) {
            if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                // Asked again after an earlier denial too. The method returns without applying the
                // setting; the permission result applies it once granted. Request code 210
                // identifies this request in the permission result.
                ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 210);
                return;
            }
        }
        // The stored setting and the running core are both updated with the same value.
        CoreSettings.instance().setDeviceRingtoneEnabled(isChecked);
        CoreManager.instance().enableDeviceRingtone(isChecked);
    }
}
