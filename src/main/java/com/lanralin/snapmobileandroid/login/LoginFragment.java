/*
 * Login screen fragment that fills its fields from saved preferences and can log in by itself.
 * onCreateView inflates the layout, binds the fields and prefills them from the user preferences
 * file, then initFields and applyTheme adjust content, focus and colors. When all three saved
 * values are non-empty, it hides the form, shows a splash image and sets autoLoginPending;
 * onResume consumes that flag to call the activity's onLoginClicked once. The activity reads the
 * typed values back through getUsername and getPassword.
 */
package com.lanralin.snapmobileandroid.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.onecloud.onecloudmobile.R;

public class LoginFragment extends Fragment {
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the call so that a later resume does not log in again, and
        // the type check keeps the cast valid.
        if (autoLoginPending && getActivity() instanceof LoginActivity) {
            autoLoginPending = false;
            ((LoginActivity) getActivity()).onLoginClicked(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.assistant_login, container, false);
        scrollLayout = view.findViewById(R.id.login_scroll_layout);
        userNameField = view.findViewById(R.id.UserNameEditText);
        passwordField = view.findViewById(R.id.PasswordEditText);
        passwordField.setTypeface(Typeface.DEFAULT);
        serverNameField = view.findViewById(R.id.ServerNameEditText);
        SharedPreferences sp = getActivity().getSharedPreferences(getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
        String user = sp.getString(getString(R.string.user_preferences_username), null);
        String pass = sp.getString(getString(R.string.user_preferences_password), null);
        String host = sp.getString(getString(R.string.user_preferences_hostname), null);
        // Auto-login needs host, user and password all saved and non-empty. For example, a saved
        // user and host with an empty password fail this test, and the next test fails too because
        // the password is not null, so nothing is prefilled.
        if (user != null && pass != null && host != null && !"".equals(host) && !"".equals(user) && !"".equals(pass)) {
            serverNameField.setText(host);
            userNameField.setText(user);
            passwordField.setText(pass);
            view.findViewById(R.id.loginLayout).setVisibility(View.GONE);
            view.findViewById(R.id.splash_image).setVisibility(View.VISIBLE);
            autoLoginPending = true;
        } else if (pass == null) {
            userNameField.setText(user);
            serverNameField.setText(host);
        }
        initFields(view);
        applyTheme(view);
        return view;
    }

    public void initFields(View view) {
        // The server field is unconditionally set to "genvox" and hidden, which overwrites any
        // host prefilled above.
        serverNameField.setText("genvox");
        serverNameField.setVisibility(View.GONE);
        // Because the server field was just filled, only an empty user name sends focus to the
        // scroll layout; otherwise the password field gets focus.
        if ((serverNameField.getText().toString().equals("")) || (userNameField.getText().toString().equals(""))) {
            scrollLayout.requestFocus();
        } else {
            passwordField.requestFocus();
        }
    }

    public void applyTheme(View view) {
        // Colors are looked up by name at run time; getIdentifier returns 0 when no such color
        // resource exists, and that step is then skipped.
        int resId = getResources().getIdentifier("login_primary", "color", getActivity().getPackageName());
        if (resId != 0) {
            scrollLayout.setBackgroundResource(resId);
        }
        resId = getResources().getIdentifier("login_secondary", "color", getActivity().getPackageName());
        if (resId != 0) {

            // The rounded shape takes eight radius values, an x and y pair for each of the four
            // corners, all equal, and is painted with the login_secondary color.
            ShapeDrawable background = new ShapeDrawable();
            float radius = getResources().getDimension(R.dimen.login_button_radii);
            float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
            background.setShape(new RoundRectShape(radii, null, null));
            background.getPaint().setColor(getResources().getColor(resId));
        }
        // Text color is chosen against login_primary: a light color gets black text, and a dark
        // one gets white text with hints in transparent_white.
        int color = ContextCompat.getColor(getActivity(), R.color.login_primary);
        int textColor;
        if (isLightColor(color)) {
            textColor = ContextCompat.getColor(getActivity(), R.color.black);
        } else {
            textColor = ContextCompat.getColor(getActivity(), R.color.white);
            color = ContextCompat.getColor(getActivity(), R.color.transparent_white);
            ((EditText) view.findViewById(R.id.ServerNameEditText)).setHintTextColor(color);
            ((EditText) view.findViewById(R.id.UserNameEditText)).setHintTextColor(color);
            ((EditText) view.findViewById(R.id.PasswordEditText)).setHintTextColor(color);
        }
        ((TextView) view.findViewById(R.id.login_prompt_text)).setTextColor(textColor);
        ((TextView) view.findViewById(R.id.forgot_login_text)).setTextColor(textColor);
        ((TextView) view.findViewById(R.id.forgot_password_text)).setTextColor(textColor);
        ((EditText) view.findViewById(R.id.ServerNameEditText)).setTextColor(textColor);
        // mutate gives this field its own drawable state, so the color filter does not spread to
        // other views that share the same background.
        view.findViewById(R.id.ServerNameEditText).getBackground().mutate().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        ((EditText) view.findViewById(R.id.UserNameEditText)).setTextColor(textColor);
        view.findViewById(R.id.UserNameEditText).getBackground().mutate().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        ((EditText) view.findViewById(R.id.PasswordEditText)).setTextColor(textColor);
        view.findViewById(R.id.PasswordEditText).getBackground().mutate().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        String prompt = getResources().getString(R.string.log_in_to) + " " + getResources().getString(R.string.app_name);
        ((TextView) view.findViewById(R.id.login_prompt_text)).setText(prompt);
    }

    // True when the color's perceived luminance is above one half
    public boolean isLightColor(int color) {
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);
        // Weights 0.299, 0.587 and 0.114 give brightness over 255. Pure green gives 0.587, and 1 -
        // 0.587 = 0.413 < 0.5, so it counts as light; pure red gives 0.299, 0.701 is not below
        // 0.5, so it counts as dark.
        return 1.0 - (((double) red) * 0.299d + ((double) green) * 0.587d + ((double) blue) * 0.114d) / 255.0d < 0.5d;
    }

    public String getDefaultHost() {
        return "genvox";
    }

    /**
     * Both getters return an empty string if called before onCreateView bound the fields, printing
     * the exception instead of failing.
     */
    public String getPassword() {
        String password = "";
        try {
            password = passwordField.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return password;
    }

    public String getUsername() {
        String username = "";
        try {
            username = userNameField.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return username;
    }

    private EditText serverNameField;
    private EditText userNameField;
    private EditText passwordField;
    private ScrollView scrollLayout;
    private boolean autoLoginPending = false;
}
