/*
 * Sends HTTPS POST requests to a server whose root is the static baseUrl, with the static access
 * token as a Bearer header, and returns the replies as strings, JSON objects or JSON arrays. The
 * object call, the array call and the query-string post each react to a 401 the same way. They
 * call refreshAccessToken, which posts the stored client credentials and refresh token as a form
 * and returns the parsed reply. saveTokens then stores the new pair in the static fields and in
 * shared preferences, and the request is repeated once with retry turned off. Greeting uploads and
 * log submissions open their own connections and have no refresh step. All state is static, so
 * every caller shares one token pair and one base URL.
 */
package app.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.calls.Greeting;
import app.calls.AccountSession;
import app.helpers.AudioRecorder;
import app.helpers.LogHelper;
import app.shared.IntHolder;

import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.onecloud.onecloudmobile.R;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.linphone.CoreManager;
import org.linphone.LinphoneService;

public class ApiManager {

    /**
     * Server root that every API URL starts from; "/ns-api/" is appended to it directly, with no
     * slash trimmed or added.
     */
    public static String baseUrl;
    /**
     * Sent as the Bearer token on every request in this class, including the token refresh form.
     * saveTokens replaces it after a successful refresh.
     */
    public static String accessToken;
    /**
     * In-memory copy written by saveTokens; refreshAccessToken reads the refresh token from shared
     * preferences, not from this field.
     */
    public static String refreshToken;

    public static int activeGreetingIndex;

    public static String getAccessToken() {
        return accessToken;
    }

    /**
     * Delegates with retry enabled, so a 401 gets one token refresh and one repeat. Returns null
     * when the request or the JSON parsing fails.
     */
    public static JSONObject callApi(String object, String action, String parameters) {
        return ApiManager.callApiWithRetry(object, action, parameters, true);
    }

    /**
     * Posts the two given stack traces, followed by the app's current logcat output, to url as a
     * raw UTF-8 body, then logs the server's reply or its status message. Every failure is caught
     * and only logged, and the caller gets no result.
     */
    public static void submitLog (String url, String stackTrace, String causeStackTrace) {
        LogHelper.debug("ApiManager", "submitLog: " + url);
        try {
            URL submitUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) submitUrl.openConnection();
            conn.setRequestProperty("Authorization", "Bearer " + accessToken);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(20000);

            // -d dumps the current buffer and exits, so the read loop ends; the filter keeps the
            // com.lanralin tag at debug and above and silences every other tag
            Process process = Runtime.getRuntime().exec("logcat com.lanralin:D *:S -d");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            StringBuilder log=new StringBuilder();
            String line = "";
            // The traces lead the uploaded text; a null trace is appended as the word null.
            log.append(stackTrace + "\n");
            log.append(causeStackTrace + "\n");
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line + "\n");
            }
            bufferedReader.close();
            process.destroy();

            String data = log.toString();

            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
            // Getting the output stream already opens the connection, so the connect call below
            // starts no second request.
            byte[] bytes = data.getBytes("UTF-8") ;
            OutputStream os = conn.getOutputStream();
            os.write(bytes);
            os.close();

            conn.connect();
            StringBuilder stringBuilder = new StringBuilder();
            // Only a 200 body is read and logged; any other status logs just the reason phrase.
            final int statusCode = conn.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                while ((line = br.readLine()) != null) {
                    stringBuilder.append(line + "\n");
                }
                br.close();
                LogHelper.debug("ApiManager", "SubmitLog: " + stringBuilder.toString());
            } else {
                LogHelper.debug("ApiManager", "SubmitLog: "+ conn.getResponseMessage());
            }
            conn.disconnect();

        } catch (Exception e) {
            LogHelper.debug("ApiManager", "submitLog: error");
            e.printStackTrace();
        }
    }

    // post request with retry, default timeouts, responds with API response
    public static String postRequest(String url, String query, IntHolder responseCode) throws IOException {
        // Uses 30-second read and connect timeouts and allows one refresh-and-repeat on a 401.
        // responseCode receives the status of the final attempt.
        return postRequestWithTimeouts(url, query, responseCode, 30000, 30000, true);
    }

    /**
     * Posts an empty body to baseUrl + "/ns-api/?format=json&object=" + object + "&action=" +
     * action + "&" + parameters and parses the whole reply as one JSON object. For example, object
     * "a", action "read" and parameters "x=1" give
     * ".../ns-api/?format=json&object=a&action=read&x=1". The parameters are appended as given, so
     * the caller must URL-encode them.
     */
    public static JSONObject callApiWithRetry(String object, String action, String parameters, boolean retryable) {
        String urlString = baseUrl;
        urlString += "/ns-api/";
        urlString += "?format=json&object=";
        urlString += object;
        urlString += "&action=";
        urlString += action;
        urlString += "&";

        urlString += parameters;

        JSONObject response = null;
        LogHelper.debug("ApiManager", urlString);
        // Stays -1 when no status could be read, such as after a connection failure, so the
        // refresh branch below does not run.
        int responseCode = -1;

        try {
            URL url=new URL(urlString);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            // A new TLS context with the default key and trust managers is built for each request
            // and installed on this connection only.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            urlConnection.setRequestProperty("Accept", "*/*");
            // The read timeout here is 5 seconds, against 30 in postRequest.
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(20000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.connect();

            responseCode = urlConnection.getResponseCode();

            InputStream inputStream;

            // Statuses 200 and 202 read the normal stream. Any other status, including 401, reads
            // the error stream so the server's error JSON is still parsed. A status with no error
            // body yields a null stream; the reader constructor then throws, and response stays
            // null.
            if(responseCode == HttpsURLConnection.HTTP_OK || responseCode == HttpsURLConnection.HTTP_ACCEPTED){
                inputStream=urlConnection.getInputStream();
            }else{
                inputStream=urlConnection.getErrorStream();
            }
            String resp=new String();
            String line=new String();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            while ((line=reader.readLine())!=null){
                // Lines are joined with no separator; this is harmless for JSON but drops line
                // breaks inside string values.
                resp+=line;
            }
            reader.close();
            urlConnection.disconnect();
            // An empty or non-JSON body throws here; the exception is caught below and leaves
            // response null.
            response = new JSONObject(resp);
        }catch (Exception e){
            e.printStackTrace();
        }

        // refresh the access token once and repeat the call
        if (responseCode == 401 && retryable) {
            retryable = false;

            JSONObject result = refreshAccessToken();

            // The repeat passes retryable as false, so a second 401 is returned without another
            // refresh. If the tokens cannot be saved, the first, failed response is returned.
            if (saveTokens(result)) {
                response = callApiWithRetry(object, action, parameters, retryable);
            }
        }

        return response;
    }

    // post request where user can specify timeouts
    public static String postRequestWithTimeouts(String url, String query, IntHolder responseCode, int readTimeout, int connectTimeout, boolean allowRetry) throws IOException {
        // The query goes into the URL, not the body, and only its spaces are encoded. For example,
        // url ".../x" and query "a=1 2" post to ".../x?a=1%202". Other reserved characters must
        // already be encoded by the caller. A malformed URL or a failed connection throws
        // IOException to the caller.
        LogHelper.debug("ApiManager", "getApiData: URL: " + url);
        // make query
        URL httpsUrl = new URL(url + "?" + query.replace(" ", "%20"));
        HttpsURLConnection urlConnection = (HttpsURLConnection) httpsUrl.openConnection();

        // A TLS setup failure is only logged; the connection then keeps its default socket
        // factory.
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }

        urlConnection.setRequestProperty("Authorization",  "Bearer " + accessToken);
        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
        urlConnection.setRequestProperty("Accept", "*/*");

        urlConnection.setReadTimeout(readTimeout);
        urlConnection.setConnectTimeout(connectTimeout);

        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setRequestMethod("POST");

        urlConnection.connect();

        // separate output depending what kind of response
        responseCode.value = urlConnection.getResponseCode();

        LogHelper.debug("HTTPS Response Code", "" + responseCode.value);

        InputStream response;
        switch(responseCode.value) {
            case HttpsURLConnection.HTTP_OK:
            case HttpsURLConnection.HTTP_CREATED:
            case HttpsURLConnection.HTTP_ACCEPTED:
                response = urlConnection.getInputStream();
                break;
            default:
                response = urlConnection.getErrorStream();
        }

        String responseString = new String();

        // Read errors, including the NullPointerException from a null error stream, are logged and
        // leave whatever text was read so far, possibly "".
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(response));
            String line = new String();
            while ((line = reader.readLine()) != null) {
                responseString += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // a status with no body has no error stream
            if (response != null) {
                response.close();
            }
            urlConnection.disconnect();
        }

        // refresh the access token once and repeat the request
        if (responseCode.value == 401 && allowRetry) {
            allowRetry = false;

            JSONObject result = refreshAccessToken();

            // The repeat passes allowRetry as false, so there is at most one refresh per call. If
            // the refresh fails, the first 401 body is returned and the holder still holds 401.
            if (saveTokens(result)) {
                return postRequestWithTimeouts(url, query, responseCode, readTimeout, connectTimeout, allowRetry);
            }
        }

        LogHelper.debug("Notification return value", "length " + responseString.length());

        return responseString;
    }

    /**
     * Reads the client id, client secret and refresh token from the app's shared preferences and
     * posts them as a refresh_token grant form to the oauth2/token/ path. Returns the parsed JSON
     * reply, or null on any failure. Its context comes from LinphoneService.getInstance(), so that
     * service instance must exist.
     */
    public static JSONObject refreshAccessToken() {
        JSONObject result = null;

        Context context = LinphoneService.getInstance().getApplicationContext();

        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
        String clientId = sharedPref.getString(context.getString(R.string.user_preferences_client_id), "");
        String clientSecret = sharedPref.getString(context.getString(R.string.user_preferences_client_secret), "");
        String refreshToken = sharedPref.getString(context.getString(R.string.user_preferences_refresh_token), "");

        String hostname;
        if (baseUrl != null && baseUrl.equals("")) {
            hostname = baseUrl;
        } else {
            hostname = sharedPref.getString(context.getString(R.string.user_preferences_api_hostname), "");
        }

        // The token path is appended to the hostname with no separator added.
        String url = hostname + "oauth2/token/";
        // The values are joined unencoded; postForm later replaces only spaces with %20.
        String query = "grant_type=refresh_token"
                + "&client_id=" + clientId
                + "&client_secret=" + clientSecret
                + "&refresh_token=" + refreshToken;

        IntHolder responseCode = new IntHolder(-1);

        try {
            // A non-2xx reply still returns its error body, and that body may parse. saveTokens is
            // what finally rejects a reply that lacks access_token or refresh_token.
            String response = ApiManager.postForm(url, query, responseCode, 30000, 30000);

            result = new JSONObject(response);
        }catch (Exception e) {
            // error getting a new access token
            LogHelper.error("ApiManager", "Unable to get new access token!");

            // kickout to Login unless a call is active
            if (CoreManager.getCore().getCalls().length == 0) {
                // Any failure here sends the user to login, unless a call is live, which is left
                // running. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
                // non-activity context. CLEAR_TASK drops the back stack so the earlier screens
                // cannot be returned to.
                Intent kickoutIntent = new Intent(context, LoginActivity.class);
                kickoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(kickoutIntent);
            } else {
                LogHelper.error("ApiManager", "Active call detected! Not kicking to Login yet...");
            }
        }

        return result;
    }

    /**
     * Same as callApi, but for endpoints that reply with a JSON array. Returns null on failure or
     * on an empty body.
     */
    public static JSONArray callApiArray(String object, String action, String parameters) {
        return ApiManager.callApiArrayWithRetry(object, action, parameters, true);
    }

    /**
     * Builds the URL and retries exactly as callApiWithRetry does. It differs only in parsing a
     * JSONArray and in returning null for an empty body without throwing.
     */
    public static JSONArray callApiArrayWithRetry(String object, String action, String parameters, boolean retryable) {
        String urlString = baseUrl;
        urlString += "/ns-api/";
        urlString += "?format=json&object=";
        urlString += object;
        urlString += "&action=";
        urlString += action;
        urlString += "&";

        urlString += parameters;

        LogHelper.debug("ApiManager", urlString);

        JSONArray responseArray = null;
        LogHelper.debug("ApiManager", "getApiData: " + urlString);

        int responseCode = -1;

        try {
            URL url=new URL(urlString);
            HttpsURLConnection urlConnection= (HttpsURLConnection) url.openConnection();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(20000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.connect();

            responseCode = urlConnection.getResponseCode();

            LogHelper.debug("ApiManager", "Response for " + url.toString() + " : " + responseCode);

            InputStream inputStream;

            if (responseCode == HttpsURLConnection.HTTP_OK || responseCode == HttpsURLConnection.HTTP_ACCEPTED) {
                inputStream=urlConnection.getInputStream();
            } else {
                inputStream=urlConnection.getErrorStream();
            }

            String resp = new String();
            String line=new String();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            while ((line=reader.readLine()) != null){
                resp+=line;
            }
            reader.close();
            urlConnection.disconnect();

            // An empty body gives null directly instead of a parse exception.
            if (!"".equals(resp)) {
                responseArray = new JSONArray(resp);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // refresh the access token once and repeat the call
        if (responseCode == 401 && retryable) {
            retryable = false;

            JSONObject result = refreshAccessToken();

            // The repeat runs with retry off, so at most one refresh happens per call.
            if (saveTokens(result)) {
                responseArray = callApiArrayWithRetry(object, action, parameters, retryable);
            }
        }

        return responseArray;
    }

    /**
     * Takes access_token and refresh_token from a token reply, sets the static fields and persists
     * both to shared preferences. Returns true only when both keys were present and the writes
     * were queued. A null reply throws NullPointerException inside the try, so it returns false.
     */
    public static boolean saveTokens(JSONObject response) {
        boolean success = false;

        Context context = LinphoneService.getInstance().getApplicationContext();

        try {
            String accessToken = response.getString("access_token");
            String refreshToken = response.getString("refresh_token");

            // The static fields are updated before the preferences, so in-memory requests use the
            // new token at once.
            ApiManager.accessToken = accessToken;
            ApiManager.refreshToken = refreshToken;

            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(context.getString(R.string.user_preferences_access_token), accessToken);
            editor.putString(context.getString(R.string.user_preferences_refresh_token), refreshToken);
            // apply() writes asynchronously: the new values are visible in memory at once but may
            // reach disk later.
            editor.apply();

            success = true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Builds a multipart form for an audio object of type greeting, owned by the session's domain
     * and extension, and posts it to the API. Returns true only when the server answers 200. The
     * recording is read from the AudioRecorder greeting path.
     */
    public static boolean uploadAudio(String description, String action, String greetingNum , boolean isActive, Context context) {
        boolean success = false;

        AudioRecorder audioRecorder = new AudioRecorder(context);

        File file = new File(audioRecorder.getGreetingPath());

        MultipartEntityBuilder multipartBuilder = MultipartEntityBuilder.create();
        multipartBuilder.addTextBody("object", "audio");

        multipartBuilder.addTextBody("action", action);
        multipartBuilder.addTextBody("owner_domain", AccountSession.getDomain());
        multipartBuilder.addTextBody("owner", AccountSession.getExtension());
        multipartBuilder.addTextBody("type", "greeting");
        multipartBuilder.addTextBody("convert", "no");

        if (action.equals("upload")) {
            // a new upload takes the next slot after the highest index, e.g. highestIndex 2 gives
            // index 3; other actions address greetingNum
            multipartBuilder.addTextBody("index", "" + (Greeting.highestIndex + 1));
        } else {
            multipartBuilder.addTextBody("index", greetingNum);
        }

        // The script field is sent only for a non-null, non-empty description.
        if (!(description == null || description.length() == 0)) {
            multipartBuilder.addTextBody("script", description);
        }

        // The recording is attached for a new upload, or for any other action when isActive is
        // true; otherwise only the text fields are sent.
        if (action.equals("upload") || isActive) {
            multipartBuilder.addBinaryBody("file", file, ContentType.create("audio/x-wav"), file.getName());
        }

        HttpEntity entity = multipartBuilder.build();

        String url = baseUrl + "/ns-api/";

        String response = postMultipart(url, entity);
        // postMultipart gives a body only when the server took the upload (200)
        success = response != null;
        return success;
    }

    /**
     * Streams the built entity as the POST body, with its own content type and length headers.
     * Returns the reply body on 200, and null on any other status or any exception. The target is
     * rebuilt from baseUrl; urlString appears only in the error log.
     */
    private static String postMultipart(String urlString, HttpEntity entity) {
        try {
            String url = baseUrl +"/ns-api/";
            HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(url).openConnection();

            urlConnection.setRequestProperty("Authorization",  "Bearer " + getAccessToken());
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.addRequestProperty("Content-length", entity.getContentLength() + "");
            // The entity's content type carries the multipart boundary the server needs to split
            // the parts.
            urlConnection.addRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(20000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");

            // Writing the body opens the connection, so the connect call below starts no second
            // request.
            OutputStream os = urlConnection.getOutputStream();
            entity.writeTo(urlConnection.getOutputStream());
            os.close();

            urlConnection.connect();
            if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                return readStream(urlConnection.getInputStream());
            }
        } catch (Exception e) {
            LogHelper.error("ApiManager", "multipart post error "+e + "("+urlString+")");
        }

        return null;
    }

    // form post that carries the parameters in the request body instead of the URL
    private static String postForm(String url, String body, IntHolder responseCode, int readTimeout, int connectTimeout) throws IOException {
        // Unlike postRequestWithTimeouts, this has no 401 refresh, so refreshAccessToken cannot
        // recurse into itself. Connection and read errors propagate to the caller, and the finally
        // block disconnects in every case.
        LogHelper.debug("ApiManager", "postForm: URL: " + url);
        HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(url).openConnection();
        try {
            urlConnection.setRequestProperty("Authorization",  "Bearer " + accessToken);
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setReadTimeout(readTimeout);
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");

            OutputStream os = urlConnection.getOutputStream();
            // Only spaces are encoded; other reserved characters in the body are sent as they are.
            os.write(body.replace(" ", "%20").getBytes("UTF-8"));
            os.close();

            responseCode.value = urlConnection.getResponseCode();
            LogHelper.debug("HTTPS Response Code", "" + responseCode.value);

            InputStream response;
            // A 2xx status reads the normal stream and any other status the error stream, so the
            // caller sees the server's error body. A null error stream makes readStream throw
            // NullPointerException to the caller.
            switch (responseCode.value) {
                case HttpsURLConnection.HTTP_OK:
                case HttpsURLConnection.HTTP_CREATED:
                case HttpsURLConnection.HTTP_ACCEPTED:
                    response = urlConnection.getInputStream();
                    break;
                default:
                    response = urlConnection.getErrorStream();
            }
            return readStream(response);
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Joins all lines with no separator. An IOException partway through is logged, and the text
     * read so far is returned. A null stream is not handled here: the reader constructor throws
     * NullPointerException to the caller.
     */
    private static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            for (String line = reader.readLine(); line != null; line =reader.readLine()){
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    // does nothing
    public static void reset(String message) {}
}
