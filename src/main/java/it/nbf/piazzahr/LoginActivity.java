/*
 * Shows the form in onCreate, with the last stored login already filled in. The access button
 * requires both fields. It writes pref_login and pref_password and then starts MainActivity, which
 * runs the login with them. Each button finishes this screen after starting the next one, so going
 * back from any of them does not return to the form.
 */
package it.nbf.piazzahr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.nbf.applibrary.BaseActivity;

/**
 * Login form: stores login and password and hands over to MainActivity, which logs in. It shows
 * the error it is given in ERRDESCR, and leads to sign-up, Facebook login and help.
 */
public class LoginActivity extends BaseActivity {
    private EditText loginField;
    private EditText passwordField;
    private TextView errorText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        // prefs is the field inherited from BaseActivity, and the access listener writes through
        // it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        loginField = findViewById(R.id.login_txtLogin);
        passwordField = findViewById(R.id.login_txtPassword);
        errorText = findViewById(R.id.login_txtErrore);

        // The login comes back after a failed attempt, but the password field always starts empty.
        loginField.setText(prefs.getString("pref_login", ""));
        // Only a null ERRDESCR leaves the error text untouched; an empty one blanks it.
        if (getIntent().getStringExtra("ERRDESCR") != null)
            errorText.setText(getIntent().getStringExtra("ERRDESCR"));

        findViewById(R.id.login_btnAccedi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no trimming, so a field holding only spaces counts as filled.
                if (loginField.getText().toString().equals("") || passwordField.getText().toString().equals("")) {
                    errorText.setText(getString(R.string.lbl_completaloginpwd));
                    return;
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("pref_login", loginField.getText().toString());
                editor.putString("pref_password", passwordField.getText().toString());
                // commit writes synchronously, so both values are stored before MainActivity reads
                // them.
                editor.commit();
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }
        });
        findViewById(R.id.login_btnFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, FacebookLoginActivity.class));
                finish();
            }
        });
        findViewById(R.id.login_btnRegistrati).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the form sends V01/V02 (a Facebook profile's id and e-mail) back as v01/v02: empty from here
                startActivity(new Intent(LoginActivity.this, RegistraUtenteActivity.class).putExtra("V01", "").putExtra("V02", ""));
                finish();
            }
        });
        findViewById(R.id.login_btnAiuto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, HelpActivity.class));
                finish();
            }
        });
    }
}
