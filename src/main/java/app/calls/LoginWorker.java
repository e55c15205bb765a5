/*
 * Runs the login sequence and then posts LoginFinishRunnable to the UI thread. Because it blocks
 * on AsyncTask.get, it must run off the UI thread. It starts the device, token and user-info tasks
 * and waits for the user info to fill AccountSession's identity, greeting index, config flag and
 * API version. Unless an IPE was recorded, it then starts the config and SMS tasks and waits for
 * the user-device task.
 */
package app.calls;

import com.lanralin.snapmobileandroid.login.LoginActivity;

import app.api.ApiManager;
import app.helpers.LogHelper;
import org.json.JSONObject;


class LoginWorker implements Runnable {
  final LoginActivity activity;
  final AccountSession session;

  LoginWorker(AccountSession session, LoginActivity activity) {
    this.session = session;
    this.activity = activity;
  }

  @Override
  public void run() {
    session.licenceTask = session.new RegisterDeviceTask().execute();
    session.accessTokenTask = session.new GetAccessTokenTask().execute();

    session.userInfoTask = session.new GetUserInfoTask().execute();

    try {
      // get blocks until the user-info task finishes; a missing user or domain key throws
      // JSONException and ends up in the outer catch.
      JSONObject userInfo = session.userInfoTask.get();
      // Take the extension and domain from the user info
      AccountSession.instance.extension = userInfo.getString("user");
      AccountSession.instance.domain = userInfo.getString("domain");
      // For example, extension 101 and domain acme give the uid 101@acme.
      AccountSession.instance.uid = AccountSession.instance.extension + "@" + AccountSession.instance.domain;

      // A non-numeric greeting falls back to index 0, as does an empty one.
      if (!userInfo.getString("vmail_greeting").equals("")) {
        try {
          ApiManager.activeGreetingIndex = Integer.parseInt(userInfo.getString("vmail_greeting"));
        } catch (Exception e) {
          e.printStackTrace();
          ApiManager.activeGreetingIndex = 0;//We failed to set it to vmail_greeting
        }
      } else {
        ApiManager.activeGreetingIndex = 0;//We failed to set it to vmail_greeting
      }

      // configReady is true only when pwd_hash is present and non-empty.
      if (!userInfo.has("pwd_hash") || "".equals(userInfo.get("pwd_hash"))) {
        AccountSession.configReady = false;
      } else {
        AccountSession.configReady = true;
      }

      if (AccountSession.hasEncounteredIpe()) {
        ApiManager.reset("finished getUserInfoTask. encounteredIPE: " + AccountSession
            .hasEncounteredIpe());
      }

      try{
        // A failed version call is only printed and leaves apiVersion unchanged.
        JSONObject version = ApiManager.callApi("version", "version", "");

        if (version.has("apiversion")) {
          AccountSession.instance.apiVersion = version.getString("apiversion");
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      // Only the first error sets the IPE flag and the generic message, so an errorMessage set
      // earlier is kept.
      if (! AccountSession.hasEncounteredIpe()) {
        AccountSession.encounteredIpe = true;
        ApiManager.reset("Error encountered: " + e.getClass().getName());
        AccountSession.errorMessage =
            "Encountered a problem. Please try again.\n\nError #1";
      }

      e.printStackTrace();
    }

    if (!AccountSession.hasEncounteredIpe()) {
      // These two tasks are started but not awaited; only the user-device task below is waited on.
      session.uiConfigsTask = new AccountSession.GetUiConfigsTask().execute();
      session.smsNumbersTask = new AccountSession.GetSmsNumbersTask().execute();

      AccountSession.instance.smsNumbers.size();

      // Starting the get devices task
      session.userDeviceTask = session.new GetUserDeviceTask()
          .execute();

      try {
        session.userDeviceTask.get();

        if (AccountSession.hasEncounteredIpe()) {
          ApiManager
              .reset("finished getUserDevice. encounteredIPE: " + AccountSession.hasEncounteredIpe
                  ());
        }
      } catch (Exception e) {
        LogHelper.error("User", "Failed to retrieve user device.");

        if (AccountSession.hasEncounteredIpe()) {
          ApiManager.reset("Error encountered: " + e.getClass().getName());
        }

        e.printStackTrace();
      }
    }

    // Posted on both the success path and the IPE path, so the activity hears the outcome either
    // way.
    activity.runOnUiThread(new LoginFinishRunnable(this));
  }
}
