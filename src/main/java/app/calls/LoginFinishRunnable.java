/*
 * Completes login on the UI thread after LoginWorker's tasks are done. It resets the API if an IPE
 * was recorded and dismisses the progress dialog. It then either reports failure to the activity,
 * or saves the credentials and finishes the session.
 */
package app.calls;

import android.content.Context;
import android.content.SharedPreferences;

import app.api.ApiManager;
import app.helpers.LogHelper;

class LoginFinishRunnable implements Runnable {
  final LoginWorker loginWorker;

  LoginFinishRunnable(LoginWorker loginWorker) {
    this.loginWorker = loginWorker;
  }

  @Override
  public void run() {
    LogHelper.info("User", "Finished all threads. Encountered IPE: " + AccountSession.hasEncounteredIpe());

    if (AccountSession.hasEncounteredIpe()) {
      ApiManager.reset("Finished all login threads. encounteredIPE: "
          + AccountSession.hasEncounteredIpe());
    }

    // Errors from dismissing the dialog are only printed, so the outcome is still reported.
    try {
      loginWorker.session.progressDialog.dismiss();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Login also fails when the MOBILE_ANDROID_ENABLED config is false; the config counts as
    // enabled when it is absent.
    if ((AccountSession.hasEncounteredIpe() || ! AccountSession.getBooleanConfig("MOBILE_ANDROID_ENABLED", true))) {
      loginWorker.activity.onLoginFailed(AccountSession.errorMessage);
    } else {
      // Save the login credentials.
      SharedPreferences creds = loginWorker.session.context.getSharedPreferences("LanraLinApp", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = creds.edit();
      editor.putString("servername", AccountSession.instance.serverName);
      editor.putString("username", AccountSession.instance.username);
      editor.putString("password", AccountSession.instance.password);
      // commit writes synchronously, so the credentials are stored before finishLogin runs.
      editor.commit();

      loginWorker.session.finishLogin();
      loginWorker.activity.onLoginFinished(true);
    }
  }
}
