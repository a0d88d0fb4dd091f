/*
 * Shows a summary of the card about to be linked, with its code padded to seven digits and a
 * description chosen by card type. When the user confirms, it sends the CLIENTECARDADD request.
 * TIPOCARDADD selects the case: "01" is sent as V and any other value as P, and the PIN is carried
 * only for type "02" when pref_clientecardphysaddpinparam is S. The requestSent flag, shared by
 * sendCardAdd, onDocumentLoaded and onResume, blocks a second request while one is pending. The
 * reply either shows a host message here or moves to EsitoCardAddActivity with an outcome label
 * and message.
 */
package it.nbf.piazzahr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.applibrary.RequestParam;
import it.nbf.applibrary.ResponseParser;
import it.nbf.applibrary.ServerRequestTask;
import it.nbf.applibrary.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class RiepilogoCardAddActivity extends BaseActivity {

    private LinearLayout contentLayout, headerLayout;
    private TextView titleText, descrText,  errorText, cardText;
    /**
     * codiceCard is only the on-screen form of the code, since the request sends the raw
     * CODICECARD extra. pinCard stays empty unless onCreate copies PINCARD into it.
     */
    private String titolo = "",codiceCard = "", pinCard = "";
    private Button cancelButton, backButton, confirmButton;
    private SharedPreferences preferences;
    /**
     * Set when a request starts and cleared by a CLIENTECARDADD reply, a failed request, an
     * exception in sendCardAdd or onResume; sendCardAdd does nothing while it is set.
     */
    private Boolean requestSent = false;

    private Bitmap icon;

    /**
     * The flag is raised before the parameters are built. If reading the extras throws (for
     * example on a missing TIPOCARDADD), the catch lowers it again so the next tap can retry.
     */
    private void sendCardAdd() {

        List<RequestParam> requestParams = new ArrayList<>();

        try {
            if (!requestSent) {
                requestSent = true;
                // Example: TIPOCARDADD "01" sends v01=V; "02" or any other non-null value sends
                // v01=P.
                requestParams.add(new RequestParam("v01", getIntent().getStringExtra("TIPOCARDADD").equals("01") ? "V": "P"));
                // Sends the extra as received, for example 4521, not the padded 0004521 shown on
                // screen.
                requestParams.add(new RequestParam("v02", getIntent().getStringExtra("CODICECARD")));
                requestParams.add(new RequestParam("v03", pinCard));

                asyncTask = new ServerRequestTask(RiepilogoCardAddActivity.this, "CLIENTECARDADD", requestParams);
                asyncTask.execute();
            }

        } catch (Exception e) {
            requestSent = false;
        }


    }

    /**
     * Reply handler. A CLIENTECARDADD reply has three outcomes, checked in order: an application
     * message goes to the outcome screen with the lbl_openonregistrata label and that message; a
     * host message is shown here and the user stays; otherwise the outcome screen gets
     * lbl_operazioneregistrata with an empty message.
     */
    @Override
    public void onDocumentLoaded(Boolean risposta, Document document, String param, String messaggio) {
        Intent send;
        try {
            if (risposta) {

                if (param.equals("CLIENTECARDADD")) {
                    // The flag is cleared for a CLIENTECARDADD response and for a failed request
                    // (risposta false), so a later tap can retry.
                    requestSent = false;
                    ResponseParser result = new ResponseParser(document, this);

                    send = new Intent(RiepilogoCardAddActivity.this, EsitoCardAddActivity.class);

                    if (!result.getAppMessage().equals("")) {

                        send.putExtra("ESITO", getString(R.string.lbl_openonregistrata));
                        send.putExtra("MESSAGGIO",result.getAppMessage());
                    } else {
                        if (!result.getHostMessage().equals("")) {
                            // The flag is already false at this point, so Confirm can send the
                            // request again from this screen.
                            errorText.setText(result.getHostMessage());
                            return;
                        }
                        else {
                            send.putExtra("ESITO", getString(R.string.lbl_operazioneregistrata));
                            send.putExtra("MESSAGGIO","");

                        }
                    }
                    // Both paths that reach here have set ESITO and MESSAGGIO on send.
                    finish();
                    startActivity(send);
                }
            }
            else {
                requestSent = false;
                errorText.setText(messaggio);
            }
        } catch (Exception t) {

            // Any exception while handling, including a null param or one thrown while reading the
            // reply, shows the generic XML alert.
            errorText.setText(getResources().getString(R.string.msg_alert_xml));
        }
    }

    /**
     * The only ways off this screen are the back and cancel buttons, and each opens its target
     * screen explicitly.
     */
    @Override
    public void onBackPressed() {

        // do nothing (do not back even if button pressed)

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.riepilogocardadd_layout);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        titleText = findViewById(R.id.riepilogocardadd_txtTitle);
        descrText = findViewById(R.id.riepilogocardadd_txtDescr);
        cardText = findViewById(R.id.riepilogocardadd_txtDescrCard);
        errorText = findViewById(R.id.riepilogocardadd_txtErrors);
        contentLayout = findViewById(R.id.riepilogocardadd_Layout);
        headerLayout = findViewById(R.id.riepilogocardadd_Header);
        confirmButton = findViewById(R.id.riepilogocardadd_btnAvanti);
        cancelButton = findViewById(R.id.riepilogocardadd_btnAnnulla);
        backButton = findViewById(R.id.riepilogocardadd_btnIndietro);
        titolo = getIntent().getStringExtra("TITOLO");

        titleText.setText(getResources().getString(R.string.title_aggiungicard));
        setLinearLayoutAndTextColors(headerLayout,titleText,preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
        setLinearLayoutColor(contentLayout,preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
        setButtonLinkColors(confirmButton,preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)),preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
        setButtonLinkColors(cancelButton,preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)),preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));

        setTextViewColor(descrText, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        setTextViewColor(cardText, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        setTextViewColor(errorText, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        setButtonColors(backButton,preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)),preferences.getString("pref_cb07", getResources().getString(R.string.lbl_cb07)));


        // Text from pref_tb07 when set. Otherwise the icon is the pref_backicon file scaled to the
        // bundled ic_back size, falling back to a tinted ic_back on any failure.
        if (!preferences.getString("pref_tb07","").equals("")) {
            backButton.setText(preferences.getString("pref_tb07",""));
        } else {

            try {
                icon = BitmapFactory.decodeStream(openFileInput(preferences.getString("pref_backicon","ic_back")));
                BitmapDrawable iconDraw = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(icon, BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getHeight(), true));
                backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(iconDraw,preferences.getString("pref_cb07",getString(R.string.lbl_cb07))), null, null, null);
            } catch (Exception e) {
                icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_back);
                backButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(),icon), null, null, null);
                BitmapDrawable iconDraw = new BitmapDrawable(getResources(), icon);
                backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(iconDraw, preferences.getString("pref_cb07", getString(R.string.lbl_cb07))), null, null, null);

            }

        }

        try {
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_annullamod);
            cancelButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(),icon), null, null, null);
            BitmapDrawable iconDraw = new BitmapDrawable(getResources(), icon);
            cancelButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(iconDraw, preferences.getString("pref_bc02", getString(R.string.lbl_bc02))), null, null, null);

        } catch (Exception e) {

        }

        try {
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_conferma);
            confirmButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(),icon), null, null, null);
            BitmapDrawable iconDraw = new BitmapDrawable(getResources(), icon);
            confirmButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(iconDraw, preferences.getString("pref_bc02", getString(R.string.lbl_bc02))), null, null, null);

        } catch (Exception e) {

        }

        try {

            // A non-empty per-type preference message replaces the layout's description:
            // pref_clientecardvirtaddmessaggio02 for type 01 and
            // pref_clientecardphysaddmessaggio02 for type 02.
            if (getIntent().getStringExtra("TIPOCARDADD").equals("01") && !preferences.getString("pref_clientecardvirtaddmessaggio02","").equals("")) {
                descrText.setText(preferences.getString("pref_clientecardvirtaddmessaggio02", ""));
            }
            else if (getIntent().getStringExtra("TIPOCARDADD").equals("02") && !preferences.getString("pref_clientecardphysaddmessaggio02","").equals("")) {
                descrText.setText(preferences.getString("pref_clientecardphysaddmessaggio02", ""));
            }

        } catch (Exception e) {
            // lascio la scritta di default
        }

        try {
            // Pads the numeric code to seven digits, so 4521 becomes 0004521. Longer codes keep
            // all their digits. A missing, non-numeric or beyond-int code leaves the display blank
            // after the label.
            codiceCard = String.format("%07d", Integer.parseInt(getIntent().getStringExtra("CODICECARD")));
        } catch (Exception e) {
            codiceCard = "";
        }

        cardText.setText(getResources().getString(R.string.lbl_codicecard) + ": " + codiceCard);

        // The PIN is copied only for type 02 when pref_clientecardphysaddpinparam is S; in every
        // other case v03 goes out empty.
        if (preferences.getString("pref_clientecardphysaddpinparam","").equals("S") && getIntent().getStringExtra("TIPOCARDADD").equals("02")) {
            try {
                pinCard = getIntent().getStringExtra("PINCARD");
            } catch (Exception e) {
                // lascio il numero di default
            }

        }
        else {
            pinCard = "";
        }

        // Back returns to CardAddActivity with the title, PARAM04 and type, without the card code
        // or PIN.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent setIntent = new Intent(RiepilogoCardAddActivity.this, CardAddActivity.class);
                setIntent.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
                setIntent.putExtra("PARAM04", getIntent().getStringExtra("PARAM04"));
                setIntent.putExtra("TIPOCARDADD", getIntent().getStringExtra("TIPOCARDADD"));
                startActivity(setIntent);
                finish();

            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier host or transport message before the new attempt.
                errorText.setText("");

                hideKeyboard();

                sendCardAdd();

            }
        });

        // Cancel drops the addition and opens CardDetailActivity with the same title, PARAM04 and
        // type.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent setIntent = new Intent(RiepilogoCardAddActivity.this, CardDetailActivity.class);
                setIntent.putExtra("TITOLO", titolo);
                setIntent.putExtra("PARAM04", getIntent().getStringExtra("PARAM04"));
                setIntent.putExtra("TIPOCARDADD", getIntent().getStringExtra("TIPOCARDADD"));
                startActivity(setIntent);
                finish();

            }
        });

    }

    @Override
    public void onResume() {

        super.onResume();

        updateConnectionState();
        // When the inherited online flag is false after the refresh, the user is sent to
        // PreferenceActivity with the operation error text and this screen closes.
        if (!online) {
            Intent send = new Intent(RiepilogoCardAddActivity.this, PreferenceActivity.class);
            send.putExtra("ERRDESCR", getResources().getString(R.string.lbl_erroreope));
            startActivity(send);
            finish();
        }

        // Clearing the flag on every resume lets Confirm send again once the screen is back in
        // front, even if an earlier request never got a reply.
        requestSent = false;

    }
}
