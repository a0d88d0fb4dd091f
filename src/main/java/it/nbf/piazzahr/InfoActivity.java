/*
 * Builds the information screen. Header, content and button colors come from the default shared
 * preferences, each with a string-resource fallback. The logo, menu icon and menu logo come from
 * internal files named in preferences, with bundled drawables as fallbacks. A slide menu is set up
 * behind the menu button, and the button is hidden if that setup fails. Description and email
 * texts come from preferences when set and from resources otherwise.
 */
package it.nbf.piazzahr;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.slidemenu.SlideMenu;

import java.io.FileInputStream;

public class InfoActivity extends MenuActivity2 {
	
	private SlideMenu slideMenu;	
	private Bitmap bitmap;
	private BitmapDrawable menuLogo;
	/**
	 * Default shared preferences, holding every color, text and file-name setting read below.
	 */
	private SharedPreferences prefs9;
	private LinearLayout headerLayout;
	private LinearLayout contentLayout;
	private Button menuButton;
	private ImageView logoView;
	private TextView descriptionView;
	private TextView emailView;
	private TextView titleView;
	
			
	@Override
	public void onBackPressed() {
		handleBackPress();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_layout);
		
		prefs9 = PreferenceManager.getDefaultSharedPreferences(InfoActivity.this);
		
		menuButton = findViewById(R.id.info_menuButton);
		logoView = findViewById(R.id.info_imgLogo);
		descriptionView = findViewById(R.id.info_lblDescr);
		emailView = findViewById(R.id.info_lblEmail);
		titleView = findViewById(R.id.info_txtTitle);
		// Initial texts only. The title is replaced from the TITOLO extra just below, and the
		// description and email at the end of onCreate.
		descriptionView.setText(getResources().getString(R.string.lbl_info_descr));
		emailView.setText(getResources().getString(R.string.lbl_info_email));
		titleView.setText(getResources().getString(R.string.title_info));
		headerLayout = findViewById(R.id.info_Header);
		contentLayout = findViewById(R.id.info_Layout);
		
		try{
			titleView.setText(getIntent().getStringExtra("TITOLO"));
		}catch (Exception e) {
			titleView.setText(getResources().getString(R.string.title_info));
		}
		
		//***Inizio personalizzazione pagina *****************************************//
		setLinearLayoutAndTextColors(headerLayout,titleView,
				prefs9.getString("pref_c01",getResources().getString(R.string.lbl_c01)),
				prefs9.getString("pref_fc01",getResources().getString(R.string.lbl_fc01)));
		
		// Each color key is read with a resource default, so the bundled colors apply until a
		// preference is stored.
		setLinearLayoutColor(contentLayout,prefs9.getString("pref_c02",getResources().getString(R.string.lbl_c02)));
		setTextViewColor(descriptionView,prefs9.getString("pref_fc02",getResources().getString(R.string.lbl_fc02)));
		setTextViewColor(emailView,prefs9.getString("pref_fc02",getResources().getString(R.string.lbl_fc02)));
		// The email view's link color comes from pref_bc02, separately from its text color set
		// just above.
		setTextViewLinkColor(emailView,prefs9.getString("pref_bc02",getResources().getString(R.string.lbl_bc02)));
		setButtonColors(menuButton,
				prefs9.getString("pref_c01",getResources().getString(R.string.lbl_c01)),
				prefs9.getString("pref_cb06",getResources().getString(R.string.lbl_cb06)));
		
		
		// A non-empty pref_tb06 puts text on the menu button instead of an icon.
		if(!prefs9.getString("pref_tb06","").equals("")){
			
			menuButton.setText(prefs9.getString("pref_tb06",""));
			
		}else{
			
			try{
				// The icon file is scaled to the bundled ic_menu size, so a custom icon of any
				// size fills the same space, and it is tinted with the pref_cb06 color. Any
				// failure falls back to the bundled icon with the same tint.
				FileInputStream is = openFileInput(prefs9.getString("pref_menuicon","ic_menu"));
				bitmap = BitmapFactory.decodeStream(is);
				BitmapDrawable d = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(bitmap, BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getHeight(), true));
				menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(d,prefs9.getString("pref_cb06",getString(R.string.lbl_cb06))), null, null, null);
				
			}catch (Exception e) {
				
				bitmap =  BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu);			
				
				menuButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(),bitmap), null, null, null);			
				BitmapDrawable d = new BitmapDrawable(getResources(),bitmap);
				menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(d,prefs9.getString("pref_cb06",getString(R.string.lbl_cb06))), null, null, null);
				
			}
			
		}
		
		try{
			
			slideMenu = findViewById(R.id.info_slideMenu);			
			
			try{				
				
				// pref_tad03 holds a duration in seconds; for example, "0.4" becomes 400 ms. An
				// empty or unparsable value throws here, and the catch uses
				// Constants.Limits.slideDurationSeconds times 1000 instead. Both color arguments
				// are the lbl_prefcolor resource followed by a stored value.
				slideMenu.init(InfoActivity.this, R.menu.activity_menu, InfoActivity.this, (int)(Double.parseDouble(prefs9.getString("pref_tad03","")) *1000),
						getString(R.string.lbl_prefcolor)+prefs9.getString("pref_cc03",getResources().getString(R.string.lbl_cc03)),
						getString(R.string.lbl_prefcolor)+prefs9.getString("pref_cbc03",getResources().getString(R.string.lbl_cbc03)));
				
			}catch (Exception e) {
				
				slideMenu.init(InfoActivity.this, R.menu.activity_menu, InfoActivity.this, it.nbf.applibrary.Constants.Limits.slideDurationSeconds.intValue() *1000,
						getString(R.string.lbl_prefcolor)+prefs9.getString("pref_cc03",getResources().getString(R.string.lbl_cc03)),
						getString(R.string.lbl_prefcolor)+prefs9.getString("pref_cbc03",getResources().getString(R.string.lbl_cbc03)));
			}	
			
			
			try{
				
				// The menu logo comes from the file named by pref_menulogo, and any failure to
				// open or decode it uses the bundled logo_menu.
				FileInputStream is = openFileInput(prefs9.getString("pref_menulogo",""));
				Bitmap bitmap1 = BitmapFactory.decodeStream(is);
				menuLogo = new BitmapDrawable(getResources(),bitmap1);	
				
			}catch (Exception e) {
				menuLogo = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu));
			}
			
			// menuLogo is set on both paths above, and its bitmap is passed here.
			buildSlideMenu(slideMenu,getString(R.string.lbl_prefcolor)+prefs9.getString("pref_c03",getResources().getString(R.string.lbl_c03)),menuLogo.getBitmap());
			
			// The toggle rereads both colors from preferences on each tap, so values stored after
			// onCreate take effect.
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
					slideMenu.toggle(getString(R.string.lbl_prefcolor)+prefs9.getString("pref_cc03",getResources().getString(R.string.lbl_cc03)),
							    getString(R.string.lbl_prefcolor)+prefs9.getString("pref_cbc03",getResources().getString(R.string.lbl_cbc03)));					
				}
			});
			
		}catch (Exception e) {
			
			// Any failure in the menu setup hides the button. INVISIBLE keeps the button's space
			// in the layout.
			menuButton.setVisibility(View.INVISIBLE);
			
		}	
		
		online=false;
		updateConnectionState();
		
		try{
			
			// The logo comes from the file named by pref_infologo (default logo_informazioni), or
			// else from the bundled drawable of that name.
			FileInputStream is = openFileInput(prefs9.getString("pref_infologo","logo_informazioni"));
			bitmap = BitmapFactory.decodeStream(is);
			logoView.setImageBitmap(bitmap);
			
		}catch (Exception e) {
			
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_informazioni);
			logoView.setImageBitmap(bitmap);
			
			
		}
		
		// An empty pref_infodescr1 uses a resource text; otherwise the stored text is shown, so
		// the getString default passed there is not reached. The two literals differ, so each
		// inner condition is false and the wl resources are the ones used.
		if(prefs9.getString("pref_infodescr1","").equals("")){
			if("S".equals("N")){
				descriptionView.setText(getString(R.string.lbl_info_descr));
			}else{
				descriptionView.setText(getString(R.string.lbl_info_descrwl));
			}			
		}else{
			if("S".equals("N")){
				descriptionView.setText(prefs9.getString("pref_infodescr1",getString(R.string.lbl_info_descr)));
			}else{
				descriptionView.setText(prefs9.getString("pref_infodescr1",getString(R.string.lbl_info_descrwl)));
			}			
		}
		
		// Same rule for the email text, using pref_infodescr2.
		if(prefs9.getString("pref_infodescr2","").equals("")){
			if("S".equals("N")){
				emailView.setText(getString(R.string.lbl_info_email));
			}else{
				emailView.setText(getString(R.string.lbl_info_emailwl));
			}		
		}else{
			if("S".equals("N")){
				emailView.setText(prefs9.getString("pref_infodescr2",getString(R.string.lbl_info_email)));
			}else{
				emailView.setText(prefs9.getString("pref_infodescr2",getString(R.string.lbl_info_emailwl)));
			}		
		}
		
			
	}

	@Override
	public void onResume() {
		super.onResume();
		
		updateConnectionState();

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:// Menu Slide			
			// The action-bar home item toggles the menu with the same colors as the menu button,
			// and then still reaches the superclass handler.
			slideMenu.toggle(getString(R.string.lbl_prefcolor)+prefs9.getString("pref_cc03",getResources().getString(R.string.lbl_cc03)),
					    getString(R.string.lbl_prefcolor)+prefs9.getString("pref_cbc03",getResources().getString(R.string.lbl_cbc03)));			
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
