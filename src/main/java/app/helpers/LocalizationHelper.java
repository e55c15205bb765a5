package app.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * The country the app localizes numbers for, after the "geolocation.enable" setting.
 */
public class LocalizationHelper {

    /** Default-preferences key holding the resolved ISO 3166 country code (upper case). */
    public static final String COUNTRY_KEY = "geolocation.country";

    /**
     * With "geolocation.enable" on, the country is taken from where the device is: the mobile
     * network's country, else the SIM's; with it off, or when neither is known, from the
     * device locale. The code is stored under COUNTRY_KEY and returned ("" when none is known).
     */
    public static String resolveCountry(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String country = "";
        if (prefs.getBoolean("geolocation.enable", false)) {
            TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) {
                country = telephony.getNetworkCountryIso();
                if (country == null || country.isEmpty()) {
                    country = telephony.getSimCountryIso();
                }
            }
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        country = country == null ? "" : country.toUpperCase(Locale.US);
        LogHelper.debug("LocalizationHelper", "Country: " + country);
        prefs.edit().putString(COUNTRY_KEY, country).apply();
        return country;
    }
}
