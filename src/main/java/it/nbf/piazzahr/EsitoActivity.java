/*
 * Shows the outcome of an operation passed in through intent extras and then moves on to
 * PremioActivity. onCreate binds the views, colours them from shared preferences and sets the menu
 * and arrow icons. It then builds the slide menu and fills the text from extras. An empty
 * OPEREGSTATO shows the recorded description, the points, optional notes and the new balance,
 * while a non-empty value is shown as the error text and the balance is hidden. The proceed button
 * forwards TITOLO, PARAM02 and PARAM03 and closes this screen. On every resume, being offline
 * replaces the screen with PreferenceActivity.
 */
package it.nbf.piazzahr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.applibrary.Constants;
import it.nbf.applibrary.BaseActivity;
import it.nbf.slidemenu.SlideMenu;

/**
 * Inherits buildSlideMenu, tintDrawable, the colour helpers, updateConnectionState and the online
 * flag from MenuActivity2 or its ancestors.
 */
public class EsitoActivity extends MenuActivity2 {		

	private LinearLayout header;
	private LinearLayout layout;
	private TextView titleText;
	private Button proceedButton;
	private Button menuButton;
	private SharedPreferences preferences;
	/**
	 * Reused first for the menu icon and then for the proceed arrow.
	 */
	private Bitmap iconBitmap;
	private BitmapDrawable logoDrawable;
	private TextView resultDescriptionText;
	private TextView prizeDescriptionText;
	private TextView errorsText;
	private TextView notesText;
	private TextView pointsText;
	private TextView balanceText;
	private SlideMenu slideMenu;
	/**
	 * Kept only so it can be forwarded as TITOLO to PremioActivity.
	 */
	private String screenTitle = "";
	
	@Override
	public void onBackPressed() {
		handleBackPress();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.esito_layout);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		menuButton = findViewById(R.id.esito_menuButton);
		resultDescriptionText = findViewById(R.id.esito_txtDescrEsito);
		prizeDescriptionText = findViewById(R.id.esito_txtDescrPremio);
		errorsText = findViewById(R.id.esito_txtErrors);
		notesText = findViewById(R.id.esito_txtNote);
		pointsText = findViewById(R.id.esito_txtPunti);
		balanceText = findViewById(R.id.esito_txtSaldo);
		titleText = findViewById(R.id.esito_txtTitle);
        header = findViewById(R.id.esito_Header);
        layout = findViewById(R.id.esito_Layout);
        proceedButton=findViewById(R.id.esito_btnProsegui);

        // Prendo il titolo della pagina precedente, se serve per
        // passare il titolo alla prossima pagina
		try { 
			// getStringExtra returns null rather than throwing when TITOLO is absent, so the catch
			// is not reached in that case and null is forwarded later.
			screenTitle = this.getIntent().getStringExtra("TITOLO");
		} catch (Exception e){
			screenTitle = "";
		}
		
        titleText.setText(getResources().getString(R.string.title_esito));
        // Container layouts
		setLinearLayoutAndTextColors(header, titleText,
                preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)),
                preferences.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
        setLinearLayoutColor(layout,
                preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
        // Color buttons
        setButtonLinkColors(proceedButton,
                preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)),
        		preferences.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
        // Called a second time on the same button with the same first colour, and pref_bc02 in
        // place of pref_fc01; this call runs last.
        setButtonLinkColors(proceedButton,
                preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)),
        		preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
        // Color fields
        setTextViewColor(pointsText,
                preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        setTextViewColor(prizeDescriptionText,
                preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        setTextViewColor(notesText,
                preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        setTextViewColor(errorsText,
                preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        // The menu button uses the header colour pref_c01 and its own pref_cb06 colour, which is
        // also used to tint its icon below.
        setButtonColors(menuButton, 
                preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)),
                preferences.getString("pref_cb06", getResources().getString(R.string.lbl_cb06)));
        // Fatti i settaggi generici cerco di prendere
		// le preferenze personalizzate e di applicarle
        if (preferences.getString("pref_tb06", "").equals("")){
        	// When pref_tb06 is empty, the icon file named by pref_menuicon, by default ic_menu,
        	// is read from app storage, scaled to the bundled ic_menu dimensions and tinted with
        	// pref_cb06.
        	try {
        		iconBitmap = BitmapFactory.decodeStream(openFileInput(preferences.getString("pref_menuicon", "ic_menu")));
                BitmapDrawable menuIconDrawable = new BitmapDrawable(getResources(),
                		Bitmap.createScaledBitmap(
                				iconBitmap,
                				BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getWidth(),
                				BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getHeight(),
                				true));
                menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(menuIconDrawable, preferences.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null);
            } catch (Exception e){
            	// On any failure, the bundled ic_menu is used instead with the same tint. The
            	// tinted drawable replaces the untinted one set just before it.
            	iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu);
            	menuButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), iconBitmap), null, null, null);
                BitmapDrawable menuIconDrawable = new BitmapDrawable(getResources(), iconBitmap);
                menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(menuIconDrawable, preferences.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null);
            }
    	} else {
    		// A non-empty pref_tb06 shows text on the menu button instead of an icon.
    		menuButton.setText(preferences.getString("pref_tb06", ""));
    	}
        try {
            // The arrow is tinted with pref_bc02. If anything fails, the empty catch leaves the
            // button as it was.
            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.list_item_arrow);
            proceedButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), iconBitmap), null, null, null);
            BitmapDrawable arrowDrawable = new BitmapDrawable(getResources(), iconBitmap);
            proceedButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(arrowDrawable, preferences.getString("pref_bc02", getString(R.string.lbl_bc02))), null, null, null);
        } catch (Exception e){}
    	// Inizializzo il menu
        // Se la visualizzazione ha avuto problemi
        // nascondo il menu
        try {
        	// Any exception while building the menu makes the menu button INVISIBLE, so it keeps
        	// its space in the layout but cannot be used.
        	slideMenu=findViewById(R.id.esito_slideMenu);
	        // Se la durata impostata non e valida uso quella predefinita
	        try {
        		// pref_tad03 is read as seconds and converted to milliseconds, so "0.5" becomes
        		// 500. Its default of "" makes parseDouble throw, which switches to
        		// Constants.Limits.slideDurationSeconds times 1000.
        		slideMenu.init(this, R.menu.activity_menu,
                    this, 
                    (int)(Double.parseDouble(preferences.getString("pref_tad03", ""))*1000.0),
                    getString(R.string.lbl_prefcolor)+preferences.getString("pref_cc03",getResources().getString(R.string.lbl_cc03)),
                    getString(R.string.lbl_prefcolor)+preferences.getString("pref_cbc03",getResources().getString(R.string.lbl_cbc03)));
        	} catch (Exception e){
        		slideMenu.init(this, R.menu.activity_menu,
                        this, 
                        Constants.Limits.slideDurationSeconds.intValue()*1000,
                        getString(R.string.lbl_prefcolor)+preferences.getString("pref_cc03",getResources().getString(R.string.lbl_cc03)),
                        getString(R.string.lbl_prefcolor)+preferences.getString("pref_cbc03",getResources().getString(R.string.lbl_cbc03)));
	        }
    		try {
				// The logo file named by pref_menulogo is read from app storage. If opening it
				// throws, the bundled logo_menu is used instead.
				Bitmap logo = BitmapFactory.decodeStream(openFileInput(preferences.getString("pref_menulogo", "")));
	            logoDrawable = new BitmapDrawable(getResources(), logo);
			} catch (Exception e) {
				logoDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu));
			}
    		// Creo il menu
    		buildSlideMenu(slideMenu,
    						 getString(R.string.lbl_prefcolor)+preferences.getString("pref_c03",getResources().getString(R.string.lbl_c03)),
    						 logoDrawable.getBitmap());
	        
	        // Each click re-reads pref_cc03 and pref_cbc03, so colour changes made after onCreate
	        // apply on the next toggle.
	        menuButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					slideMenu.toggle(
							getString(R.string.lbl_prefcolor)+preferences.getString("pref_cc03",getResources().getString(R.string.lbl_cc03)),
							getString(R.string.lbl_prefcolor)+preferences.getString("pref_cbc03",getResources().getString(R.string.lbl_cbc03)));
				}
			});
        } catch (Exception e){
        	menuButton.setVisibility(View.INVISIBLE);
        }
        
    	// Valorizzo il text con il costo dei punti appena scalati
        // oppure l'errore se qualcosa non ha funzionato come
        // da previsto
        try {
        	// A missing OPEREGSTATO throws on equals, and the empty catch leaves all result views
        	// as the layout defines them.
        	if (this.getIntent().getStringExtra("OPEREGSTATO").equals("")) {
        		resultDescriptionText.setText(getResources().getString(R.string.lbl_operegistrata));
        		prizeDescriptionText.setText(this.getIntent().getStringExtra("DESCR"));
        		// The points line is the lbl_puntirichiesti label, a space and the PUNTI extra,
        		// for example the label followed by 150.
        		pointsText.setText(getResources().getString(R.string.lbl_puntirichiesti) + " " + this.getIntent().getStringExtra("PUNTI"));
        		// A missing or empty NOTEDESCR leaves the notes line empty.
        		if (this.getIntent().getStringExtra("NOTEDESCR")!=null && !(this.getIntent().getStringExtra("NOTEDESCR").equals(""))) {
        			notesText.setText(getString(R.string.lbl_note) + ": " + this.getIntent().getStringExtra("NOTEDESCR"));
        		}
        		balanceText.setText(getString(R.string.lbl_nuovosaldo) + ": " + this.getIntent().getStringExtra("SALDO"));
        	} else {
        		// The error branch shows OPEREGSTATO itself as the detail text and hides the
        		// balance; points and notes are not set.
        		resultDescriptionText.setText(getResources().getString(R.string.lbl_erroreope));
        		prizeDescriptionText.setText(this.getIntent().getStringExtra("OPEREGSTATO"));
        		balanceText.setVisibility(View.GONE);
        	}
        } catch (Exception e) {
        }
		proceedButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        Intent intent = new Intent(EsitoActivity.this, PremioActivity.class);
		        intent.putExtra("TITOLO",screenTitle);
		        // getStringExtra does not throw on an absent key, so a missing PARAM02 or PARAM03
		        // is forwarded as null rather than as the "" in the catch.
		        try {
					intent.putExtra("PARAM02", EsitoActivity.this.getIntent().getStringExtra("PARAM02"));
				} catch (Exception e) {
					intent.putExtra("PARAM02", "");
				}
		        try {
					intent.putExtra("PARAM03", EsitoActivity.this.getIntent().getStringExtra("PARAM03"));
				} catch (Exception e) {
					intent.putExtra("PARAM03", "");
				}
		        startActivity(intent);
		        // Finishing here means Back from PremioActivity does not return to this result
		        // screen.
		        EsitoActivity.this.finish();
		    }
		});
	}
	
	/**
	 * The home item toggles the slide menu with the current colours. The superclass result is
	 * returned for every item, including home.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        slideMenu.toggle(
	        		getString(R.string.lbl_prefcolor)+preferences.getString("pref_cc03",getResources().getString(R.string.lbl_cc03)),
					getString(R.string.lbl_prefcolor)+preferences.getString("pref_cbc03",getResources().getString(R.string.lbl_cbc03)));
	    }
	    return super.onOptionsItemSelected(item);
	}
	
    @Override
    public void onResume() {
        super.onResume();
        
        updateConnectionState();
        // This also runs on the first resume after onCreate. When offline, PreferenceActivity
        // opens with lbl_erroreope as ERRDESCR and this screen finishes.
        if (!(online)){
	        Intent intent = new Intent(EsitoActivity.this, PreferenceActivity.class);
	        intent.putExtra("ERRDESCR", getResources().getString(R.string.lbl_erroreope));
	        startActivity(intent);
	        finish();
        }
    }
}
