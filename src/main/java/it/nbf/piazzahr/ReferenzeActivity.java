/*
 * Lists references fetched from the server in blocks, through a REFERENZELIST request. onCreate
 * styles the header and the menu button according to the TITOLO and BCLIENTE extras. It then sends
 * the user to PreferenceActivity when login or password is unset; otherwise, when online, it
 * builds the slide menu and starts a ServerRequestTask for block 1. onDocumentLoadedWithDialog
 * parses each result into a ReferenceResponse, binds a new adapter and wires row taps. A tapped
 * "N" row requests the next block and moves selectedPosition so the reloaded list reopens near
 * that point. A tapped "S" row with leaf flag "0" opens a nested instance of this screen for that
 * card, marked BCLIENTE "S", where the button closes the screen instead of toggling the menu.
 */
package it.nbf.piazzahr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.nbf.applibrary.Constants;
import it.nbf.applibrary.ReferenceItem;
import it.nbf.applibrary.ReferenceResponse;
import it.nbf.applibrary.RequestParam;
import it.nbf.applibrary.ServerRequestTask;
import it.nbf.slidemenu.SlideMenu;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;

public class ReferenzeActivity extends MenuActivity2 {
	
	//attributi locali
	private SharedPreferences preferences;
	/**
	 * Holds the latest request task. Each next-block tap replaces it, so dismissDialog in the
	 * result handler targets the newest request.
	 */
	private ServerRequestTask loadTask;
	private SlideMenu slideMenu;
	private BitmapDrawable menuLogoDrawable;
	private Button menuButton;
	private TextView titleText;
	private LinearLayout contentLayout;
	private LinearLayout headerLayout;
	//attributi referenze
	private List<ReferenceItem> references = new LinkedList<ReferenceItem>();
	private ReferenzeAdapter referenceAdapter;
	private Bitmap iconBitmap;
	/**
	 * Only the first request uses this; later blocks take their number from the response's
	 * getNextBlock.
	 */
	private Integer blockNumber = 1;
	private ListView listView;
	private TextView emptyText;
	/**
	 * Row restored with setSelection after each load; each next-block tap advances it by about one
	 * block.
	 */
	private Integer selectedPosition = 0;
	/**
	 * The latest parsed response. The row-click listener reads its items, next block and block
	 * size at tap time.
	 */
	private ReferenceResponse referenceResult;
	private ReferenceItem selectedReference;

	@Override
	public void onBackPressed(){
		handleBackPress();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referenze_layout);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		//recupero riferimenti
		menuButton = findViewById(R.id.referenze_menuButton);
		listView = findViewById(R.id.lst_referenze);
		emptyText = findViewById(R.id.referenze_lblEmpty);
		titleText = findViewById(R.id.referenze_txtTitle);
		contentLayout = findViewById(R.id.referenze_Layout);
		headerLayout = findViewById(R.id.referenze_Header);
		
		//azzeramento contenuto precedente referenze
		references.clear();
		
		// There are three header styles. A TITOLO extra with BCLIENTE "S" gets a back-style button
		// built from pref_cb07, pref_tb07 and pref_backicon. A TITOLO without it gets the menu
		// style from pref_cb06, pref_tb06 and pref_menuicon. No TITOLO gives the default title and
		// the lbl_menu text; any exception here also ends with that default title and text.
		try {
			// referenze state
			if (getIntent().getStringExtra("TITOLO") != null && !getIntent().getStringExtra("TITOLO").equals("")) {
				// application title
				titleText.setText(getIntent().getStringExtra("TITOLO"));
				// colori pulsante
				if (getIntent().getStringExtra("BCLIENTE") != null && getIntent().getStringExtra("BCLIENTE").equals("S")) {
					setButtonColors(menuButton, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_cb07", getResources().getString(R.string.lbl_cb07)));
					// menu button
					if (preferences.getString("pref_tb07", "").equals("")) {
						try {
							// The icon file named by the preference is scaled to the bundled
							// ic_back size. If the file is missing or does not decode, the catch
							// tints the bundled ic_back with pref_cb07 instead.
							iconBitmap = BitmapFactory.decodeStream(
									openFileInput(preferences.getString("pref_backicon", "ic_back"))
									);
							Bitmap iconReducedBitmap = Bitmap.createScaledBitmap(
									iconBitmap,
									BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getWidth(),
									BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getHeight(),
									true);
							menuButton.setCompoundDrawablesWithIntrinsicBounds(
									tintDrawable(
											new BitmapDrawable(getResources(), iconReducedBitmap), 
											preferences.getString("pref_cb07", getString(R.string.lbl_cb07))),
											null, null, null);
						} catch (Exception ex) {
							iconBitmap =  BitmapFactory.decodeResource(
									getResources(), 
									R.drawable.ic_back);
							menuButton.setCompoundDrawablesWithIntrinsicBounds(
									new BitmapDrawable(getResources(), iconBitmap), 
									null, null, null);
							menuButton.setCompoundDrawablesWithIntrinsicBounds(
									tintDrawable(
											new BitmapDrawable(getResources(), iconBitmap),
											preferences.getString("pref_cb07", getString(R.string.lbl_cb07))),
											null, null, null);
						}
					} 
					else {
						menuButton.setText(preferences.getString("pref_tb07", ""));
					}
				} 
				else {
					setButtonColors(menuButton, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)),preferences.getString("pref_cb06", getResources().getString(R.string.lbl_cb06)));
					// menu button
					if (preferences.getString("pref_tb06", "").equals("")) {
						try {
							// Same scheme as the back icon, using pref_menuicon, the bundled
							// ic_menu size and the pref_cb06 tint.
							iconBitmap = BitmapFactory.decodeStream(
									openFileInput(preferences.getString("pref_menuicon", "ic_menu"))
									);
							Bitmap iconReducedBitmap = Bitmap.createScaledBitmap(
									iconBitmap,
									BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getWidth(),
									BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getHeight(),
									true);
							menuButton.setCompoundDrawablesWithIntrinsicBounds(
									tintDrawable(
											new BitmapDrawable(getResources(), iconReducedBitmap), 
											preferences.getString("pref_cb06", getString(R.string.lbl_cb06))),
											null, null, null);
						} catch (Exception ex) {
							iconBitmap =  BitmapFactory.decodeResource(
									getResources(), 
									R.drawable.ic_menu);
							menuButton.setCompoundDrawablesWithIntrinsicBounds(
									new BitmapDrawable(getResources(), iconBitmap), 
									null, null, null);
							menuButton.setCompoundDrawablesWithIntrinsicBounds(
									tintDrawable(
											new BitmapDrawable(getResources(), iconBitmap),
											preferences.getString("pref_cb06", getString(R.string.lbl_cb06))),
											null, null, null);
						}
					}
					else {
						menuButton.setText(preferences.getString("pref_tb06", ""));
					}
				}
			} 
			else {
				// application title
				titleText.setText(getResources().getString(R.string.title_referenze));
				setButtonColors(menuButton, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
				menuButton.setText(getString(R.string.lbl_menu));
			}
		} catch (Exception ex) {	
			titleText.setText(getResources().getString(R.string.title_referenze));
			menuButton.setText(getString(R.string.lbl_menu));
		}
		setLinearLayoutAndTextColors(headerLayout, titleText, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
		setLinearLayoutColor(contentLayout,preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
		
		//controllo preferenze valorizzate
		if (preferences.getString("pref_login", "").equals("") || preferences.getString("pref_password", preferences.getString("pref_pwd", "")).equals("")) {
			// Reached when login is empty, or the password is empty under pref_password and its
			// fallback pref_pwd. finish removes this screen, so no request is sent.
			startActivity(new Intent(this, PreferenceActivity.class));
			finish();
		}else{
			//update connection state
			updateConnectionState();
			//check online
			if (online)	{
				//slideMenu reference widget
				try {
					slideMenu = findViewById(R.id.referenze_slideMenu);
					try{
						// pref_tad03 holds seconds as a decimal string, e.g. "0.5" becomes 500 ms.
						// The empty default makes parseDouble throw, and the catch uses
						// Constants.Limits.slideDurationSeconds times 1000 instead.
						slideMenu.init(this, R.menu.activity_menu, this, (int)(Double.parseDouble(preferences.getString("pref_tad03", ""))*1000), getString(R.string.lbl_prefcolor)+preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor)+preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
					} catch (Exception ex) {
						slideMenu.init(this, R.menu.activity_menu, this, Constants.Limits.slideDurationSeconds*1000, getString(R.string.lbl_prefcolor)+preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor)+preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
					}
					//recupero immagine logo
					try {
						// pref_menulogo names an app-private file; a missing file, including the
						// empty default name, throws and the bundled logo_menu is used instead.
						Bitmap bitmap = BitmapFactory.decodeStream(openFileInput(preferences.getString("pref_menulogo",""))); 
						menuLogoDrawable = new BitmapDrawable(getResources(),bitmap);
					} catch (Exception ex) { menuLogoDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu)); }
					
					//slideMenu build
					buildSlideMenu(slideMenu, getString(R.string.lbl_prefcolor)+preferences.getString("pref_c03", getResources().getString(R.string.lbl_c03)), menuLogoDrawable.getBitmap());
					//menu button management
					menuButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// In a nested list opened with BCLIENTE "S", the button finishes this
							// screen. Everywhere else it toggles the slide menu with the pref_cc03
							// and pref_cbc03 colors.
							if (getIntent().getStringExtra("BCLIENTE") != null && getIntent().getStringExtra("BCLIENTE").equals("S")) {
								finish();
							} else {
								slideMenu.toggle(getString(R.string.lbl_prefcolor)+preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)),getString(R.string.lbl_prefcolor)+preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));	
							}
						}
					});
				} catch (Exception ex){ 
					// Any failure while building the slide menu or wiring the button hides the
					// button.
					menuButton.setVisibility(View.INVISIBLE);	
				}
				
				//caricamento referenze
				List<RequestParam> requestParams = new ArrayList<RequestParam>();
				// The first request asks for block 1; later requests send the response's next
				// block instead.
				requestParams.add(new RequestParam("nbloc", blockNumber.toString()));
				try{
					// v01 is the IDCARD extra when it is present and non-empty, otherwise the
					// stored pref_clienteidcard00. An absent extra throws on equals, and the catch
					// takes the stored value, which is what the top-level list uses.
					requestParams.add(!getIntent().getStringExtra("IDCARD").equals("") ? 
											new RequestParam("v01", getIntent().getStringExtra("IDCARD")) : 
											new RequestParam("v01", preferences.getString("pref_clienteidcard00", "")));
				} catch (Exception ex) {
					requestParams.add(new RequestParam("v01", preferences.getString("pref_clienteidcard00", "")));
				}
				requestParams.add(new RequestParam("v02", "A"));
				loadTask = new ServerRequestTask(this,"REFERENZELIST",requestParams,false);
				// The finished request is handled by onDocumentLoadedWithDialog under the
				// REFERENZELIST tag.
				asyncTask = loadTask.execute();
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setMessage(getString(R.string.msg_alert_offline_ko));
				alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
	    			}
				}); 
				alertDialog.show();
			}
		}

		
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action-bar home item toggles the slide menu with the same colors as the menu
                // button.
                slideMenu.toggle(getString(R.string.lbl_prefcolor)+preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)),getString(R.string.lbl_prefcolor)+preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
                break;
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override 
	public void onResume() {
    	super.onResume();
    	updateConnectionState();
    	if (!online) {}
    }
	
	/**
	 * A failed request shows errorMessage. A REFERENZELIST result is parsed and then shown as a
	 * message, bound to the list, or reported as an error. Results with other tags only close the
	 * progress dialog, and any exception raised here shows the generic lbl_erroreope alert.
	 */
	@Override
	//gestione del caricamento documento con progress bar
	public void onDocumentLoadedWithDialog(Boolean returncode, Document result, String docTag, String errorMessage,  ProgressDialog progressDialog){
		try{		
			//dismiss progress
			progressDialog.dismiss();
			//check return code
			if (returncode){
				//check document tag
				if (docTag.equals("REFERENZELIST")) {
					//carica result e verifica esito
					referenceResult = new ReferenceResponse(result,this,references);
					// A non-empty getDescr is checked before getErrorText; it is shown as an alert
					// and the list is not rebound.
					if (!referenceResult.getDescr().equals("")) {
						loadTask.dismissDialog();
						AlertDialog alertDialog = new AlertDialog.Builder(this).create();
						alertDialog.setMessage(referenceResult.getDescr());
						alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
			    			}
						});
						alertDialog.show();
					} else {
						if (referenceResult.getErrorText().equals("")) {
							//apertura adapter e attacco alla tabella
							referenceAdapter = new ReferenzeAdapter(this,R.layout.referenzerow_layout,referenceResult.getItems());
							// A fresh adapter is built on every load from the response's items,
							// replacing the previous one.
							listView.setAdapter(referenceAdapter);
							loadTask.dismissDialog();
							// restore the previous list position
							try {
								// selectedPosition was advanced by the tap that requested this
								// block, so the list reopens near the tapped row.
								listView.setSelection(selectedPosition);
							} catch (Exception localException) {}
							//gestione tap sull'elenco
							if (referenceResult.getItems().size()>0) {
								// "N" rows load the next block, "S" rows with flag "0" open the client's references
								AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
									public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
										//recupera i dati referenza
										selectedReference = (ReferenceItem)parent.getItemAtPosition(position);
										
										if (selectedReference.getRecordFlag().equals("N")){
											//definizione parametri da passare al task
											List<RequestParam> requestParams = new ArrayList<RequestParam>();										
											// The next block number comes from the current
											// response, and blockNumber stays 1. The tapped
											// next-block row is then removed from the current
											// items before the new request starts.
											requestParams.add(new RequestParam("nbloc", referenceResult.getNextBlock().toString()));
											// Card id follows the same rule as the first request:
											// a non-empty IDCARD extra, else the stored
											// pref_clienteidcard00.
											try{
												requestParams.add(!getIntent().getStringExtra("IDCARD").equals("") ? 
														new RequestParam("v01", getIntent().getStringExtra("IDCARD")) : 
														new RequestParam("v01", preferences.getString("pref_clienteidcard00", "")));
											} catch (Exception ex) {
												requestParams.add(new RequestParam("v01", preferences.getString("pref_clienteidcard00", "")));
											}
											//delete element 
											referenceResult.getItems().remove(position);																	
											//visualizza barra di progress
											loadTask = new ServerRequestTask(ReferenzeActivity.this,"REFERENZELIST",requestParams,false);
											asyncTask = loadTask.execute();
											// Moves the restore point about one block down. With
											// 20 records per block, the first tap (next block 2)
											// gives 0 + 20 - 1 = 19, and the following tap gives
											// 19 + 20 = 39.
											if (referenceResult.getNextBlock().intValue() == 2)
												selectedPosition = selectedPosition + referenceResult.getRecordsPerBlock().intValue() - 1;
											else 
												selectedPosition = selectedPosition + referenceResult.getRecordsPerBlock().intValue();
										} else if (selectedReference.getRecordFlag().equals("S")){
											// Only leaf flag "0" opens a nested list, titled with
											// the row's title and carrying its card id; any other
											// leaf flag, or a record flag other than "N" or "S",
											// does nothing on tap.
											if (selectedReference.getLeafFlag().equals("0")){
												Intent intent = new Intent(ReferenzeActivity.this,ReferenzeActivity.class);
    											intent.putExtra("IDCARD",selectedReference.getIdCard());
												intent.putExtra("TITOLO",selectedReference.getTitle());
												intent.putExtra("BCLIENTE", "S");
												startActivity(intent);
											}
										}
									}
								};
								listView.setOnItemClickListener(itemClickListener);
							}  else {
								// With no items, the empty label is made visible and set as the
								// list's empty view, and no click listener is attached.
								emptyText.setVisibility(View.VISIBLE);
								listView.setEmptyView(emptyText);
							}
						} else {
							loadTask.dismissDialog();
							AlertDialog alertDialog = new AlertDialog.Builder(this).create();
							alertDialog.setMessage(referenceResult.getErrorText());
							alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
				    			}
							});
							alertDialog.show();
						}
					}
				}
			} else {
				// A failed request shows the task's own errorMessage after closing its dialog.
				loadTask.dismissDialog();
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setMessage(errorMessage);
				alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
	    			}
				});
				alertDialog.show();
			}
		}catch(Exception ex){
			// Any exception while handling the result closes both dialogs and shows the generic
			// lbl_erroreope message.
			progressDialog.dismiss();
			loadTask.dismissDialog();
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage(getString(R.string.lbl_erroreope));
			alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
    			}
			});
			alertDialog.show();
		}
	}

		
}
