/*
 * Shows a company contact screen with a slide-out menu, taking its texts, colors and logo from
 * default SharedPreferences. onCreate themes the header, body text and link colors, then sets up
 * the menu button and SlideMenu. It then fills four labels with the company name, a composed
 * address block and two descriptions. Any non-empty pref_contactsdescr1 to 4 is applied last and
 * overrides the matching label. The logo is tried first from a private file, then from a URL
 * through Picasso, then from a bundled drawable.
 */
package it.nbf.piazzahr;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import it.nbf.applibrary.Constants;
import it.nbf.applibrary.BaseActivity;
import it.nbf.slidemenu.SlideMenu;

@SuppressWarnings({"deprecation", "unused"})
public class ContattiActivity extends MenuActivity2 {
	
	/* Members */
	private TextView titleView;
	private TextView descr1View;
	private TextView descr2View;
	private TextView companyView;
	private TextView addressView;
	private Button menuButton;
	private ImageView logoView;
	private LinearLayout headerLayout;
	private LinearLayout contentLayout;
	
	private Bitmap logoBitmap;
	private BitmapDrawable logoDrawable;
	// Kept as a field so the menu click handler and onOptionsItemSelected read the current colors
	// when they run.
	private SharedPreferences prefs4;
	private SlideMenu slideMenu;
	
	@Override
	public void onBackPressed() {
		handleBackPress();  
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contatti_layout);
		prefs4 = PreferenceManager.getDefaultSharedPreferences(this);
		menuButton = findViewById(R.id.contatti_menuButton);
		logoView = findViewById(R.id.contatti_imgLogo);
		titleView = findViewById(R.id.contatti_txtTitle);
		companyView = findViewById(R.id.contatti_lblRiga1);
		addressView = findViewById(R.id.contatti_lblRiga2);
		descr1View = findViewById(R.id.contatti_lblRiga3);
		descr2View = findViewById(R.id.contatti_lblRiga4);
		headerLayout = findViewById(R.id.contatti_Header);
		contentLayout = findViewById(R.id.contatti_Layout);
		try {
			titleView.setText(getIntent().getStringExtra("TITOLO"));
		} catch (Exception e) {
			titleView.setText(getResources().getString(R.string.title_contatti));
		}
		setLinearLayoutAndTextColors(headerLayout, titleView, prefs4.getString("pref_c01", getResources().getString(R.string.lbl_c01)), prefs4.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
		setLinearLayoutColor(contentLayout, prefs4.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
		// pref_fc02 sets the text color of all four body labels, each built by prefixing
		// R.string.lbl_prefcolor to the stored code.
		companyView.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs4.getString("pref_fc02", getResources().getString(R.string.lbl_fc02))));
		addressView.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs4.getString("pref_fc02", getResources().getString(R.string.lbl_fc02))));
		descr1View.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs4.getString("pref_fc02", getResources().getString(R.string.lbl_fc02))));
		descr2View.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs4.getString("pref_fc02", getResources().getString(R.string.lbl_fc02))));
		setLinearLayoutColor(contentLayout, prefs4.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
		// pref_bc02 sets the link color of the same four labels.
		setTextViewLinkColor(companyView, prefs4.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
		setTextViewLinkColor(addressView, prefs4.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
		setTextViewLinkColor(descr1View, prefs4.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
		setTextViewLinkColor(descr2View, prefs4.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
		setButtonColors(menuButton, prefs4.getString("pref_c01", getResources().getString(R.string.lbl_c01)), prefs4.getString("pref_cb06", getResources().getString(R.string.lbl_cb06)));
		// A non-empty pref_tb06 makes the menu button show text instead of an icon.
		if (!prefs4.getString("pref_tb06", "").equals("")) {
			 menuButton.setText(prefs4.getString("pref_tb06", ""));
		} else {
			 try {
					// The custom icon is scaled to the bundled ic_menu's size and tinted with
					// pref_cb06. A missing or unreadable file falls back to the bundled ic_menu,
					// tinted the same way. logoBitmap is reused here and later holds the company
					// logo.
					logoBitmap = BitmapFactory.decodeStream(openFileInput(prefs4.getString("pref_menuicon", "ic_menu")));
					BitmapDrawable buttonDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(logoBitmap, BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getHeight(), true));
					menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(buttonDrawable, prefs4.getString("pref_cb06",getString(R.string.lbl_cb06))), null, null, null);
				} catch (Exception e) {
					logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu);
					menuButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), logoBitmap), null, null, null);
					BitmapDrawable buttonDrawable = new BitmapDrawable(getResources(), logoBitmap);
					menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(buttonDrawable, prefs4.getString("pref_cb06",getString(R.string.lbl_cb06))), null, null, null);
				}
		}	
		try {
			slideMenu = findViewById(R.id.contatti_slideMenu);
			try {
					// pref_tad03 is in seconds, so "2" becomes 2000 ms; a parse failure falls back
					// to Constants.Limits.slideDurationSeconds.
					slideMenu.init(this, R.menu.activity_menu, this, (int) ((Double.parseDouble(prefs4.getString("pref_tad03", ""))) * 1000), getString(R.string.lbl_prefcolor) + prefs4.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + prefs4.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
			} catch (Exception e) {
				slideMenu.init(this, R.menu.activity_menu, this, Constants.Limits.slideDurationSeconds.intValue() * 1000, getString(R.string.lbl_prefcolor) + prefs4.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + prefs4.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
			}
			try {
				Bitmap img = BitmapFactory.decodeStream(openFileInput(prefs4.getString("pref_menulogo", "")));
				logoDrawable = new BitmapDrawable(getResources(), img);
			} catch (Exception e) {
				// Any failure reading the pref_menulogo file falls back to the bundled logo_menu
				// drawable.
				logoDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu));
			}
			buildSlideMenu(slideMenu, getString(R.string.lbl_prefcolor) + prefs4.getString("pref_c03", getResources().getString(R.string.lbl_c03)), logoDrawable.getBitmap());
			menuButton.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					slideMenu.toggle(getString(R.string.lbl_prefcolor) + prefs4.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + prefs4.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
				}
			});
		} catch (Exception e) {
			// Any failure setting up the slide menu hides the button but keeps its space, so no
			// button is left without a menu.
			menuButton.setVisibility(View.INVISIBLE);
		}
		// Specific fields
		if (!prefs4.getString("pref_aziendaragsoc", "").equals("")) {
			companyView.setText(prefs4.getString("pref_aziendaragsoc", ""));
		}
		// The whole address block depends on a stored street; without one, country, phone, fax and
		// email are not shown either.
		if (!prefs4.getString("pref_aziendaindirizzo", "").equals("")) {
			
			String addressText = "";
			// With postcode, city and province all present, the block reads the street, a newline,
			// then for example "12345 Town (XX)".
			if (!prefs4.getString("pref_aziendacap", "").equals("") && !prefs4.getString("pref_aziendacitta", "").equals("") && !prefs4.getString("pref_aziendaprov", "").equals("")) {
				addressText += prefs4.getString("pref_aziendaindirizzo", "") + "\n";
				addressText += prefs4.getString("pref_aziendacap", "") + " ";
				addressText += prefs4.getString("pref_aziendacitta", "") + " ";
				addressText += "(" + prefs4.getString("pref_aziendaprov", "") + ")";
			} else if (!prefs4.getString("pref_aziendaindirizzo", "").equals("") || !prefs4.getString("pref_aziendacap", "").equals("") || !prefs4.getString("pref_aziendacitta", "").equals("") || !prefs4.getString("pref_aziendaprov", "").equals("")) {
				addressText += "\n";
				if (!prefs4.getString("pref_aziendaindirizzo", "").equals("")) {
					addressText += prefs4.getString("pref_aziendaindirizzo", "") + "\n";
				}
				if (!prefs4.getString("pref_aziendacap", "").equals("")) {
					addressText += prefs4.getString("pref_aziendacap", "");
				}
				if (!prefs4.getString("pref_aziendacitta", "").equals("")) {
					addressText += " " + prefs4.getString("pref_aziendacitta", "");
				}
				if (!prefs4.getString("pref_aziendaprov", "").equals("")) {
					addressText += " (" + prefs4.getString("pref_aziendaprov", "") + ")";
				}
			}
			// Country
			if (!prefs4.getString("pref_aziendanazione", "").equals("")) {
				addressText += "\n";
				addressText += prefs4.getString("pref_aziendanazione", "");
			}
			// Phone and Fax
			if (!prefs4.getString("pref_aziendatel", "").equals("") && !prefs4.getString("pref_aziendafax", "").equals("")) {
				String phone = getResources().getString(R.string.lbl_telcontatti) + " " + prefs4.getString("pref_aziendatel", "") + " ";
				String fax = getResources().getString(R.string.lbl_faxcontatti) + " " + prefs4.getString("pref_aziendafax", "") + " ";
				addressText += "\n";
				addressText += phone + " " + fax;
			} else if (!prefs4.getString("pref_aziendatel", "").equals("") || !prefs4.getString("pref_aziendafax", "").equals("")) {
				String lblText = "";
				lblText += "";
				if (!prefs4.getString("pref_aziendatel", "").equals("")) {
					lblText += getResources().getString(R.string.lbl_telcontatti) + " " + prefs4.getString("pref_aziendatel", "") + " ";
					addressText += "\n";
					addressText += lblText;
				} else {
					lblText += getResources().getString(R.string.lbl_faxcontatti) + " " + prefs4.getString("pref_aziendafax", "");
					addressText += "\n";
					addressText += lblText;
				}
			}
			//Do email
			if (!prefs4.getString("pref_aziendaemail", "").equals("")) {
					addressText += "";
					String email = prefs4.getString("pref_aziendaemail", "");
					addressText += "\n";
					addressText += email;
			}
			if (addressText.equals("")) {
				addressView.setVisibility(View.GONE);
			} else {
				addressView.setText(addressText);
			}
		}
		if (!prefs4.getString("pref_aziendadescr1", "").equals("")) {
			descr1View.setText(prefs4.getString("pref_aziendadescr1", ""));
		}
		if (!prefs4.getString("pref_aziendadescr2", "").equals("")) {
			descr2View.setText(prefs4.getString("pref_aziendadescr2", ""));
		}
		// These run after every field above, so a non-empty pref_contactsdescr value replaces
		// whatever the matching label got. They apply in order to company, address, first and
		// second description.
		if (!prefs4.getString("pref_contactsdescr1", "").equals("")) {
			companyView.setText(prefs4.getString("pref_contactsdescr1", ""));
		}
		if (!prefs4.getString("pref_contactsdescr2", "").equals("")) {
			addressView.setText(prefs4.getString("pref_contactsdescr2", ""));
		}
		if (!prefs4.getString("pref_contactsdescr3", "").equals("")) {
			descr1View.setText(prefs4.getString("pref_contactsdescr3", ""));
		}
		if (!prefs4.getString("pref_contactsdescr4", "").equals("")) {
			descr2View.setText(prefs4.getString("pref_contactsdescr4", ""));
		}
		// online is cleared first so its value afterwards comes only from updateConnectionState;
		// nothing later in this method reads it.
		online = false;
		updateConnectionState();
		try {
			// The first choice is a logo file in private storage named by pref_aziendalogo,
			// default name logo_azienda. Any decode or display failure moves on to loading the
			// pref_aziendalogo_url address.
			logoBitmap = BitmapFactory.decodeStream(openFileInput(prefs4.getString("pref_aziendalogo", "logo_azienda")));
			logoView.setImageBitmap(logoBitmap);
		} catch (Exception f) {
			try {
				// Picasso loads the URL asynchronously, so the callbacks below run after onCreate
				// has returned.
				Picasso.with(this).load(prefs4.getString("pref_aziendalogo_url", "")).into(logoView, new Callback() {
					
				@Override
				public void onSuccess() {
					
				}
				
				// On a failed download the else branch runs, since the two literals never match,
				// and sets the bundled logo_contatti image.
				@Override
				public void onError() {
					// Check for internal default image
					if ("S".equals("N")) {
						logoBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.logo_login);
						logoView.setImageBitmap(logoBitmap);
						logoView.setVisibility(View.INVISIBLE);
					} else {
						logoBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.logo_contatti);
						logoView.setImageBitmap(logoBitmap);
					}
				}
			});
			} catch (Exception e) {
					// Check for internal default image
					if ("S".equals("N")) {
						logoBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.logo_login);
						logoView.setImageBitmap(logoBitmap);
						logoView.setVisibility(View.INVISIBLE);
					} else {
						// The same bundled fallback applies when starting the Picasso load throws
						// synchronously.
						logoBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.logo_contatti);
						logoView.setImageBitmap(logoBitmap);
					}
			}
		}
	}
	
	@Override 
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        case android.R.id.home:
	        	// The home item toggles the slide menu with the same colors as the menu button,
	        	// then the item still goes to super.
	        	slideMenu.toggle(getString(R.string.lbl_prefcolor) + prefs4.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + prefs4.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
	        break;
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the inherited online flag; no content on this screen depends on it afterwards.
		updateConnectionState();
	
		if (online) {
			
		} else {
			
		}
	}
}
