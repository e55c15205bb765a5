/*
 * Turns Linphone core events into login steps for a LoginActivity, reading and changing the
 * activity's shared fields. A provisioning result ends either in onConfiguringSuccessful or in a
 * failure toast. Registration events are handled in one of two modes. While awaitingRegistration
 * is set, any Ok state finishes the login; otherwise only events for the newly added account are
 * acted on.
 */
package com.lanralin.snapmobileandroid.login;

import android.widget.Toast;

import com.onecloud.onecloudmobile.R;

import org.linphone.CoreManager;
import org.linphone.core.ConfiguringState;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

class LoginCoreListener extends CoreListenerStub {
   final LoginActivity activity;

   LoginCoreListener(LoginActivity loginActivity) {
      this.activity = loginActivity;
   }

   @Override
   public void onConfiguringStatus(Core core, ConfiguringState configuringState, String message) {
      // The progress dialog closes on every configuring outcome, not only on Successful or Failed.
      if (this.activity.progressDialog != null) {
         this.activity.progressDialog.dismiss();
      }

      if (configuringState == ConfiguringState.Successful) {
         this.activity.onConfiguringSuccessful();
      } else if (configuringState == ConfiguringState.Failed) {
         Toast.makeText(LoginActivity.instance(), this.activity.getString(R.string.remote_provisioning_failure), Toast.LENGTH_LONG).show();
      }

   }

   @Override
   public void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState registrationState, String message) {
      // The dialog closes on every state in this mode, but only Ok clears the wait flag, so a
      // failure leaves the activity still waiting.
      if (this.activity.awaitingRegistration) {
         if (this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
         }

         if (registrationState == RegistrationState.Ok) {
            this.activity.awaitingRegistration = false;
            this.activity.onLoginSuccess();
         }
      } else if (this.activity.accountAdded && !this.activity.creatingAccount && this.activity.accountAddress != null && this.activity.accountAddress.asString().equals(proxyConfig.getIdentityAddress().asString())) {
         if (registrationState == RegistrationState.Ok) {
            if (this.activity.progressDialog != null) {
               this.activity.progressDialog.dismiss();
            }

            // When phone-number validation is on, the domain is the default one and a default
            // proxy exists, success is deferred to an account-existence check instead of finishing
            // here.
            if (this.activity.getResources().getBoolean(R.bool.use_phone_number_validation) && proxyConfig.getDomain().equals(this.activity.getString(R.string.default_domain)) && CoreManager.getCore().getDefaultProxyConfig() != null) {
               this.activity.getAccountCreator(proxyConfig).isAccountExist();
            } else {
               this.activity.onLoginSuccess();
            }
         } else if (registrationState == RegistrationState.Failed) {
            if (this.activity.progressDialog != null) {
               this.activity.progressDialog.dismiss();
            }

            // A new error dialog is built only when none is showing, so repeated Failed events do
            // not stack dialogs.
            if (this.activity.errorDialog == null || !this.activity.errorDialog.isShowing()) {
               this.activity.errorDialog = this.activity.createErrorDialog(proxyConfig, message);
               this.activity.errorDialog.setCancelable(false);
               this.activity.errorDialog.show();
            }
         } else if (registrationState != RegistrationState.Progress && this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
         }
      }

   }
}
