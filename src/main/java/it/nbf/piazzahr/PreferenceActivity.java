/*
 * Shows a settings screen where the user edits login credentials and picks a language, with
 * colours and icons taken from stored preferences and bundled defaults used when those are missing
 * or unreadable. The Save and Logout buttons both start the same PUSHUNREG server request. The
 * logoutPending flag records which button was pressed, and onDocumentLoaded reads it when the
 * response arrives. On a successful response both paths wipe the stored preferences except the
 * device id and the chosen language, apply the new locale and delete files under the app data
 * directory. Logout then opens LoginActivity; Save stores the new credentials and opens
 * MainActivity.
 */
package it.nbf.piazzahr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.applibrary.Constants;
import it.nbf.applibrary.DescrResponse;
import it.nbf.applibrary.ServerRequestTask;
import it.nbf.applibrary.ShareOption;
import it.nbf.applibrary.BaseActivity;
import it.nbf.slidemenu.SlideMenu;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;

public class PreferenceActivity extends MenuActivity2 {
	
	/**
	 * Single preference store used for theme colours, credentials, language and the device id; it
	 * is read here and wiped and rewritten in onDocumentLoaded.
	 */
	private SharedPreferences prefs17;
    /**
     * Scratch bitmap that is reused for each button icon in turn, so it only holds the last
     * decoded image.
     */
    private Bitmap bitmap;
    private Button logoutButton = null;
    private Button saveButton = null;
    private ImageView arrowImage = null;
    private TextView langLabel = null;
    private TextView loginLabel = null;
    private TextView passwordLabel = null;
    private TextView errorsText = null;
    private TextView langText = null;
    private EditText loginField = null;
    private EditText passwordField = null;
    private TextView titleText = null;
    /**
     * Tells onDocumentLoaded which button triggered the PUSHUNREG request: true for Logout, false
     * for Save.
     */
    private Boolean logoutPending = false;
    private String firstConnect = "";
    private LinearLayout langLayout = null;
	private LinearLayout mainLayout = null;
	private LinearLayout headerLayout = null;
	/**
	 * Language choices shown in the picker dialog; loadLanguagesExcept rebuilds it each time the
	 * dialog opens.
	 */
	private List<ShareOption> languageItems = new LinkedList<ShareOption>();
	/**
	 * Code of the selected language, which is written uppercased to pref_lang after a successful
	 * request; it stays empty if no stored code matches.
	 */
	private String languageCode = "";
	private SlideMenu slideMenu = null;
	private Button menuButton = null;
	private BitmapDrawable menuLogoDrawable = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        
    	setContentView(R.layout.pref_layout);
    	
    	//Inizializzo gli oggetti grafici del layout
        
    	prefs17 = PreferenceManager.getDefaultSharedPreferences(PreferenceActivity.this);
    	logoutButton = findViewById(R.id.pref_btnEsci);
    	saveButton = findViewById(R.id.pref_btnSave);
    	arrowImage = findViewById(R.id.pref_imgArrow);
    	loginLabel = findViewById(R.id.pref_lblLogin);
    	passwordLabel = findViewById(R.id.pref_lblPwd);
    	errorsText = findViewById(R.id.pref_txtErrors);
    	langText = findViewById(R.id.pref_txtLang);
    	langLabel = findViewById(R.id.pref_lblLang);
    	loginField = findViewById(R.id.pref_txtLogin);
    	passwordField = findViewById(R.id.pref_txtPwd);
    	titleText = findViewById(R.id.pref_txtTitle);
    	// Only read into a field here.
    	firstConnect = prefs17.getString("pref_firstconnect","");
    	langLayout = findViewById(R.id.pref_langLayout);
    	mainLayout = findViewById(R.id.pref_Layout);
    	headerLayout = findViewById(R.id.pref_Header);
    	menuButton = findViewById(R.id.pref_menuButton);
    	
        //Imposto il carattere di default sul campo password
        passwordField.setTypeface(Typeface.DEFAULT);
    	
    	//Modifico la combo per l'inserimento della lingua
    	if (prefs17.getString("pref_lang", "").equals("") == false) {
    		// Looks up the display name for the stored language code with an exact, case-sensitive
    		// comparison; if nothing matches, langText and languageCode stay unchanged.
    		final String[] langCodes = LocaleConfig.LocaleValues.languageCodes;
			final CharSequence[] langNames = LocaleConfig.LocaleValues.languageNames;
			for (int i = 0; i < langCodes.length; i++) {
				if (prefs17.getString("pref_lang", "").equals(langCodes[i])) {
					langText.setText(langNames[i]);
					languageCode = langCodes[i];
				}
			}

    	}
    	
        //Se sono stati passati dei parametri
    	try {
			// getStringExtra returns null when the TITOLO extra is absent, so equals throws and
			// the catch below falls back to the default title.
			if (!(getIntent().getStringExtra("TITOLO").equals(""))) {
				titleText.setText(getIntent().getStringExtra("TITOLO"));
			}
			else {
				titleText.setText(getResources().getString(R.string.title_preference));
			}	
		}
    	catch (Exception e) {
			titleText.setText(getResources().getString(R.string.title_preference));
		}
    	
    	// Colour keys: c01/fc01 colour the header and its title, c02 the page background, fc02 the
    	// label text, and bc02 the Save and Logout buttons; each falls back to a resource default
    	// when the key is unset.
    	setLinearLayoutAndTextColors(headerLayout, titleText, prefs17.getString("pref_c01",getResources().getString(R.string.lbl_c01))
    			,prefs17.getString("pref_fc01",getResources().getString(R.string.lbl_fc01)));
    	setLinearLayoutColor(mainLayout, prefs17.getString("pref_c02",getResources().getString(R.string.lbl_c02)));
    	setTextViewColor(langLabel, prefs17.getString("pref_fc02",getResources().getString(R.string.lbl_fc02)));
    	setTextViewColor(loginLabel, prefs17.getString("pref_fc02",getResources().getString(R.string.lbl_fc02)));
    	setTextViewColor(passwordLabel, prefs17.getString("pref_fc02",getResources().getString(R.string.lbl_fc02)));
    	setTextViewColor(langText, prefs17.getString("pref_fc02",getResources().getString(R.string.lbl_fc02)));
    	setTextViewColor(errorsText, prefs17.getString("pref_fc02",getResources().getString(R.string.lbl_fc02)));
    	setButtonColors(saveButton, prefs17.getString("pref_c02",getResources().getString(R.string.lbl_c02))
    			,prefs17.getString("pref_bc02",getResources().getString(R.string.lbl_bc02)));
    	setButtonColors(logoutButton, prefs17.getString("pref_c02",getResources().getString(R.string.lbl_c02))
    			,prefs17.getString("pref_bc02",getResources().getString(R.string.lbl_bc02)));
    	setButtonColors(menuButton, prefs17.getString("pref_c01",getResources().getString(R.string.lbl_c01))
    			,prefs17.getString("pref_cb06",getResources().getString(R.string.lbl_cb06)));
    	
    	try {
    		// The colour string is the lbl_prefcolor prefix plus the stored value; if
    		// Color.parseColor rejects it, the catch tints the arrow with the default fc02 colour
    		// instead.
    		getResources().getDrawable(R.drawable.list_item_arrow).setColorFilter(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs17.getString("pref_fc02",getResources().getString(R.string.lbl_fc02))), android.graphics.PorterDuff.Mode.SRC_ATOP);
		} catch (Exception e) {
			getResources().getDrawable(R.drawable.list_item_arrow).setColorFilter(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + getResources().getString(R.string.lbl_fc02)), android.graphics.PorterDuff.Mode.SRC_ATOP);
		}
    	arrowImage.setImageDrawable(getResources().getDrawable(R.drawable.list_item_arrow));

        //Imposto le icone dei bottoni
        try {
    		bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_login);

    		// The untinted icon is set first, so if tintDrawable throws, the button still shows an
    		// icon.
    		saveButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null, null);
    		
	    	BitmapDrawable bit = new BitmapDrawable(getResources(), bitmap);
	    	Drawable dbu1 = tintDrawable(bit, prefs17.getString("pref_bc02",
					getString(R.string.lbl_bc02)));
	    	
	    	saveButton.setCompoundDrawablesWithIntrinsicBounds(dbu1, null, null, null);
        }
        catch (Exception e) {
			//Non eseguo
		}
        
        //Imposto le icone dei bottoni
        try {
    		bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_logout);

    		logoutButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null, null);
    		
	    	BitmapDrawable bit = new BitmapDrawable(getResources(), bitmap);
	    	Drawable dbu1 = tintDrawable(bit, prefs17.getString("pref_bc02",
					getString(R.string.lbl_bc02)));
	    	
	    	logoutButton.setCompoundDrawablesWithIntrinsicBounds(dbu1, null, null, null);
        }
        catch (Exception e) {
			//Non eseguo
		}
        
      //Ridimensiono le icone dei bottoni
        if (!(prefs17.getString("pref_tb06","").equals(""))) {
        	menuButton.setText(prefs17.getString("pref_tb06",""));
        }
        else {
        	try {
        		// Loads the menu icon from a private app file named by pref_menuicon and scales it
        		// to the bundled ic_menu size; a missing file or failed decode throws, and the
        		// catch uses the bundled icon.
        		bitmap = BitmapFactory.decodeStream(openFileInput(prefs17.getString("pref_menuicon","ic_menu")));
	    		
    			Bitmap resized = Bitmap.createScaledBitmap(bitmap, BitmapFactory.decodeResource(getResources(),R.drawable.ic_menu).getWidth()
    					, BitmapFactory.decodeResource(getResources(),R.drawable.ic_menu).getHeight(), true);
	    		
	    		BitmapDrawable bit = new BitmapDrawable(getResources(), resized);
	    		Drawable dbu1 = tintDrawable(bit, prefs17.getString("pref_cb06",
						getString(R.string.lbl_cb06)));
		    	
		    	menuButton.setCompoundDrawablesWithIntrinsicBounds(dbu1, null, null, null);
	        }
	        catch (Exception e) {
	        	bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_menu);
    			
	        	menuButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null, null);
	    		
		    	BitmapDrawable bit = new BitmapDrawable(getResources(), bitmap);
		    	Drawable dbu1 = tintDrawable(bit,prefs17.getString("pref_cb06",
						getString(R.string.lbl_cb06)));
		    	
		    	menuButton.setCompoundDrawablesWithIntrinsicBounds(dbu1, null, null, null);
	        }
        }
    	
        loginField.setText(prefs17.getString("pref_login", ""));
        // The password is read from pref_password, and from pref_pwd when that key is absent.
        passwordField.setText(prefs17.getString("pref_password", prefs17.getString("pref_pwd", "")));
        try {
			// Puts the cursor at the end of the restored text.
			loginField.setSelection(loginField.getText().toString().length());
			passwordField.setSelection(passwordField.getText().toString().length());
		} catch (Exception e) {
			//non eseguo
		}
        
        
        saveButton.setText(getResources().getString(R.string.lbl_applica));
        
        try {
			slideMenu = findViewById(R.id.pref_slideMenu);
			try {
				// pref_tad03 holds the slide duration in seconds, so 0.3 becomes 300 ms; an empty
				// or non-numeric value throws NumberFormatException and the constant default is
				// used instead.
				slideMenu.init(this, R.menu.activity_menu,
						 PreferenceActivity.this, (int)(Double.parseDouble(prefs17.getString("pref_tad03","")) * 1000)//1000 (a secondi)
						 , getString(R.string.lbl_prefcolor) + prefs17.getString("pref_cc03",getResources().getString(R.string.lbl_cc03))
							,getString(R.string.lbl_prefcolor) + prefs17.getString("pref_cbc03",getResources().getString(R.string.lbl_cbc03)));
			} catch (Exception e) {
				slideMenu.init(this, R.menu.activity_menu,
						 PreferenceActivity.this, Constants.Limits.slideDurationSeconds.intValue() * 1000//1000 (a secondi)
						 , getString(R.string.lbl_prefcolor) + prefs17.getString("pref_cc03",getResources().getString(R.string.lbl_cc03))
							,getString(R.string.lbl_prefcolor) + prefs17.getString("pref_cbc03",getResources().getString(R.string.lbl_cbc03)));
			}
	        
			try {
				// Uses the menu logo saved in a private file named by pref_menulogo; any failure
				// falls back to the bundled logo_menu.
				Bitmap menuLogo = BitmapFactory.decodeStream(openFileInput(prefs17.getString("pref_menulogo","")));
				menuLogoDrawable = new BitmapDrawable(getResources(),menuLogo);
			} catch (Exception e) {
				menuLogoDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu));
			}
			buildSlideMenu(slideMenu, getString(R.string.lbl_prefcolor) + prefs17.getString("pref_c03",getResources().getString(R.string.lbl_c03)), menuLogoDrawable.getBitmap());
			
			menuButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					slideMenu.toggle(
							getString(R.string.lbl_prefcolor) + prefs17.getString("pref_cc03",getResources().getString(R.string.lbl_cc03))
							,getString(R.string.lbl_prefcolor) + prefs17.getString("pref_cbc03",getResources().getString(R.string.lbl_cbc03)));
				}
			});
		} catch (Exception e) {
			// Any failure while setting up the slide menu hides the button, which keeps its space
			// in the layout.
			menuButton.setVisibility(View.INVISIBLE);
		}
        
      //Creo l'adapter per la popupdialog
    	final ArrayAdapter<String> adapter = new ArrayAdapter<String>(PreferenceActivity.this, R.layout.customdialog_layout) {
        	@Override
        	public View getView(int position, View convertView, ViewGroup parent) {
        	  View view = super.getView(position, convertView, parent);

        	  TextView textView = view.findViewById(R.id.customDialog_txtDescr);
        	  
        	  textView.setGravity(Gravity.CENTER);
        	  
        	  textView.setTextSize(18);
        	  
        	  textView.setBackgroundColor(Color.WHITE);
        	  
        	  textView.setTextColor(Color.BLACK);

        	  return view;
        	} 
        };
        
        //Gestisco modifiche lingua
    	if (LocaleConfig.LocaleValues.languageCodes.length == LocaleConfig.LocaleValues.languageNames.length) {
			// With a single language there is nothing to choose, so the row is hidden.
			if (LocaleConfig.LocaleValues.languageCodes.length > 1) {
				langLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < LocaleConfig.LocaleValues.languageCodes.length; i++) {
					languageItems.add(new ShareOption(LocaleConfig.LocaleValues.languageCodes[i]
							,LocaleConfig.LocaleValues.languageNames[i]));
				}
				
				langText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						adapter.clear();
						
						// Leaves out the language currently shown, so the adapter and
						// languageItems list the same names in the same order and the clicked
						// index is valid in both.
						loadLanguagesExcept(langText.getText().toString());
						for (int i = 0; i < languageItems.size(); i++) {
							adapter.add(languageItems.get(i).getName());
						}
						
						AlertDialog.Builder langBuilder = new AlertDialog.Builder(PreferenceActivity.this);

						langBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
							   @Override
							   public void onClick(DialogInterface dialog, int item) {
								   // The adapter holds display names, so the loop maps the chosen
								   // name back to its code; for example, picking the name at index
								   // 1 of languageNames sets languageCode to languageCodes[1].
								   languageCode = adapter.getItem(item);
								   
								   for (int i = 0; i < LocaleConfig.LocaleValues.languageCodes.length; i++) {
										if (languageCode.equals(LocaleConfig.LocaleValues.languageNames[i])) {
											languageCode = LocaleConfig.LocaleValues.languageCodes[i];
										}
								   }
								   // Uses the clicked index in languageItems, which lines up with
								   // the adapter because both were filled from the same list.
								   langText.setText(languageItems.get(item).getName());
							   }
						});
						
						langBuilder.setNegativeButton(Html.fromHtml("<b>" + getString(R.string.btn_annulla)
								+ "</b>")
								, new DialogInterface.OnClickListener() {
			
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
			
									}
			
								});
						
						langBuilder.create().show();
					}
				});
				
				// The arrow opens the same picker as tapping the language text.
				arrowImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						adapter.clear();
						
						loadLanguagesExcept(langText.getText().toString());
						for (int i = 0; i < languageItems.size(); i++) {
							adapter.add(languageItems.get(i).getName());
						}
						
						AlertDialog.Builder langBuilder = new AlertDialog.Builder(PreferenceActivity.this);

						langBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
							   @Override
							   public void onClick(DialogInterface dialog, int item) {
								   languageCode = adapter.getItem(item);
								   
								   for (int i = 0; i < LocaleConfig.LocaleValues.languageCodes.length; i++) {
										if (languageCode.equals(LocaleConfig.LocaleValues.languageNames[i])) {
											languageCode = LocaleConfig.LocaleValues.languageCodes[i];
										}
								   }
								   langText.setText(languageItems.get(item).getName());
							   }
						});
						
						langBuilder.setNegativeButton(Html.fromHtml("<b>" + getString(R.string.btn_annulla)
								+ "</b>")
								, new DialogInterface.OnClickListener() {
			
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
			
									}
			
								});
						
						langBuilder.create().show();
					}
				});
			}
			else {
				langLayout.setVisibility(View.INVISIBLE);
			}
		}
        
      //OnClick sul Bottone di Esci (unregister push)
        logoutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks this request as a logout, so a successful PUSHUNREG response clears the
				// session and goes to the login screen.
				logoutPending = true;
				asyncTask = new ServerRequestTask(PreferenceActivity.this,"PUSHUNREG").execute();
			}
		});
        

        //Bottone Salva
        saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty before the request is sent; otherwise a dialog
				// asks the user to fill them in.
				if (!(loginField.getText().toString().equals("")) && !(passwordField.getText().toString().equals(""))) {
					// Same request as Logout, but with the flag cleared, so a successful response
					// stores the new credentials and opens MainActivity.
					logoutPending = false;
					asyncTask = new ServerRequestTask(PreferenceActivity.this,"PUSHUNREG").execute();
				}
				else {
					AlertDialog alert2 = new AlertDialog.Builder(PreferenceActivity.this).create();
	        		alert2.setMessage(getResources().getString(R.string.lbl_completaloginpwd));
	        		alert2.setButton(getString(R.string.btn_ok), 
	        		new DialogInterface.OnClickListener() {
	        				@Override
	        		    	public void onClick(DialogInterface dialog, int which) {
	        		          dialog.cancel();
	        		    	} 
	        		    });
	        		alert2.show();
				}
			}
		});
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // There is no break, so after the home item toggles the menu every item still reaches the
        // superclass handler.
        switch (item.getItemId()) {
            case android.R.id.home:
            	slideMenu.toggle(
    					getString(R.string.lbl_prefcolor) + prefs17.getString("pref_cc03",getResources().getString(R.string.lbl_cc03))
    					,getString(R.string.lbl_prefcolor) + prefs17.getString("pref_cbc03",getResources().getString(R.string.lbl_cbc03)));
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
    	handleBackPress();
    }
    
    /*
     * Se la richiesta è andata a buon fine effettuo il controllo sulla validità dei parametri.
     */
	@Override
	public void onDocumentLoaded(Boolean success, Document document, String action, String parametri) {
		try {
			// Only PUSHUNREG responses are handled; a successful response with any other action
			// does nothing.
			if(success){
				if(action.equals("PUSHUNREG")) {
					DescrResponse dr = new DescrResponse(document, this);
					
		   			// Both an empty description and an empty error text count as success;
		   			// otherwise the non-empty one is shown in a dialog.
		   			if ((dr.getDescr().equals("")) && (dr.getErrorText().equals(""))) {
		   				if (logoutPending == true) {
		   					// Reads the device id before clearing so it survives the wipe.
		   					String pref_dispid = prefs17.getString("s_dispid", "");
			        		
			        		//LOGOUT
			        		SharedPreferences.Editor editor = prefs17.edit();
			        		editor.clear();
			        		editor.commit();
			        		
			        		editor = prefs17.edit();
			        		editor.putString("s_dispid", pref_dispid);
			        		// Writes the picked language back uppercased so it is kept after the
			        		// wipe.
			        		editor.putString("pref_lang", languageCode.toUpperCase());
			        		editor.commit();
			        		
			        		// Applies the chosen locale to the running process and to the base
			        		// context resources, so screens opened next use the new language.
			        		Locale locale2 = new Locale(languageCode.toUpperCase());
			        		Locale.setDefault(locale2);
			        		Configuration config2 = new Configuration();
			        		config2.locale = locale2;
			        		getBaseContext().getResources().updateConfiguration(config2, getBaseContext().getResources().getDisplayMetrics());
			        		
			        		//Eseguo deleteRecursive sulla cartella dell'applicazione (esclusa lib)
			        		try {
			        			File cache = this.getCacheDir();
			        			// The parent of the cache directory is the app data directory;
			        			// every top-level entry except lib is deleted recursively, and
			        			// each failure is caught so the remaining entries are still tried.
			        			File appDir = new File(cache.getParent());
			        			if (appDir.exists()) {
			        				String[] children = appDir.list();
			        				for (String s : children) {
			        					if (!s.equals("lib")) {
			        						try {
			        							File f = new File(appDir, s);
			        							deleteRecursive(f);
											} catch (Exception e) {
												//NON E' POSSIBILE ELIMINARE LA CARTELLA
											}
			        					}
			        				}
			        			}
							} catch (Exception e) {
								//NON E' POSSIBILE ELIMINARE LA CARTELLA
							}
			        		
			        		// Finishes this screen before opening LoginActivity, so Back does not
			        		// return here.
			        		finish();
			        		Intent intent = new Intent(PreferenceActivity.this,LoginActivity.class);
			        		startActivity(intent);
		   				}
		   				else {
		   					
		   					// The fields are checked again because their contents could change
		   					// while the request was running.
		   					if (!(loginField.getText().toString().equals("")) 
									&& !(passwordField.getText().toString().equals(""))) {
								
								hideKeyboard();

								SharedPreferences.Editor editor = prefs17.edit();
			        			
								try {
									if (!(loginField.getText().toString().equals(prefs17.getString("pref_login", "")))
											|| !(passwordField.getText().toString().equals(prefs17.getString("pref_password", prefs17.getString("pref_pwd", "")))))
				        			{
				        				editor.putString("", "");
				        			}
								} catch (Exception e) {
									editor.putString("", "");
								}
								
				        		// Reads the device id and the splash logo file name before clear,
				        		// because these are restored after the wipe.
				        		String pref_dispid = prefs17.getString("s_dispid", "");
				        		String logoSplash = prefs17.getString("pref_aziendalogosplash","logo");
				        		
				        		//LOGOUT
				        		editor.clear();
				        		editor.commit();
				        		
				        		editor = prefs17.edit();
				        		editor.putString("s_dispid", pref_dispid);
				        		editor.putString("pref_lang", languageCode.toUpperCase());
				        		editor.putString("pref_aziendalogosplash", logoSplash);
				        		editor.commit();
				        		
				        		Locale locale2 = new Locale(languageCode.toUpperCase());
				        		Locale.setDefault(locale2);
				        		Configuration config2 = new Configuration();
				        		config2.locale = locale2;
				        		getBaseContext().getResources().updateConfiguration(config2, getBaseContext().getResources().getDisplayMetrics());
				        		
				        		//Cancello i file nelle cartelle dell'applicazione (esclusa lib)
				        		try {
				        			File cache = this.getCacheDir();
				        			File appDir = new File(cache.getParent());
				        			if (appDir.exists()) {
				        				String[] children = appDir.list();
				        				// Unlike logout, only the files directly inside each
				        				// top-level entry are deleted, and a file named like the
				        				// splash logo is kept; File.delete leaves non-empty
				        				// subdirectories in place, and a top-level plain file
				        				// returns null from listFiles and is skipped through the
				        				// catch.
				        				for (String s : children) {
				        					if (!s.equals("lib")) {
				        						//Cancello solo i file che non sono di logosplash
				        						try {
				        							File f1 = new File(appDir, s);
				        							File[] fs = f1.listFiles();
				        							for (File f : fs) {
				        								if (!(f.getName().equals(logoSplash))) {
				        									f.delete();
				        								}
													}
												} catch (Exception e) {
													//NON E' POSSIBILE ELIMINARE IL FILE
												}
				        					}
				        				}
				        			}
								} catch (Exception e) {
									//NON E' POSSIBILE ELIMINARE LA CARTELLA
								}
				        		
				        		// Reuses the editor after its commit to save the new credentials;
				        		// onServerExpirationTimeMs is set to -1 here.
				        		editor.putString("pref_login", loginField.getText().toString());
								editor.putString("pref_password", passwordField.getText().toString());
								editor.putLong("onServerExpirationTimeMs", -1l);
						 		editor.commit();
						 		
						 		// Starts MainActivity and then finishes, so this screen is not
						 		// left on the back stack.
						 		startActivityForResult(new Intent(PreferenceActivity.this,MainActivity.class),0);
						 		finish();
							}
							else {
								// Reached when a field was emptied during the request; nothing is
								// wiped in this case.
								errorsText.setText(getResources().getString(R.string.msg_alert_parametri_non_validi));
							}
		   				}
			        	
						
						// Runs after either branch once the server reports success, clearing any
						// stored push registration error text.
						SharedPreferences.Editor editor = prefs17.edit();
			        	editor.putString("pref_pushregerrdescr","");
				 		editor.commit();
		   			}
		   			else {
		   				AlertDialog alert = null;
		   				if (!(dr.getDescr().equals(""))) {
		   					alert = new AlertDialog.Builder(PreferenceActivity.this).create();
		   		        	alert.setMessage(dr.getDescr());

		   		        	alert.setButton(getString(R.string.btn_ok), 
		   		            	new DialogInterface.OnClickListener() {
		   		            		@Override
		   		                	public void onClick(DialogInterface dialog, int which) {
		   		                    	dialog.cancel();
		   		                	} 
		   		        	    });
		   		        	
		   		        	alert.show();
		   				}
		   				else {
		   					alert = new AlertDialog.Builder(PreferenceActivity.this).create();
		   		        	alert.setMessage(dr.getErrorText());

		   		        	alert.setButton(getString(R.string.btn_ok), 
		   		            	new DialogInterface.OnClickListener() {
		   		            		@Override
		   		                	public void onClick(DialogInterface dialog, int which) {
		   		                    	dialog.cancel();
		   		                	} 
		   		        	    });
		   		        	
		   		        	alert.show();
		   				}
		   			}
				}
			}
			else {
	        	// The request itself failed, so a generic error dialog is shown and the
	        	// preferences are left untouched.
	        	AlertDialog alert;
				alert = new AlertDialog.Builder(PreferenceActivity.this).create();
	        	alert.setMessage(getString(R.string.lbl_erroreoperazione));
	        	alert.setButton(getString(R.string.btn_ok), 
	        	            	new DialogInterface.OnClickListener() {
	        	                	@Override
									public void onClick(DialogInterface dialog, int which) {
	        	                    	dialog.cancel();
	        	                	} 
	        	        	    });
	        	
	        	alert.show();
	        }
				
		} catch (Exception e) {
    		//ERRORE
    		Intent intent = new Intent(PreferenceActivity.this,LoginActivity.class);
    		// Any exception while handling the response sends the user to LoginActivity with an
    		// error description as the ERRDESCR extra.
    		intent.putExtra("ERRDESCR", getResources().getString(R.string.lbl_erroreope));
    		finish();
    		startActivity(intent);
		}
	}

	/**
	 * Deletes depth-first, because a directory can only be deleted once it is empty; it returns
	 * false as soon as one child cannot be deleted and leaves the remaining siblings in place.
	 */
	public static boolean deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory != null && fileOrDirectory.isDirectory())
	        for (String child : fileOrDirectory.list()) {
	            boolean result = deleteRecursive(new File(fileOrDirectory, child));
	            if (!result) {
	            	return false;
	            }
	        }

	    // Deletes the file itself, or the directory once its children are gone, and returns
	    // whether that delete succeeded.
	    return fileOrDirectory.delete();
	}
	
	//Ricarico le lingue selezionabili escludendo quella indicata
	private void loadLanguagesExcept(String languageName) {
		// Matches on display names, not codes; with an empty name, no language is left out unless
		// one of the names is empty.
		languageItems.clear();
		for (int i = 0; i < LocaleConfig.LocaleValues.languageNames.length; i++) {
			if (!(languageName.equals(LocaleConfig.LocaleValues.languageNames[i]))) {
				languageItems.add(new ShareOption(LocaleConfig.LocaleValues.languageCodes[i]
						,LocaleConfig.LocaleValues.languageNames[i]));
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view handles hide the soft keyboard, and returning true marks the
		// event as consumed.
		hideKeyboard();
		return true;
	}
	
}
