/*
 * Keeps the signed-in account as one static object and runs the login sequence that fills it. The
 * constructor stores the credentials and device identity in instance, shows a progress dialog and
 * starts a LoginWorker thread. The AsyncTask subclasses then chain through blocking get() calls:
 * the licence result feeds GetAccessTokenTask, whose tokens feed GetUserInfoTask, whose subscriber
 * record and the UI configs feed GetUserDeviceTask, which reads or creates the SIP device. The
 * tasks share the static encounteredIpe flag and errorMessage, so a failed step makes later steps
 * return early. finishLogin saves the result and adds the SIP account, and logout clears
 * preferences and replaces instance.
 */
package app.calls;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.utilities.services.FirebaseTokenService;
import com.onecloud.onecloudmobile.R;

import app.api.ApiManager;
import app.calls.history.CallHistoryFragment;
import app.calls.history.ChatAndSmsFragment;
import app.calls.history.ContactsFragment;
import app.helpers.LogHelper;
import app.shared.IntHolder;
import json.core.JsonDeviceEntry;
import json.core.JsonException;
import json.core.JsonList;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;
import org.linphone.CoreManager;
import org.linphone.core.TransportType;

/**
 * Holds information about the user's account
 * Includes code for login, logout, server access
 */
public class AccountSession {

    /**
     * Shared account state: the static getters and setters and the login tasks all read and write
     * this object, not the one a constructor call creates. logout swaps in a fresh empty object,
     * so a reference held across logout keeps the old values.
     */
    public static AccountSession instance = new AccountSession();
	/**
	 * Context of the object built by the login constructor; the inner (non-static) tasks use it
	 * for strings and preferences, so they must be created from that object.
	 */
	Context context;
	/**
	 * Static so that isTablet and the static tasks can reach the window and base context; it is
	 * null until the login constructor runs.
	 */
	private static LoginActivity loginActivity;
	/**
	 * Shown by the constructor; the inner tasks' onPostExecute methods change its message as each
	 * login step finishes.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Pending login steps. Each dependent task blocks on the step before it through get(), so
	 * these fields must be assigned before the tasks that read them run.
	 */
	AsyncTask<Void,Void,JsonDeviceEntry> licenceTask;
	AsyncTask<Void,Void,JsonDeviceEntry> accessTokenTask;
	AsyncTask<Void,Void,JsonDeviceEntry> userInfoTask;
	AsyncTask<Void,Void,JsonList> uiConfigsTask;
	AsyncTask<Void,Void,Void> smsNumbersTask;
	AsyncTask<Void,Void,JsonDeviceEntry> userDeviceTask;

	/**
	 * Name/value rows from the uiconfig read, shared by getBooleanConfig and getConfigValue; while
	 * null, both return the caller's default.
	 */
	private static JsonList uiConfigs;
	
	String username = "";
	String password = "";
	String serverName = "";
	private String clientSecret = "";
	private String clientId = "";
	private String apiUrl = "";
	private String firstName = "";
	private String lastName = "";
	String extension = "";
	String domain = "";
	String uid = "";
	public String unformattedDomain = "";
	private String email = "";
	/**
	 * Telephony device id or ANDROID_ID, set by the login constructor and sent with the device
	 * registration.
	 */
	public String hwId = "";
	public String deviceName = "";
	private String dialPlan = "";
	private int appVersionCode;
	private String appVersionName = "";
	/**
	 * SIP server host and port from the licence srv_record; the port stays a string and defaults
	 * to "5060".
	 */
	public String srvHost = "";
	public String srvPort = "";
	private String timeZone;
	private String displayName = "";
	private String aorUserName = "";
	private String aorDomainName = "";
	/**
	 * Starts as TCP; GetAccessTokenTask sets it from the licence's tcp flag, and GetUiConfigsTask
	 * may override it from a registration server prefix.
	 */
	private TransportType transport = TransportType.Tcp;
    private String authKey = "";
	String apiVersion = "";
	private String message = "";
	/**
	 * Filled by GetSmsNumbersTask; a non-empty list switches getChatTitleResId to the chat-and-SMS
	 * title.
	 */
	ArrayList<ContactInfo> smsNumbers = new ArrayList<ContactInfo>();
	/**
	 * Text shown for a failed login, usually ending in an "Error #n" tag that identifies which
	 * step and which exception set it.
	 */
	static String errorMessage;

	static boolean configReady = false;
	/**
	 * Set by any login step that fails. Later steps check it and return null early, and the login
	 * constructor clears it before each new attempt.
	 */
	static boolean encounteredIpe = false;
	/**
	 * These three are set from the token response in GetUserInfoTask; the login constructor resets
	 * them to false, false and true.
	 */
	private static boolean legacyLogin = false;
	private static boolean scopeMissing = false;
	private static boolean recoverEnabled = true;
	
	/**
	 * Basic constructor
	 *
	 */
	public AccountSession(){

	}

	/**
	 * Stores the credentials and starts the login worker.
	 *
	 * @param username
	 * @param password
	 */
	public AccountSession(String username, String password, String serverName, Context context, LoginActivity loginActivity) throws InvalidParameterException {
		this.context = context;
		// Clears the shared failure state so that an earlier attempt's error cannot stop this one.
		AccountSession.encounteredIpe = false;
		AccountSession.scopeMissing = false;
		AccountSession.recoverEnabled = true;
		AccountSession.errorMessage = null;
		AccountSession.loginActivity = loginActivity;

		try {
			// The credentials go into the shared instance, not into this object; this object keeps
			// only the context and the dialog.
			instance.username = username;
			instance.password = password;
			instance.serverName = serverName;
			// remember the password unless it is "1"
			if(!"1".equals(password)) {
				SharedPreferences prefs  = context.getSharedPreferences(context.getString(R.string.user_preferences_file_key),context.MODE_PRIVATE);
				SharedPreferences.Editor  prefsEditor = prefs.edit();
				prefsEditor.putString("last_used_password", password);
				prefsEditor.commit();
            }

			try{

				// The hardware id prefers the telephony device id. It falls back to ANDROID_ID
				// when that id is null or the call throws, for example without phone-state
				// permission.
				TelephonyManager manager = (TelephonyManager) loginActivity.getSystemService(
					    Context.TELEPHONY_SERVICE);
				if(manager.getDeviceId() != null){
					instance.hwId = manager.getDeviceId();
				} else {
					instance.hwId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				}

			} catch(Exception e){
				instance.hwId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}

			// Version name and code are sent with the device registration and are also saved under
			// the acra_ keys by RegisterDeviceTask.
			instance.appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			instance.appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogHelper.error("User", "Error retrieving application version name and code.");
			e.printStackTrace();
			// Without its own package info the app cannot go on, so the process exits.
			System.exit(-1);
		} catch (SecurityException e1) {
			e1.printStackTrace();
			// A security error is shown on the login screen, and the method returns before the
			// dialog and the worker start.
			loginActivity.showError(e1.getMessage());
			return;
		}

		// The dialog cannot be cancelled; it stays up while the login steps change its message.
		progressDialog = new ProgressDialog(this.context);
		progressDialog.setMessage( this.context.getString(R.string.login_pd_licence_token));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();

		// Login goes on in a separate thread that is given this object, whose inner tasks read
		// this.context and this.progressDialog.
		LoginWorker worker = new LoginWorker(this, loginActivity);
		Thread workerThread = new Thread(worker);
		workerThread.start();

	}


	public static String getLastName() {
		return instance.lastName;
	}

	public static String getPassword() {
		return instance.password;
	}

	public static String getServerName() {
		return instance.serverName;
	}
	
	public static String getMessage() {
		return instance.message;
	}
	
	public static String getUid() {
		return instance.uid;
	}

	public static String getUsername() {
		return instance.username;
	}

	/**
	 * Writes every account field to the debug log, with the auth key and the client secret masked.
	 */
	final void logAttributes() {
		LogHelper.debug("All User Attributes",
			"\nAOR Domain Name: " + instance.aorDomainName +
			"\nAOR User Name: " + instance.aorUserName +
			"\nAPI Host Name: " + instance.apiUrl +
			"\nAPI Version: " + instance.apiVersion +
			"\nAuth Key: " + "****" +
			"\nClient ID: " + instance.clientId +
			"\nClient Secret: " + "****" +
			"\nDevice Name: " + instance.deviceName +
			"\nUnformatted Domain: " + instance.unformattedDomain +
			"\nServer Name: " + instance.serverName +
			"\nDisplay Name: " + instance.displayName +
			"\nDial Plan: " + instance.dialPlan +
			"\nDomain: " + instance.domain +
			"\nEmail Address: " + instance.email +
			"\nExtension: " + instance.extension +
			"\nHW ID: " + instance.hwId +
			"\nSRV: " + instance.srvHost +
			"\nSRV Port: " + instance.srvPort +
			"\nUID: " + instance.uid
		);
	}
	
	public static String getEmail() {
		return instance.email;
	}
	
	public static String getExtension() {
		return instance.extension;
	}
	
	public static String getFirstName() {
		return instance.firstName;
	}

	/**
	 * With MOBILE_REVERSE_NAME_DISPLAY_ORDER on, Ann and Lee give "Lee Ann"; otherwise, or before
	 * the configs load, they give "Ann Lee".
	 */
	public static String getFullName() {
		if( getBooleanConfig("MOBILE_REVERSE_NAME_DISPLAY_ORDER", false) ){
			return getLastName() + " " + getFirstName();
		} else {
			return getFirstName() + " " + getLastName();
		}
	}
	
	/**
	 * Takes the first letter of each non-empty name in display order. Ann and Lee give "AL", or
	 * "LA" when the order is reversed; two empty names give an empty string.
	 */
	public static String getInitials() {
		String initials = "";
		if( getBooleanConfig("MOBILE_REVERSE_NAME_DISPLAY_ORDER", false) ){
			if( !"".equals(getLastName()) ){
				initials += getLastName().substring(0, 1);
			}
			if( !"".equals(getFirstName()) ){
				initials += getFirstName().substring(0, 1);
			}
		} else {
			if( !"".equals(getFirstName()) ){
				initials += getFirstName().substring(0, 1);
			}
			if( !"".equals(getLastName()) ){
				initials += getLastName().substring(0, 1);
			}
		}
		
		return initials;
	}
	
	/**
	 * Reads the digits between the first space and the first dot, so "v 40.1" gives start 1, end 4
	 * and 40. An empty version gives 0; a string with no dot makes substring throw.
	 */
	public int getApiMajorVersion(){
		
		if( "".equals(apiVersion) ){
			return 0;
		} else {
			int start = apiVersion.indexOf(' ');
			int end = apiVersion.indexOf('.');
			return Integer.parseInt(apiVersion.substring(start+1, end));
		}
	}
	
	public ArrayList<ContactInfo> getSmsNumbers(){
		return this.smsNumbers;
	}
	
	public TransportType getTransport(){
		return transport;
	}
	
	/**
	 * If the model already starts with the manufacturer (case-sensitive), only the capitalized
	 * model is returned; otherwise "acme" and "X1" give "Acme X1".
	 */
	public static String getDeviceModelName() {
	    String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    
	    if (model.startsWith(manufacturer)) {
	        return capitalize(model);
	    } else {
	        return capitalize(manufacturer) + " " + model;
	    }
	}
	
	public static String getDialPlan() {
		return instance.dialPlan;
	}
	
	public static String getDomain() {
		return instance.domain;
	}
	
	public String getDisplayName(){
		return displayName;
	}

	static boolean hasEncounteredIpe() {
		return encounteredIpe;
	}

	// Cancels pending loads of the contacts, chat and call history lists
	public static void clearLibraryState(){

		ContactsFragment.cancelLoad();
		ChatAndSmsFragment.cancelRefresh();
		CallHistoryFragment.cancelLoad();

	}

	// Resets the cached data of all services. Called on logout
	public static void restartServices(){
		CallHistoryEntry.clearAll();
		VoicemailHelper.clearAll();
		ServerContact.resetServerContacts();
		LocalContact.clearContacts();
		ChatAndSmsFragment.reset();
		ObdeRex.clearAll();
	}
	
	/**
	 * Applies only on Android P or later. It drops the first nine characters of apiVersion, cuts
	 * any "-suffix", and compares major.minor.patch with 40.1.4. A remainder of "40.1.3-rc" gives
	 * 40, 1, 3 and true, while "40.2" gives false. A missing patch counts as 0; older SDKs and any
	 * parse error return false.
	 */
	public static boolean isLegacyApiVersion(){
		
		
		try{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){
				String apiVoicemailBugSemVer = instance.apiVersion.substring(9);

				if (apiVoicemailBugSemVer.contains("-")){
					String beforeDash = apiVoicemailBugSemVer.substring(0, apiVoicemailBugSemVer.indexOf("-"));
					apiVoicemailBugSemVer = beforeDash;
				}

				String[] split = apiVoicemailBugSemVer.split("[.]");

				int major = Integer.parseInt(split[0]);
				int minor = Integer.parseInt(split[1]);
				int patch = 0;

				if (split.length == 3){
					patch = Integer.parseInt(split[2]);
				}

				if(major < 40 || (major == 40 && (minor < 1 || (minor == 1 && patch < 4)))){
					return true;
				}

			}
		} catch (Exception e){
			e.printStackTrace();
		}

		return false;
	}
	
	public static String getApiUrl() {
		return instance.apiUrl;
	}
	
	/**
	 * Picks the chat-and-SMS title only after GetSmsNumbersTask has added at least one number.
	 */
	public static int getChatTitleResId(){
		if( instance.smsNumbers != null && instance.smsNumbers.size() > 0 ){
			return R.string.title_chat_and_sms;
		} else {
			return R.string.title_chat;
		}
	}
	
	public static String getClientId() {
		return instance.clientId;
	}
	
	public static String getClientSecret() {
		return instance.clientSecret;
	}
	
	public String getAorDomainName(){
		return aorDomainName;
	}
	
	public String getAorUserName(){
		return aorUserName;
	}
	
	public String getApiBaseUrl(){
		return apiUrl;
	}

  public String getAuthKey(){
    return authKey;
  }

	public static void setMessage(String message) {
		instance.message = message;
	}
	
	/**
	 * Upper-cases only the first character. Null or empty input gives "", and a string that
	 * already starts upper-case is returned unchanged.
	 */
	private static String capitalize(String s) {
	    if (s == null || s.length() == 0) {
	        return "";
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) {
	        return s;
	    } else {
	        return Character.toUpperCase(first) + s.substring(1);
	    }
	} 
	
	public static void setFirstName(String firstName) {
		instance.firstName = firstName;
	}
	
	public static void setLastName(String lastName) {
		instance.lastName = lastName;
	}

	public static void setScopeMissing(boolean missing) {AccountSession.scopeMissing = missing;}

	public static void setEmail(String email) {
		instance.email = email;
	}

	public static void setRecoverEnabled(boolean enabled){AccountSession.recoverEnabled = enabled;}

	public static void setLegacyLogin(boolean legacy){AccountSession.legacyLogin = legacy;}

	public static boolean isChatEnabled(){
		return getBooleanConfig( "MOBILE_ANDROID_CHAT_ENABLED", true );
	}

	/**
	 * Computes the screen diagonal in inches from pixel counts and dpi. For example, 1200x1920 at
	 * 320 dpi is 3.75 by 6 inches, about 7.08, so it counts as a tablet. It needs loginActivity,
	 * so it works only after the login constructor has run; the result picks the "t" or "m" device
	 * suffix.
	 */
	public static boolean isTablet() {
	  Display display = loginActivity.getWindowManager().getDefaultDisplay();
	  DisplayMetrics metrics = new DisplayMetrics();
	  display.getMetrics(metrics);

	  float yInches = metrics.heightPixels / metrics.ydpi;
	  float xInches = metrics.widthPixels / metrics.xdpi;
	  double diagonalInches = Math.sqrt(Math.pow(xInches, 2.0) + Math.pow(yInches, 2.0));
	  return diagonalInches >= 7;
	}

	/**
	 * Username, hostname and firebase_id survive the clear, and so does the password when
	 * storePassword is set. A key that was missing is written back as null, and so stays absent.
	 */
	public void logout(Context context, boolean storePassword){
		//Clears all preference data except username, hostname, firebase id and, if requested, the password
		//retrieve username, password, hostname
		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.user_preferences_file_key), context.MODE_PRIVATE);
		String username = sharedPref.getString(context.getString(R.string.user_preferences_username), null);
		String password = sharedPref.getString(context.getString(R.string.user_preferences_password), null);
		String hostname = sharedPref.getString(context.getString(R.string.user_preferences_hostname), null);
		String firebaseId = sharedPref.getString("firebase_id", null);

		//clear all preference values
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.clear();

		//restore username, password, hostname
		editor.putString(context.getString(R.string.user_preferences_hostname), hostname);
		editor.putString(context.getString(R.string.user_preferences_username), username);
		if(storePassword) {
			editor.putString(context.getString(R.string.user_preferences_password), password);
		}
		editor.putString("firebase_id", firebaseId);
		editor.commit(); //store preferences
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("logged_in", false).apply(); // push messages are dropped while logged out
        // Replacing the shared object empties every account field; restartServices then drops the
        // cached calls, voicemail and contacts.
        AccountSession.instance = new AccountSession();
        restartServices();
	}

	// Keeps what the app reads after login (token refresh, auto-login, push) and sets up the SIP account
	void finishLogin(){
		// commit writes synchronously, so these values are stored before the SIP account is added
		// below.
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE).edit();
		editor.putString(context.getString(R.string.user_preferences_client_id), instance.clientId);
		editor.putString(context.getString(R.string.user_preferences_client_secret), instance.clientSecret);
		// the refresh URL is this value + "oauth2/token/", so it keeps the apiUrl form
		editor.putString(context.getString(R.string.user_preferences_api_hostname), instance.apiUrl);
		editor.putString(context.getString(R.string.user_preferences_access_token), ApiManager.accessToken);
		editor.putString(context.getString(R.string.user_preferences_refresh_token), ApiManager.refreshToken);
		editor.putString(context.getString(R.string.user_preferences_username), instance.username);
		editor.putString(context.getString(R.string.user_preferences_password), instance.password);
		editor.putString(context.getString(R.string.user_preferences_hostname), instance.serverName);
		editor.putBoolean(context.getString(R.string.user_preferences_chat_enabled), isChatEnabled());
		editor.commit();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("logged_in", true).apply(); // read by the push service

		// Adds the SIP account using the device fields filled by GetUserDeviceTask or
		// MakeDeviceTask. ANDROID_SIP_EXPIRY_TIME must be an integer string (default 30), or
		// parseInt throws.
		CoreManager.getInstance().addSipAccount(instance.extension, instance.aorUserName, instance.aorDomainName, instance.authKey,
				instance.displayName, instance.srvHost, instance.srvPort, instance.transport,
				Integer.parseInt(getConfigValue("ANDROID_SIP_EXPIRY_TIME", "30")));
	}

	/**
	 * Uses the first row whose config_name matches. "yes" or "true" in any case, or "1", give
	 * true; any other value gives false, not the default. A missing row or a null uiConfigs gives
	 * flagDefault, and a row that fails to parse is logged and skipped.
	 */
	public static boolean getBooleanConfig(String name, boolean flagDefault){


		boolean flag = false;
		if (uiConfigs == null){
			return flagDefault;
		}

		for (int j = 0; j < uiConfigs.size(); j++) {
			try {
				if (((JsonDeviceEntry) uiConfigs.get(j)).getString("config_name").contentEquals(name)) {
					String value = ((JsonDeviceEntry) uiConfigs.get(j)).getString("config_value");

					// "yes", "true" or "1" are interpreted as `true`
					if (value.toLowerCase(Locale.getDefault()).contentEquals("yes") || value.toLowerCase(Locale.getDefault()).contentEquals("true") || value.contentEquals("1")) {

						flag = true;
					}
					return flag;
				}
			} catch (JsonException e) {
				ApiManager.reset("Error encountered: " + JsonException.class.getName());
				e.printStackTrace();
			}
		}

		return flagDefault;
	}

	/**
	 * Returns the raw config_value of the first matching row, or defaultValue when there is no
	 * match or uiConfigs is null. PORTAL_LEGACY_WINDOW_BEHAVIOR is limited to three values
	 * compared case-sensitively, so "Warn" becomes force_reset.
	 */
	public static String getConfigValue(String name, String defaultValue){


		String windowBehavior = "force_reset";
		if (uiConfigs == null){
			return defaultValue;
		}

		for (int j = 0; j < uiConfigs.size(); j++) {
			try {
				if (((JsonDeviceEntry) uiConfigs.get(j)).getString("config_name").contentEquals(name)) {
					if("PORTAL_LEGACY_WINDOW_BEHAVIOR".equals(name)) {
						/*
						 Only these values are returned for this setting:

						 - force_reset
						 - silent
						 - warn

						 Any other value is interpreted as force_reset.
						 */
						ArrayList<String> validWindowBehaviors = new ArrayList<>(3);
						validWindowBehaviors.add("force_reset");
						validWindowBehaviors.add("warn");
						validWindowBehaviors.add("silent");

						String uiValue = uiConfigs.getEntry(j).getString("config_value");

						if(validWindowBehaviors.contains(uiValue)) {
							windowBehavior = uiValue;
						}

						return windowBehavior;
					} else {
						return uiConfigs.getEntry(j).getString("config_value");
					}
				}
			} catch (JsonException e) {
				ApiManager.reset("Error encountered: " + JsonException.class.getName());
				e.printStackTrace();
			}
		}

		return defaultValue;
	}

	/**
	 * Loads every UI config for the user. The request is built from instance.domain and
	 * instance.extension, so those must already hold the subscriber's values when the task runs.
	 */
	static class GetUiConfigsTask extends AsyncTask<Void, Void, JsonList> {


		IntHolder responseCode;
		
		public GetUiConfigsTask() {
			super();
			responseCode = new IntHolder(-1);
		}

		protected JsonList doInBackground(Void... params) throws InvalidParameterException {

			LogHelper.debug("User", "PSU GetUIConfigs 1");
			if (AccountSession.hasEncounteredIpe()) {
				ApiManager.reset("Starting getUIConfigsTask. encounteredIPE: " + AccountSession.hasEncounteredIpe());
			}

			String data = "object=uiconfig&action=read&domain=" + instance.domain + "&user=" + instance.extension + "&config_name=*&format=json";

			try {
				LogHelper.debug("User", "PSU GetUIConfigs 2");
				String response = ApiManager.postRequest(instance.apiUrl, data, responseCode);
				LogHelper.debug("User", "PSU GetUIConfigs 3");
				// The list is stored before the override below, because getConfigValue reads
				// uiConfigs.
				uiConfigs = new JsonList(response);

				// A MOBILE_REGISTRATION_SERVER value replaces the SRV host. A _sip._udp.,
				// _sip._tcp. or _sip._tls. prefix is removed and sets the transport, so
				// "_sip._tls.reg.h" gives host "reg.h" and TLS. The checks run in order, so when
				// more than one prefix appears, the last match sets the transport.
				String mobileRegistrationHost = getConfigValue("MOBILE_REGISTRATION_SERVER", null);
				if((mobileRegistrationHost != null) && !"".equals(mobileRegistrationHost)) {
					LogHelper.warn("User", "MOBILE_REGISTRATION_SERVER " + mobileRegistrationHost);
					instance.srvHost = mobileRegistrationHost;
					if(instance.srvHost.contains("_sip._udp.")) {
						instance.srvHost = instance.srvHost.replace("_sip._udp.", "" );
						instance.transport = TransportType.Udp;
					}
					if(instance.srvHost.contains("_sip._tcp.")) {
						instance.srvHost = instance.srvHost.replace("_sip._tcp.", "" );
						instance.transport = TransportType.Tcp;
					}
					if(instance.srvHost.contains("_sip._tls.")) {
						instance.srvHost = instance.srvHost.replace("_sip._tls.", "" );
						instance.transport = TransportType.Tls;
					}
				}

			} catch (JsonException e) {
				// A parse failure clears the configs, so every lookup falls back to its default;
				// the timeouts below instead mark the login as failed with Error #13 or #14.
				uiConfigs = null;
				ApiManager.reset("Error encountered: " + JsonException.class.getName());
				LogHelper.error("User", "No data read in GetUIConfigsTask");
			} catch (SocketTimeoutException ste) {
				LogHelper.error("User", "GetUIConfigsTask: SocketTimeoutException");
				ApiManager.reset("Error encountered: " + ste.getClass().getName());
				encounteredIpe = true;
				AccountSession.errorMessage = loginActivity.getBaseContext().getString(R.string.socket_timeout) + "\n\n" + "Error #13";
			} catch (ConnectTimeoutException cte) {
				LogHelper.error("User", "GetUIConfigsTask: ConnectTimeoutException");
				ApiManager.reset("Error encountered: " + cte.getClass().getName());
				encounteredIpe = true;
				AccountSession.errorMessage = loginActivity.getBaseContext().getString(R.string.socket_timeout) + "\n\n" + "Error #14";
			}
			catch (Exception e) {
				e.printStackTrace();
				ApiManager.reset("Error encountered: " + e.getClass().getName());
				LogHelper.error("User", "General exception in GetUIConfigsTask");
			}
			LogHelper.debug("UICONFIGS", String.valueOf(uiConfigs));
			return uiConfigs;

		}
	}
	

	/**
	 * Creates the SIP device when GetUserDeviceTask finds none. It fills the shared SIP fields
	 * itself, so finishLogin can add the account without reading the device back.
	 */
	public static class MakeDeviceTask extends AsyncTask<Void,Void,Void>{


		IntHolder responseCode;
		
		public MakeDeviceTask() {
			super();
			responseCode = new IntHolder(-1);
		}

		@Override
		protected Void doInBackground(Void... params) throws InvalidParameterException {
			
			// generate an authentication key
			char[] allowedCharacters = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
			SecureRandom random = new SecureRandom();
			StringBuilder keyBuilder = new StringBuilder( 10 );
			for (int i = 0; i < 10; i++) {
				keyBuilder.append( allowedCharacters[ random.nextInt( 62 ) ] );
			}
			String key = keyBuilder.toString();
			
			// The suffix is "t" for tablets and "m" otherwise; extension 1001 gives a device
			// address of sip:1001m@ followed by the domain.
			String deviceSuffix = "m";
			if (isTablet()) {
				deviceSuffix = "t";
			}

			// request to make a new device
			String exp = AccountSession.getConfigValue("ANDROID_SIP_EXPIRY_TIME", "30");

			String data = "object=device&action=create&format=json&authentication_key=" + key + "&domain=" + instance.domain + "&user=" + instance.extension + "&expires="+exp +
					"&device=sip:" + instance.extension + deviceSuffix + "@" + instance.domain;
			
			// These fields are set before the request, so they hold the new key even if the
			// request fails; only timeouts mark the login as failed.
			instance.displayName = instance.firstName + " " + instance.lastName;
			if (isTablet()) {
				instance.aorUserName = instance.extension + "t";
			} else {
				instance.aorUserName = instance.extension + "m";
			}
			instance.aorDomainName = instance.domain;
			instance.authKey = key;
			try{
				ApiManager.postRequest(instance.apiUrl, data, responseCode);
			} catch (SocketTimeoutException ste) {
				LogHelper.error("User", "MakeUserDevice: SocketTimeoutException");
				ApiManager.reset("Error encountered: " + ste.getClass().getName());
				encounteredIpe = true;
				AccountSession.errorMessage = loginActivity.getBaseContext().getString(R.string.socket_timeout) + "\n\n" + "Error #17";
			} catch (ConnectTimeoutException cte) {
				LogHelper.error("User", "MakeUserDevice: ConnectTimeoutException");
				ApiManager.reset("Error encountered: " + cte.getClass().getName());
				encounteredIpe = true;
				AccountSession.errorMessage = loginActivity.getBaseContext().getString(R.string.socket_timeout) + "\n\n" + "Error #18";
			} catch (Exception e) {
				e.printStackTrace();
				ApiManager.reset("Error encountered: " + e.getClass().getName());
				LogHelper.error("User", "General exception in MakeUserDevice");
			}
			
			return null;
		}
		
	}
	/**
	 * Inner class: it uses this outer object's userInfoTask, uiConfigsTask, context and
	 * progressDialog.
	 */
	class GetUserDeviceTask extends AsyncTask<Void,Void,JsonDeviceEntry>{


		IntHolder responseCode;
		AsyncTask<Void,Void,Void> makeDeviceTask;

		public GetUserDeviceTask() {
			super();
			responseCode = new IntHolder(-1);
		}

		@Override
		protected JsonDeviceEntry doInBackground(Void... params) throws InvalidParameterException {
			
			// Returns at once if an earlier step failed, and checks again after waiting, since
			// GetUserInfoTask may set the flag while this task blocks.
			if(AccountSession.hasEncounteredIpe()){
				return null;
			}
			
			try {
				// Blocks this background thread until GetUserInfoTask finishes, then copies the
				// subscriber record into instance. A null record or a missing required key throws
				// and is reported as Error #19.
				JsonDeviceEntry userTaskResult = userInfoTask.get();
				
				if(AccountSession.hasEncounteredIpe()){
					ApiManager.reset("getUserInfoTask finished. Starting getUserDeviceTask. encounteredIPE: " + AccountSession.hasEncounteredIpe());
					return null;
				}
				
				instance.extension = userTaskResult.getString("user");
				instance.domain = userTaskResult.getString("domain");
				// message and email are optional keys; the other keys must be present or the whole
				// step fails.
				instance.message = userTaskResult.has("message") ? userTaskResult.getString("message"): "";
				instance.firstName = userTaskResult.getString("first_name");
				instance.lastName = userTaskResult.getString("last_name");
				if (userTaskResult.has("email")) {
					instance.email = userTaskResult.getString("email");
				}
				instance.timeZone = userTaskResult.getString("time_zone");
				instance.dialPlan = userTaskResult.getString("dial_plan");
				// Waits for the UI configs so that MakeDeviceTask and finishLogin read the loaded
				// values; the result itself is not used here.
				uiConfigsTask.get();
			} catch (Exception e) {
				LogHelper.error("User", context.getString(R.string.user_username_password_exception));
				e.printStackTrace();
				ApiManager.reset("Error encountered: " + e.getClass().getName());
				encounteredIpe = true;
				AccountSession.errorMessage = context.getString(R.string.user_username_password_exception)+ " Error #19";
				return null;
			}

			String deviceSuffix = "m";
			if (isTablet()) {
				deviceSuffix = "t";
			}
			// Reads the device for this extension and suffix; the fields list limits the reply to
			// what onPostExecute uses.
			String data = "object=device&action=read&domain=" + instance.domain + "&user=" + instance.extension + "&device=sip:" + instance.extension+deviceSuffix + "@" + instance.domain +
					"&format=json&fields=expires,aor,aor_user,authentication_key,subscriber_name&noNDP=yes";
			JsonDeviceEntry entry = null;
			try {
				String deviceTaskResult = ApiManager.postRequest(instance.apiUrl, data, responseCode);
				JsonList list = new JsonList(deviceTaskResult);
				entry = list.getEntry(0);
			} catch (JsonException e) {
				// A JsonException with status 200 is taken to mean that no device exists, so
				// MakeDeviceTask is started and entry stays null.
				ApiManager.reset("GetUserDeviceTask: JSONException. calling MakeUserDevice().execute. Status code: " + responseCode.value);
				if (responseCode.value == 200) {
					LogHelper.error("User", "GetUserDeviceTask: JSONException. calling MakeUserDevice().execute");
					makeDeviceTask = (new MakeDeviceTask()).execute();
				} else if (responseCode.value == 401) {
					LogHelper.error("User", "GetUserDeviceTask: JSONException. calling UpdateUserDevice().execute");
				} else {
					LogHelper.error("User", "KAI big error in getting info");
				}
			}  catch (SocketTimeoutException ste) {
				LogHelper.error("User", "GetUserDeviceTask: SocketTimeoutException");
				ApiManager.reset("Error encountered: " + ste.getClass().getName());
				encounteredIpe = true;
				AccountSession.errorMessage = loginActivity.getBaseContext().getString(R.string.socket_timeout)+ "\n\n" + "Error #15";
			}  catch (ConnectTimeoutException cte) {
				LogHelper.error("User", "GetUserDeviceTask: SocketTimeoutException");
				ApiManager.reset("Error encountered: " + cte.getClass().getName());
				encounteredIpe = true;
				AccountSession.errorMessage = loginActivity.getBaseContext().getString(R.string.socket_timeout)+ "\n\n" + "Error #16";
			} catch (Exception e) {
				e.printStackTrace();
				ApiManager.reset("Error encountered: " + e.getClass().getName());
				LogHelper.error("User", "General exception in GetUserDeviceTask");
			}
			
			return entry;
		}
		
		@Override
	    protected void onPostExecute(JsonDeviceEntry entry) {
	        // Runs on the main thread. If no step failed, it fills the display name and SIP
	        // address from the device read, or waits for MakeDeviceTask, and then registers the
	        // push token.
	        progressDialog.setMessage(context.getString(R.string.login_pd_finishing));
	        
			if (!AccountSession.hasEncounteredIpe()) {

				if (entry != null) {
					try {
						// sub_fullname is preferred over subscriber_name; with neither key, the
						// display name is empty.
						if (entry.has("sub_fullname")) {
							instance.displayName = entry.getString("sub_fullname");
						} else if (entry.has("subscriber_name")) {
							instance.displayName = entry.getString("subscriber_name");
						} else {
							instance.displayName = "";
						}
						
						// The aor "sip:1001m@host" becomes "1001m@host", and split[1] gives "host"
						// as the SIP domain; the user part comes from aor_user plus the suffix.
						String aor = entry.getString("aor").replace("sip:", "");
						String[] split = aor.split("@");
						
						if(isTablet()){
							instance.aorUserName = entry.getString("aor_user") + "t";
						} else {
							instance.aorUserName = entry.getString("aor_user") + "m";
						}

						instance.aorDomainName = split[1];
						instance.authKey = entry.getString("authentication_key");

						if (entry.has("expires")) {
							int expiry = Integer.parseInt(entry.getString("expires"));
						}
					} catch (JsonException e) {
						ApiManager.reset("Error encountered: " + JsonException.class.getName());
						e.printStackTrace();
					}
				} else if (responseCode.value == 200) {
					System.err.println("KAI about to get");

					// Status 200 with no entry means MakeDeviceTask was started. This waits for it
					// for up to one second on the main thread, and a timeout is only logged.
					try {
						makeDeviceTask.get(1000L, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e1) {
						ApiManager.reset("Error encountered: " + e1.getClass().getName());
						e1.printStackTrace();
					} catch (ExecutionException e1) {
						ApiManager.reset("Error encountered: " + e1.getClass().getName());
						e1.printStackTrace();
					} catch (TimeoutException e1) {
						ApiManager.reset("Error encountered: " + e1.getClass().getName());
						e1.printStackTrace();
					}
					System.err.println("KAI mud finished");
				}

                ApiManager.reset("Starting ApiManager.app.configureUser(). encounteredIPE: " + AccountSession.hasEncounteredIpe());
                // Push registration runs only when no login step has failed.
                FirebaseTokenService.registerPushToken(loginActivity.getBaseContext());

				ApiManager.reset("Finished ApiManager.app.configureUser(). encounteredIPE: " + AccountSession.hasEncounteredIpe());
			}
	    }
	}
	
	/**
	 * Second login step: waits for the token response, stores the tokens in ApiManager, then reads
	 * the subscriber record for the login name.
	 */
	class GetUserInfoTask extends AsyncTask<Void,Void,JsonDeviceEntry>{


		IntHolder responseCode;
		
		public GetUserInfoTask() {
			super();
			responseCode = new IntHolder(-1);
		}
		
		@Override
		protected JsonDeviceEntry doInBackground(Void... params) throws InvalidParameterException {
			if (AccountSession.hasEncounteredIpe()) {
				return null;
			}
			
			try {
				// Blocks until GetAccessTokenTask finishes; a null result throws here and ends in
				// the shared failure branch.
				JsonDeviceEntry accessTokenResult = accessTokenTask.get();
				ApiManager.accessToken = accessTokenResult.getString("access_token");
				ApiManager.refreshToken = accessTokenResult.getString("refresh_token");

				// Legacy mode
				if(accessTokenResult.has("legacy") && (accessTokenResult.getBoolean("legacy"))) {

					setLegacyLogin(true);
					ApiManager.accessToken = accessTokenResult.getString("access_token");
					ApiManager.refreshToken = accessTokenResult.getString("refresh_token");

				} else {
					if(accessTokenResult.has("scope") && (accessTokenResult.optString("scope") != null) && !("".equals(accessTokenResult.optString("scope")))){


					} else { // scope is missing
						// Without a scope the login fails: scopeMissing and the optional recover
						// flag are recorded, and the thrown exception leads to the catch that sets
						// encounteredIpe.
						setScopeMissing(true);

						if(accessTokenResult.has("recover")){
							setRecoverEnabled(accessTokenResult.getBoolean("recover"));
						}
						throw new Exception("legacyLoginError");
					}
				}
						
			} catch (Exception e) {
				LogHelper.error("User", context.getString(R.string.user_username_password_exception));
				ApiManager.reset("Error encountered: " + e.getClass().getName());
				e.printStackTrace();
				encounteredIpe = true;
				AccountSession.errorMessage = context.getString(R.string.user_username_password_exception);
				return null;
			}

			// Looks up the subscriber by login name, URL-encoded, on the raw ns_api_hostname
			// string kept in unformattedDomain.
			String data = "object=subscriber&action=read&domain=" + instance.unformattedDomain + "&login=" + Uri.encode(instance.username) + "&format=json";
			JsonDeviceEntry entry = null;
			try {
				String userTaskResult = ApiManager.postRequest(instance.apiUrl, data, responseCode);
				JsonList list = new JsonList(userTaskResult);
				entry = list.getEntry(0);
				
			} catch (JsonException e) {
				// A parse failure only logs and returns null, leaving encounteredIpe unset;
				// GetUserDeviceTask then fails on the null record with Error #19.
				ApiManager.reset("Error encountered: " + JsonException.class.getName());
				LogHelper.error("User", "No data read in GetUserInfoTask");
			} catch (SocketTimeoutException ste) {
				LogHelper.error("User", "GetUserInfoTask: SocketTimeoutException");
				ApiManager.reset("Error encountered: " + ste.getClass().getName());
				encounteredIpe = true;
				AccountSession.errorMessage = loginActivity.getBaseContext().getString(R.string.socket_timeout)+ "\n\n" + "Error #11";
			} catch (ConnectTimeoutException cte) {
				LogHelper.error("User", "GetUserInfoTask: ConnectTimeoutException");
				ApiManager.reset("Error encountered: " + cte.getClass().getName());
				encounteredIpe = true;
				AccountSession.errorMessage = loginActivity.getBaseContext().getString(R.string.socket_timeout)+ "\n\n" + "Error #12";
			} catch (Exception e) {
				e.printStackTrace();
				ApiManager.reset("Error encountered: " + e.getClass().getName());
				LogHelper.error("User", "General exception in GetUserInfoTask");
			}
			return entry;
		}
		
		@Override
	    protected void onPostExecute(JsonDeviceEntry result) {
	    	// Moves the dialog on to the device step whatever the result.
	    	progressDialog.setMessage(context.getString(R.string.login_pd_user_device));
	    }
	}

	/**
	 * Reads the SMS numbers routed to this extension into instance.smsNumbers.
	 */
	static class GetSmsNumbersTask extends AsyncTask<Void, Void, Void> {


		IntHolder responseCode;

		public GetSmsNumbersTask() {
			super();
			responseCode = new IntHolder(-1);
		}

		protected Void doInBackground(Void... params) throws InvalidParameterException {

			String data = "object=smsnumber&action=read&domain=" + instance.domain + "&dest=" + instance.extension + "&format=json";
			// The list is cleared first, so a failed read leaves it empty, or holding only the
			// rows added before the failure.
			instance.smsNumbers.clear();
			try {
				String response = ApiManager.postRequest(instance.apiUrl, data, responseCode);
				JsonList smsJsonList = new JsonList(response);

				for (int i = 0; i < smsJsonList.size(); i++) {
					JsonDeviceEntry entry = (JsonDeviceEntry) smsJsonList.get(i);
					ContactInfo smsNumber = new ContactInfo(
						entry.getString("number"),
						entry.getString("application"),
						entry.getString("domain"),
						entry.getString("dest"),
						entry.getString("carrier") );
					instance.smsNumbers.add(smsNumber);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ApiManager.reset("Error encountered: " + e.getClass().getName());
				LogHelper.error("User", "General exception in GetUIConfigsTask");
			}
			return null;

		}

	}
	
	/**
	 * First network step of login: waits for the licence result and derives the API and SIP server
	 * settings from its server object. It then requests OAuth tokens with the password grant.
	 */
	class GetAccessTokenTask extends AsyncTask<Void,Void,JsonDeviceEntry>{


		IntHolder responseCode;
		
		public GetAccessTokenTask() {
			super();
			responseCode = new IntHolder(-1);
		}
		
		@Override
		protected JsonDeviceEntry doInBackground(Void... params) {
			if (AccountSession.hasEncounteredIpe()) {
				return null;
			}
			
			JsonDeviceEntry results = null;
			
			// Tags crash reports with extension@domain@server once an extension is known; while
			// the extension is still empty, the tag is skipped.
			String uId = getExtension() + "@" + getDomain() + "@" + getServerName();
			LogHelper.info("User", "Crashlytics GetAccessTokenTask uId=" + uId);
			
			if (!getExtension().equals("")) {
				com.crashlytics.android.Crashlytics.setUserIdentifier(uId);
			}

			URL url;
			
			try {
				// Blocks until the licence task finishes; its server object must hold
				// client_secret, client_id, ns_api_hostname, srv_record and tcp.
				JsonDeviceEntry licenceTaskResult = licenceTask.get();
				JsonDeviceEntry server = licenceTaskResult.getObject("server");

				if (AccountSession.hasEncounteredIpe()) {
					ApiManager.reset("getLicenceTask finished. Starting GetAccessTokenTask. encounteredIPE: " + AccountSession.hasEncounteredIpe());
				}
				
				instance.clientSecret = server.getString("client_secret");
				 
				instance.clientId = server.getString("client_id");
				ApiManager.baseUrl = "https://" + server.getString("ns_api_hostname").replaceAll(" ", "");
				instance.unformattedDomain = server.getString("ns_api_hostname");
				instance.apiUrl = "https://" + server.getString("ns_api_hostname").replaceAll(" ", "") + "/ns-api/";
				String srvRecord = server.getString("srv_record");
				instance.transport = TransportType.Tcp;
				// Any tcp value other than "no" keeps TCP.
				if (server.getString("tcp").equals("no")) {
					instance.transport = TransportType.Udp;
				}
				
				// the SRV record may carry a port as host:port
				try {
					// A record "sip.h:5070" gives host "sip.h" and port "5070"; a record without a
					// colon gets port 5060.
					if (srvRecord.contains(":")) {
						instance.srvHost = srvRecord.substring(0, srvRecord.indexOf(':'));
						instance.srvPort = srvRecord.substring(srvRecord.indexOf(':') + 1);
						LogHelper.debug("CUSTOM SRV PORT", instance.srvPort);
					} else {
						instance.srvHost = srvRecord;
						instance.srvPort = "5060";
					}
				} catch (Exception e) {
					LogHelper.debug("Default SRV PORT", "5060");
					instance.srvHost = srvRecord;
					instance.srvPort = "5060";
				}
							
				ApiManager.reset("API: " + instance.apiUrl);
				ApiManager.reset("SRV: " + instance.srvHost);
			} catch (Exception e) {
				LogHelper.error("User", context.getString(R.string.user_server_exception));
				
				// The first failure ends this task with the server error. If an earlier step had
				// already failed, the error is only printed and the token request is still made.
				if(!AccountSession.hasEncounteredIpe()){
					encounteredIpe = true;
					AccountSession.errorMessage = context.getString(R.string.user_server_exception);
					ApiManager.reset("Error encountered: " + e.getClass().getName());
					return null;
				} else {
					e.printStackTrace();
				}
				
			}
			
			String data = "";
			
			try{
				
				// Form body for the password grant. Username and password are URL-encoded as UTF-8
				// and are sent raw only if encoding throws.
				data = "client_id="+AccountSession.instance.clientId+"&client_secret="+
						AccountSession.instance.clientSecret+"&grant_type=password&username=" +
						URLEncoder.encode(AccountSession.instance.username,"UTF-8")+"&password=" +
						URLEncoder.encode(AccountSession.instance.password,"UTF-8");
			} catch(Exception e){
				data = "client_id="+AccountSession.instance.clientId+"&client_secret="+AccountSession.instance.clientSecret+
				"&grant_type=password&username="+AccountSession.instance.username+"&password="+AccountSession.instance.password;	
			}
			 
			
	        try {
	            // Posts the form to apiUrl plus oauth2/token/ with a 20 s connect timeout and a 15
	            // s read timeout.
	            url = new URL(AccountSession.instance.apiUrl + "oauth2/token/");
	            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	            
	            conn.setRequestProperty("Authorization", "Bearer " + ApiManager.getAccessToken());
	            conn.setRequestMethod("POST");
	            conn.setDoInput(true);
	            conn.setDoOutput(true);
	            conn.setReadTimeout(15000);
	            conn.setConnectTimeout(20000);
	            
		        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
		        
				byte[] bytes= data.getBytes("UTF-8"); 
				OutputStream os = conn.getOutputStream();
		        os.write(bytes);
		        os.close();
		         
	            conn.connect();
	            responseCode.value = conn.getResponseCode();
	            
	            LogHelper.debug("AccessToken code", "" + conn.getResponseCode());

	            LogHelper.debug("AccessToken headers", conn.getHeaderFields().toString());
	                        
	            StringBuilder sb = new StringBuilder();
	            String line;
	            //try to read the output of the connection if the response code is 200
	            if(conn.getResponseCode() == 200) {
	                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
	                while ((line = reader.readLine()) != null) {
		                sb.append(line + "\n");
		            }
		            
		            reader.close();
		            // The body is parsed only on 200; any other status returns null, which
		            // GetUserInfoTask then treats as a failed login.
		            results = new JsonDeviceEntry(sb.toString());
	            } else {
	            	System.out.println(conn.getResponseMessage());
	            }
	            
	        } catch(JsonException e) {
	        	// An unreadable 200 body is logged without setting encounteredIpe. Timeouts, an
	        	// SSL handshake failure and other errors do set it, with Error #7, #8, the
	        	// certificate message or #9.
	        	e.printStackTrace();
	        	ApiManager.reset("Error encountered: " + JsonException.class.getName());
	        	LogHelper.error("User", "GetAccessTokenTask: There is a problem with the credentials from do in background");
	        	
	        } catch (SocketTimeoutException ste) {
	        	LogHelper.error("User", "GetAccessTokenTask: SocketTimeoutException");
	        	LogHelper.error("User", ste.getMessage());
	        	ApiManager.reset("Error encountered: " + ste.getClass().getName());
	        	encounteredIpe = true;
				AccountSession.errorMessage = loginActivity.getBaseContext().getString(R.string.socket_timeout)+ "\n\n" + "Error #7";
			} catch (ConnectTimeoutException cte) {
	        	LogHelper.error("User", "GetAccessTokenTask: ConnectTimeoutException");
	        	ApiManager.reset("Error encountered: " + cte.getClass().getName());
	        	encounteredIpe = true;
				AccountSession.errorMessage = loginActivity.getBaseContext().getString(R.string.socket_timeout)+ "\n\n" + "Error #8";
			} catch (SSLHandshakeException ssle) {
				ApiManager.reset("Error encountered: " + ssle.getClass().getName());
				ssle.printStackTrace();
				LogHelper.error("User", "GetAccessTokenTask: SSL Handshake Exception");
				encounteredIpe = true;
				AccountSession.errorMessage = loginActivity.getBaseContext().getString(R.string.socket_timeout)+ "\n\n" + "Error: SSL Handshake Exception. Please verify the SSL Certificate is valid.";
			}
			catch (Exception e1) {
				ApiManager.reset("Error encountered: " + e1.getClass().getName());
				e1.printStackTrace();
				LogHelper.error("User", "GetAccessTokenTask: There was some problem in executing the post (probably)");
				encounteredIpe = true;
				AccountSession.errorMessage = loginActivity.getBaseContext().getString(R.string.socket_timeout)+ "\n\n" + "Error #9";
			}

	        return results;
		}
		
		@Override
	    protected void onPostExecute(JsonDeviceEntry result) {
			// On 200 the tokens are copied into ApiManager again; a null or incomplete result sets
			// Error #10 unless an earlier step already failed.
			progressDialog.setMessage(context.getString(R.string.login_pd_user_info));
			
			if(AccountSession.hasEncounteredIpe()){
				ApiManager.reset("GetAccessTokenTask finished. Starting getUserInfoTask. encounteredIPE: " + AccountSession.hasEncounteredIpe());
			}
			if (responseCode.value == 200) {
				try {
					ApiManager.accessToken = result.getString("access_token");
					ApiManager.refreshToken = result.getString("refresh_token");
				} catch (Exception e) {

					if(!AccountSession.hasEncounteredIpe()){
						ApiManager.reset("Error encountered: " + e.getClass().getName());
						encounteredIpe = true;
						AccountSession.errorMessage = "Unable to retrieve Access Token"+ "\n\n" + "Error #10";
					}
					
				}


			}
	    }
	}

	/**
	 * Registers this phone with the device service, posting the Bluetooth name, hardware id,
	 * account, model, OS and app version together with the current access token.
	 */
	class RegisterDeviceTask extends AsyncTask<Void,Void,JsonDeviceEntry>{
		
		@Override
		protected JsonDeviceEntry doInBackground(Void... params){
			String deviceName;
			
			try{
				// The Bluetooth adapter name serves as the device name; if it cannot be read, for
				// example when there is no adapter, an empty name is sent.
				deviceName =  BluetoothAdapter.getDefaultAdapter().getName();
				
	    	} catch (Exception e){
	    		LogHelper.error("User", "Error retrieving device's name through BluetoothAdapter.");
	    		ApiManager.reset("Error encountered: " + e.getClass().getName());
	    		e.printStackTrace();
	    		deviceName = "";
	    	}
			instance.deviceName = deviceName;
			
			String tokenEndpoint = "https://mlp.vendor.example/mlp/devices/create";
			URL url;
			JsonDeviceEntry tokenTaskResult = null;
			String data = "";
			InputStreamReader reader;
		
	        try {
	            url = new URL(tokenEndpoint);
	        
	            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	            
	            conn.setRequestProperty("Authorization", "Bearer " + ApiManager.accessToken);
	            conn.setRequestMethod("POST");
	            conn.setDoInput(true);
	            conn.setDoOutput(true);
	            conn.setReadTimeout(15000);
	            conn.setConnectTimeout(20000);
	            
	            data = "phone_type=android&hw_id="+instance.hwId+"&uid="+instance.username+
	            		"&server="+instance.serverName+"&phone_model="+getDeviceModelName()+
	            		"&phone_os="+Build.VERSION.RELEASE + "&app_version=" + instance.appVersionName + "&app_name=Voxaria&deviceName=" + URLEncoder.encode(deviceName, "UTF-8") + "&app_code=" + Integer.toString(instance.appVersionCode);
	            
	            LogHelper.debug("access token params", data);
	            
	            // store the device details under the acra_ keys
	    		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	    		// The same details go into the default preferences under the acra_ keys, written
	    		// asynchronously by apply.
	    		SharedPreferences.Editor ed = sp.edit();
	    		ed.putString("acra_hwid", instance.hwId);
	    		ed.putString("acra_vs", instance.appVersionName);
	    		ed.putString("acra_dn", getDeviceModelName());
	    		ed.apply();
	    		
		        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
		        
				byte[] b2= data.getBytes("UTF-8"); 
				OutputStream os = conn.getOutputStream();
		        os.write(b2);
		        os.close();
		         
	            conn.connect();
	            
	            StringBuilder sb = new StringBuilder();
	            String line;
	            // Only a 200 reply is parsed; other statuses and all exceptions return null
	            // without touching encounteredIpe.
	            if(conn.getResponseCode() == 200) {
	            	
	                reader = new InputStreamReader(conn.getInputStream(), "utf-8");
	                BufferedReader in = new BufferedReader(reader);
	                while ((line = in.readLine()) != null) {
		                sb.append(line + "\n");
		            }
		            in.close();
		            tokenTaskResult = new JsonDeviceEntry(sb.toString());
	            } else {
	            	System.out.println(conn.getResponseMessage());
	            }
	        } 
			catch (Exception e1) {
				e1.printStackTrace();
				
			}

			return tokenTaskResult;
		}
		
		@Override
	    protected void onPostExecute(JsonDeviceEntry result) {
			if (result!= null) {
				LogHelper.debug("Access token task", result.toString());
			}
			
			try {
				// Moves the dialog on to the access-token message; any exception from updating the
				// dialog is printed and ignored.
				progressDialog.setMessage(context.getString(R.string.login_pd_access_token));
			} catch (Exception e) {
				e.printStackTrace();
			}

	    }
	}

}
