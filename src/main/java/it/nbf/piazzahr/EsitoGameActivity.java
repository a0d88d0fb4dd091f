/*
 * Shows the outcome of a game submission from the ESITO and MESSAGGIO intent extras and lets the
 * user start another round in GameActivity, carrying TITOLO and PARAM01 forward. onCreate binds
 * the views, applies preference colors, sets the menu button up as either a text label or a tinted
 * icon, and initializes the slide menu. onOptionsItemSelected and the menu button toggle that same
 * menu with identical colors. onResume redirects to PreferenceActivity whenever the connection
 * check reports offline.
 */
package it.nbf.piazzahr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.applibrary.Constants;
import it.nbf.slidemenu.SlideMenu;

public class EsitoGameActivity extends MenuActivity2 {

    private Button btnProsegui, menuButton;
    private LinearLayout layHeader, layMain;
    private TextView txtTitle, txtDescrEsito1,txtDescrEsito2,txtErrors;
   private SharedPreferences prefs;
    private Bitmap iconBmp;

    private BitmapDrawable bmpLogo;
    private SlideMenu slideMenu;
    /**
     * Title received from the launching intent, kept so the continue button can hand it back to
     * GameActivity.
     */
    private String titolo = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.esitogame_layout);
        prefs = PreferenceManager
                .getDefaultSharedPreferences(this);


        menuButton = findViewById(R.id.esitogame_menuButton);

       txtDescrEsito1 = findViewById(R.id.esitogame_txtDescrEsito1);
        txtDescrEsito2 = findViewById(R.id.esitogame_txtDescrEsito2);
        txtErrors = findViewById(R.id.esitogame_txtErrors);

        txtTitle = findViewById(R.id.esitogame_txtTitle);
        layHeader = findViewById(R.id.esitogame_Header);
        layMain = findViewById(R.id.esitogame_Layout);


        btnProsegui = findViewById(R.id.esitogame_btnProsegui);

        // get title
        try {
            titolo = getIntent().getStringExtra("TITOLO");
        } catch (Exception ex) {
            titolo = "";
        }


        txtTitle.setText(getResources().getString(R.string.title_esitogame));



        setLinearLayoutAndTextColors(layHeader, txtTitle,
                prefs.getString("pref_c01", getResources().getString(R.string.lbl_c01)),
                prefs.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));


        setLinearLayoutColor(layMain, prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02)));



        setButtonLinkColors(btnProsegui, prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02)), prefs.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
        setButtonLinkColors(btnProsegui, prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02)), prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));



        setTextViewColor (txtErrors, prefs.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));


        // The menu button uses the header color pref_c01 with pref_cb06 as its second color, the
        // same pref_cb06 value that tints its icon below.
        setButtonColors(menuButton, prefs.getString("pref_c01", getResources().getString(R.string.lbl_c01)),
                prefs.getString("pref_cb06", getResources().getString(R.string.lbl_cb06)));




        try {
            // Set button icon
            iconBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_nuovo);
            btnProsegui.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), iconBmp), null, null, null);

            // Set button icon color
            BitmapDrawable icon = new BitmapDrawable(getResources(), iconBmp);
            // Same two-step as the icon setup: the untinted icon goes in first and is then
            // replaced by the tinted copy, so a tinting failure still leaves the plain icon.
            btnProsegui.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(icon, prefs.getString("pref_bc02", getString(R.string.lbl_bc02))), null, null, null);
        } catch (Exception ex){
        }


            // A non-empty pref_tb06 turns the menu button into a text label; otherwise an icon is
            // used.
            if(!prefs.getString("pref_tb06", "").equals(""))
                menuButton.setText(prefs.getString("pref_tb06", ""));
            else {
                try {
                    // The icon is read from an app-private file named by pref_menuicon, which
                    // defaults to ic_menu. Any failure, such as a missing file or an image that
                    // cannot be decoded, drops to the bundled ic_menu drawable in the catch.
                    java.io.InputStream in = openFileInput(prefs.getString("pref_menuicon", "ic_menu"));
                    iconBmp = BitmapFactory.decodeStream(in);

                    // The loaded bitmap is scaled to the pixel size of the bundled ic_menu
                    // drawable, so a custom icon takes the same space as the default one. For
                    // example, a 200x200 file becomes 48x48 if the bundled icon decodes at 48x48.
                    BitmapDrawable menuIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(iconBmp, BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getHeight(), true));
                    menuIcon = (BitmapDrawable) tintDrawable(menuIcon, prefs.getString("pref_cb06", getString(R.string.lbl_cb06)));

                    menuButton.setCompoundDrawablesWithIntrinsicBounds(menuIcon, null, null, null);
                } catch (Exception ex){
                    iconBmp = BitmapFactory
                            .decodeResource(getResources(), R.drawable.ic_menu);
                    menuButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), iconBmp), null, null, null);

                    BitmapDrawable icon = new BitmapDrawable(getResources(), iconBmp);
                    menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(icon, prefs.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null);
                }
            }


        // Create slide menu
        try {
            slideMenu = findViewById(R.id.esitogame_slideMenu);

            try {
                // pref_tad03 holds the slide duration in seconds as text and is converted to
                // milliseconds, so "0.5" gives 500. An unset key yields "", which makes
                // parseDouble throw, and the catch then uses Constants.Limits.slideDurationSeconds
                // * 1000 instead. Colors are built by prefixing lbl_prefcolor to the stored
                // values.
                slideMenu.init(EsitoGameActivity.this, R.menu.activity_menu, EsitoGameActivity.this,
                        (int) (Double.parseDouble(prefs.getString("pref_tad03", "")) * 1000),
                        getString(R.string.lbl_prefcolor) + prefs.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)),
                        getString(R.string.lbl_prefcolor) + prefs.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
            } catch (Exception ex){
                slideMenu.init(EsitoGameActivity.this, R.menu.activity_menu, EsitoGameActivity.this, Constants.Limits.slideDurationSeconds * 1000,
                        getString(R.string.lbl_prefcolor) + prefs.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)),
                        getString(R.string.lbl_prefcolor) + prefs.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
            }

            // Load menu logo from internal storage (if available)
            try {
                // The menu logo comes from an app-private file named by pref_menulogo. If opening
                // or decoding it throws, the bundled logo_menu image is used.
                java.io.InputStream in = openFileInput(prefs.getString("pref_menulogo", ""));
                Bitmap bmp = BitmapFactory.decodeStream(in);
                bmpLogo = new BitmapDrawable(getResources(), bmp);
            } catch (Exception ex){
                bmpLogo = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu));
            }

            // Build menu
            buildSlideMenu(slideMenu, getString(R.string.lbl_prefcolor) + prefs.getString("pref_c03", getResources().getString(R.string.lbl_c03)), bmpLogo.getBitmap());

            menuButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    slideMenu.toggle(getString(R.string.lbl_prefcolor) + prefs.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)),
                            getString(R.string.lbl_prefcolor) + prefs.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
                }
            });

        } catch (Exception ex) {
            // Any failure while setting up the slide menu hides the menu button, so it cannot be
            // pressed for a menu that failed to initialize; INVISIBLE keeps its space in the
            // layout.
            menuButton.setVisibility(View.INVISIBLE);
        }

        try {


            // ESITO is compared case-insensitively, and either "ok" or "KO" clears the error line
            // and shows MESSAGGIO in bold in the second description. Any other value shows
            // lbl_giocatanonregistrata with MESSAGGIO in the first description. A missing ESITO
            // makes toUpperCase throw, which reaches the catch with the same result.
            if (getIntent().getStringExtra("ESITO").toUpperCase().equals("OK")) {

                txtErrors.setText("");
                txtDescrEsito2.setTypeface(null, Typeface.BOLD);
                txtDescrEsito2.setText(getIntent().getStringExtra("MESSAGGIO"));

            } else if  (getIntent().getStringExtra("ESITO").toUpperCase().equals("KO")) {

                txtErrors.setText("");
                txtDescrEsito2.setTypeface(null, Typeface.BOLD);
                txtDescrEsito2.setText(getIntent().getStringExtra("MESSAGGIO"));

            } else {
                                txtErrors.setText(getResources().getString(R.string.lbl_giocatanonregistrata));
                txtDescrEsito1.setText(getIntent().getStringExtra("MESSAGGIO"));

            }

        } catch (Exception ex) {

            txtErrors.setText(getResources().getString(R.string.lbl_giocatanonregistrata));
            txtDescrEsito1.setText(getIntent().getStringExtra("MESSAGGIO"));

        }



        btnProsegui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starting a new round passes TITOLO and PARAM01 back to GameActivity, then
                // finishes this screen so it is not left on the back stack.
                Intent intent = new Intent(EsitoGameActivity.this,GameActivity.class);

                // Put extras
                intent.putExtra("TITOLO", titolo);

                try {
                    intent.putExtra("PARAM01", getIntent().getStringExtra("PARAM01"));
                } catch (Exception ex) {
                    intent.putExtra("PARAM01", "");
                }

                startActivity(intent);

                finish();


            }
        });




    }

    @Override
    public void onBackPressed() {

        handleBackPress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button toggles the slide menu with the same pref_cc03 and pref_cbc03 colors as
        // the menu button, and the call still falls through to the superclass.
        if (id == android.R.id.home) {
            slideMenu.toggle(getString(R.string.lbl_prefcolor) + prefs.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)),
                    getString(R.string.lbl_prefcolor) + prefs.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
        }

        return super.onOptionsItemSelected(item);
    }


    public void onResume()
    {
        super.onResume();

        updateConnectionState();

        // Connectivity is re-checked on every resume. When offline, the user goes to
        // PreferenceActivity with lbl_erroreope as ERRDESCR, and this screen finishes.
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
