/*
 * Shows the summary of a chosen prize (description, points needed and note) taken from the intent,
 * and lets the user confirm, cancel or go back. Confirming sends a RICHIEDIPREMIO server request
 * with the prize id and note text. The reply comes back through onDocumentLoaded, which matches
 * the same tag and then either shows a host error here or moves on to EsitoActivity with the prize
 * extras and the outcome. The intent extras are the state all paths share: each navigation copies
 * the ones its target needs, including the PARAM02 and PARAM03 filters. onResume leaves for
 * PreferenceActivity when the inherited connection flag says the device is offline.
 */
package it.nbf.piazzahr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.applibrary.HostDataPrefsLoader;
import it.nbf.applibrary.RequestParam;
import it.nbf.applibrary.ServerRequestTask;
import it.nbf.applibrary.BaseActivity;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class RiepilogoActivity extends BaseActivity {

    private LinearLayout contentLayout, headerLayout;
    private TextView titleText, descrText, puntiText, errorText, noteText;
    private String titolo = "";
    private Button cancelButton, backButton, nextButton;
    private SharedPreferences prefs21;
    /**
     * Parser built from the latest RICHIEDIPREMIO reply; it is read only inside onDocumentLoaded,
     * right after it is assigned.
     */
    private HostDataPrefsLoader result;
    /**
     * Scratch bitmap reused for each button icon in turn during onCreate.
     */
    private Bitmap icon;

    /**
     * Handles a server reply. With risposta false the transport message is shown as is. A
     * RICHIEDIPREMIO reply has three outcomes, checked in order: an application error goes to
     * EsitoActivity as OPEREGSTATO, a host error is shown here and the user stays, and otherwise
     * EsitoActivity gets the card balance as SALDO with an empty OPEREGSTATO. Replies with any
     * other tag are ignored.
     */
    @Override
    public void onDocumentLoaded(Boolean risposta, Document document, String param, String messaggio) {
        Intent send;

        try {
            if (risposta) {
                if (param.equals("RICHIEDIPREMIO")) {
                    result = new HostDataPrefsLoader(document, this);
                    // An application error still leaves this screen, but no SALDO extra is added,
                    // so EsitoActivity receives only the error text as the outcome.
                    if (!result.getAppError().equals("")) {
                        send = new Intent(RiepilogoActivity.this,EsitoActivity.class);
                        send.putExtra("IDPREMIO",getIntent().getStringExtra("IDPREMIO") );
                        send.putExtra("DESCR", getIntent().getStringExtra("DESCR"));
                        send.putExtra("PUNTI", getIntent().getStringExtra("PUNTI"));
                        send.putExtra("NOTE", getIntent().getStringExtra("NOTE"));
                        send.putExtra("NOTEDESCR", getIntent().getStringExtra("NOTEDESCR"));
                        send.putExtra("OPEREGSTATO", result.getAppError() );
                        send.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
                        try {
                            send.putExtra("PARAM02", getIntent().getStringExtra("PARAM02"));
                        } catch (Exception e) {
                            send.putExtra("PARAM02", "");
                        }
                        try {
                            send.putExtra("PARAM03", getIntent().getStringExtra("PARAM03"));
                        } catch (Exception e) {
                            send.putExtra("PARAM03", "");
                        }
                    } else {
                        // A host error keeps the user on the summary so the Next button can send
                        // the request again; the return skips the startActivity and finish below.
                        if (!result.getHostError().equals("")) {
                            errorText.setText(result.getHostError());
                            return;
                        }
                        else {
                            send = new Intent(RiepilogoActivity.this, EsitoActivity.class);
                            send.putExtra("IDPREMIO", getIntent().getStringExtra("IDPREMIO"));
                            send.putExtra("DESCR", getIntent().getStringExtra("DESCR"));
                            send.putExtra("PUNTI", getIntent().getStringExtra("PUNTI"));
                            send.putExtra("NOTE", getIntent().getStringExtra("NOTE"));
                            send.putExtra("NOTEDESCR", getIntent().getStringExtra("NOTEDESCR"));
                            // SALDO is set only on this success path.
                            send.putExtra("SALDO", result.getCardBalance());
                            send.putExtra("OPEREGSTATO", "");
                            send.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
                            // The filters are passed on here too, so EsitoActivity sends
                            // PremioActivity back with them and the list keeps its filters.
                            send.putExtra("PARAM02", getIntent().getStringExtra("PARAM02"));
                            send.putExtra("PARAM03", getIntent().getStringExtra("PARAM03"));
                        }

                    }
                    // Reached only from the two branches that build send; finishing takes the
                    // summary off the back stack.
                    startActivity(send);
                    finish();
                }
            }
            else {
                errorText.setText(messaggio);
            }
        } catch (Exception t) {

            // Any exception during handling, such as a null param or one thrown while reading the
            // reply, shows the generic XML alert text.
            errorText.setText(getResources().getString(R.string.msg_alert_xml));
        }
    }

    /**
     * The back key is handed to the base class's handleBackPress. It does not go through the back
     * button's handler, which rebuilds the previous screen.
     */
    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.riepilogo_layout);
        // Default shared preferences hold the theme colours and icon settings read below; each
        // read falls back to a string resource when the key is unset.
        prefs21 = PreferenceManager.getDefaultSharedPreferences(this);
        titleText = findViewById(R.id.riepilogo_txtTitle);
        descrText = findViewById(R.id.riepilogo_txtDescrPremio);
        noteText = findViewById(R.id.riepilogo_txtNote);
        puntiText = findViewById(R.id.riepilogo_txtPunti);
        errorText = findViewById(R.id.riepilogo_txtErrors);
        contentLayout = findViewById(R.id.riepilogo_Layout);
        headerLayout = findViewById(R.id.riepilogo_Header);
        nextButton = findViewById(R.id.riepilogo_btnAvanti);
        cancelButton = findViewById(R.id.riepilogo_btnAnnulla);
        backButton = findViewById(R.id.riepilogo_btnIndietro);
        // Kept in a field because the click listeners pass it on to whichever screen they open.
        titolo = getIntent().getStringExtra("TITOLO");

        titleText.setText(getResources().getString(R.string.title_riepilogo));
        setLinearLayoutAndTextColors(headerLayout,titleText,prefs21.getString("pref_c01", getResources().getString(R.string.lbl_c01)), prefs21.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
        setLinearLayoutColor(contentLayout,prefs21.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
        setButtonLinkColors(nextButton,prefs21.getString("pref_c02", getResources().getString(R.string.lbl_c02)),prefs21.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
        setButtonLinkColors(cancelButton,prefs21.getString("pref_c02", getResources().getString(R.string.lbl_c02)),prefs21.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
        setTextViewColor(puntiText, prefs21.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        setTextViewColor(descrText, prefs21.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        setTextViewColor(noteText, prefs21.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        setTextViewColor(errorText,prefs21.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
        setButtonColors(backButton,prefs21.getString("pref_c01", getResources().getString(R.string.lbl_c01)),prefs21.getString("pref_cb07", getResources().getString(R.string.lbl_cb07)));

        // A non-empty pref_tb07 makes the back button show text; an icon is loaded only when that
        // preference is empty.
        if (!prefs21.getString("pref_tb07","").equals("")) {
            backButton.setText(prefs21.getString("pref_tb07",""));
        } else {

            try {
                // The custom icon is a file in the app's private storage named by pref_backicon,
                // ic_back by default. It is scaled to the size of the bundled ic_back, so both
                // sources give the same button size.
                FileInputStream fis = openFileInput(prefs21.getString("pref_backicon","ic_back"));
                icon = BitmapFactory.decodeStream(fis);
                BitmapDrawable iconDraw = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(icon, BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getHeight(), true));
                backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(iconDraw,prefs21.getString("pref_cb07",getString(R.string.lbl_cb07))), null, null, null);
            } catch (Exception e) {
                // Any failure opening or decoding the file, such as a missing file or a null
                // bitmap reaching createScaledBitmap, falls back to the bundled ic_back tinted
                // with the same pref_cb07 colour.
                icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_back);
                backButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(),icon), null, null, null);
                BitmapDrawable iconDraw = new BitmapDrawable(getResources(), icon);
                backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(iconDraw, prefs21.getString("pref_cb07", getString(R.string.lbl_cb07))), null, null, null);

            }

        }

        // The cancel and next icons are tinted with pref_bc02. If a step throws, the error is
        // ignored and the button keeps whatever icon was already set.
        try {
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_close);
            cancelButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(),icon), null, null, null);
            BitmapDrawable iconDraw = new BitmapDrawable(getResources(), icon);
            cancelButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(iconDraw, prefs21.getString("pref_bc02", getString(R.string.lbl_bc02))), null, null, null);

        } catch (Exception e) {

        }

        try {
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_avanti);
            nextButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(),icon), null, null, null);
            BitmapDrawable iconDraw = new BitmapDrawable(getResources(), icon);
            nextButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(iconDraw, prefs21.getString("pref_bc02", getString(R.string.lbl_bc02))), null, null, null);

        } catch (Exception e) {

        }

        try {
            descrText.setText(getIntent().getStringExtra("DESCR"));
        } catch (Exception e) {
            descrText.setText("");
        }

        try {

            // A missing PUNTI extra does not reach the catch, because string concatenation turns
            // null into the text "null".
            puntiText.setText(getResources().getString(R.string.lbl_puntirichiesti) + " " + getIntent().getStringExtra("PUNTI"));

        } catch (Exception e) {
            puntiText.setText("");
        }

        try {
            noteText.setText(getResources().getString(R.string.lbl_note) + ": " + getIntent().getStringExtra("NOTEDESCR"));
        } catch (Exception e) {
            noteText.setText("");
        }


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request sends the prize id as v01 and the note text as v02. Tapping again
                // while a request is running does nothing, so the prize is requested once.
                if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED)
                    return;
                List<RequestParam> requestParams = new ArrayList<>();
                try {

                    requestParams.add(new RequestParam("v01", getIntent().getStringExtra("IDPREMIO")));
                    requestParams.add(new RequestParam("v02", getIntent().getStringExtra("NOTEDESCR")));

                    // The tag RICHIEDIPREMIO is what onDocumentLoaded matches to recognise this
                    // reply. The task is kept in the inherited asyncTask field, which the
                    // running-request check above reads.
                    asyncTask = new ServerRequestTask(RiepilogoActivity.this, "RICHIEDIPREMIO", requestParams);
                    asyncTask.execute();

                } catch (Exception e) {
                    // Shown if building or starting the request throws.
                    errorText.setText(getString(R.string.lbl_erroreope));
                }
            }

        });

        // Cancel returns to the prize list with the title and both filters; the catch opens the
        // same screen, so cancelling leaves this page on either path.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent premioIntent = new Intent(RiepilogoActivity.this, PremioActivity.class);
                    premioIntent.putExtra("TITOLO", titolo);
                    premioIntent.putExtra("PARAM02",getIntent().getStringExtra("PARAM02"));
                    premioIntent.putExtra("PARAM03",getIntent().getStringExtra("PARAM03"));
                    startActivity(premioIntent);
                    finish();

                } catch (Exception e) {
                    Intent premioIntent = new Intent(RiepilogoActivity.this, PremioActivity.class);
                    premioIntent.putExtra("TITOLO", titolo);
                    premioIntent.putExtra("PARAM02",getIntent().getStringExtra("PARAM02"));
                    premioIntent.putExtra("PARAM03",getIntent().getStringExtra("PARAM03"));
                    startActivity(premioIntent);
                    finish();
                }


            }
        });

        // Back reopens the screen named by PREVACTIVITY (NOTE or NOTELIST) with the prize fields,
        // filters and title; NOTEDESCR is not passed on.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = null;
                try {
                    if (getIntent().getStringExtra("PREVACTIVITY").equals("NOTE")) {
                        send = new Intent(RiepilogoActivity.this, NoteActivity.class);
                    }
                    else if (getIntent().getStringExtra("PREVACTIVITY").equals("NOTELIST")) {
                        send = new Intent(RiepilogoActivity.this, NoteListActivity.class);
                    }
                    send.putExtra("IDPREMIO", getIntent().getStringExtra("IDPREMIO"));
                    send.putExtra("DESCR", getIntent().getStringExtra("DESCR"));
                    send.putExtra("PUNTI", getIntent().getStringExtra("PUNTI"));
                    send.putExtra("NOTE", getIntent().getStringExtra("NOTE"));
                    send.putExtra("PARAM02",getIntent().getStringExtra("PARAM02"));
                    send.putExtra("PARAM03",getIntent().getStringExtra("PARAM03"));
                    send.putExtra("TITOLO", titolo);
                    startActivity(send);
                    finish();

                } catch (Exception e) {
                    // A missing PREVACTIVITY, or any other value, makes the calls above throw,
                    // either on the null string or on the null send. Control then lands here and
                    // opens the prize list with only the title.
                    Intent premioIntent = new Intent(RiepilogoActivity.this, PremioActivity.class);
                    premioIntent.putExtra("TITOLO", titolo);
                    startActivity(premioIntent);
                    finish();
                }


            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        updateConnectionState();
        // online is the inherited flag that updateConnectionState refreshes just above. When it is
        // false, the user is sent to PreferenceActivity with the operation error text and this
        // screen closes.
        if (!online) {
            Intent send = new Intent(RiepilogoActivity.this, PreferenceActivity.class);
            send.putExtra("ERRDESCR", getResources().getString(R.string.lbl_erroreope));
            startActivity(send);
            finish();
        }

    }
}
