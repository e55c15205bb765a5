/*
 * Registers the device with a remote device-creation endpoint and points the API client at the
 * server that endpoint returns. login stores the credentials on the shared static instance and
 * runs DeviceCreateTask, blocking until it returns. It then reads the client id, client secret and
 * API hostname from the reply's server object, sets ApiManager.baseUrl, and fetches the API
 * version that supportsPsu parses later. DeviceCreateTask reads its form values from instance, but
 * it takes its Context from the object that login was called on.
 */
package com.lanralin.snapmobileandroid.login;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import app.api.ApiManager;
import app.helpers.LogHelper;

import com.onecloud.onecloudmobile.R;

import data.json.JsonDeviceEntry;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.linphone.CoreManager;
import org.linphone.core.AuthInfo;
import org.linphone.core.Core;
import org.linphone.core.ProxyConfig;

public class DeviceLoginManager {
    /**
     * Shared singleton. login and DeviceCreateTask write and read most fields through it rather
     * than through this, so that state lands here whichever object login runs on.
     */
    public static DeviceLoginManager instance = new DeviceLoginManager();
    public String hardwareId = "";
    public String deviceName = "";
    public String pushToken = "";
    public String sipUser = "";
    public String apiHostname = "";
    private String userId = "";
    private String password = "";
    private String serverAddress = "";
    private String clientId = "";
    private String clientSecret = "";
    private String apiBaseUrl = "";
    private String mlpBaseUrl = "";
    private String realm = "";
    private String tokenEndpoint = "";
    private String proxyHost = "";
    private String transport = "";
    private String domain = "";
    private String displayName = "";
    private String apiSecret = "";
    private String osVersion = "";
    private String appVersion = "";
    private String sipPassword = "";
    private String phoneModel = "";
    private String manufacturer = "";
    private String accountName = "";
    private String apiVersion = "";
    private String sessionId = "";
    private int appCode;
    private static boolean sessionActive = false;
    private static boolean debugLogging = false;
    private static boolean chatEnabled = false;
    private static boolean callInProgress = false;
    private static boolean firstLaunch = true;
    private Context context;
    private ProgressDialog progressDialog;
    private AsyncTask<Void, Void, JsonDeviceEntry> registerTask;

    /**
     * Walks both lists from the last index down and re-reads the list on each pass, so removing an
     * entry never shifts an index still to be visited. The default proxy is cleared last so that
     * it does not keep a removed config. Does nothing when there is no core.
     */
    public static void clearLinphoneAccounts(Context context) {
        Core lc = CoreManager.getCore();
        if (lc != null) {
            for (int i = lc.getAuthInfoList().length - 1; i >= 0; i--) {
                AuthInfo authInfo = lc.getAuthInfoList()[i];
                if (authInfo != null) {
                    LogHelper.debug("Remove auth info", authInfo.toString());
                    lc.removeAuthInfo(authInfo);
                }
            }
            for (int i = lc.getProxyConfigList().length - 1; i >= 0; i--) {
                ProxyConfig proxyConfig = lc.getProxyConfigList()[i];
                if (proxyConfig != null) {
                    LogHelper.debug("Remove proxy config", proxyConfig.toString());
                    lc.removeProxyConfig(proxyConfig);
                }
            }
            lc.setDefaultProxyConfig(null);
        }
    }

    /**
     * Returns true only if every step succeeds. Any exception, including the one from a null task
     * result when registration failed, is caught and gives false. Fields set before the failure
     * keep their new values.
     */
    public boolean login(String userId, String password, String serverAddress, Context context) {
        instance.userId = userId;
        instance.password = password;
        instance.serverAddress = serverAddress;
        this.context = context;

        boolean success = false;
        try {
            // get() blocks the calling thread until doInBackground finishes, so the reply is ready
            // on the next line.
            registerTask = new DeviceCreateTask().execute();
            JsonDeviceEntry server = (registerTask.get()).getObject("server");
            instance.clientSecret = server.getString("client_secret");
            instance.clientId = server.getString("client_id");

            ApiManager.baseUrl = "https://" + server.getString("ns_api_hostname").replaceAll(" ", "");
            instance.apiHostname = server.getString("ns_api_hostname");
            instance.apiBaseUrl = "https://" + server.getString("ns_api_hostname").replaceAll(" ", "") + "/ns-api/";

            // Relies on the baseUrl set just above, so it must come after it. A reply without
            // apiversion leaves apiVersion unchanged.
            JsonDeviceEntry apiVersionObj = JsonDeviceEntry.of(ApiManager.callApi("version", "version", ""));
            if (apiVersionObj.has("apiversion")) {
                instance.apiVersion = apiVersionObj.getString("apiversion");
            }

            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Adds the manufacturer in front unless the model already starts with it. Manufacturer 'acme'
     * with model 'X1' gives 'Acme X1', and model 'acme X1' also gives 'Acme X1'.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest as is. Null or empty input gives an
     * empty string.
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

    /**
     * Reports true when no version is known. Otherwise it reports true only for a major version
     * above 36 and at most 999, and any parse failure gives false.
     */
    public static boolean supportsPsu() {
        if ("".equals(instance.apiVersion)) {
            return true;
        }

        // The major version sits between the first space and the first period.
        try {
            // For 'v 38.1', space is 1 and period is 4, giving '38', which passes. With no space
            // the substring starts at 0. With no period the substring call throws and the method
            // returns false.
            int space = instance.apiVersion.indexOf(' ');
            int period = instance.apiVersion.indexOf('.');
            String version = instance.apiVersion.substring(space+1, period);
            LogHelper.debug("User", "apiSupportsPSU version:" + version);
            int versionNumber = Integer.parseInt(version);
            boolean supported = versionNumber > 36;
            supported = supported && versionNumber <= 999;
            return supported;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public static void resetDeviceRegistration() {
    }

    /**
     * Posts the device details as a form body and returns the parsed JSON reply. It returns null
     * on a non-200 status or on any exception.
     */
    private class DeviceCreateTask extends AsyncTask<Void, Void, JsonDeviceEntry> {

        @Override
        protected JsonDeviceEntry doInBackground(Void... params) {
            JsonDeviceEntry test_device = null;
            String deviceName;
            try {
                // Any failure reading the Bluetooth name, such as a missing adapter, falls back to
                // an empty device name.
                deviceName = BluetoothAdapter.getDefaultAdapter().getName();
            } catch (Exception e) {
                e.printStackTrace();
                deviceName = "";
            }

            instance.deviceName = deviceName;

            try {
                URL url = new URL("https://mlp.platform.example/mlp/devices/create");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Authorization", "Bearer " + ApiManager.getAccessToken());
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(20000);
                String appVersion = instance.appVersion;
                String urlParameters = "phone_type=" + "android" + "&hw_id=" + instance.hardwareId + "&uid=" + instance.userId + "&server=" + instance.serverAddress + "&phone_model=" + getDeviceName() + "&phone_os=" + Build.VERSION.RELEASE + "&app_version=" + appVersion + "&app_name=" + "VoicePhone" + "&deviceName=" + deviceName + "&app_code=" + Integer.toString(instance.appCode);

                // The hardware id, app version and device name are saved to the default
                // preferences before the request is sent, so they are stored even if registration
                // fails.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("acra_hwid", instance.hardwareId);
                editor.putString("acra_vs", appVersion);
                editor.putString("acra_dn", getDeviceName());
                editor.apply();

                new OutputStreamWriter(conn.getOutputStream());
                byte[] postData = urlParameters.getBytes("UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(postData);
                os.close();

                conn.connect();

                StringBuilder sb = new StringBuilder();
                int HttpResult = conn.getResponseCode();
                // Only HTTP 200 is parsed. The body is rebuilt line by line, with a newline after
                // each line, before JSON parsing; any other status only prints the response
                // message.
                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();

                    test_device = new JsonDeviceEntry(sb.toString());

                } else {
                    System.out.println(conn.getResponseMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return test_device;
        }

        @Override
        protected void onPostExecute(JsonDeviceEntry result) {
            try {
                progressDialog.setMessage(context.getString(R.string.login_pd_access_token));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
