/*
 * Lets the user pick a phone contact and pass its number or email on, either by handing off to an
 * SMS, mail or URL-viewing app or, after confirmation, by sending a PRESENTAUNAMICO request to the
 * server. The first field of the PARAM01 extra chooses between those two modes, and its second
 * field decides which of the email, SMS and share controls are shown. The picked contact reaches
 * the screen through the default shared preferences: onActivityResult writes them and onResume
 * copies them into the fields. Text watchers enable each button only while its field holds usable
 * input, and onDocumentLoaded reports the server's answer.
 */
package it.nbf.piazzahr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.nbf.applibrary.Constants;
import it.nbf.applibrary.EsitoResponse;
import it.nbf.applibrary.RequestParam;
import it.nbf.applibrary.ServerRequestTask;
import it.nbf.applibrary.BaseActivity;
import it.nbf.slidemenu.SlideMenu;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/*
 * Descrizione:	Operazione presenta un amico
 *
 */

public class AmicoActivity extends MenuActivity2 {
	/**
	 * Request code for the contact picker. onActivityResult ignores results with any other code,
	 * and the Integer is unboxed for the == comparison with the int code.
	 */
	private static final Integer CONTACT_REQUEST = 1;
	private LinearLayout headerLayout;
	private LinearLayout mainLayout;
	private SlideMenu slideMenu;
	private TextView txtTitle;
	private TextView lblContatto;
	private TextView lblCellulare;
	private TextView lblEmail;
	private EditText txtContatto;
	private EditText txtCellulare;
	private EditText txtEmail;
	private Button btnMenu;
	private Button btnSms;
	private Button btnEmail;
	private Button btnShare;
	/**
	 * Default shared preferences. They supply every colour and label setting, and carry the picked
	 * contact's name, number and email from onActivityResult to onResume under pref_contattoamico,
	 * pref_cellamico and pref_emailamico.
	 */
	private SharedPreferences prefs2;
	private EsitoResponse response;
	/**
	 * Request parameters, cleared and rebuilt before each server request; currentItem holds the
	 * entry being built before it is added.
	 */
	private List<RequestParam> items;
	private RequestParam currentItem;
	private BitmapDrawable logoDrawable;
	/**
	 * Scratch bitmap reused by every icon load, including the loads inside the text watchers.
	 */
	private Bitmap bitmap;
	/**
	 * PARAM01 split on '|'. params[0] is the mode: "01" hands off to other apps, any other value
	 * sends to the server. params[1] holds one flag letter per control. Both indexes are read
	 * without a length check, so a present extra needs two fields and a flag string of at least
	 * three characters.
	 */
	private String[] params;
	/**
	 * Set to true when the picker is launched and back to false when the phone field gains focus.
	 * While it is true, the phone watcher strips every character that is neither a digit nor '+'.
	 */
	private Boolean pickingContact = false;
	
	/**
	 * ID of the last picked contact, used as the selection argument for its email and phone rows.
	 */
	private String contactId = "";
	private String subject   = "";
	private String mailText  = "";
	/**
	 * URL for the share button; [CELL] in it is replaced by the phone number.
	 */
	private String shareUrlTemplate = "";
	private String smsBody = "";
	/**
	 * Flag from PARAM06. "S" keeps the share button enabled whatever the phone field holds; "N" or
	 * empty ties it to a non-empty number.
	 */
	private String whatsappEnabled = "";

	/**
	 * Only the PRESENTAUNAMICO operation is handled when status is true; a false status or any
	 * exception shows the generic lbl_erroreope dialog. The reply is checked in two levels. A host
	 * status other than "0" shows getErrorText, and an app status other than "0" shows getDescr,
	 * each falling back to lbl_erroreope when empty. The success dialog appears only when both are
	 * "0".
	 */
	@Override
	public void onDocumentLoaded(Boolean status, Document message, final String operation, String referenceId) {
		try {
			if (status == true) {
				if (operation.equals("PRESENTAUNAMICO")) {
					response = new EsitoResponse(message, this);
					if (response.getHostStatus().equals("0")) {
						if (response.getAppStatus().equals("0")) {
							AlertDialog dialog = new AlertDialog.Builder(this).create();
							dialog.setMessage(getString(R.string.lbl_opeeseguitacorrettamente));
							dialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									// The stored contact and the fields are cleared only when the
									// success dialog is dismissed, so after a failed request they
									// stay filled for another try. Emptying the phone and email
									// fields fires their watchers, which disable and grey the SMS
									// and email buttons again.
									SharedPreferences.Editor edtPrefs = prefs2.edit();
									edtPrefs.putString("pref_contattoamico", "");
									edtPrefs.putString("pref_cellamico", "");
									edtPrefs.putString("pref_emailamico", "");
									edtPrefs.commit();
									txtCellulare.setText("");
									txtContatto.setText("");
									txtEmail.setText("");
								}
							});
							dialog.show();
						} else {
							AlertDialog dialog = new AlertDialog.Builder(this).create();
							// Server-supplied description is preferred; an empty one falls back to
							// the generic message.
							dialog.setMessage((response.getDescr().equals("") ? getString(R.string.lbl_erroreope) : response.getDescr()));
							dialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							dialog.show();
						}
					} else {
						AlertDialog dialog = new AlertDialog.Builder(this).create();
						dialog.setMessage((response.getErrorText().equals("") ? getString(R.string.lbl_erroreope) : response.getErrorText()));
						dialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						dialog.show();
					}
				}
			} else {
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setMessage(getString(R.string.lbl_erroreope));
				dialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				dialog.show();
			}
		} catch (Exception error) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setMessage(getString(R.string.lbl_erroreope));
			dialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}
	
	public void showToast(final String nome, final String cell, final String email) {
		String msgTxt = nome + ": " ;
		if (cell != null && !cell.equals("") && txtCellulare.getVisibility() == View.VISIBLE) {
			msgTxt += cell;
			if (email != null && !email.equals("") && txtEmail.getVisibility() == View.VISIBLE) {
				msgTxt += "\n" + email;
			}
		} else {
			if (email != null && !email.equals("") && txtEmail.getVisibility() == View.VISIBLE) {
				msgTxt += email;
			}
		}
		Toast.makeText(this, msgTxt, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Handles the contact picker result. It reads the chosen contact's ID and display name, then
	 * its email and phone rows, and passes the values on through preferences, the phone and email
	 * fields and a toast. The name is not written to txtContatto here; onResume, which runs after
	 * this returns, copies pref_contattoamico into it. A different request code, a cancelled pick,
	 * a null intent or a null URI leave everything unchanged, and an exception outside the inner
	 * try is swallowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			if (requestCode == CONTACT_REQUEST) {
				if (resultCode == Activity.RESULT_OK) {
					if (intent != null) {
						Uri contactUri = intent.getData();
						String phoneNumber = "";
						String emailAddress = "";
						String name = "";
						if (contactUri != null) {
							Cursor emailCursor = null;
							Cursor phone = null;
							try {
								ContentResolver cr = getContentResolver();
								Cursor cur = cr.query(contactUri, null, null, null, null);
					            // Only the first row returned for the contact URI is read.
					            cur.moveToFirst();
					            contactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
					            name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					            cur.close();
					            emailCursor = cr.query(
					                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
					                    ContactsContract.CommonDataKinds.Email.CONTACT_ID
					                            + " = ?", new String[] { contactId }, null);
					            // Each row overwrites emailAddress, so a contact with several
					            // emails ends up with the last row's value. A contact with no
					            // email keeps the empty string.
					            while (emailCursor.moveToNext()) {
					                emailAddress = emailCursor.getString(emailCursor
					                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					            }
					            emailCursor.close();
								phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
										         ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", 
						                         new String[] { contactId }, 
						                         null);
								// Same rule as the email loop: the last phone row wins, and no
								// rows leave the number empty.
								while (phone.moveToNext()) {
									phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								}
								phone.close();
							} catch (Exception error) {
								// Any query failure blanks all three values, so the preferences
								// and fields below are emptied rather than half filled.
								phoneNumber = "";
								emailAddress = "";
								name = "";
							} finally {
								if (phone != null) {
									phone.close();
								}
								if (emailCursor != null) {
									emailCursor.close();
								}
							}
							// Salvo nelle preferences
							SharedPreferences.Editor edtPrefs = prefs2.edit();
							// Spaces are removed from the stored and displayed number, so "333 123
							// 4567" becomes "3331234567". Other separators remain here; because
							// pickingContact is still set, the phone watcher can strip them when
							// the text is set.
							edtPrefs.putString("pref_cellamico", phoneNumber.replace(" ", ""));
							edtPrefs.putString("pref_emailamico", emailAddress);
							edtPrefs.putString("pref_contattoamico", name);
							edtPrefs.commit();
							// Setto i valori nelle edit
							txtCellulare.setText(phoneNumber.replace(" ", ""));
							txtEmail.setText(emailAddress);
							// Visualizzo un toast con i valori inseriti
							showToast(name, phoneNumber, emailAddress);
						}
					}
				}
			}
		} catch (Exception error) {
		}
	}
	
	/**
	 * Delegates to the inherited handleBackPress without calling super.onBackPressed.
	 */
	@Override
	public void onBackPressed() {
		handleBackPress();
	}

	/**
	 * Builds the screen in three stages: colours and icons from preferences, the slide menu, and,
	 * only when online, the listeners plus the configuration driven by PARAM01. The enabled state
	 * of the SMS, email and share buttons is driven by the text watchers, so only text set after
	 * they are attached, as in onResume, updates the buttons. The method ends by clearing the
	 * three contact preferences, so the onResume that follows a fresh start has nothing to
	 * restore.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amico_layout);
		items = new ArrayList<RequestParam>();
		prefs2 = PreferenceManager.getDefaultSharedPreferences(this);
		// Recupero i controlli presenti nella maschera
		headerLayout = findViewById(R.id.amico_Header);
		btnMenu = findViewById(R.id.amico_menuButton);
		btnEmail = findViewById(R.id.amico_btnEmail);
		btnSms = findViewById(R.id.amico_btnSms);
		btnShare = findViewById(R.id.amico_btnCondividi);
		lblContatto = findViewById(R.id.amico_lblContatto);
		lblCellulare = findViewById(R.id.amico_lblCellulare);
		lblEmail = findViewById(R.id.amico_lblEmail);
		txtContatto = findViewById(R.id.amico_txtContatto);
		txtCellulare = findViewById(R.id.amico_txtCellulare);
		txtEmail = findViewById(R.id.amico_txtEmail);
		// Without a key listener the name field cannot be typed into; it only opens the contact
		// picker through the click and focus listeners below.
		txtContatto.setKeyListener(null);
		txtContatto.clearFocus();
		txtCellulare.clearFocus();
		txtEmail.clearFocus();
		txtTitle = findViewById(R.id.amico_txtTitle);
		mainLayout = findViewById(R.id.amico_Layout);
		// Setto il titolo della pagina
		try {
			// Title comes from the TITOLO extra when present, otherwise from title_amico.
			txtTitle.setText(getIntent().getStringExtra("TITOLO") != null ? getIntent().getStringExtra("TITOLO") : getResources().getString(R.string.title_amico));
		} catch (Exception e) {
			txtTitle.setText(getResources().getString(R.string.title_amico));
		}
		// Imposto i colori alle Label ed al rispettivo colore
		setLinearLayoutAndTextColors(headerLayout, txtTitle,
				prefs2.getString("pref_c01", getResources().getString(R.string.lbl_c01)),
				prefs2.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
		setLinearLayoutColor(mainLayout,
				prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
		setTextViewColor(lblContatto, prefs2.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		setTextViewColor(lblCellulare, prefs2.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		setTextViewColor(lblEmail, prefs2.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		setButtonLinkColors(btnSms,
							prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)),
							prefs2.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
		setButtonLinkColors(btnEmail,
				            prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)),
				            prefs2.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
		setButtonLinkColors(btnShare,
	            			prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)),
	            			prefs2.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
		setButtonColors(btnMenu, 
						prefs2.getString("pref_c01", getResources().getString(R.string.lbl_c01)), 
						prefs2.getString("pref_cb06", getResources().getString(R.string.lbl_cb06)));
		// Controllo se setto l'immagine o il testo del button 
		if (!prefs2.getString("pref_tb06", "").equals("")) {
			btnMenu.setText(prefs2.getString("pref_tb06", ""));
		} else {
			try {
				// Loads the icon from an app-private file named by pref_menuicon, with "ic_menu"
				// as the default name. A missing or undecodable file ends in the catch, since
				// scaling a null bitmap throws.
				bitmap = BitmapFactory.decodeStream(this.openFileInput(prefs2.getString("pref_menuicon", "ic_menu")));
				btnMenu.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null, null);
				// Scales the custom icon to the pixel size of the bundled ic_menu drawable, then
				// tints it with pref_cb06.
				Bitmap bMapScaled = Bitmap.createScaledBitmap(	bitmap,
																(BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu)).getWidth(),
																(BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu)).getHeight(),
																true);
				BitmapDrawable imageDrawable = new BitmapDrawable(getResources(), bMapScaled);
				btnMenu.setCompoundDrawablesWithIntrinsicBounds(	tintDrawable(	imageDrawable, 
																					prefs2.getString("pref_cb06", this.getString(R.string.lbl_cb06))), 
								  					  				null, 
								  					  				null, 
								  					  				null);
			} catch (Exception e) {
				// Fallback: the bundled ic_menu, tinted with pref_cb06 but not scaled.
				bitmap = (BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu));
				btnMenu.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null, null);
				BitmapDrawable imageDrawable = new BitmapDrawable(getResources(), bitmap);
				btnMenu.setCompoundDrawablesWithIntrinsicBounds(	tintDrawable(imageDrawable, prefs2.getString("pref_cb06", this.getString(R.string.lbl_cb06))), 
																	null, 
																	null, 
																	null);
			}
		}
		// Configuro il moduo Menu
		try {
			slideMenu = findViewById(R.id.amico_slideMenu);
			try {
				// pref_tad03 holds a duration in seconds as text and is turned into milliseconds:
				// "0.35" gives 350. An empty or non-numeric value throws, and the catch repeats
				// the call with Constants.Limits.slideDurationSeconds * 1000. Both colours are the
				// preference values prefixed with the lbl_prefcolor string.
				slideMenu.init(	this, 
						        R.menu.activity_menu, 
						        this, 
						        (int) (Double.parseDouble(prefs2.getString("pref_tad03", "")) * 1000.0),
								this.getString(R.string.lbl_prefcolor) +
								prefs2.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), 
								this.getString(R.string.lbl_prefcolor) + 
								prefs2.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
			} catch (Exception error) {
				// Same arguments as the call above except the duration.
				slideMenu.init(	this, 
								R.menu.activity_menu, 
								this,
								Constants.Limits.slideDurationSeconds * 1000,
								this.getString(R.string.lbl_prefcolor) +
								prefs2.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), 
								this.getString(R.string.lbl_prefcolor) + 
								prefs2.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
			}
			
			try {
				// Menu logo from an app-private file named by pref_menulogo; if opening it fails,
				// the bundled logo_menu is used.
				Bitmap bmap = BitmapFactory.decodeStream(this.openFileInput(prefs2.getString("pref_menulogo", "")));
				logoDrawable = new BitmapDrawable(getResources(), bmap);
			} catch (Exception error) {
				logoDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu));
			}
			
			// Hands the pref_c03 colour, prefixed with lbl_prefcolor like the other menu colours,
			// and the logo bitmap to the inherited buildSlideMenu.
			buildSlideMenu(	slideMenu, 
							this.getString(R.string.lbl_prefcolor) +
							prefs2.getString("pref_c03", getResources().getString(R.string.lbl_c03)),
							logoDrawable.getBitmap());
			
			// Each click reads the colour preferences again before toggling the menu.
			btnMenu.setOnClickListener(	new View.OnClickListener() {
												@Override
					                            public void onClick(View v) {
														// Passo al modulo menu i colori impostati
														slideMenu.toggle(	getString(R.string.lbl_prefcolor) +
																		prefs2.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), 
																		getString(R.string.lbl_prefcolor) + 
																		prefs2.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
												}
											});
		} catch (Exception error) {
			// Any exception in the menu setup, including a missing slideMenu view, hides the menu
			// button.
			btnMenu.setVisibility(View.INVISIBLE);
		}
		// Recupero l'icona dai drawable per poterla utilizzare sul button SMS
		try {
			// These three blocks tint the SMS, mail and share icons with pref_bc02. When online,
			// the code below re-tints them according to the field contents, and any failure here
			// leaves the layout's icon.
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sms);
			BitmapDrawable imageDrawable = new BitmapDrawable(getResources(), bitmap);
			btnSms.setCompoundDrawablesWithIntrinsicBounds(	tintDrawable(	imageDrawable, 
																			prefs2.getString("pref_bc02", this.getString(R.string.lbl_bc02))), 
															null, 
															null, 
															null);
		} catch (Exception error) {
			
		}
		// Recupero l'icona dai drawable per poterla utilizzare sul button MAIL
		try {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mail);
			BitmapDrawable imageDrawable = new BitmapDrawable(getResources(), bitmap);
			btnEmail.setCompoundDrawablesWithIntrinsicBounds(	tintDrawable(	imageDrawable, 
																				prefs2.getString("pref_bc02", this.getString(R.string.lbl_bc02))), 
																null, 
																null, 
																null);
		} catch (Exception error) {
			
		}
		// Recupero l'icona dai drawable per poterla utilizzare sul button SHARE
		try {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_whatsapp);
			btnShare.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null, null);
			BitmapDrawable imageDrawable = new BitmapDrawable(getResources(), bitmap);
			btnShare.setCompoundDrawablesWithIntrinsicBounds(	tintDrawable(	imageDrawable, 
																				prefs2.getString("pref_bc02", this.getString(R.string.lbl_bc02))),
																null, 
																null, 
																null);
		} catch (Exception error) {
			
		}
		// Funzione di controllo se il dispositivo è online o no
		updateConnectionState();
		// Se il dispositivo è online continuano le opperazioni
		if (online == true) {
			// Setto l'onclick listener per la textbox degli amici per il recupero del contatto
			txtContatto.setOnClickListener(	new View.OnClickListener() {
												// Tapping the name field clears the stored contact,
												// then asks for READ_CONTACTS with request code 3,
												// answered in onRequestPermissionsResult. If the
												// permission is already held, it sets pickingContact
												// and opens the contact picker, whose result arrives
												// in onActivityResult under CONTACT_REQUEST.
												public void onClick(View v) {
													// Resetto i campi di prefs
													SharedPreferences.Editor edtPrefs = prefs2.edit();
													edtPrefs.putString("pref_contattoamico", "");
													edtPrefs.putString("pref_cellamico", "");
													edtPrefs.putString("pref_emailamico", "");
													edtPrefs.commit();
													// Controllo l'opportuno consenso
													String PERMS = "android.permission.READ_CONTACTS";
													if (!EasyPermissions.hasPermissions(	getBaseContext(), 
													          PERMS)) {
														EasyPermissions.requestPermissions(	new PermissionRequest.Builder(AmicoActivity.this, 3, PERMS)
							            						  		.setRationale("\"" + getString(R.string.lbl_app_name) + "\" " + getString(R.string.permission_contacts))
							            						  		.setNegativeButtonText(getString(R.string.btn_annulla))
							            						  		.setPositiveButtonText(getString(R.string.btn_ok))
							            						  		.build());
													} else {
														pickingContact = true;
														Intent pickContactIntent = new Intent(Intent.ACTION_GET_CONTENT);
														pickContactIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
											            startActivityForResult(pickContactIntent, CONTACT_REQUEST);
													}
												}
											
											});
			// Setto il focuslistener per la textbox degli amici per il recupero del contatto
			txtContatto.setOnFocusChangeListener(	new View.OnFocusChangeListener() {
														@Override
														public void onFocusChange(View v, boolean hasFocus) {
															// Gaining focus does the same as a click, so
															// reaching the name field by focus also clears the
															// stored contact and opens the picker or the
															// permission request.
															if (hasFocus == true) {
																// Resetto i campi di prefs
																SharedPreferences.Editor edtPrefs = prefs2.edit();
																edtPrefs.putString("pref_contattoamico", "");
																edtPrefs.putString("pref_cellamico", "");
																edtPrefs.putString("pref_emailamico", "");
																edtPrefs.commit();
																// Controllo l'opportuno consenso
																String PERMS = "android.permission.READ_CONTACTS";
																if (!EasyPermissions.hasPermissions(	getBaseContext(), 
																          PERMS)) {
																	EasyPermissions.requestPermissions(	new PermissionRequest.Builder(AmicoActivity.this, 3, PERMS)
						            						  		                          .setRationale("\"" + getString(R.string.lbl_app_name) + "\" " + getString(R.string.permission_contacts))
						            						  		                          .setNegativeButtonText(getString(R.string.btn_annulla))
						            						  		                          .setPositiveButtonText(getString(R.string.btn_ok))
						            						  		                          .build());
																} else {
																	pickingContact = true;
																	Intent pickContactIntent = new Intent(Intent.ACTION_GET_CONTENT);
																	pickContactIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
														            startActivityForResult(pickContactIntent, CONTACT_REQUEST);
																}
															}
														}
													});
				try {
					// PARAM01 is read as mode|flags, for example "01|SSN". A missing extra makes
					// split throw, and the fallback "01" with "NNN" hides the email, SMS and share
					// controls.
					params = getIntent().getStringExtra("PARAM01").split("\\|");
				} catch (Exception e) {
					params = new String[2];
					params[0] = "01";
					params[1] = "NNN";
				}
				// PARAM02 to PARAM06 are read only in mode "01"; in any other mode subject,
				// mailText, smsBody, shareUrlTemplate and whatsappEnabled stay empty.
				if (params[0].equals("01")) {
					try {
						// Each extra is kept when non-empty. A missing extra ends in the catch,
						// which gives the same empty string.
						subject = (!getIntent().getStringExtra("PARAM02").equals("") &&
								 	getIntent().getStringExtra("PARAM02") != null)
							    				? getIntent().getStringExtra("PARAM02")
											    : "";
					} catch (Exception error)  {
						subject = "";
					}
					
					try {
						mailText = (!getIntent().getStringExtra("PARAM03").equals("") &&
								 	getIntent().getStringExtra("PARAM03") != null)
							    				? getIntent().getStringExtra("PARAM03")
											    : "";
					} catch (Exception error)  {
						mailText = "";
					}
					
					try {
						smsBody = (!getIntent().getStringExtra("PARAM04").equals("") &&
								 	getIntent().getStringExtra("PARAM04") != null)
							    				? getIntent().getStringExtra("PARAM04")
											    : "";
					} catch (Exception error)  {
						smsBody = "";
					}
					
					try {
						shareUrlTemplate = (!getIntent().getStringExtra("PARAM05").equals("") &&
								 	getIntent().getStringExtra("PARAM05") != null)
							    				? getIntent().getStringExtra("PARAM05")
											    : "";
					} catch (Exception error)  {
						shareUrlTemplate = "";
					}
					
					try {
						whatsappEnabled = (!getIntent().getStringExtra("PARAM06").equals("") &&
								 	getIntent().getStringExtra("PARAM06") != null)
							    				? getIntent().getStringExtra("PARAM06")
											    : "";
					} catch (Exception error)  {
						whatsappEnabled = "";
					}
				}
				// Controllo se presentare il button rispetto alla configurazione
				if (params[1].substring(0, 1).equals("N")) {
					btnEmail.setVisibility(View.INVISIBLE);
					txtEmail.setVisibility(View.INVISIBLE);
					lblEmail.setVisibility(View.INVISIBLE);
				}
				// Controllo se presentare il button rispetto alla configurazione
				if (params[1].substring(1, 2).equals("N")) {
					btnSms.setVisibility(View.INVISIBLE);
					txtCellulare.setVisibility(View.INVISIBLE);
					lblCellulare.setVisibility(View.INVISIBLE);
				}
				// Controllo se presentare il button rispetto alla configurazione
				if (params[1].substring(2, 3).equals("N") ||
					params[0].equals("02") ||
				    !this.isPackageInstalled("com.whatsapp")) {
					// Share is also hidden in any mode other than "01" handled as "02", and
					// whenever isPackageInstalled reports the checked package missing, whatever
					// the third flag says.
					btnShare.setVisibility(View.INVISIBLE);
				}
				// Setto il focuslistener per la textbox del cellulare per forzare il recupero del contatto
				txtCellulare.setOnFocusChangeListener(	new View.OnFocusChangeListener() {
															@Override
															public void onFocusChange(View v, boolean hasFocus) {
																if (hasFocus == true) {
																	pickingContact = false;
																}
															}
														});
				// Disabilito il button per la condivisione
				btnShare.setEnabled(false);
				btnShare.setClickable(false);
				// Disabilito il button per mandare l'sms
				btnSms.setEnabled(false);
				btnSms.setClickable(false);
				// Disabilito il button per mandare la mail
				btnEmail.setEnabled(false);
				btnEmail.setClickable(false);
				// Recupero l'icona dai drawable per poterla utilizzare sul button MAIL
				bitmap = (BitmapFactory.decodeResource(getResources(), R.drawable.ic_mail));
				BitmapDrawable imageDrawable = new BitmapDrawable(getResources(), bitmap);
				// Email and SMS start disabled and tinted with the fixed colour string that every
				// disabled state in this class uses. The watchers are the only code that enables
				// them later.
				btnEmail.setCompoundDrawablesWithIntrinsicBounds(	tintDrawable(	imageDrawable, 
																					"a8a8a8"), 
																	null, 
																	null, 
																	null);
				setButtonLinkColors(btnEmail,
			            			prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)),
			            			"a8a8a8");
				// Recupero l'icona dai drawable per poterla utilizzare sul button SMS
				bitmap = (BitmapFactory.decodeResource(getResources(), R.drawable.ic_sms));
				imageDrawable = new BitmapDrawable(getResources(), bitmap);
				btnSms.setCompoundDrawablesWithIntrinsicBounds(	tintDrawable(	imageDrawable, 
																				"a8a8a8"), 
																null, 
																null, 
																null);
				setButtonLinkColors(btnSms,
						            prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)),
				            			"a8a8a8");
				// Inizializzo il button per la condivisione
				if (!whatsappEnabled.equals("S")) {
					// Recupero l'icona dai drawable per poterla utilizzare sul button SHARE
					bitmap = (BitmapFactory.decodeResource(getResources(), R.drawable.ic_whatsapp));
					imageDrawable = new BitmapDrawable(getResources(), bitmap);
					btnShare.setCompoundDrawablesWithIntrinsicBounds(	tintDrawable(	imageDrawable, 
																						"a8a8a8"), 
																		null, 
																		null, 
																		null);
					setButtonLinkColors(btnShare,
			            				prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)),
			            				"a8a8a8");
				} else {
					// With "S" the share button works even with an empty phone field, in which
					// case [CELL] is replaced by nothing.
					btnShare.setEnabled(true);
					btnShare.setClickable(true);
				}
				// Runs on every change to the phone field, including setText from
				// onActivityResult, onResume and the reset paths. Empty text after trimming
				// disables SMS and, unless whatsappEnabled is "S", share, and applies the disabled
				// colour. Any other text enables and colours both. No format check is made here;
				// the SMS button checks Patterns.PHONE when clicked.
				txtCellulare.addTextChangedListener(new TextWatcher() {					
														@Override
														public void onTextChanged(CharSequence s, int start, int before, int count) {
															if (txtCellulare.getText().toString().trim().equals("")) {
																btnSms.setEnabled(false);
																btnSms.setClickable(false);
																if (!whatsappEnabled.equals("S")) {
																	btnShare.setEnabled(false);
																	btnShare.setClickable(false);
																}
								
																bitmap = (BitmapFactory.decodeResource(getResources(), R.drawable.ic_sms));
																BitmapDrawable imageDrawable = new BitmapDrawable(getResources(), bitmap);
																btnSms.setCompoundDrawablesWithIntrinsicBounds(	tintDrawable(	imageDrawable, 
																									  				"a8a8a8"), 
																												null, 
																												null, 
																  												null);
																setButtonLinkColors(btnSms,
							            											prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)),
							            											"a8a8a8");
																if (!whatsappEnabled.equals("S")) {
																		bitmap = (BitmapFactory.decodeResource(getResources(), R.drawable.ic_whatsapp));
																		imageDrawable = new BitmapDrawable(getResources(), bitmap);
																		btnShare.setCompoundDrawablesWithIntrinsicBounds(	tintDrawable(	imageDrawable, 
																											  				"a8a8a8"), 
																														null, 
																														null, 
																														null);
																		setButtonLinkColors(btnShare,
					            																prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)),
					            																"a8a8a8");
																}
															} else {
																btnSms.setEnabled(true);
																btnSms.setClickable(true);
																// Share is enabled here for any non-empty number; a
																// hidden share button stays hidden because only its
																// enabled state and colours change.
																btnShare.setEnabled(true);
																btnShare.setClickable(true);
												
																bitmap = (BitmapFactory.decodeResource(getResources(), R.drawable.ic_sms));
																BitmapDrawable imageDrawable = new BitmapDrawable(getResources(), bitmap);
																btnSms.setCompoundDrawablesWithIntrinsicBounds(	tintDrawable(	imageDrawable, 
																									  				prefs2.getString("pref_bc02", getString(R.string.lbl_bc02))), 
																												null, 
																												null, 
																												null);
																setButtonLinkColors(btnSms,
									         										prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)),
									         										prefs2.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
																
																bitmap = (BitmapFactory.decodeResource(getResources(), R.drawable.ic_whatsapp));
																imageDrawable = new BitmapDrawable(getResources(), bitmap);
																btnShare.setCompoundDrawablesWithIntrinsicBounds(	tintDrawable(	imageDrawable, 
																									  				prefs2.getString("pref_bc02", getString(R.string.lbl_bc02))), 
																												null, 
																												null, 
																												null);
																setButtonLinkColors(btnShare,
								         											prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)),
								         											prefs2.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
															}
															
															// While pickingContact is set, everything except
															// digits and '+' is removed, so "+39 (333) 123-4567"
															// becomes "+393331234567". The watcher is detached
															// around setText because otherwise the rewrite would
															// call onTextChanged again from inside itself.
															if (pickingContact == true) {
															    // CELLULARE
														    	txtCellulare.removeTextChangedListener(this);
														    	String txtValue = txtCellulare.getText().toString();
														    	txtCellulare.setText(txtValue.replaceAll("[^\\d+]", ""));
														    	txtCellulare.addTextChangedListener(this);
															}
														}
														
														@Override
														public void beforeTextChanged(CharSequence s, int start, int count, int after) {
														}
														
														@Override
														public void afterTextChanged(Editable s) {
														}
														
													});
				
				txtEmail.addTextChangedListener(new TextWatcher() {
													
													@Override
													public void onTextChanged(CharSequence s, int start, int before, int count) {
														if (txtEmail.getText().toString().trim().equals("") ||
															!Patterns.EMAIL_ADDRESS.matcher(txtEmail.getText().toString().trim()).matches()) {
															btnEmail.setEnabled(false);
															btnEmail.setClickable(false);
															
															bitmap = (BitmapFactory.decodeResource(getResources(), R.drawable.ic_mail));
															BitmapDrawable imageDrawable = new BitmapDrawable(getResources(), bitmap);
															btnEmail.setCompoundDrawablesWithIntrinsicBounds(	tintDrawable(	imageDrawable, 
																												  				"a8a8a8"), 
																												null, 
																												null, 
															  													null);
															setButtonLinkColors(btnEmail,
		            																prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)),
		            																"a8a8a8");
														} else {
														    btnEmail.setEnabled(true);
														    btnEmail.setClickable(true);
														    
														    bitmap = (BitmapFactory.decodeResource(getResources(), R.drawable.ic_mail));
															BitmapDrawable imageDrawable = new BitmapDrawable(getResources(), bitmap);
															btnEmail.setCompoundDrawablesWithIntrinsicBounds(	tintDrawable(	imageDrawable, 
																												                prefs2.getString("pref_bc02", getString(R.string.lbl_bc02))), 
																												null, 
																												null, 
																												null);
															setButtonLinkColors(btnEmail,
											         									prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)),
											         									prefs2.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
														}
													}
													
													@Override
													public void beforeTextChanged(CharSequence s, int start, int count,
															int after) {
														
													}
													
													@Override
													public void afterTextChanged(Editable s) {
														
													}
												});
				// Repeats the address check on click and shows msg_alert_emailamico when it fails.
				// Mode "01" builds an ACTION_SEND mail with subject and mailText, clears the
				// stored contact and the fields, and opens a chooser. Other modes ask for
				// confirmation and then send the contact to the server.
				btnEmail.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													if (txtEmail.getText().toString().trim().equals("") ||
															!Patterns.EMAIL_ADDRESS.matcher(txtEmail.getText().toString().trim()).matches()) {
														AlertDialog dialog = new AlertDialog.Builder(AmicoActivity.this).create();
														dialog.setMessage(getString(R.string.msg_alert_emailamico));
														dialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {
																dialog.cancel();
															}
														});
														dialog.show();
													} else {
														if (params[0].equals("01")) {
															// Compongo il messaggio
															String email = txtEmail.getText().toString();
															Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
															emailIntent.setType("plain/text");
															emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
															emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
															emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailText);
															// Resetto i campi
															SharedPreferences.Editor edtPrefs = prefs2.edit();
															edtPrefs.putString("pref_contattoamico", "");
															edtPrefs.putString("pref_cellamico", "");
															edtPrefs.putString("pref_emailamico", "");
															edtPrefs.commit();
															txtCellulare.setText("");
													    	txtContatto.setText("");
													    	txtEmail.setText("");
															// Costruisco il dialog con i vari client di mail
															startActivity(Intent.createChooser(emailIntent, ""));
														} else {
															// Server mode: nothing is sent until the user
															// confirms; "no" only closes the dialog.
															new AlertDialog.Builder(AmicoActivity.this)
																														.setMessage(getString(R.string.msg_alert_confermi) + " ?")
																									                            .setNegativeButton(getString(R.string.lbl_no), new DialogInterface.OnClickListener() {
																										                                    @Override
																										                                    public void onClick(DialogInterface dialog, int which) {
																										                                            dialog.dismiss();
																										                                    }
																										                            	})
																									                            .setPositiveButton(getString(R.string.lbl_si), new DialogInterface.OnClickListener() {
																										                                    @Override
																										                                    public void onClick(DialogInterface dialog, int which) {
																										                                    		dialog.dismiss();
																										                                    		// The list is rebuilt from empty. v01 carries the
																										                                    		// channel ("EMAIL" here, "SMS" from the SMS button),
																										                                    		// v02 and v03 the split name, v04 the email and v05
																										                                    		// the phone, which is sent empty from this button.
																										                                    		items.clear();
			                																		                        // Inserisco l'ID dell'operazione
																								     									            currentItem = new RequestParam("v01", "EMAIL");
																									     									        items.add(currentItem);
																									     									        // Controllo se il contatto è formato da Nome + Cognome
																									     									        String[] tempStr = txtContatto.getText().toString().split(" ");
																									     									        if (!txtContatto.getText().toString().equals("")) {
																									     									        	if (tempStr.length > 1) {
																									     									        		currentItem = new RequestParam("v02", tempStr[0]);
																									     									        		items.add(currentItem);
																									     									        		currentItem = new RequestParam("v03", txtContatto.getText().toString().replace(tempStr[0] + " ", ""));
																									     									        } else {
																									     									        	currentItem = new RequestParam("v02", txtContatto.getText().toString());
																									     									        }
																									     									        } else {
																									     									        	currentItem = new RequestParam("v02", "");
																								     									                items.add(currentItem);
																																			    currentItem = new RequestParam("v03", "");
																									     									        }
																									     									        items.add(currentItem);
																									     									        // Inserisco l'email
																									     									        currentItem = new RequestParam("v04", txtEmail.getText().toString());
																								     									            items.add(currentItem);
																								     									            // Inserisco il telefono
																									     									        currentItem = new RequestParam("v05", "");
																									            									items.add(currentItem);
																								     									    		// Eseguo la richiesta al server
																									     									        asyncTask = new ServerRequestTask(	AmicoActivity.this, 
																								    		                          		  	   									"PRESENTAUNAMICO", 
																								         	                         		 	       			items, 
																						 		     			                             		  						true);
																							         	                         	// onDocumentLoaded handles the reply to this request
																							         	                         	// because it matches the "PRESENTAUNAMICO" operation
																							         	                         	// name passed here.
																							         	                         	asyncTask.execute();
																											                                }
																									                            })
																									                            .show();
																		}
																					            	}
															
													}
												});
				// Needs a non-empty number matching Patterns.PHONE; otherwise it shows
				// msg_alert_telamico. Mode "01" opens an smsto: view carrying the number in both
				// the URI and the address extra, with smsBody as text, after clearing the stored
				// contact and the fields. Other modes confirm and send v01 "SMS" with the phone in
				// v05 and an empty v04.
				btnSms.setOnClickListener(	new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													if (txtCellulare.getText().toString().trim().equals("") ||
														!Patterns.PHONE.matcher(txtCellulare.getText().toString().trim()).matches()) {
														AlertDialog dialog = new AlertDialog.Builder(AmicoActivity.this).create();
														dialog.setMessage(getString(R.string.msg_alert_telamico));
														dialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {
																dialog.cancel();
															}
														});
														dialog.show();
													} else {
														if (params[0].equals("01")) {
															// Compongo il messaggio
															String phoneNumber = txtCellulare.getText().toString();
															Intent smsIntent = new Intent(Intent.ACTION_VIEW);
															smsIntent.putExtra("address", txtCellulare.getText().toString());
															smsIntent.putExtra("sms_body",smsBody); 
															smsIntent.setData(Uri.parse("smsto:"+phoneNumber));
															// Resetto i campi
															SharedPreferences.Editor edtPrefs = prefs2.edit();
															edtPrefs.putString("pref_contattoamico", "");
															edtPrefs.putString("pref_cellamico", "");
															edtPrefs.putString("pref_emailamico", "");
															edtPrefs.commit();
															txtCellulare.setText("");
													    	txtContatto.setText("");
													    	txtEmail.setText("");
															startActivity(smsIntent);
														} else {
															new AlertDialog.Builder(AmicoActivity.this)
															.setMessage(getString(R.string.msg_alert_confermi) + " ?")
												            .setNegativeButton(getString(R.string.lbl_no), new DialogInterface.OnClickListener() {
											                                    @Override
											                                    public void onClick(DialogInterface dialog, int which) {
											                                            dialog.dismiss();
											                                    }
											                            	})
											                        .setPositiveButton(getString(R.string.lbl_si), new DialogInterface.OnClickListener() {
											                                @Override
											                                public void onClick(DialogInterface dialog, int which) {
											                                        dialog.dismiss();
											                                        items.clear();
											                                        // Inserisco l'ID dell'operazione
											                                        currentItem = new RequestParam("v01", "SMS");
											     									        items.add(currentItem);
											     									        // Controllo se il contatto è formato da Nome + Cognome
											     									        String[] tempStr = txtContatto.getText().toString().split(" ");
											     									        if (!txtContatto.getText().toString().equals("")) {
											     									        	if (tempStr.length > 1) {
											     									        		currentItem = new RequestParam("v02", tempStr[0]);
											     									        		items.add(currentItem);
											     									        		currentItem = new RequestParam("v03", txtContatto.getText().toString().replace(tempStr[0] + " ", ""));
											     									        } else {
											     									        	currentItem = new RequestParam("v02", txtContatto.getText().toString());
											     									        }
											     									        } else {
											     									        	currentItem = new RequestParam("v02", "");
											     									        	items.add(currentItem);
											     									        	currentItem = new RequestParam("v03", "");
											     									        }
											     									        items.add(currentItem);
											     									        // Inserisco l'email
											     									        currentItem = new RequestParam("v04", "");
										     									            items.add(currentItem);
										     									            // Inserisco il telefono
											     									        currentItem = new RequestParam("v05", txtCellulare.getText().toString());
											            									items.add(currentItem);
										     									    		// Eseguo la richiesta al server
											     									        asyncTask = new ServerRequestTask(	AmicoActivity.this, 
											    		                          		  	   						"PRESENTAUNAMICO", 
										         	                         		 	   		        			items, 
								 		     			                             		  				true);
											         	                         asyncTask.execute();
									                                }
									                            })
									                            .show();
														}
													}
												}
											});
				btnShare.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														if (whatsappEnabled.equals("S")) {
															String phoneNumber = txtCellulare.getText().toString();
															Intent intent = new Intent(Intent.ACTION_VIEW);
															intent.setData(Uri.parse((phoneNumber.equals("") ? shareUrlTemplate.replace("[CELL]", "") : shareUrlTemplate.replace("[CELL]", phoneNumber))));
															startActivity(intent);
														} else if (whatsappEnabled.equals("N") ||
																   whatsappEnabled.equals("") ||
																   whatsappEnabled == null) {
															if (txtCellulare.getText().toString().trim().equals("")) {
																AlertDialog dialog = new AlertDialog.Builder(AmicoActivity.this).create();
																dialog.setMessage(getString(R.string.msg_alert_telamico));
																dialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
																	public void onClick(DialogInterface dialog, int which) {
																		dialog.cancel();
																	}
																});
																dialog.show();
															} else {
																// Exceptions from building or starting the view in
																// this branch are only printed.
																try {
																	String phoneNumber = txtCellulare.getText().toString();
																	Intent intent = new Intent(Intent.ACTION_VIEW);
																	intent.setData(Uri.parse((phoneNumber.equals("") ? shareUrlTemplate.replace("[CELL]", "") : shareUrlTemplate.replace("[CELL]", phoneNumber))));
																	startActivity(intent);
															} catch(Exception e) { e.printStackTrace(); }
															}
														}
													}
												});
				// Quando entro in questa pagina cancello sempre i dati presenti negli shared preferences
				SharedPreferences.Editor edtPrefs = prefs2.edit();
				// Because onResume copies only non-empty values, clearing here means a fresh start
				// shows empty fields; values written later by onActivityResult still reach the
				// fields.
				edtPrefs.putString("pref_contattoamico", "");
				edtPrefs.putString("pref_cellamico", "");
				edtPrefs.putString("pref_emailamico", "");
				edtPrefs.commit();
		} else {
			// Offline: only this alert is shown and none of the listeners above are attached, so
			// the name field and the buttons do nothing.
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setMessage(getString(R.string.msg_alert_offline_ko));
			dialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}

	/**
	 * The home item toggles the slide menu with the current colour preferences; every item, home
	 * included, is then passed on to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
    						case android.R.id.home:
										slideMenu.toggle(	getString(R.string.lbl_prefcolor) +
													prefs2.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), 
													getString(R.string.lbl_prefcolor) + 
													prefs2.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
    								break;
    						    
    					}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Request code 3 is the READ_CONTACTS request made from the name field. A grant opens the
	 * picker straight away, just as the listeners would have, and a denial does nothing here. In
	 * every case the results are then forwarded to EasyPermissions.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    if (requestCode == 3) {
	    	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	    		pickingContact = true;
	    		Intent pickContactIntent = new Intent(Intent.ACTION_GET_CONTENT);
				pickContactIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
	            startActivityForResult(pickContactIntent, CONTACT_REQUEST);
	    	}
	    }
	    // Forward results to EasyPermissions
	    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	/**
	 * Runs after onCreate and after returning from the contact picker. When online it looks the
	 * three fields up again and copies each non-empty stored value into its field, leaving fields
	 * with empty stored values as they are. This is the only place the picked name reaches
	 * txtContatto, and setting the phone or email text fires their watchers, which enable the
	 * matching buttons.
	 */
	public void onResume() {
		super.onResume();
		// Funzione di controllo se il dispositivo è online o no
		updateConnectionState();
		// Se il dispositivo è online continuano le opperazioni
		if (online == true) {
			// Recupero i controlli da mostrare a video
			txtContatto = findViewById(R.id.amico_txtContatto);
			txtCellulare = findViewById(R.id.amico_txtCellulare);
			txtEmail = findViewById(R.id.amico_txtEmail);
			// Applico i valori presenti nelle preferences
			if (!prefs2.getString("pref_contattoamico", "").equals("")) {
				txtContatto.setText(prefs2.getString("pref_contattoamico", ""));
			}
			if (!prefs2.getString("pref_cellamico", "").equals("")) {
				txtCellulare.setText(prefs2.getString("pref_cellamico", ""));
			}
			if (!prefs2.getString("pref_emailamico", "").equals("")) {
				txtEmail.setText(prefs2.getString("pref_emailamico", ""));
			}
		}
	}
	
	/**
	 * Called for touches no view consumed: it hides the keyboard and returns true to mark the
	 * event handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.hideKeyboard();
		return true;
	}
}
