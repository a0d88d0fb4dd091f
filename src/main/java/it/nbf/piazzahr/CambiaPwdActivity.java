/*
 * Lets the user choose a new password and, once the server accepts it, returns them to the screen
 * they came from. The button checks that the two fields match and are not empty, then sends both
 * values as a CHANGEPWD request through ServerRequestTask. onDocumentLoaded handles a CHANGEPWD
 * reply. It shows any app message or host error in a dialog; otherwise it saves the new password
 * in the default shared preferences and opens the screen named by the MAINFUNCTION extra. onCreate
 * must run first, because it fills the view and preference fields that both handlers read.
 */
package it.nbf.piazzahr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.applibrary.RequestParam;
import it.nbf.applibrary.ServerRequestTask;
import it.nbf.applibrary.ResponseMessageParser;
import it.nbf.applibrary.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class CambiaPwdActivity extends BaseActivity {
    /**
     * Bitmap decoded once in onCreate and used for the confirm button's left icon.
     */
    private Bitmap nextIcon;
    /**
     * Default shared preferences, set in onCreate. They supply the theme colours and receive the
     * new password after a successful change.
     */
    private SharedPreferences preferences;
    private TextView titleView;
    private Button confirmButton;
    private EditText confirmPasswordField;
    private EditText newPasswordField;
    private TextView descriptionView;
    private LinearLayout contentLayout;
    private LinearLayout headerLayout;

    @Override
    public void onDocumentLoaded(Boolean success, Document document, String code, String message) {
        try {
            // A reply that failed, or that carries any other code, is ignored without feedback.
            if (success && code.equals("CHANGEPWD")) {
                ResponseMessageParser response = new ResponseMessageParser(document, this);

                // An app message takes precedence over a host error. If either is non-empty, the
                // user stays on this screen with a dialog and nothing is saved.
                if (!response.getAppMessage().equals("")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(
                            this).create();
                    alertDialog.setMessage(response.getAppMessage());
                    alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.show();
                } else if (response.getHostError().equals("")) {
                    Intent intent;

                    // The MAINFUNCTION extra is compared against fixed names, and any value not
                    // listed falls through to HomeActivity. For example, "PDV" opens
                    // PdvDetailActivity and "FOO" opens HomeActivity.
                    if (this.getIntent().getStringExtra("MAINFUNCTION").equals("HOME")) {
                        intent = new Intent(this, HomeActivity.class);
                    } else if (this.getIntent().getStringExtra("MAINFUNCTION").equals("CARD")) {
                        intent = new Intent(this, CardDetailActivity.class);
                    } else if (this.getIntent().getStringExtra("MAINFUNCTION").equals("GAME")) {
                        intent = new Intent(this, GameActivity.class);
                    } else if (this.getIntent().getStringExtra("MAINFUNCTION").equals("PDVLIST")) {
                        intent = new Intent(this, PdvActivity.class);
                    } else if (this.getIntent().getStringExtra("MAINFUNCTION").equals("PDV")) {
                        intent = new Intent(this, PdvDetailActivity.class);
                    } else if (this.getIntent().getStringExtra("MAINFUNCTION").equals("MAP")) {
                        intent = new Intent(this, MappaActivity.class);
                    } else if (this.getIntent().getStringExtra("MAINFUNCTION").equals("MOVLIST")) {
                        intent = new Intent(this, MovimentoActivity.class);
                    } else if (this.getIntent().getStringExtra("MAINFUNCTION").equals("CONTACTS")) {
                        intent = new Intent(this, ContattiActivity.class);
                    } else if (this.getIntent().getStringExtra("MAINFUNCTION").equals("PROFILE")) {
                        intent = new Intent(this, ProfileActivity.class);
                    } else if (this.getIntent().getStringExtra("MAINFUNCTION").equals("CATALOG")) {
                        intent = new Intent(this, CatalogoActivity.class);
                    } else if (this.getIntent().getStringExtra("MAINFUNCTION").equals("COUPONLIST")) {
                        intent = new Intent(this, CouponActivity.class);
                    } else if (this.getIntent().getStringExtra("MAINFUNCTION").equals("REFERENZELIST")) {
                        intent = new Intent(this, ReferenzeActivity.class);
                    } else if (this.getIntent().getStringExtra("MAINFUNCTION").equals("CREDITS")) {
                        intent = new Intent(this, InfoActivity.class);
                    } else if (this.getIntent().getStringExtra("MAINFUNCTION").equals("INVITEFRIEND")) {
                        intent = new Intent(this, AmicoActivity.class);
                    } else if (this.getIntent().getStringExtra("MAINFUNCTION").equals("SETTINGS")) {
                        intent = new Intent(this, PreferenceActivity.class);
                    } else if (this.getIntent().getStringExtra("MAINFUNCTION").equals("PREMIOLIST")) {
                        intent = new Intent(this, PremioActivity.class);
                    } else if (this.getIntent().getStringExtra("MAINFUNCTION").equals("NEWSLIST")) {
                        intent = new Intent(this, NewsActivity.class);
                    } else {
                        intent = new Intent(this, HomeActivity.class);
                    }

                    // The title and the six PARAM extras are forwarded unchanged, so the target
                    // screen gets the same context this screen was opened with. An absent extra is
                    // forwarded as null.
                    intent.putExtra("TITOLO", this.getIntent().getStringExtra("TITOLO"));
                    intent.putExtra("PARAM01", this.getIntent().getStringExtra("PARAM01"));
                    intent.putExtra("PARAM02", this.getIntent().getStringExtra("PARAM02"));
                    intent.putExtra("PARAM03", this.getIntent().getStringExtra("PARAM03"));
                    intent.putExtra("PARAM04", this.getIntent().getStringExtra("PARAM04"));
                    intent.putExtra("PARAM05", this.getIntent().getStringExtra("PARAM05"));
                    intent.putExtra("PARAM06", this.getIntent().getStringExtra("PARAM06"));

                    // The password is stored only after the server accepted it, meaning both the
                    // app message and the host error were empty. commit writes it synchronously
                    // before the screen changes.
                    SharedPreferences.Editor preferenceEditor = preferences.edit();
                    preferenceEditor.putString("pref_password", newPasswordField.getText().toString());
                    preferenceEditor.commit();

                    // Finishing removes this screen from the back stack, so pressing back in the
                    // target screen does not return to the password form.
                    finish();
                    startActivity(intent);
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setMessage(response.getHostError());
                    alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    alertDialog.show();
                }
            }
        } catch (Exception err) {
            // Any exception raised while handling the reply, whether from parsing, reading extras
            // or starting the activity, replaces this screen with LoginActivity. The generic error
            // text is passed under ERRDESCR.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("ERRDESCR", getResources().getString(R.string.lbl_erroreope));

            finish();
            startActivity(intent);
        }
    }

    /**
     * Back handling is delegated to the inherited handleBackPress instead of the default activity
     * behaviour.
     */
    public void onBackPressed()	{
        handleBackPress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cambiapwd_layout);

        updateConnectionState();
        // Loaded before any colour call below, because every colour is read from these
        // preferences.
        preferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        confirmButton = findViewById(R.id.cambiapwd_btnCambia);
        confirmPasswordField = findViewById(R.id.cambiapwd_txtConfermaPassword);
        newPasswordField = findViewById(R.id.cambiapwd_txtNuovaPassword);
        descriptionView = findViewById(R.id.cambiapwd_txtDescr);
        titleView = findViewById(R.id.cambiapwd_txtTitle);
        contentLayout = findViewById(R.id.cambiapwd_Layout);
        headerLayout = findViewById(R.id.cambiapwd_Header);

        // Password input types can switch an EditText to a monospace face. Resetting both fields
        // keeps them in the default font.
        confirmPasswordField.setTypeface(Typeface.DEFAULT);
        newPasswordField.setTypeface(Typeface.DEFAULT);
        titleView.setText(getResources().getString(R.string.title_cambiapassword));

        // Each colour comes from a preference key, with a string resource as the fallback. The
        // header uses pref_c01/pref_fc01, the body uses pref_c02, the description uses pref_fc02,
        // and the button combines pref_c02 with pref_bc02.
        setLinearLayoutAndTextColors(headerLayout, titleView, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)),
                preferences.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
        setLinearLayoutColor(contentLayout, preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)));

        setTextViewColor(descriptionView, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));

        setButtonLinkColors(confirmButton, preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)),
                preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));

        try {
            nextIcon = BitmapFactory.decodeResource(
                    getResources(), R.drawable.ic_avanti);

            // The untinted icon is set first, so if tintDrawable throws, the button still shows
            // the plain icon. If decoding throws, the button has no icon.
            confirmButton.setCompoundDrawablesWithIntrinsicBounds(
                    new BitmapDrawable(getResources(), nextIcon), null, null, null
            );

            BitmapDrawable buttonDrawable = new BitmapDrawable(getResources(), nextIcon);

            // On success, the tinted copy replaces the plain icon, coloured with pref_bc02 or its
            // resource default.
            confirmButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(buttonDrawable, preferences.getString("pref_bc02",
                    getString(R.string.lbl_bc02))), null,null,null);
        } catch (Exception err) {
            // Leave the button without the icon
        }

        confirmButton.setText(getResources().getString(R.string.lbl_avanti));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                // Three cases follow. "abc" and "abd" fail the match and show a dialog. "abc" and
                // "abc" send the request. Two empty fields are equal but fail the non-empty check,
                // so nothing happens and no message appears.
                if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                    AlertDialog alertDialog = new AlertDialog.Builder(
                            CambiaPwdActivity.this).create();
                    alertDialog.setMessage(getString(R.string.lbl_pwd_non_corrispondono));
                    alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.show();
                } else if (!newPasswordField.getText().toString().equals("") &&
                    !confirmPasswordField.getText().toString().equals("")) {
                    // The server receives both values: v01 is the new password and v02 its
                    // confirmation.
                    List<RequestParam> params = new ArrayList<RequestParam>();
                    params.add(new RequestParam("v01", newPasswordField.getText().toString()));
                    params.add(new RequestParam("v02", confirmPasswordField.getText().toString()));

                    // The running task is kept in the inherited asyncTask field. Its CHANGEPWD
                    // code is the one onDocumentLoaded checks for.
                    asyncTask = new ServerRequestTask(CambiaPwdActivity.this, "CHANGEPWD", params).execute();
                }
            }
        });
    }

    /**
     * Any touch that reaches the activity hides the keyboard. Returning true marks the event as
     * consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        hideKeyboard();

        return true;
    }
}
