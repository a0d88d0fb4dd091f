/*
 * Shows the code passed in the intent extra CODICE as a Code 128 barcode image, with its
 * characters grouped by four under a title taken from the TITOLO extra. onCreate applies colours
 * and the back icon from shared preferences. Then, if the inherited online flag is set after
 * updateConnectionState, it shows a non-cancelable progress dialog and draws the barcode on a
 * worker thread. That thread passes the bitmap to the UI thread through the barcodeBitmap field,
 * where it is rotated into place. When offline, an alert is shown instead, and onResume refreshes
 * the connection state.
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
import android.graphics.Matrix;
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
import it.nbf.applibrary.BaseActivity;

public class BarcodeActivity extends BaseActivity {

	private Button backButton;
	private ImageView barcodeImage;
	private TextView barcodeText,
					 titleText;
	private SharedPreferences preferences;
	private LinearLayout headerLayout,
						 contentLayout;
	private Bitmap barcodeBitmap,
				   backIconBitmap;
	private ProgressDialog progressDialog;
	
	@Override
	public void onBackPressed() {
		handleBackPress();
	}
	
	@SuppressLint("InlinedApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.barcodecoupon_layout);
      preferences = PreferenceManager.getDefaultSharedPreferences(this);
      backButton = findViewById(R.id.barcodecoupon_btnIndietro);
      barcodeImage = findViewById(R.id.barcodecoupon_imgBarcode);
      barcodeText = findViewById(R.id.barcodecoupon_txtBarcode);
      titleText = findViewById(R.id.barcodecoupon_txtTitle);
      headerLayout = findViewById(R.id.barcodecoupon_Header);
      contentLayout = findViewById(R.id.barcodecoupon_Layout);
      try{
	      // A missing extra makes equals throw on null, so the catch shows the barcode title; an
	      // empty extra shows the QR code title instead.
	      if (!getIntent().getStringExtra("TITOLO").equals("") && getIntent().getStringExtra("TITOLO") != null){
	    	  titleText.setText(getIntent().getStringExtra("TITOLO"));
	      }else{
	    	  titleText.setText(getString(R.string.title_qrcode));
	      }
      }catch(Exception ex){
    	  titleText.setText(getString(R.string.title_barcode));
      }
      // Each colour comes from a preference, falling back to the matching string resource when
      // unset.
      setLinearLayoutAndTextColors(headerLayout, titleText, 
    		  		preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)),
    		  		preferences.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
      setLinearLayoutColor(contentLayout, 
    		  		preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
      setTextViewColor(barcodeText, 
    		  		preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
      setButtonColors(backButton, 
    		  		preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), 
    		  		preferences.getString("pref_cb07", getResources().getString(R.string.lbl_cb07)));
      // A non-empty pref_tb07 puts text on the back button; otherwise it gets an icon.
      if (!preferences.getString("pref_tb07", "").equals("")){
      	 backButton.setText(preferences.getString("pref_tb07", ""));
      }else{
    	  //ICONS
  		 try {
  			// The icon is a file in app storage named by pref_backicon, default "ic_back". It is
  			// scaled to the bundled ic_back size and tinted with pref_cb07, and the second
  			// setCompoundDrawables call replaces the first.
  			backIconBitmap = BitmapFactory.decodeStream(openFileInput(
  					 preferences.getString("pref_backicon", "ic_back")));
  			backButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(),
  					backIconBitmap),
  					null, null, null);
  			BitmapDrawable bitmap = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(backIconBitmap, 
  					BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getWidth(), 
  					BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getHeight(), true));
  			backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(bitmap, 
  					preferences.getString("pref_cb07", getString(R.string.lbl_cb07))),
  					null, null, null);
  		 } catch (Exception e) {
  			// If the file cannot be opened or decoded, the bundled ic_back is used, tinted the
  			// same way.
  			backIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_back);
  			backButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), 
  	 					(backIconBitmap)),
  	 					null, null, null);
  			BitmapDrawable bitmap = new BitmapDrawable(getResources(), backIconBitmap);
  			backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(bitmap, 
  					preferences.getString("pref_cb07", getString(R.string.lbl_cb07))), null, null, null);
  		 }
      }
      backButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes the activity directly, unlike the hardware back key, which goes through
			// handleBackPress.
			finish();
		}
      });
      updateConnectionState();
      if (online){
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.show();
	    progressDialog.setContentView(R.layout.activity_dialog);
	    LinearLayout layoutProgressBar = progressDialog.findViewById(R.id.dialog_layoutProgressBar);
	    ProgressBar progressBar;
	    LinearLayout.LayoutParams param;
	    // pref_ais10 picks the spinner: "0" (also when unset) and "1" give the normal style, "2"
	    // the large one, and any other value adds no bar.
	    if (preferences.getString("pref_ais10", "0").equals("0")){
	    	progressBar = new ProgressBar(this, null,android.R.attr.progressBarStyle);
	    	param = new LinearLayout.LayoutParams(
	    		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    	progressBar.setLayoutParams(param);
	    	progressBar.setPadding(0, 0, 0, 10);
	    	layoutProgressBar.addView(progressBar);
	    }else if(preferences.getString("pref_ais10", "1").equals("1")){
	    	progressBar = new ProgressBar(this, null,android.R.attr.progressBarStyle);
	    	param = new LinearLayout.LayoutParams(
	    		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    	progressBar.setLayoutParams(param);
	    	progressBar.setPadding(0, 0, 0, 10);
	    	layoutProgressBar.addView(progressBar);
	    }else if(preferences.getString("pref_ais10", "").equals("2")){
	    	progressBar = new ProgressBar(this, null,android.R.attr.progressBarStyleLarge);
	    	param = new LinearLayout.LayoutParams(
	    		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    	progressBar.setLayoutParams(param);
	    	progressBar.setPadding(0, 0, 0, 10);
	    	layoutProgressBar.addView(progressBar);
	    }
	    TextView txtDescr = progressDialog.findViewById(R.id.dialog_txtDescr);
		txtDescr.setText(getString(R.string.lbl_caricamento));
		try{ 
			new Thread (new Runnable() { 
	            public void run() {
	            	try{
	        			DisplayMetrics metrics = new DisplayMetrics();
	        			Integer width = 0, height = 0;
	        			getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        			width = metrics.widthPixels;
	        			// Both sides come from the screen width: a 1080-pixel-wide display gives
	        			// 972 by 216.
	        			width = (int)(width * 0.90);
	        			height = metrics.widthPixels;
	        			height = (int)(height * 0.20);
		                int IMAGE_HEIGHT=height;
		                int IMAGE_WIDTH=width;
		                // Encoding into a matrix of the target size lets the loop below copy it
		                // pixel for pixel, black for set bits and white otherwise.
		                BitMatrix bitMatrix = new com.google.zxing.oned.Code128Writer().encode(getIntent().getStringExtra("CODICE"),
		                		  BarcodeFormat.CODE_128, 
		                		  IMAGE_WIDTH, IMAGE_HEIGHT);
		                barcodeBitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT,
		                		Bitmap.Config.ARGB_8888);
		                for (int i = 0; i < IMAGE_WIDTH; i++) {
		                	for (int j = 0; j < IMAGE_HEIGHT; j++) {
			                	barcodeBitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK
			                                : Color.WHITE);
		                	}
		                }
	            	}catch(Exception ex){
	            		
	            	}
	            	// Posted only after the loop ends, so it runs even when encoding failed;
	            	// barcodeBitmap is then null, the rotation below throws, and the image is
	            	// hidden.
	            	runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The dialog is dismissed first so it closes whatever happens to the
							// image or text.
							progressDialog.dismiss();
							try{
								Matrix matrix = new Matrix();
								// Rotating by -90 degrees turns the wide strip upright, e.g. 972
								// by 216 becomes 216 by 972.
								matrix.postRotate(-90);
								Bitmap bitmapRotate = Bitmap.createBitmap(barcodeBitmap, 0, 0, 
									barcodeBitmap.getWidth(), barcodeBitmap.getHeight(), matrix, true);
								barcodeImage.setImageBitmap(bitmapRotate);
							}catch(Exception ex){
								barcodeImage.setVisibility(View.INVISIBLE);
							}
							try{
								// A missing CODICE throws here and the catch leaves the text
								// blank.
								if (!getIntent().getStringExtra("CODICE").equals("")){
									String codice = getIntent().getStringExtra("CODICE");
									// Splits the code into five groups of four, e.g.
									// "12345678901234567890" shows as "1234 5678 9012 3456 7890".
									// Characters after the twentieth are not shown, and a shorter
									// code throws and leaves the text blank.
									barcodeText.setText(
											codice.substring(0, 4) + " " + codice.substring(4, 8)
											+ " " + codice.substring(8, 12)
											+ " " + codice.substring(12, 16)
											+ " " + codice.substring(16, 20));
								}
							}catch(Exception ex){
								barcodeText.setText("");
							}
						}
	            	});    
	            } 
	        }).start();  
		}catch(Exception ex){
			
		}
      }else{
        // Offline, no barcode is drawn; the alert's OK button only closes the alert, leaving the
        // activity open.
        AlertDialog alerta = new AlertDialog.Builder(this).create();
        alerta.setMessage(getString(R.string.msg_alert_offline_ko));
        alerta.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();	
		}
        });
        alerta.show();
      }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Keeps the inherited connection state current each time the screen returns; the barcode
		// is not redrawn here.
		updateConnectionState();
	}
}
