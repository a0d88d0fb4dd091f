/*
 * Lets the user type a play code or scan one with the camera, checks it against format and length
 * rules stored in the default shared preferences, and sends a valid code to the server as a
 * CONCORSOGIOCA request. onCreate reads the preferences, styles the views, builds the slide menu
 * and wires the two buttons. The camera path goes through the CAMERA permission request (code 1)
 * and then the scanner activity (code 0), whose result arrives in onActivityResult. The typed and
 * scanned paths run the same validation and share the errorMessage and codeValid fields. The
 * server reply arrives in onDocumentLoaded, which opens the result screen in place of this one.
 */
package it.nbf.piazzahr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.applibrary.Constants;
import it.nbf.applibrary.RequestParam;
import it.nbf.applibrary.ResultParser;
import it.nbf.applibrary.ServerRequestTask;
import it.nbf.slidemenu.SlideMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 
 * Activity definition for Concorso Giocata page
 */

public class GameActivity extends MenuActivity2 implements pub.devrel.easypermissions.EasyPermissions.RationaleCallbacks {

	//Next button
	private Button btnAvanti;
	//Barcode button
	private Button btnRileva;
	//Menu button
	private Button menuButton;
	//Activity title
	private TextView titleText;
	//Error messages
	private TextView errorsText;
	//Text box for code
	private EditText codeEdit;
	//The current activity layout
	private LinearLayout mainLayout;
	//The current activity header layout
	private LinearLayout headerLayout;
	//The buttons left icon
	private Bitmap bitmap;
	//The screen description
	private TextView descrText;
	/**
	 * Whether the typed code is processed. Bit 1 of pref_tipoopegame sets it in onCreate; it stays
	 * true if that preference is empty or not a number.
	 */
	private Boolean allowInput = true;
	/**
	 * Whether the scan button is usable. Bit 2 of pref_tipoopegame sets it; it is combined with
	 * the device's autofocus check in onCreate.
	 */
	private Boolean allowCamera = true;
	private String date;
	private BitmapDrawable logoDrawable;
	private Boolean isEnabled = false;
	/**
	 * Result of the last format entry checked. Both validation paths reset it on each loop pass
	 * and read it when deciding whether to clear errorMessage.
	 */
	private Boolean codeValid = true;
	/**
	 * Default shared preferences, assigned at the start of onCreate. Every later lookup in this
	 * class goes through it.
	 */
	private SharedPreferences prefs7 = null;
	// Sliding Menu
	private SlideMenu slideMenu;
	/**
	 * Text for an invalid code. Each validation run clears it to "" when the code is accepted, so
	 * an empty value means the code may be sent.
	 */
	private String errorMessage;
	
	public GameActivity () {
	}
	
	/**
	 * Handles the server reply. Only a successful CONCORSOGIOCA reply opens the result screen. A
	 * failed request shows the given message in a dialog, and a successful reply with any other
	 * conf does nothing.
	 */
	@Override
	public void onDocumentLoaded(Boolean result, Document doc, String conf, String message) {
		//Create dialog
		AlertDialog alert;
		try {
			//Check result true or false
			if(result == true) {
				// A null conf throws here, and the outer catch then shows the generic error
				// dialog.
				if(conf.equals("CONCORSOGIOCA")) {							
					//Instantiate Result Parser
					ResultParser rp = new ResultParser(doc, this);
					// The result screen receives this screen's TITOLO and PARAM01 extras plus
					// ESITO and MESSAGGIO. The values depend on which of three reply cases
					// applies.
					Intent intent = new Intent(GameActivity.this, EsitoGameActivity.class);

					try {
						intent.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
					} catch (Exception ex) {
						intent.putExtra("TITOLO", "");
					}

					try {
						intent.putExtra("PARAM01", getIntent().getStringExtra("PARAM01"));
					} catch (Exception ex) {
						intent.putExtra("PARAM01", "");
					}
					//Check if there is a description
					if (!rp.getDescription().equals("")) {
						// A non-empty description wins over the error message and the result: the
						// outcome is left empty and the description becomes the message. In the
						// error case below, ESITO is not set at all.
						intent.putExtra("ESITO", "");
						intent.putExtra("MESSAGGIO", rp.getDescription());
					} else { 
						//Check if there is any error
						if(!rp.getErrorMessage().equals("")){
							// Passes the error on to the result screen with the status code
							// appended, e.g. status "-7" becomes "0007": absolute value, left-padded
							// with spaces to four characters, spaces turned to zeros. A status that
							// is not an integer throws, and the outer catch shows the generic error
							// dialog.
							intent.putExtra("MESSAGGIO", rp.getErrorMessage() + "\n" + getResources().getString(R.string.lbl_errhd) + String.format("%4s", String.format("%4s", Math.abs(Integer.parseInt(rp.getStatus()))).replace(' ', '0')) + ")");
						} else {
							// Only when the reply carries neither a description nor an error
							// message are its result and message passed on.
							intent.putExtra("ESITO", rp.getResult());
							intent.putExtra("MESSAGGIO", rp.getMessage());
						}
					}

					//Close this activity and start the result activity
					this.finish();
					// finish() runs first, so going back from the result screen does not return
					// here.
					this.startActivity(intent);
				} 
			} else {
				//Show the error message
				alert = new AlertDialog.Builder(this).create();
				alert.setMessage(message);
				alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//Close dialog
						dialog.cancel();
					}
				});
				//Show dialog
				alert.show();
			}
		} catch (Exception ex) {
			// Any exception while reading the reply, such as a non-integer status, ends here and
			// shows the lbl_erroreope text instead of the server message.
			alert = new AlertDialog.Builder(this).create();
			alert.setMessage(this.getString(R.string.lbl_erroreope));
			alert.setButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//Close dialog
					dialog.cancel();
				}
			});
			//Show dialog
			alert.show();
		}
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 0 is the one used when starting the scanner. A non-OK result for it, such
		// as a cancelled scan, leaves the screen unchanged.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// The scanned text comes back in the SCAN_RESULT extra. An empty scan goes to the
				// invalid code message at the end of this branch.
				String contents = intent.getStringExtra("SCAN_RESULT");
				if (!contents.equals("")) {
					// The message is reset before each check, from pref_messaggio02game or the
					// bundled lbl_codicegnonvalido text. It is cleared only if a format entry
					// accepts the code.
					errorMessage = prefs7.getString("pref_messaggio02game","").equals("") ? getResources().getString(R.string.lbl_codicegnonvalido) : prefs7.getString("pref_messaggio02game","");
					//Check code format only when all the format preferences are set
					if (!prefs7.getString("pref_tipoformatogame","").equals("") && !prefs7.getString("pref_minlengame","").equals("") && !prefs7.getString("pref_maxlengame","").equals("")) {
						try {
							// The three preferences are parallel '*'-separated lists, and entry x
							// of each describes one accepted format. The -1 limit keeps trailing
							// empty entries, so "6*" splits into "6" and "", which keeps the
							// indexes aligned.
							String[] formatTypes = prefs7.getString("pref_tipoformatogame","").split("\\*", -1);
							String[] formatMins = prefs7.getString("pref_minlengame","").split("\\*", -1);
							String[] formatMaxs = prefs7.getString("pref_maxlengame","").split("\\*", -1);
							// Example: types "CARD_NBF1*PERS", mins "*6", maxs "*10" and a code of
							// length 8 that isValidKey rejects. Pass 0 fails the format check.
							// Pass 1 does no format check, 8 is within 6..10, so errorMessage is
							// cleared and the code is sent.
							for (int x = 0; x < formatTypes.length; x++) {
								codeValid = true;
								// Once an entry has accepted the code, errorMessage is empty and
								// the remaining entries are skipped. The code is therefore valid
								// if any one entry accepts it.
								if (!errorMessage.equals("")) {
									if (codeValid) {
										// Only these three names run a format check. PERS, NONE
										// and any unrecognised name check length only.
										if (formatTypes[x].equals("CARD_NBF1")) {
											if(!isValidKey(contents)) {
												codeValid = false;
											}
										} else if (formatTypes[x].equals("COUPON_NBF1")) {
											if(!isType2Key(contents)) {
												codeValid = false;
											}
										} else if (formatTypes[x].equals("GIOCATA_NBF1")) {
											if(!isType3Key(contents)) {
												codeValid = false;
											}
										} else if (formatTypes[x].equals("PERS")) {
											// no format check
										} else if (formatTypes[x].equals("NONE")) {
											// no format check
										}
									}
									// An empty minimum means no lower bound. A minimum that is not
									// a number rejects the code for this entry.
									if (codeValid&&(!formatMins[x].equals(""))) {
										try {
											if (contents.length() < Integer.parseInt(formatMins[x])) {
												codeValid = false;
											}
										} catch (Exception ex) {
											codeValid = false;
										}
									}
									if (codeValid&&(!formatMaxs[x].equals(""))) {
										try {
											if (contents.length() > Integer.parseInt(formatMaxs[x])) {
												codeValid = false;
											}
										} catch (Exception ex) {
											// invalid maximum length is ignored
										}
									}
									if (codeValid) {
										errorMessage = "";
									}
								}
							}
						} catch (Exception ex) {
							// An exception in the loop, for example a types list with more entries
							// than the min or max list, sets codeValid false.
							codeValid = false;
						}
					} else {
						// If any one of the three format preferences is empty, no format or length
						// check is made, and every non-empty scanned code is accepted.
						codeValid = true;
					}
					if (codeValid) {
						errorMessage = "";
					}

					// errorMessage doubles as the validity flag: empty means send the code,
					// non-empty is the text shown to the user. It is set back to that text before
					// each code is checked, so a code after a valid one is checked too.
					if (errorMessage.equals("")) {
						// The code is the only request parameter, named v01. The reply comes back
						// through onDocumentLoaded, which acts only on the CONCORSOGIOCA conf used
						// here.
						List<RequestParam> param = new ArrayList<RequestParam>();
						param.add(new RequestParam("v01", contents));

						//Call the asynch task
						asyncTask = new ServerRequestTask(GameActivity.this, "CONCORSOGIOCA", param).execute();
					} else {
						// The error text is only made visible here. Nothing in this class hides it
						// again after a later valid code.
						errorsText.setVisibility(View.VISIBLE);
						errorsText.setText(errorMessage);
					}
				} else {
					errorsText.setVisibility(View.VISIBLE);
					// The pref_messaggio02game text is used when set, otherwise the bundled
					// invalid code text.
					if (prefs7.getString("pref_messaggio02game","").equals("") || (prefs7.getString("pref_messaggio02game","") == null)) {
						errorsText.setText(getResources().getString(R.string.lbl_codicegnonvalido));
					} else {
						errorsText.setText(prefs7.getString("pref_messaggio02game",""));
					}
				}
			} 
		} else{
			// Any request code other than 0 shows the same invalid code message.
			errorsText.setVisibility(View.VISIBLE);

			if (prefs7.getString("pref_messaggio02game","").equals("") || (prefs7.getString("pref_messaggio02game","") == null)) {
				errorsText.setText(getResources().getString(R.string.lbl_codicegnonvalido));
			} else {
				errorsText.setText(prefs7.getString("pref_messaggio02game",""));
			}
		}
	}

	@Override
	public void onBackPressed() {
        // Back handling is left entirely to handleBackPress.
        handleBackPress();	}
	
	@Override
	//Called when the activity is created
	public void onCreate(Bundle savedInstanceState) {
		//Call the superclass method
		super.onCreate(savedInstanceState);
		//Implement the layout
		setContentView(R.layout.game_layout);
		// Must come before the view setup below, since colors, texts and flags are all read from
		// these preferences.
		prefs7 = PreferenceManager.getDefaultSharedPreferences(this);

		//Find the views
		btnAvanti = findViewById(R.id.game_btnAvanti);
		menuButton = findViewById(R.id.game_menuButton);
		btnRileva = findViewById(R.id.game_btnRileva);
		titleText = findViewById(R.id.game_txtTitle);
		errorsText = findViewById(R.id.game_txtErrors);
		codeEdit = findViewById(R.id.game_txtCodiceGiocata);
		mainLayout = findViewById(R.id.game_Layout);
		headerLayout = findViewById(R.id.game_Header);
		descrText = findViewById(R.id.game_txtDescr1);
		errorMessage = getResources().getString(R.string.lbl_codicegnonvalido);
		codeEdit.setText("");
		try {
			// The title comes from the TITOLO extra of the intent that opened this screen. It
			// falls back to title_game only if reading it throws.
			titleText.setText(getIntent().getStringExtra("TITOLO"));
		} catch (Exception ex) {
			titleText.setText(getResources().getString(R.string.title_game));
		}

		//Set layout and label color
		setLinearLayoutAndTextColors(headerLayout, titleText, prefs7.getString("pref_c01" ,getResources().getString(R.string.lbl_c01)), prefs7.getString("pref_fc01" ,getResources().getString(R.string.lbl_fc01)));
		setLinearLayoutColor(mainLayout,prefs7.getString("pref_c02" ,getResources().getString(R.string.lbl_c02)));
		setLinearLayoutColor(mainLayout,prefs7.getString("pref_c02" ,getResources().getString(R.string.lbl_c02)));
		setButtonColors(menuButton, prefs7.getString("pref_c01" ,getResources().getString(R.string.lbl_c01)), prefs7.getString("pref_cb06" ,getResources().getString(R.string.lbl_cb06)));
		setButtonColors(btnRileva, prefs7.getString("pref_c02" ,getResources().getString(R.string.lbl_c02)), prefs7.getString("pref_bc02" ,getResources().getString(R.string.lbl_bc02)));
		setButtonColors(btnAvanti, prefs7.getString("pref_c02" ,getResources().getString(R.string.lbl_c02)), prefs7.getString("pref_bc02" ,getResources().getString(R.string.lbl_bc02)));
		setTextViewColor(descrText,prefs7.getString("pref_fc02" ,getResources().getString(R.string.lbl_fc02)));
		setTextViewLinkColor(descrText,prefs7.getString("pref_bc02" ,getResources().getString(R.string.lbl_bc02)));
		//Set the button icons
		try {
			// The tinted drawable set last is the one that stays. If decoding or tinting throws,
			// the button keeps whatever icon the earlier set left, or none.
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_camera);
			btnRileva.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(),bitmap), null, null, null);
			BitmapDrawable btnIcon = new BitmapDrawable(getResources(),bitmap);
			btnRileva.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(btnIcon, prefs7.getString("pref_bc02", this.getString(R.string.lbl_bc02))), null, null, null);
		}  catch (Exception ex) {

		}

		try {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.list_item_arrow);
			btnAvanti.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(),bitmap), null, null, null);
			BitmapDrawable btnIcon = new BitmapDrawable(getResources(),bitmap);
			btnAvanti.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(btnIcon, prefs7.getString("pref_bc02", this.getString(R.string.lbl_bc02))), null, null, null);
		}  catch (Exception ex) {

		}

		//Enable menu
		if(!prefs7.getString("pref_tb06","").equals("")) {
			menuButton.setText(prefs7.getString("pref_tb06",""));
		} else {
			try {
				// The icon is read from the app's private file named by pref_menuicon (default
				// "ic_menu") and scaled to the bundled ic_menu size. If the file is missing or
				// cannot be decoded, the bundled ic_menu below is used.
				bitmap = BitmapFactory.decodeStream(openFileInput(prefs7.getString("pref_menuicon", "ic_menu")));
				menuButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(),bitmap), null, null, null);
				BitmapDrawable btnIcon = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(bitmap, BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getHeight(), true));
				menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(btnIcon, prefs7.getString("pref_cb06", this.getString(R.string.lbl_cb06))), null, null, null);
			} catch (Exception ex) {
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu);
				menuButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(),bitmap), null, null, null);
				BitmapDrawable btnIcon = new BitmapDrawable(getResources(),bitmap);
				menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(btnIcon, prefs7.getString("pref_cb06", this.getString(R.string.lbl_cb06))), null, null, null);
			}
		}
		// Check if menu enabled
		try {
			//Get sliding menu
			slideMenu = findViewById(R.id.game_slideMenu);
			try {
				// pref_tad03 is a number of seconds, for example "0.5" gives 500 ms. If it is
				// empty or not a number, Constants.Limits.slideDurationSeconds is used instead.
				slideMenu.init(this, R.menu.activity_menu, this, (int)(Double.parseDouble(prefs7.getString("pref_tad03", "")) * 1000), this.getString(R.string.lbl_prefcolor) + prefs7.getString("pref_cc03" ,getResources().getString(R.string.lbl_cc03)), this.getString(R.string.lbl_prefcolor) + prefs7.getString("pref_cbc03" ,getResources().getString(R.string.lbl_cbc03)));
			} catch (Exception ex) {
				slideMenu.init(this, R.menu.activity_menu, this, Constants.Limits.slideDurationSeconds * 1000, this.getString(R.string.lbl_prefcolor) + prefs7.getString("pref_cc03" ,getResources().getString(R.string.lbl_cc03)), this.getString(R.string.lbl_prefcolor) + prefs7.getString("pref_cbc03" ,getResources().getString(R.string.lbl_cbc03)));
			}
			try {
				// The menu logo is read from the private file named by pref_menulogo. If that
				// fails, the bundled logo_menu is used.
				Bitmap logoBitmap = BitmapFactory.decodeStream(openFileInput(prefs7.getString("pref_menulogo", "")));
				logoDrawable = new BitmapDrawable(getResources(),logoBitmap);
			} catch (Exception ex) {
				logoDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu));
			}
			buildSlideMenu(slideMenu, this.getString(R.string.lbl_prefcolor) +  prefs7.getString("pref_c03" ,getResources().getString(R.string.lbl_c03)), logoDrawable.getBitmap());
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each toggle passes the color preferences read at that moment, prefixed with
					// lbl_prefcolor, just as init does.
					slideMenu.toggle(GameActivity.this.getString(R.string.lbl_prefcolor) + prefs7.getString("pref_cc03" ,getResources().getString(R.string.lbl_cc03)), GameActivity.this.getString(R.string.lbl_prefcolor) + prefs7.getString("pref_cbc03" ,getResources().getString(R.string.lbl_cbc03)));
				}
			});
		} catch (Exception ex) {
			menuButton.setVisibility(View.INVISIBLE);
		}

		// The help text replaces the layout's description only when pref_messaggiohelpgame is set.
		if (!prefs7.getString("pref_messaggiohelpgame","").equals("")) {
			descrText.setText(prefs7.getString("pref_messaggiohelpgame",""));
		}

		if (!prefs7.getString("pref_messaggio01game","").equals("")) {
			codeEdit.setHint(prefs7.getString("pref_messaggio01game",""));
		} else {
			codeEdit.setHint(getString(R.string.lbl_inserirecodicegiocata));
		}

		if (!prefs7.getString("pref_messaggio02game","").equals("")) {
			errorMessage = prefs7.getString("pref_messaggio02game","");
		}

		// Stores today's date in the date field as year, month and day digits in that order.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		date = sdf.format(new Date());

		try {
			if (!prefs7.getString("pref_tipoopegame","").equals("")) {
				Integer tipooperation = Integer.parseInt(prefs7.getString("pref_tipoopegame",""));

				// pref_tipoopegame is a bit mask: "1" allows typing only, "2" allows the camera
				// only, "3" allows both and "0" allows neither.
				allowInput = (tipooperation & 1) == 1;
				allowCamera = (tipooperation & 2) == 2;
			} 
		} catch(Exception ex) {
			allowInput = true;
			allowCamera = true;
		}

		// The scan button is hidden, and gets no listener, when the device lacks an autofocus
		// camera or bit 2 is not set.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS) || !allowCamera) {
			btnRileva.setVisibility(View.INVISIBLE);
		} else {
			//When pressing button, go to barcode activity
			btnRileva.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Start scanner activity to scan the promotion keys		
					codeEdit.setText("");

					// Lista di permessi
					String[] perms = {android.Manifest.permission.CAMERA};
					// Request code 1 must match the case in onRequestPermissionsResult and the
					// check in onRationaleDenied().
					int permsRequestCode = 1; //Codice identificativo per i permessi

					// Se l'utente ha concesso i permessi correttamente partirò ad eseguire l'azione del listener senza alcun messaggio
					if(!pub.devrel.easypermissions.EasyPermissions.hasPermissions(getBaseContext(), perms)){
						// Do not have permissions, request them now
						pub.devrel.easypermissions.EasyPermissions.requestPermissions(new pub.devrel.easypermissions.PermissionRequest.Builder(GameActivity.this, permsRequestCode, perms)
								.setRationale("\"" + getString(R.string.lbl_app_name) + "\" " + getString(R.string.permission_camera))
								.setNegativeButtonText(getString(R.string.btn_annulla))
								.setPositiveButtonText(getString(R.string.btn_ok))
								.build());
					} else {
						// This scanner intent is built the same way in onRequestPermissionsResult,
						// so a change here should be made there too.
						Intent intentBarcode = new Intent(GameActivity.this, BarcodeScanActivity.class);
						if (!(prefs7.getString("pref_supportogame", "")).equals("")) {
							// The accepted barcode formats are stored '*'-separated and sent
							// comma-separated, so "A*B" becomes "A,B".
							intentBarcode.putExtra("SCAN_FORMATS", prefs7.getString("pref_supportogame", "").replace("*", ","));
						}
						try {
							DisplayMetrics metrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(metrics);
							intentBarcode.putExtra("SCAN_WIDTH", metrics.widthPixels);
							// The scan area is the full screen width and a quarter of its height;
							// for example, a height of 1920 pixels gives 480.
							intentBarcode.putExtra("SCAN_HEIGHT", metrics.heightPixels / 4);
						} catch (Exception ex) {

						}
						intentBarcode.putExtra("BC02",prefs7.getString("pref_bc02" ,getResources().getString(R.string.lbl_bc02)));
						intentBarcode.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intentBarcode.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						intentBarcode.setPackage(getPackageName());
						// Request code 0 routes the scan result to the requestCode == 0 branch of
						// onActivityResult.
						startActivityForResult(intentBarcode, 0);
					}
				}
			});
		}


		//When pressing button
		btnAvanti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Close virtual keyboard
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 

				// The typed code is trimmed before every use. A blank field, or typing turned off
				// by pref_tipoopegame, makes the button do nothing and show no message.
				if (!codeEdit.getText().toString().trim().equals("") && allowInput) {
					// From here to the send, the steps match the scan path in onActivityResult,
					// applied to the trimmed field text.
					errorMessage = prefs7.getString("pref_messaggio02game","").equals("") ? getResources().getString(R.string.lbl_codicegnonvalido) : prefs7.getString("pref_messaggio02game","");
					//Check code format only when all the format preferences are set
					if (!prefs7.getString("pref_tipoformatogame","").equals("") && !prefs7.getString("pref_minlengame","").equals("") && !prefs7.getString("pref_maxlengame","").equals("")) {
						try {
							String[] formatTypes = prefs7.getString("pref_tipoformatogame","").split("\\*", -1);
							String[] formatMins = prefs7.getString("pref_minlengame","").split("\\*", -1);
							String[] formatMaxs = prefs7.getString("pref_maxlengame","").split("\\*", -1);
							for (int x = 0; x < formatTypes.length; x++) {
								codeValid = true;
								if (!errorMessage.equals("")) {
									if (codeValid) {
										if (formatTypes[x].equals("CARD_NBF1")) {
											if(!isValidKey(codeEdit.getText().toString().trim())) {
												codeValid = false;
											}
										} else if (formatTypes[x].equals("COUPON_NBF1")) {
											if(!isType2Key(codeEdit.getText().toString().trim())) {
												codeValid = false;
											}
										}  else if (formatTypes[x].equals("GIOCATA_NBF1")) {
											if(!isType3Key(codeEdit.getText().toString().trim())) {
												codeValid = false;
											}
										}  else if (formatTypes[x].equals("PERS")) {
											// no format check
										}  else if (formatTypes[x].equals("NONE")) {
											// no format check
										}
									}
									if (codeValid&&(!formatMins[x].equals(""))) {
										try {
											if (codeEdit.getText().toString().trim().length() < Integer.parseInt(formatMins[x])) {
												codeValid = false;
											}
										} catch (Exception ex) {
											codeValid = false;
										}
									}
									if (codeValid&&(!formatMaxs[x].equals(""))) {
										try {
											if (codeEdit.getText().toString().trim().length() > Integer.parseInt(formatMaxs[x])) {
												codeValid = false;
											}
										} catch (Exception ex) {
											// invalid maximum length is ignored
										}
									}
									if (codeValid) {
										errorMessage = "";
									}
								}
							}
						} catch (Exception ex) {
							codeValid = false;
						}
					} else {
						codeValid = true;
					}
					if (codeValid) {
						errorMessage = "";
					}

					if (errorMessage.equals("")) {
						List<RequestParam> param = new ArrayList<RequestParam>();
						// The trimmed text is sent, so surrounding spaces never reach the server.
						param.add(new RequestParam("v01", codeEdit.getText().toString().trim()));

						//Call the asynch task
						asyncTask = new ServerRequestTask(GameActivity.this, "CONCORSOGIOCA", param).execute();
					} else {
						errorsText.setVisibility(View.VISIBLE);
						errorsText.setText(errorMessage);
					}
				}
			}
		});
	}
	// Gestione del risultato della richiesta dei permessi
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1: {

				// grantResults is empty when the permission request is interrupted, so its length
				// is checked before index 0 is read.
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					Intent intentBarcode = new Intent(GameActivity.this, BarcodeScanActivity.class);
					if (!(prefs7.getString("pref_supportogame", "")).equals("")) {
						intentBarcode.putExtra("SCAN_FORMATS", prefs7.getString("pref_supportogame", "").replace("*", ","));
					}
					try {
						DisplayMetrics metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metrics);
						intentBarcode.putExtra("SCAN_WIDTH", metrics.widthPixels);
						intentBarcode.putExtra("SCAN_HEIGHT", metrics.heightPixels / 4);
					} catch (Exception ex) {
					}
					intentBarcode.putExtra("BC02", prefs7.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
					intentBarcode.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentBarcode.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					intentBarcode.setPackage(getPackageName());
					startActivityForResult(intentBarcode, 0);
				}else{
					// A refusal shows the camera message in the error line rather than in a
					// dialog.
					errorsText.setVisibility(View.VISIBLE);
					errorsText.setText(getResources().getString(R.string.msg_alert_camera));
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		// The library callback runs after the local handling, so on a denial the camera message
		// may be set both here and in onRationaleDenied().
		pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onRationaleAccepted(int requestCode) {}

	@Override
	public void onRationaleDenied(int requestCode) {
		// onRationaleDenied() handles a denied permission for the camera request code 1.
		if(requestCode == 1){
			// The camera message replaces any earlier error text.
			errorsText.setVisibility(View.VISIBLE);
			errorsText.setText(getResources().getString(R.string.msg_alert_camera));
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		//Implements the online/offline feature
		updateConnectionState();

		// online is set by updateConnectionState. When offline, the error line gets the offline
		// text each time the screen resumes.
		if(!online) {
			errorsText = findViewById(R.id.game_txtErrors);
			errorsText.setText(getResources().getString(R.string.msg_alert_offline_ko));
		}
	}
	
	/**
	 * Touches that no child view consumes hide the keyboard. Returning true marks them as handled.
	 */
	@Override //Overrides method onTouchEvent
	public boolean onTouchEvent(MotionEvent event){
		this.hideKeyboard();
		return true;
	}
}
