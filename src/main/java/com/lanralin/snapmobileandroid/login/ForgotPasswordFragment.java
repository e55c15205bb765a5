/*
 * Shows the forgot-password form, prefilled from optional "host" and "login" arguments, with the
 * host field hidden. getLogin later returns whatever text the login field holds.
 */
package com.lanralin.snapmobileandroid.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import com.onecloud.onecloudmobile.R;

public class ForgotPasswordFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String host = "";
        String username = "";
        // Arguments are read only when present; a missing key yields null for that value.
        if (getArguments() != null) {
            host = getArguments().getString("host");
            username = getArguments().getString("login");
        }
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        hostField = view.findViewById(R.id.forgot_password_host_id);
        loginField = view.findViewById(R.id.forgot_password_login_name);
        hostField.setText(host);
        loginField.setText(username);
        hostField.setVisibility(View.GONE);
        return view;
    }

    public String getDefaultHost() {
        return "genvox";
    }

    public String getLogin() {
        String login = "";
        // Before onCreateView has run, loginField is null; the exception is caught and an empty
        // string is returned.
        try {
            login = loginField.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return login;
    }

    private EditText hostField;
    private EditText loginField;
}
