package app.calls;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;

import com.lanralin.snapmobileandroid.login.LoginActivity;

import org.json.JSONObject;

import java.lang.reflect.Field;

import json.core.JsonDeviceEntry;
import nsapi.NsApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: logs in from behind the licence lookup. The access-token step gets a finished licence result that
 * names the API stand-in; from there the app's own tasks run in LoginWorker's order, then finishLogin().
 */
public final class LoginBehindLicence {

	private LoginBehindLicence() {
	}

	public static void logIn(LoginActivity activity, String username, String password) throws Exception {
		AccountSession session = chain(activity, username, password);
		if (AccountSession.hasEncounteredIpe()) {
			throw new IllegalStateException("login failed: " + AccountSession.errorMessage);
		}
		// as LoginFinishRunnable
		session.finishLogin();
	}

	/** As logIn, but ends with the app's LoginFinishRunnable: saves the login and opens (onLoginFinished) or shows the error. */
	public static void logInAndFinish(LoginActivity activity, String username, String password) throws Exception {
		new LoginFinishRunnable(new LoginWorker(chain(activity, username, password), activity)).run();
	}

	private static AccountSession chain(LoginActivity activity, String username, String password) throws Exception {
		NsApiServer server = NsApiServer.start();
		// the login constructor sets this before starting the worker; that constructor would also start the licence lookup
		Field loginActivity = AccountSession.class.getDeclaredField("loginActivity");
		loginActivity.setAccessible(true);
		loginActivity.set(null, activity);
		AccountSession.instance = new AccountSession();
		AccountSession.encounteredIpe = false;
		AccountSession.errorMessage = null;
		AccountSession.instance.username = username;
		AccountSession.instance.password = password;
		AccountSession.instance.serverName = "genvox";

		AccountSession session = new AccountSession();
		session.context = activity;
		session.progressDialog = new ProgressDialog(activity);
		final JsonDeviceEntry licence = new JsonDeviceEntry(new JSONObject().put("server", server.licenceServer()).toString());
		session.licenceTask = new AsyncTask<Void, Void, JsonDeviceEntry>() {
			@Override
			protected JsonDeviceEntry doInBackground(Void... params) {
				return licence;
			}
		}.execute();

		// as LoginWorker.run from here on
		session.accessTokenTask = session.new GetAccessTokenTask().execute();
		session.userInfoTask = session.new GetUserInfoTask().execute();
		try {
			JsonDeviceEntry user = session.userInfoTask.get();
			AccountSession.instance.extension = user.getString("user");
			AccountSession.instance.domain = user.getString("domain");
			AccountSession.instance.uid = AccountSession.instance.extension + "@" + AccountSession.instance.domain;
			String greeting = user.getString("vmail_greeting");
			app.api.ApiManager.activeGreetingIndex = "".equals(greeting) ? 0 : Integer.parseInt(greeting);
			AccountSession.instance.apiVersion = app.api.ApiManager.callApi("version", "version", "").getString("apiversion");
		} catch (Exception e) {
			if (!AccountSession.hasEncounteredIpe()) {
				AccountSession.encounteredIpe = true;
				AccountSession.errorMessage = "Encountered a problem. Please try again.\n\nError #1";
			}
		}
		if (!AccountSession.hasEncounteredIpe()) {
			session.uiConfigsTask = new AccountSession.GetUiConfigsTask().execute();
			session.smsNumbersTask = new AccountSession.GetSmsNumbersTask().execute();
			session.userDeviceTask = session.new GetUserDeviceTask().execute();
			session.userDeviceTask.get();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return session;
	}
}
