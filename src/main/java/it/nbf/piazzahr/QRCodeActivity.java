/*
 * Shows the string from the CODICE intent extra as a QR image and as grouped text, under a header
 * titled from the TITOLO extra. onCreate first applies header, content and back-button colors from
 * shared preferences. Then, only when the connection check reports online, it opens a
 * non-cancelable progress dialog and starts a worker thread. The thread renders the code into the
 * qrCodeBitmap field and posts a Runnable back to the UI thread, which dismisses the dialog and
 * fills both views. When offline, an alert is shown instead and no code is drawn.
 */
package it.nbf.piazzahr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRCodeActivity extends MenuActivity2 {
	private SharedPreferences preferences;
	private Button backButton;
	private Bitmap backIcon;
	private ImageView qrCodeImage;
	private TextView qrCodeText;
	/**
	 * Written by the worker thread and read afterwards by the Runnable it posts to the UI thread;
	 * it is still unset there if generation fails before the assignment.
	 */
	private Bitmap qrCodeBitmap;
	private TextView titleText;
	private LinearLayout contentLayout;
	private LinearLayout headerLayout;
	private ProgressDialog progressDialog;
	
	
	@Override
	public void onBackPressed(){
		handleBackPress();
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcodecoupon_layout);		
		//caricamento preferenze
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	
		
		
		
		//recupero riferimenti
		backButton = findViewById(R.id.qrcodecoupon_btnIndietro);
		qrCodeImage = findViewById(R.id.qrcodecoupon_imgQRCode);
		qrCodeText = findViewById(R.id.barcodecoupon_txtQRCode);
		titleText = findViewById(R.id.qrcodecoupon_txtTitle);
		contentLayout = findViewById(R.id.qrcodecoupon_Layout);
		headerLayout = findViewById(R.id.qrcodecoupon_Header);
		//application title
		try {
			// An empty TITOLO falls through to the default title. An absent one makes
			// getStringExtra return null, so equals throws and the catch sets the same default.
			titleText.setText(!getIntent().getStringExtra("TITOLO").equals("") && getIntent().getStringExtra("TITOLO")!=null ? getIntent().getStringExtra("TITOLO") : getString(R.string.title_qrcode));
		} catch(Exception ex) {
			titleText.setText(getString(R.string.title_qrcode));
		}
		
		// The header takes pref_c01 as background and pref_fc01 as text color; each falls back to
		// its bundled string resource when the preference is unset.
		setLinearLayoutAndTextColors(headerLayout, titleText, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
		setLinearLayoutColor(contentLayout,preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
		setTextViewColor(qrCodeText, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		setButtonColors(backButton, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_cb07", getResources().getString(R.string.lbl_cb07)));
		
		
		//back button
		if (!preferences.getString("pref_tb07", "").equals("")) {
			// A non-empty pref_tb07 shows a text label on the button instead of any icon.
			backButton.setText(preferences.getString("pref_tb07", ""));
		} else {
			try{ 
				// With no label, the icon is read from an app-private file named by pref_backicon
				// (default ic_back) and scaled to the bundled ic_back size, so a custom file
				// renders at the same size as the default.
				backIcon = BitmapFactory.decodeStream(openFileInput(preferences.getString("pref_backicon","ic_back")));
				Bitmap newIcon   = Bitmap.createScaledBitmap(backIcon, BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getHeight(), true);
				backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(new BitmapDrawable(getResources(), newIcon),preferences.getString("pref_cb07", getString(R.string.lbl_cb07))), null, null, null);
			} catch(Exception ex) {
				// A missing file, or one that does not decode (null bitmap makes the scaling
				// throw), lands here; the bundled ic_back is used, tinted with pref_cb07.
				backIcon =  BitmapFactory.decodeResource(getResources(), R.drawable.ic_back);
				backButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), backIcon), null, null, null);
				backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(new BitmapDrawable(getResources(), backIcon),preferences.getString("pref_cb07", getString(R.string.lbl_cb07))), null, null, null);
			}
		}
		
		//personalizzazione pulsanti esci
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		//update connection state
		updateConnectionState();
		
		//check online
		if (online)	{
			// Non-cancelable, so the user cannot dismiss it while the worker is running; the
			// posted Runnable is what closes it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.activity_dialog);
			LinearLayout layoutProgressBar = progressDialog.findViewById(R.id.dialog_layoutProgressBar);
            // pref_ais10 picks the spinner. "0" (also the result when the key is unset) and "1"
            // add a normal ProgressBar, "2" adds a large one, and any other value leaves only the
            // loading text.
            if (preferences.getString("pref_ais10", "0").equals("0")) {
                ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
            	LinearLayout.LayoutParams lpLinear = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(lpLinear);                            
                progressBar.setPadding(0, 0, 0, 10);
                layoutProgressBar.addView(progressBar);
            } else if (preferences.getString("pref_ais10", "1").equals("1")) {
                ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
            	LinearLayout.LayoutParams lpLinear = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(lpLinear);                            
                progressBar.setPadding(0, 0, 0, 10);
                layoutProgressBar.addView(progressBar);
            } else if (preferences.getString("pref_ais10", "").equals("2")) {
                ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            	LinearLayout.LayoutParams lpLinear = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(lpLinear);                            
                progressBar.setPadding(0, 0, 0, 10);
                layoutProgressBar.addView(progressBar);
            }

			 TextView txtDescr = progressDialog.findViewById(R.id.dialog_txtDescr);
			 txtDescr.setText(getString(R.string.lbl_caricamento));
			 
			 try {
				// Generation runs off the UI thread; views are touched only inside the Runnable
				// posted through runOnUiThread, as Android requires.
				Thread genQRCodeThread = new Thread(new Runnable() {
				    public void run() {
				    	try {
				    		Integer width =0;
				    		DisplayMetrics metrics = new DisplayMetrics();
				    		getWindowManager().getDefaultDisplay().getMetrics(metrics);
				    		width = metrics.widthPixels;
				    		// The square side is 90% of the screen width, truncated: a
				    		// 1080-pixel-wide display gives 972.0 and an intsize of 972.
				    		Double size = new Double(width * 0.9);
				    		Integer intsize = size.intValue();
							QRCodeWriter qrCodeWriter = new QRCodeWriter();
							// A null or empty CODICE makes encode throw. The empty catch then
							// leaves qrCodeBitmap unset, but the UI Runnable below still runs.
							BitMatrix byteMatrix = qrCodeWriter.encode(getIntent().getStringExtra("CODICE"), BarcodeFormat.QR_CODE, intsize, intsize);
							qrCodeBitmap = Bitmap.createBitmap(intsize, intsize, Bitmap.Config.ARGB_8888);
			    			
					        for (int x = 0; x < intsize; x++)
					        {
					            for (int y = 0; y < intsize; y++)
					            {
					                // Each set module becomes a black pixel and every other pixel
					                // white, with one setPixel call per pixel.
					                qrCodeBitmap.setPixel(x, y, byteMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
					            }
					        }
						} catch (Exception ex) {  }

				    	// Reached both after success and after a caught exception, so the progress
				    	// dialog is dismissed either way.
				    	runOnUiThread(new Runnable() 
				    	{
				            public void run() {	
								//dismiss progress
				    			progressDialog.dismiss();
				    			//visualizzazione qrcode
				    	    	try{
				    	    		qrCodeImage.setImageBitmap(qrCodeBitmap);
				    			} catch (Exception ex) { qrCodeImage.setVisibility(View.INVISIBLE); }
				    	    	//visualizzazione codice testuale
				    			try{
				    				if (!getIntent().getStringExtra("CODICE").equals("")) {
				    					String codice = getIntent().getStringExtra("CODICE");
				    					// Shows the first 20 characters in five groups of four,
				    					// e.g. 12345678901234567890 becomes 1234 5678 9012 3456
				    					// 7890. A null code, or one shorter than 20 characters,
				    					// throws here and the catch blanks the text; characters
				    					// past the 20th are not shown.
				    					qrCodeText.setText(codice.substring(0, 4) + " " + codice.substring(4, 8) + " " + codice.substring(8, 12) + " " + codice.substring(12, 16) + " " + codice.substring(16, 20));
				    				}
				    			} catch (Exception ex) { qrCodeText.setText(""); }
				            }
				    	});
				    }
				});
				genQRCodeThread.start();
			} catch (Exception ex) { }
		}	else	{
			// Offline path: only this alert appears, and no generation thread is started.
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
	
	@Override 
	public void onResume() {
    	super.onResume();
    	// Re-reads the connection state each time the activity returns to the foreground; a code
    	// that is already drawn is not regenerated.
    	updateConnectionState();
    	if (!online) {}
    }
	
}
