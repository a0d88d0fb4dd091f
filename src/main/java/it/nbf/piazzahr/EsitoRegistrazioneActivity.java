/*
 * Shows the result of a registration using texts and colors sent in the launching intent rather
 * than shared preferences, and offers a button that opens LoginActivity. Each color extra is
 * prefixed with lbl_prefcolor and parsed by Color.parseColor, which throws on a null or malformed
 * value. For that reason every group has its own try block, falling back to white backgrounds and
 * black text.
 */
package it.nbf.piazzahr;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import it.nbf.applibrary.BaseActivity;

public class EsitoRegistrazioneActivity extends BaseActivity {

    private Button actionButton;
    private LinearLayout layHeader, layMain;
    private TextView txtTitle, txtDescr1,txtDescr2;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.esitoreg_layout);
        prefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        actionButton = findViewById(R.id.esitoReg_btnAction);

        txtDescr1 = findViewById(R.id.esitoreg_txtDescr1);
        txtDescr2 = findViewById(R.id.esitoreg_txtDescr2);
        txtTitle = findViewById(R.id.esitoreg_txtTitle);
        layHeader = findViewById(R.id.esitoreg_Header);
        layMain = findViewById(R.id.esitoreg_Layout);



        // Layout custom style parameters check
        try {
            // C02 colors the header and title background, and FC02 colors the title text. If any
            // of the three fails, all three revert together, including ones already applied.
            layHeader.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getIntent().getStringExtra("C02")));
            txtTitle.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getIntent().getStringExtra("C02")));
            txtTitle.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getIntent().getStringExtra("FC02")));
        } catch (Exception ex) {
            layHeader.setBackgroundColor(Color.WHITE);
            txtTitle.setBackgroundColor(Color.WHITE);
            txtTitle.setTextColor(Color.BLACK);
        }

        try {
            // C01 is the shared background for the body, both descriptions and the button.
            layMain.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getIntent().getStringExtra("C01")));
            txtDescr1.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getIntent().getStringExtra("C01")));
            txtDescr2.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getIntent().getStringExtra("C01")));
           actionButton.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getIntent().getStringExtra("C01")));
        } catch (Exception ex) {
            layMain.setBackgroundColor(Color.WHITE);
            txtDescr1.setBackgroundColor(Color.WHITE);
            txtDescr2.setBackgroundColor(Color.WHITE);
            actionButton.setBackgroundColor(Color.WHITE);
        }


        try {
            // FC10 and FC11 are parsed separately, so a bad value for one description does not
            // reset the other's text color.
            txtDescr1.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getIntent().getStringExtra("FC10")));
        } catch (Exception ex) {
            txtDescr1.setTextColor(Color.BLACK);
        }

        try {
            txtDescr2.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getIntent().getStringExtra("FC11")));
        } catch (Exception ex) {
            txtDescr2.setTextColor(Color.BLACK);
        }

        try {
            // The button background is set from C01 again next to FC12, so an unparseable FC12
            // also resets the background to white, even when C01 was valid.
            actionButton.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getIntent().getStringExtra("C01")));
            actionButton.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getIntent().getStringExtra("FC12")));
        } catch (Exception ex) {
            actionButton.setBackgroundColor(Color.WHITE);
            actionButton.setTextColor(Color.BLACK);
        }


        // Text check
        try {
            // T02 replaces the title only when present; a missing extra keeps the title_esitoreg
            // resource.
            txtTitle.setText(getIntent().getStringExtra("T02") != null ? getIntent().getStringExtra("T02") : getString(R.string.title_esitoreg));
        } catch (Exception ex) { txtTitle.setText(getString(R.string.title_esitoreg)); }

        try {
            txtDescr1.setText(getIntent().getStringExtra("T10"));
        } catch (Exception ex) { }

        try {
            txtDescr2.setText(getIntent().getStringExtra("T11"));
        } catch (Exception ex) { }

        // Check button action (if any)
        try {
            // The button label is T12; pressing it opens LoginActivity and closes this screen.
            actionButton.setText(getIntent().getStringExtra("T12"));

            actionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(EsitoRegistrazioneActivity.this, LoginActivity.class));

                    finish();
                }
            });
        } catch (Exception ex) {
            actionButton.setVisibility(View.INVISIBLE);
        }

    }

    public void onBackPressed() {

        handleBackPress();
    }

    public void onResume()
    {
        super.onResume();

        // updateConnectionState refreshes the inherited online flag each time the screen resumes.
        updateConnectionState();

        if (!online)
        {



        }
    }


}
