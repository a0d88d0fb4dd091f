/*
 * Shows the details of one coupon fetched from the server. onCreate binds the paired label and
 * value views, colours them from shared preferences and sets up the back button. When online, it
 * then starts a COUPONGET ServerRequestTask whose only parameter, v01, carries the CODICE intent
 * extra. The reply arrives in onDocumentLoaded, which parses it with CouponDetailParser and either
 * shows a dialog with the server-reported message or fills each non-empty field and reveals its
 * label. The STATOCOUPON extra then hides or rewrites the two validity rows.
 */
package it.nbf.piazzahr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import it.nbf.applibrary.CouponDetail;
import it.nbf.applibrary.CouponDetailParser;
import it.nbf.applibrary.RequestParam;
import it.nbf.applibrary.ServerRequestTask;
import it.nbf.applibrary.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Inherits the colour helpers, tintDrawable, handleBackPress, updateConnectionState, the online
 * flag and the asyncTask field from BaseActivity.
 */
public class CouponInfoActivity extends BaseActivity {

	/**
	 * Rebuilt from each successful COUPONGET reply; its description and error message decide
	 * whether the coupon is shown at all.
	 */
	private CouponDetailParser responseHandler;
	private SharedPreferences preferences;
	/**
	 * Assigned only when the reply carries neither a description nor an error message.
	 */
	private CouponDetail couponInfo;
	/**
	 * Each value view has a matching label view; the code below only ever sets a label to VISIBLE,
	 * so an empty value leaves its label with whatever visibility the layout gives it.
	 */
	private TextView descriptionLabel;
	private TextView descriptionText;
	private TextView pickupModeLabel;
	private TextView pickupModeText;
	private TextView useModeLabel;
	private TextView useModeText;
	private TextView pickupValidityLabel;
	private TextView pickupValidityText;
	private TextView useValidityLabel;
	private TextView useValidityText;
	private TextView conditionsLabel;
	private TextView conditionsText;
	private TextView categoryLabel;
	private TextView categoryText;
	private TextView pointOfSaleLabel;
	private TextView pointOfSaleText;
	private TextView issueDateLabel;
	private TextView issueDateText;
	private TextView contactsLabel;
	private TextView contactsText;
	private LinearLayout header;
	private LinearLayout layout;
	private TextView titleText;
	private Button backButton;
	/**
	 * Holds either the icon decoded from the file named by pref_backicon or the bundled ic_back.
	 */
	private Bitmap backIconBitmap;

	/**
	 * Handles the result of a server request. When success is true, only the COUPONGET type is
	 * processed and any other type is ignored. When success is false, msg is shown in a dialog.
	 * Any exception thrown while handling the result, such as a getter returning null, ends in the
	 * generic lbl_erroreope dialog.
	 */
	@Override
	public void onDocumentLoaded(Boolean success, Document doc, String requestType, String msg) {
		
		AlertDialog dlg;
		
		// Controlli sulla validita del risultato
		try {
			if (success){
				if (requestType.equals("COUPONGET")) {
					responseHandler = new CouponDetailParser(doc, this);
					// Se sono di ritorno errori recuperati dal documento XML di risposta 
					if (!(responseHandler.getDescription().equals(""))){
						dlg = new AlertDialog.Builder(this).create();
						dlg.setMessage(responseHandler.getDescription());
						dlg.setButton(getString(R.string.btn_ok),
							new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
							});
						dlg.show();
					} else if (!(responseHandler.getErrorMessage().equals(""))){
						dlg = new AlertDialog.Builder(this).create();
						dlg.setMessage(responseHandler.getErrorMessage());
						dlg.setButton(getString(R.string.btn_ok),
							new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
							});
						dlg.show();					
					} else {
						// Valorizzo gli oggetti in pagina con i dati ricevuti
						// dall'interrogazione al servizio
						couponInfo = responseHandler.getCoupon();
						// Every field follows the same rule: an empty string leaves both the value
						// view and its label untouched.
						if (!couponInfo.getDescription().equals("")) {
							descriptionText.setText(couponInfo.getDescription());
							descriptionLabel.setVisibility(View.VISIBLE);
						}
						if (!couponInfo.getUseMode().equals("")) {
							useModeText.setText(couponInfo.getUseMode());
							useModeLabel.setVisibility(View.VISIBLE);
						}
						
						if (!couponInfo.getPickupMode().equals("")) {
							pickupModeText.setText(couponInfo.getPickupMode());
							pickupModeLabel.setVisibility(View.VISIBLE);
						}
						
						// Both ends are required. With from X and to Y, the text becomes lbl_dal,
						// X, lbl_al and Y joined by single spaces.
						if (!couponInfo.getPickupValidityFrom().equals("") && !couponInfo.getPickupValidityTo().equals("")) {
							pickupValidityText.setText(
									this.getString(R.string.lbl_dal) + " " +
									couponInfo.getPickupValidityFrom() + " " + 
									this.getString(R.string.lbl_al) + " " +
									couponInfo.getPickupValidityTo());
							pickupValidityLabel.setVisibility(View.VISIBLE);
						}
						
						// Nel caso di coupon in stato "A" la validita di ritiro
						// viene mostrata solo se espressa in giorni
						try {
							// For state A, both pickup validity views are hidden first and
							// re-shown only when the unit equals "giorni". The days text then
							// replaces the from/to text only if it is non-empty. A missing
							// STATOCOUPON extra throws here, and the empty catch keeps the rows as
							// they were set above.
							if (this.getIntent().getStringExtra("STATOCOUPON").equals("A")) {
								pickupValidityText.setVisibility(View.GONE);
								pickupValidityLabel.setVisibility(View.GONE);
								if (couponInfo.getValidityUnit().equals("giorni")) {
									pickupValidityText.setVisibility(View.VISIBLE);
									pickupValidityLabel.setVisibility(View.VISIBLE);
									if (!couponInfo.getValidityDaysText().equals("")) {
										pickupValidityText.setText(couponInfo.getValidityDaysText());
									}
								}
							}
						} catch (Exception e) {}
						
						if (!couponInfo.getUseValidityFrom().equals("") && !couponInfo.getUseValidityTo().equals("")) {
							useValidityText.setText(
									this.getString(R.string.lbl_dal) + " " +
									couponInfo.getUseValidityFrom() + " " + 
									this.getString(R.string.lbl_al) + " " +
									couponInfo.getUseValidityTo());
							useValidityLabel.setVisibility(View.VISIBLE);
						}
						
						// Nel caso di coupon in stato "N"
						// nascondo la validita di utilizzo
						try {
							// State N hides the use validity row even if it was filled above. As
							// above, a missing extra is swallowed by the empty catch.
							if (this.getIntent().getStringExtra("STATOCOUPON").equals("N")) {
								useValidityText.setVisibility(View.GONE);
								useValidityLabel.setVisibility(View.GONE);
							}
						} catch (Exception e) {}
						
						if (!couponInfo.getConditions().equals("")) {
							conditionsText.setText(couponInfo.getConditions());
							conditionsLabel.setVisibility(View.VISIBLE);
						}
						
						if (!couponInfo.getCategory().equals("")) {
							categoryText.setText(couponInfo.getCategory());
							categoryLabel.setVisibility(View.VISIBLE);
						}
						
						if (!couponInfo.getPointOfSale().equals("")) {
							pointOfSaleText.setText(couponInfo.getPointOfSale());
							pointOfSaleLabel.setVisibility(View.VISIBLE);
						}
						
						if (!couponInfo.getIssueDate().equals("")) {
							issueDateText.setText(couponInfo.getIssueDate());
							issueDateLabel.setVisibility(View.VISIBLE);
						}
						
						if (!couponInfo.getContacts().equals("")) {
							contactsText.setText(couponInfo.getContacts());
							contactsLabel.setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				// The request itself failed, so the message supplied with the callback is shown
				// unchanged.
				dlg = new AlertDialog.Builder(this).create();
				dlg.setMessage(msg);
				dlg.setButton(getString(R.string.btn_ok),
						new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
						});
				dlg.show();
			}
		} catch (Exception e) {
			dlg = new AlertDialog.Builder(this).create();
			dlg.setMessage(this.getString(R.string.lbl_erroreope));
			dlg.setButton(getString(R.string.btn_ok),
					new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
					});
			dlg.show();
		}
	}
	
	/**
	 * Back handling is delegated entirely to the inherited handleBackPress.
	 */
	@Override
	public void onBackPressed() {
		handleBackPress();
	}

	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.couponinfo_layout);
		
		// Every colour and the back button setup below read from the default shared preferences,
		// falling back to string resources when a key is absent.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);		
		backButton = findViewById(R.id.couponinfo_btnIndietro);
		descriptionText = findViewById(R.id.couponinfo_txtDescr);
		pickupModeText = findViewById(R.id.couponinfo_txtModalitaRitiro);
		useModeText = findViewById(R.id.couponinfo_txtModalitaUtilizzo);
		pickupValidityText = findViewById(R.id.couponinfo_txtValiditaRitiro);
		useValidityText = findViewById(R.id.couponinfo_txtValiditaUtilizzo);
		conditionsText = findViewById(R.id.couponinfo_txtCondizioni);
		categoryText = findViewById(R.id.couponinfo_txtCategoria);
		pointOfSaleText = findViewById(R.id.couponinfo_txtPdv);
		issueDateText = findViewById(R.id.couponinfo_txtEmissione);
		contactsText = findViewById(R.id.couponinfo_txtContatti);
		descriptionLabel = findViewById(R.id.couponinfo_txtLblDescr);
		pickupModeLabel = findViewById(R.id.couponinfo_txtLblModalitaRitiro);
		useModeLabel = findViewById(R.id.couponinfo_txtLblModalitaUtilizzo);
		pickupValidityLabel = findViewById(R.id.couponinfo_txtLblValiditaRitiro);
		useValidityLabel = findViewById(R.id.couponinfo_txtLblValiditaUtilizzo);
		conditionsLabel = findViewById(R.id.couponinfo_txtLblCondizioni);
		categoryLabel = findViewById(R.id.couponinfo_txtLblCategoria);
		pointOfSaleLabel = findViewById(R.id.couponinfo_txtLblPdv);
		issueDateLabel = findViewById(R.id.couponinfo_txtLblEmissione);
		contactsLabel = findViewById(R.id.couponinfo_txtLblContatti);
		titleText = findViewById(R.id.couponinfo_txtTitle);
		header = findViewById(R.id.couponinfo_Header);
		layout = findViewById(R.id.couponinfo_Layout);
        
		try { 
			// A missing TITOLO throws on the first equals call. That, like an empty title, falls
			// through to the catch, which sets the default coupon title.
			if (this.getIntent().getStringExtra("TITOLO").equals("") || this.getIntent().getStringExtra("TITOLO")==null) {
				throw new Exception();
			} else {
				titleText.setText(this.getIntent().getStringExtra("TITOLO"));
			}
		} catch (Exception e){
			titleText.setText(getString(R.string.title_def_coupon));
		}
		// Container layouts
		setLinearLayoutAndTextColors(header, titleText,
				preferences.getString("pref_c01",getResources().getString(R.string.lbl_c01)),
				preferences.getString("pref_fc01",getResources().getString(R.string.lbl_fc01)));
		setLinearLayoutColor(layout,
				preferences.getString("pref_c02",getResources().getString(R.string.lbl_c02)));
		// Color fields
		setTextViewColor(descriptionText,
				preferences.getString("pref_fc02",getResources().getString(R.string.lbl_fc02)));
		// All value views share the pref_fc02 colour; the label views are not recoloured here.
		setTextViewColor(pickupModeText,
				preferences.getString("pref_fc02",getResources().getString(R.string.lbl_fc02)));
		setTextViewColor(useModeText,
				preferences.getString("pref_fc02",getResources().getString(R.string.lbl_fc02)));
		setTextViewColor(conditionsText,
				preferences.getString("pref_fc02",getResources().getString(R.string.lbl_fc02)));
		setTextViewColor(categoryText,
				preferences.getString("pref_fc02",getResources().getString(R.string.lbl_fc02)));
		setTextViewColor(pointOfSaleText,
				preferences.getString("pref_fc02",getResources().getString(R.string.lbl_fc02)));
		setTextViewColor(issueDateText,
				preferences.getString("pref_fc02",getResources().getString(R.string.lbl_fc02)));
		setTextViewColor(contactsText,
				preferences.getString("pref_fc02",getResources().getString(R.string.lbl_fc02)));
		// Color buttons
		setButtonColors(backButton, 
				preferences.getString("pref_c01",getResources().getString(R.string.lbl_c01)),
				preferences.getString("pref_cb07",getResources().getString(R.string.lbl_cb07)));
		// Link color
		setTextViewLinkColor(contactsText,
				preferences.getString("pref_bc02",getResources().getString(R.string.lbl_bc02)));
		// Fatti i settaggi generici cerco di prendere
		// le preferenze personalizzate e di applicarle
		if (preferences.getString("pref_tb07", "").equals("")){
			// A custom icon is used only when pref_tb07 is empty. The file named by pref_backicon,
			// by default ic_back, is read from app storage, scaled to the bundled ic_back
			// dimensions and tinted with pref_cb07.
			try {
    			backIconBitmap = BitmapFactory.decodeStream(openFileInput(preferences.getString("pref_backicon", "ic_back")));
                BitmapDrawable backIconDrawable = new BitmapDrawable(getResources(),
                		Bitmap.createScaledBitmap(
                				backIconBitmap,
                				BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getWidth(),
                				BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getHeight(),
                				true));
                backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(backIconDrawable, preferences.getString("pref_cb07", getString(R.string.lbl_cb07))), null, null, null);
            } catch (Exception e){
            	// Any failure in loading or scaling the custom icon falls back to the bundled
            	// ic_back with the same pref_cb07 tint. The second setCompoundDrawables call
            	// replaces the untinted drawable set just before it.
            	backIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_back);
                backButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), backIconBitmap), null, null, null);
                BitmapDrawable backIconDrawable = new BitmapDrawable(getResources(), backIconBitmap);
                backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(backIconDrawable, preferences.getString("pref_cb07", getString(R.string.lbl_cb07))), null, null, null);
            }
    	} else {
    		// A non-empty pref_tb07 puts text on the back button instead of an icon.
    		backButton.setText(preferences.getString("pref_tb07", ""));
    	}
		// Verifica esistenza connessione dati
		updateConnectionState();
		AlertDialog dlg;
		// The online flag is read right after updateConnectionState. When offline, no request is
		// sent and the back button gets no click listener; only the offline dialog appears.
		if (online) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
				
			try {
				// The single request parameter v01 carries the CODICE extra; the reply is
				// delivered to onDocumentLoaded with type COUPONGET.
				List<RequestParam> optionalParams = new ArrayList<RequestParam>();
				optionalParams.add(new RequestParam("v01", this.getIntent().getStringExtra("CODICE")));
				// Definizione del task
				asyncTask = new ServerRequestTask(this,"COUPONGET", optionalParams).execute();
			} catch (Exception e) {
				// Failure to build or start the task shows the generic lbl_erroreope dialog, and
				// no reply will arrive.
				dlg = new AlertDialog.Builder(this).create();
				dlg.setMessage(this.getString(R.string.lbl_erroreope));
				dlg.setButton(getString(R.string.btn_ok),
						new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
						});
				dlg.show();
			}
		} else {
			dlg = new AlertDialog.Builder(this).create();
			dlg.setMessage(getString(R.string.msg_alert_offline_ko));
			dlg.setButton(getString(R.string.btn_ok),
					new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
					});
			dlg.show();
		}
	}
	
    /**
     * Refreshes the connection state on every resume but does not repeat the coupon request.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        updateConnectionState();
    }
}
