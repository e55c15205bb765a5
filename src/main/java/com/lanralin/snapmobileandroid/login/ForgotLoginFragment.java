/*
 * Shows the forgot-login form and hands its email and extension text to the caller. onCreateView
 * reads an optional "host" argument, inflates the layout, binds the three fields and writes the
 * host into a field it then hides. The getters read the bound fields, so they depend on
 * onCreateView having run first.
 */
package com.lanralin.snapmobileandroid.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import com.onecloud.onecloudmobile.R;

public class ForgotLoginFragment extends Fragment {
    private String host = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments the host stays empty; with arguments but no "host" key, getString
        // gives null.
        if (getArguments() != null) {
            host = getArguments().getString("host");
        }

        View view = inflater.inflate(R.layout.fragment_forgot_login, container, false);
        hostField = view.findViewById(R.id.forgot_login_host_id);
        emailField = view.findViewById(R.id.forgot_login_email);
        extensionField = view.findViewById(R.id.forgot_login_extension);
        hostField.setText(host);
        hostField.setVisibility(View.GONE);
        return view;
    }

    public String getDefaultHost() {
        return "genvox";
    }

    public String getEmail() {
        String email = "";
        // If the view was never created, emailField is null; the exception is printed and an empty
        // string is returned instead.
        try {
            email = emailField.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return email;
    }
    public String getExtension() {
        String extension = "";
        try {
            extension = extensionField.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extension;
    }
    private EditText hostField;
    private EditText emailField;
    private EditText extensionField;
}
