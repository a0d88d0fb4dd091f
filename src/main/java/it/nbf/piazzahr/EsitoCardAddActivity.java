/*
 * Shows the result of an add operation received through the ESITO and MESSAGGIO intent extras,
 * then sends the user on to MainActivity. The header, body, error text and continue button are
 * styled from shared preferences, with string resources as defaults. onCreate binds the views,
 * applies the colors and fills the texts. onResume checks connectivity each time the screen comes
 * forward and redirects to PreferenceActivity when offline.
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
import it.nbf.applibrary.BaseActivity;

public class EsitoCardAddActivity extends BaseActivity {

    private Button btnProsegui;
    private LinearLayout layHeader, layMain;
    private TextView txtTitle, txtDescrEsito1,txtDescrEsito2,txtErrors;
   private SharedPreferences prefs;
    private Bitmap iconBmp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.esitocardadd_layout);
        // The default shared preferences hold the color values, and every lookup below passes a
        // resource string as its fallback, so a missing key still yields a color.
        prefs = PreferenceManager
                .getDefaultSharedPreferences(this);

       txtDescrEsito1 = findViewById(R.id.esitocardadd_txtDescrEsito1);
        txtDescrEsito2 = findViewById(R.id.esitocardadd_txtDescrEsito2);
        txtErrors = findViewById(R.id.esitocardadd_txtErrors);

        txtTitle = findViewById(R.id.esitocardadd_txtTitle);
        layHeader = findViewById(R.id.esitocardadd_Header);
        layMain = findViewById(R.id.esitocardadd_Layout);


        btnProsegui = findViewById(R.id.esitocardadd_btnProsegui);



        txtTitle.setText(getResources().getString(R.string.title_esito));



        setLinearLayoutAndTextColors(layHeader, txtTitle,
                prefs.getString("pref_c01", getResources().getString(R.string.lbl_c01)),
                prefs.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));


        setLinearLayoutColor(layMain, prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02)));


        setButtonLinkColors(btnProsegui, prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02)), prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));



        setTextViewColor (txtErrors, prefs.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));



        try {
            // Set button icon
            iconBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_avanti);
            // The untinted icon is set first, so if tinting throws, the button still shows the
            // plain icon; the empty catch keeps whatever was set last.
            btnProsegui.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), iconBmp), null, null, null);

            // Set button icon color
            BitmapDrawable icon = new BitmapDrawable(getResources(), iconBmp);
            btnProsegui.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(icon, prefs.getString("pref_bc02", getString(R.string.lbl_bc02))), null, null, null);
        } catch (Exception ex){
        }



        try {
            // ESITO goes to the error line and MESSAGGIO to the first description. If anything
            // here throws, the error line falls back to the lbl_openonregistrata resource while
            // the message is still shown.
            txtErrors.setText(getIntent().getStringExtra("ESITO"));
            txtDescrEsito1.setText(getIntent().getStringExtra("MESSAGGIO"));
        } catch (Exception ex) {

            txtErrors.setText(getResources().getString(R.string.lbl_openonregistrata));
            txtDescrEsito1.setText(getIntent().getStringExtra("MESSAGGIO"));


        }



        btnProsegui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continuing opens MainActivity and finishes this screen, so Back does not return
                // to the result.
                Intent intent = new Intent(EsitoCardAddActivity.this,MainActivity.class);
                startActivity(intent);

                finish();


            }
        });





    }

    @Override
    public void onBackPressed() {

        handleBackPress();
    }

    public void onResume()
    {
        super.onResume();

        updateConnectionState();

        // online is refreshed by updateConnectionState just above. When it is false, the user is
        // sent to PreferenceActivity with the lbl_erroreope text as ERRDESCR, and this screen is
        // closed.
        if (!online)
        {


            Intent i = new Intent(this, PreferenceActivity.class);
            i.putExtra("ERRDESCR", getResources().getString(R.string.lbl_erroreope));
            startActivity(i);

            finish();

            return;
        }
    }



}
