/*
 * Shows one coupon's detail screen from values passed in the launching Intent, styled with colors,
 * labels and icons read from the default shared preferences. onCreate builds everything in one
 * pass: the header and buttons, an action chooser whose entries depend on the coupon status and
 * the PARAM02/PARAM03 option lists, an image slider fed by ImagePagerAdapter and advanced by a
 * Timer, and price or discount rows chosen by TIPO. Choosing the request option sends a
 * COUPONIMMEDIATE server request, and onDocumentLoaded receives its answer, either showing a
 * message or restarting CouponActivity with this screen's list parameters. The back button either
 * returns to CouponActivity or opens the slide menu, depending on PREVACT. onDestroy cancels the
 * slideshow timer that onCreate may start.
 */
package it.nbf.piazzahr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.nbf.applibrary.ApplicationDescriptionParser;
import it.nbf.applibrary.CirclePageIndicator;
import it.nbf.applibrary.Constants;
import it.nbf.applibrary.RemoteImageView;
import it.nbf.applibrary.RequestParam;
import it.nbf.applibrary.ServerRequestTask;
import it.nbf.applibrary.ShareOption;
import it.nbf.slidemenu.SlideMenu;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * Relies on members it does not declare (asyncTask, online, updateConnectionState,
 * setButtonColors, tintDrawable, buildSlideMenu, handleBackPress, dpToPx and the layout color
 * setters), which come from MenuActivity2 or its own supertypes.
 */
public class CouponDetailActivity extends MenuActivity2 {
	private ViewPager imagePager;
    private Button backButton;
    private Button actionButton;
    /**
     * Seconds between automatic slides; onCreate replaces the constant default with the
     * pref_durationslide preference.
     */
    private Integer slideDurationSeconds = Constants.Limits.slideDurationSeconds;
    /**
     * Image URLs split from the IMMAGINI extra; the timer task reads its length to know when to
     * wrap back to the first page.
     */
    private String[] imageUrls;
    private CirclePageIndicator pageIndicator;
    private ImageView barcodeImage;
    private ImageView qrCodeImage;
    private ImageView infoImage;
    private ImageView requestImage;
    private ImageView requestUrlImage;
    private LinearLayout headerLayout;
    private LinearLayout buttonsLayout;
    private LinearLayout row1Layout;
    private LinearLayout row2Layout;
    private LinearLayout slideMainLayout;
    private RelativeLayout mainLayout;
    private TextView titleText;
    private TextView subtitleText;
    private TextView descriptionText;
    private TextView pdvText;
    private TextView attributeText1;
    private TextView attributeText2;
    private TextView attributeText3;
    private TextView attributeText4;
    private TextView validityText;
    private TextView headerTitleText;
    /**
     * Parser for the most recent COUPONIMMEDIATE response, built in onDocumentLoaded.
     */
    private ApplicationDescriptionParser responseParser;
    private List<RequestParam> requestParams;
    /**
     * PREVACT value: C makes the back button reopen CouponActivity, N makes it open the slide
     * menu, and it also picks the back button's icon and colors.
     */
    private String previousAction = "N";
    /**
     * STATOCOUPON value: A enables the barcode and QR options, N enables the request and link
     * options.
     */
    private String couponStatus = "";
    /**
     * Read in onDocumentLoaded to dismiss its progress dialog when the field holds a task.
     */
    private ServerRequestTask loadingTask;
    private BitmapDrawable logoDrawable;
    /**
     * Last decoded button icon; each button-styling block overwrites it.
     */
    private Bitmap iconBitmap;
    private SlideMenu slideMenu;
	/**
	 * Options for the action chooser as code/label pairs, kept in the same order as the rows the
	 * chooser shows.
	 */
	private List<ShareOption> menuOptions = new LinkedList<ShareOption>();
	/**
	 * decimalFormat is the same object as numberFormat, cast so onCreate can apply a pattern; it
	 * keeps the Italian symbols, so the decimal separator is a comma.
	 */
	private NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ITALY);
	private DecimalFormat decimalFormat = (DecimalFormat) numberFormat;
	/**
	 * Default shared preferences, the source of every color, label, icon file name and timing read
	 * in this class.
	 */
	private SharedPreferences prefs6;
	/**
	 * Assigned only when the slider has more than one image, so it may be null at onDestroy.
	 */
	private Timer slideTimer;

	@Override
	public void onDocumentLoaded(Boolean success, Document responseDoc, String taskName, String errorMessage) {
		try
		{
			if (success)
			{
				if (taskName.equals("COUPONIMMEDIATE"))
				{
					// The description takes priority over the error message, and only when both
					// are empty is the request treated as completed.
					responseParser = new ApplicationDescriptionParser(responseDoc, this);
					
					if (!responseParser.getDescription().equals(""))
					{
						AlertDialog alertDialog = new AlertDialog.Builder(CouponDetailActivity.this).create();
						alertDialog.setMessage(responseParser.getDescription());
						alertDialog.setButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				        		@Override
								public void onClick(DialogInterface dialog, int which){
				                dialog.cancel();}});
						alertDialog.show();
					}
					else
					{
						if (!responseParser.getErrorMessage().equals(""))
						{
							AlertDialog alertDialog = new AlertDialog.Builder(CouponDetailActivity.this).create();
							alertDialog.setMessage(responseParser.getErrorMessage());
							alertDialog.setButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					        		@Override
									public void onClick(DialogInterface dialog, int which){
					                dialog.cancel();}});
							alertDialog.show();
						}
						else
						{
							// Completion leaves this screen: the slide menu is hidden,
							// CouponActivity is started with the same PARAM02 to PARAM06 values
							// this screen received, and this activity finishes.
							slideMenu.setVisibility(View.GONE);
							
							Intent i = new Intent(CouponDetailActivity.this, CouponActivity.class);
			    			i.putExtra("PARAM02", getIntent().getStringExtra("PARAM02"));
			    			i.putExtra("PARAM03", getIntent().getStringExtra("PARAM03"));
			    			i.putExtra("PARAM04", getIntent().getStringExtra("PARAM04"));
			    			i.putExtra("PARAM05", getIntent().getStringExtra("PARAM05"));
			    			i.putExtra("PARAM06", getIntent().getStringExtra("PARAM06"));
			    			try
			    			{
			    				i.putExtra("TITOLO", getIntent().getStringExtra("TITLE"));
			    			}
			    			catch (Exception ex)
			    			{
			    				i.putExtra("TITOLO", "");
			    			}
			                // finish() only marks the activity as finishing, so startActivity on
			                // the next line still runs from this instance.
			                finish();
			                startActivity(i);
						}
					}
				}
			}
			else
			{
				// Closes the progress dialog of loadingTask if the field holds a task, then
				// reports the failure text passed to the callback.
				if (loadingTask != null)
					loadingTask.dismissDialog();
				AlertDialog alertDialog = new AlertDialog.Builder(CouponDetailActivity.this).create();
				alertDialog.setMessage(errorMessage);
				alertDialog.setButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
		        		@Override
						public void onClick(DialogInterface dialog, int which){
		                dialog.cancel();}});
				alertDialog.show();
			}
		}
		catch (Exception ex)
		{
			if (loadingTask != null)
				loadingTask.dismissDialog();
			AlertDialog alertDialog = new AlertDialog.Builder(CouponDetailActivity.this).create();
			alertDialog.setMessage(this.getString(R.string.lbl_erroreope));
			alertDialog.setButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
	        		@Override
					public void onClick(DialogInterface dialog, int which){
	                dialog.cancel();}});
			alertDialog.show();
		}
	}
	
	/**
	 * Pager adapter giving one page per entry of the URL array it receives; each page is a
	 * RemoteImageView filled by Picasso, and that view object itself is the page key.
	 */
	private class ImagePagerAdapter extends PagerAdapter
    {
        /**
         * Holds the same array reference the activity passes in at setAdapter; no copy is made.
         */
        private String[] imageUrls;
        
        public ImagePagerAdapter(String[] images)
        {
            imageUrls = images;
        }
        
        @Override
        public int getCount()
        {
            // Counts empty entries too, so every split piece of IMMAGINI becomes a page even if
            // nothing is loaded into it.
            return imageUrls.length;
        }
        
        @Override
        @SuppressLint("InlinedApi")
		public Object instantiateItem(ViewGroup container, int position)
        {
            // Delegates to createImageView; the view returned is the object destroyItem later
            // receives for this position.
            return createImageView(container, position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes the view that createImageView returned. For a page that never finished
            // loading, that view was never added to the container, and its load is cancelled.
            Picasso.with(CouponDetailActivity.this).cancelRequest((ImageView) object);
            container.removeView((View) object);
        }
        
        /**
         * Returns the page view at once and adds it to the container asynchronously, only after
         * Picasso reports a successful load.
         */
        @SuppressLint("InlinedApi")
		public View createImageView(final ViewGroup container, int position)
        {
            final RemoteImageView imageView = new RemoteImageView(container.getContext(), false);

            try
            {
	            // A position past the end of the array throws, and the empty catch returns the
	            // blank view unchanged.
	            final String url = imageUrls[position];
	            
	            // Empty entries, such as the trailing one produced by "a.jpg|", get no load
	            // request and stay a blank page that is never added to the container.
	            if (!url.equals(""))
	            {
	            	// the page view is added to the pager only once the image has loaded
	            	Picasso.with(CouponDetailActivity.this).load(url).into(imageView, new com.squareup.picasso.Callback() {
						// A failed load does nothing, so that page's view is never added and the
						// page stays empty.
						@Override
						public void onError() {}

						@Override
						public void onSuccess()
						{
							// FIT_XY stretches the image to the page, whose height onCreate fixes
							// at 100/160 of the screen width, so images of another ratio are
							// distorted rather than cropped.
							imageView.setScaleType(ScaleType.FIT_XY);
			            	container.addView(imageView);
						}
	        		});
	            }
            } 
            catch (Exception ex) {}

            // Handed back before the image arrives, so the pager may hold a key view that is not
            // yet, or never, a child of the container.
            return imageView;
        }
    }
	
	 @Override
	public void onBackPressed()
	 {
		 // super.onBackPressed is not called here, so the back key's effect depends entirely on
		 // handleBackPress.
		 handleBackPress();
	 }
	 
	 @SuppressLint("InlinedApi")
	 @Override
	 public void onCreate(Bundle savedInstanceState)
	 {
		 // The layout must be set before the findViewById calls below, which would otherwise
		 // return null.
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.coupondettaglio_layout);
		 
		 // With this pattern the Italian-locale formatter prints exactly two decimals and no
		 // grouping, so 123456 cents becomes 1234,56 after the division by 100 further down.
		 decimalFormat.applyPattern("0.00");
		 
		 prefs6 = PreferenceManager.getDefaultSharedPreferences(this);
		 
		 // The duration is stored as text in seconds, and its default is the same constant that
		 // initialises the field.
		 slideDurationSeconds = Integer.parseInt(prefs6.getString("pref_durationslide", Constants.Limits.slideDurationSeconds.toString()));
		 
		 backButton = findViewById(R.id.coupondettaglio_btnIndietro);
		 actionButton = findViewById(R.id.coupondettaglio_btnOption);
		 pageIndicator = findViewById(R.id.coupondettaglio_indicator);
		 barcodeImage = findViewById(R.id.coupondettaglio_imgBarcode);
		 infoImage = findViewById(R.id.coupondettaglio_imgInfo);
		 qrCodeImage = findViewById(R.id.coupondettaglio_imgQRCode);
		 requestImage = findViewById(R.id.coupondettaglio_imgRichiedi);
		 requestUrlImage = findViewById(R.id.coupondettaglio_imgRichiediUrl);
		 buttonsLayout = findViewById(R.id.coupondettaglio_buttonsLyt);
		 headerLayout = findViewById(R.id.coupondettaglio_Header);
		 mainLayout = findViewById(R.id.coupondettaglio_Layout);
		 row1Layout = findViewById(R.id.coupondettaglio_layoutRiga1);
		 row2Layout = findViewById(R.id.coupondettaglio_layoutRiga2);
		 slideMainLayout = findViewById(R.id.coupondettaglio_lytSlideMain);
		 slideMenu = findViewById(R.id.coupondettaglio_slideMenu);
		 attributeText1 = findViewById(R.id.coupondettaglio_txtCaratt1);
		 attributeText2 = findViewById(R.id.coupondettaglio_txtCaratt2);
		 attributeText3 = findViewById(R.id.coupondettaglio_txtCaratt3);
		 attributeText4 = findViewById(R.id.coupondettaglio_txtCaratt4);
		 descriptionText = findViewById(R.id.coupondettaglio_txtDescr);
		 pdvText = findViewById(R.id.coupondettaglio_txtPdv);
		 subtitleText = findViewById(R.id.coupondettaglio_txtSottotitolo);
		 headerTitleText = findViewById(R.id.coupondettaglio_txtTitle);
		 titleText = findViewById(R.id.coupondettaglio_txtTitolo);
		 validityText = findViewById(R.id.coupondettaglio_txtValidita);
		 // The barcode, QR code, request and link icons start hidden; the option parsing later in
		 // onCreate shows only those the coupon offers.
		 barcodeImage.setVisibility(View.GONE);
		 qrCodeImage.setVisibility(View.GONE);
		 requestImage.setVisibility(View.GONE);
		 requestUrlImage.setVisibility(View.GONE);
		 imagePager = findViewById(R.id.coupondettaglio_viewPager);
		 
		 try
		 {
			 headerTitleText.setText(getIntent().getStringExtra("TITLE"));
		 }
		 catch (Exception ex)
		 {
			 headerTitleText.setText(this.getString(R.string.title_def_coupon));
		 }
		 
		 try
		 {
			 couponStatus = getIntent().getStringExtra("STATOCOUPON");
		 }
		 catch (Exception ex)
		 {
			 couponStatus = "N";
		 }
		 
		 // The header uses c01 with text color fc01, the page background c02, and most texts fc02;
		 // each preference falls back to the matching resource string.
		 setLinearLayoutAndTextColors(headerLayout, headerTitleText, prefs6.getString("pref_c01", getResources().getString(R.string.lbl_c01)), prefs6.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
		 setRelativeLayoutColor(mainLayout, prefs6.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
		 setTextViewColor(subtitleText, prefs6.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		 setTextViewColor(titleText, prefs6.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		 setTextViewColor(attributeText1, prefs6.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		 setTextViewColor(attributeText2, prefs6.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		 // The two lower attribute texts take bc02 instead of fc02, the same color used to tint
		 // the coupon icons.
		 setTextViewColor(attributeText3, prefs6.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
		 setTextViewColor(attributeText4, prefs6.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
		 setTextViewColor(descriptionText, prefs6.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		 setTextViewColor(pdvText, prefs6.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		 setTextViewColor(validityText, prefs6.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		 
		 // These button colors are provisional: the previousAction branch below sets them again,
		 // using cb06 or cb07 for the back button.
		 setButtonColors(backButton, prefs6.getString("pref_c01", getResources().getString(R.string.lbl_c01)), prefs6.getString("pref_cb07", getResources().getString(R.string.lbl_cb07)));
		 setButtonColors(actionButton, prefs6.getString("pref_c01", getResources().getString(R.string.lbl_c01)), prefs6.getString("pref_cb08", getResources().getString(R.string.lbl_cb08)));
		 
		 try
		 {
			 // lbl_prefcolor is prepended to the stored color before Color.parseColor; if the
			 // result cannot be parsed, parseColor throws IllegalArgumentException and the catch
			 // tints with black instead.
			 getResources().getDrawable(R.drawable.ic_infocoupon).setColorFilter(Color.parseColor(this.getString(R.string.lbl_prefcolor) + prefs6.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))), PorterDuff.Mode.SRC_ATOP);
		 }
		 catch (Exception ex)
		 {
			 getResources().getDrawable(R.drawable.ic_infocoupon).setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
		 }
		 
		 infoImage.setOnClickListener(new OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	 // Opens the info screen with this Intent's coupon code and status, passing TITLE
	        	 // on under the key TITOLO.
	        	 Intent i = new Intent(CouponDetailActivity.this, CouponInfoActivity.class);
		    		i.putExtra("CODICE", getIntent().getStringExtra("CODICE"));
		    		i.putExtra("STATOCOUPON", getIntent().getStringExtra("STATOCOUPON"));
		    		try
					{
						i.putExtra("TITOLO", getIntent().getStringExtra("TITLE"));
					}
					catch (Exception ex)
					{
						i.putExtra("TITOLO", "");
					}
		            startActivity(i);
	         }
	     });
		 
		 // Status A wires the barcode and QR icons, status N the request and link icons; any other
		 // value wires neither pair.
		 if (couponStatus.equals("A"))
		 {
			 try
			 {
				 getResources().getDrawable(R.drawable.ic_barcodecoupon).setColorFilter(Color.parseColor(this.getString(R.string.lbl_prefcolor) + prefs6.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))), PorterDuff.Mode.SRC_ATOP);
			 }
			 catch (Exception ex)
			 {
				 getResources().getDrawable(R.drawable.ic_barcodecoupon).setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
			 }
			 
			 try
			 {
				 getResources().getDrawable(R.drawable.ic_qrcodecoupon).setColorFilter(Color.parseColor(this.getString(R.string.lbl_prefcolor) + prefs6.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))), PorterDuff.Mode.SRC_ATOP);
			 }
			 catch (Exception ex)
			 {
				 getResources().getDrawable(R.drawable.ic_qrcodecoupon).setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
			 }
			 
			 barcodeImage.setOnClickListener(new OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 // The barcode and QR screens both receive the BARCODE extra under the key
					 // CODICE.
					 Intent i = new Intent(CouponDetailActivity.this, BarcodeActivity.class);
					 i.putExtra("CODICE", getIntent().getStringExtra("BARCODE"));
					 try
					 {
						 i.putExtra("TITOLO", getIntent().getStringExtra("TITLE"));
					 }
					 catch (Exception ex)
					 {
						 i.putExtra("TITOLO", "");
					 }
					 startActivity(i);
				 }
			 });

			 qrCodeImage.setOnClickListener(new OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 Intent i = new Intent(CouponDetailActivity.this, QRCodeActivity.class);
					 i.putExtra("CODICE", getIntent().getStringExtra("BARCODE"));
					 try
					 {
						 i.putExtra("TITOLO", getIntent().getStringExtra("TITLE"));
					 }
					 catch (Exception ex)
					 {
						 i.putExtra("TITOLO", "");
					 }
					 startActivity(i);
				 }
			});	 
		 }
		 else if (couponStatus.equals("N"))
		 {
			 try
			 {
				 getResources().getDrawable(R.drawable.ic_nuovo).setColorFilter(Color.parseColor(this.getString(R.string.lbl_prefcolor) + prefs6.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))), PorterDuff.Mode.SRC_ATOP);
			 }
			 catch (Exception ex)
			 {
				 getResources().getDrawable(R.drawable.ic_nuovo).setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
			 }

			 requestImage.setOnClickListener(new OnClickListener() {
				 @Override
				 public void onClick(View v)
				 {
					 // A confirmation dialog guards the request; only its OK button sends
					 // COUPONIMMEDIATE, whose result arrives in onDocumentLoaded.
					 final AlertDialog alertDialog = new AlertDialog.Builder(CouponDetailActivity.this).create();
					 alertDialog.setMessage(getResources().getString(R.string.msg_alert_confermi) + " ?");
					 alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.btn_ok), 
							 new DialogInterface.OnClickListener() {
						 @Override
						 public void onClick(DialogInterface dialog, int which){
							 // The parameter list is rebuilt on each confirmation and holds the
							 // single pair v01 = CODICE.
							 requestParams = new ArrayList<RequestParam>();
							 RequestParam requestParam = new RequestParam("v01", getIntent().getStringExtra("CODICE"));
							 requestParams.add(requestParam);
							 asyncTask = new ServerRequestTask(CouponDetailActivity.this, "COUPONIMMEDIATE", requestParams);
							 asyncTask.execute();
						 }
					 });
					 alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.btn_annulla), new DialogInterface.OnClickListener() {
						 @Override
						 public void onClick(DialogInterface dialog, int which){
							 alertDialog.dismiss();
						 }
					 });
					 alertDialog.show();
				 }
			 });

			 requestUrlImage.setOnClickListener(new OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 try
					 {
						 // A missing URL extra makes Uri.parse throw, and a URL no installed app
						 // can open makes startActivity throw; both are swallowed, so the tap does
						 // nothing.
						 Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("URL")));
						 startActivity(i);
					 }
					 catch (Exception ex)
					 {
					 }
				 }
			});		 
		 }
		 
		 try
		 {
			 previousAction = getIntent().getStringExtra("PREVACT");
		 }
		 catch (Exception ex)
		 {
			 previousAction = "N";
		 }
		 
		// If PREVACT was absent, previousAction is null and the equals call throws, so control
		// goes to the catch below, which builds the menu-style button.
		try
		{
			// N gives the menu-style back button with color cb06, any other value the back-style
			// one with cb07; a non-empty pref_tb06 or pref_tb07 text replaces the icon.
			if (previousAction.equals("N"))
			{
				setButtonColors(backButton, prefs6.getString("pref_c01", getResources().getString(R.string.lbl_c01)), prefs6.getString("pref_cb06", getResources().getString(R.string.lbl_cb06)));
				setButtonColors(actionButton, prefs6.getString("pref_c01", getResources().getString(R.string.lbl_c01)), prefs6.getString("pref_cb08", getResources().getString(R.string.lbl_cb08)));
				
				if (prefs6.getString("pref_tb06", "").equals(""))
				{
					try
					{
						// The custom icon is read from the app's private files under the name in
						// pref_menuicon and scaled to the bundled ic_menu size; a missing file or
						// an undecodable image makes the catch use the bundled icon, still tinted
						// with cb06.
						iconBitmap = BitmapFactory.decodeStream(openFileInput(prefs6.getString("pref_menuicon", "ic_menu")));
						BitmapDrawable imgDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(iconBitmap, BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getHeight(), true));
						backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(imgDrawable, prefs6.getString("pref_cb06", this.getString(R.string.lbl_cb06))), null, null, null);
					}
					catch (Exception ex)
					{
						iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu);
						backButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), iconBitmap), null, null, null);
						
						BitmapDrawable imgDrawable = new BitmapDrawable(getResources(), iconBitmap);
						backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(imgDrawable, prefs6.getString("pref_cb06", this.getString(R.string.lbl_cb06))), null, null, null);
					}
				}
				else
				{
					backButton.setText(prefs6.getString("pref_tb06", ""));
				}
			}
			else
			{
				setButtonColors(backButton, prefs6.getString("pref_c01", getResources().getString(R.string.lbl_c01)), prefs6.getString("pref_cb07", getResources().getString(R.string.lbl_cb07)));
				setButtonColors(actionButton, prefs6.getString("pref_c01", getResources().getString(R.string.lbl_c01)), prefs6.getString("pref_cb08", getResources().getString(R.string.lbl_cb08)));
				
				if (prefs6.getString("pref_tb07", "").equals(""))
				{
					try
					{
						// Same as the menu case but with pref_backicon, the bundled ic_back size
						// and cb07, and the text is cleared so only the icon shows.
						iconBitmap = BitmapFactory.decodeStream(openFileInput(prefs6.getString("pref_backicon", "ic_back")));
						BitmapDrawable imgDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(iconBitmap, BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getHeight(), true));
						backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(imgDrawable, prefs6.getString("pref_cb07", this.getString(R.string.lbl_cb07))), null, null, null);
						backButton.setText("");
					}
					catch (Exception ex)
					{
						iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_back);
						backButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), iconBitmap), null, null, null);
						
						BitmapDrawable imgDrawable = new BitmapDrawable(getResources(), iconBitmap);
						backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(imgDrawable, prefs6.getString("pref_cb07", this.getString(R.string.lbl_cb07))), null, null, null);
					}
				}
				else
				{
					backButton.setText(prefs6.getString("pref_tb07", ""));
				}
			}
		}
		catch (Exception ex)
		{
			// Fallback for any failure in the block above: the pref_tb06 label if set, otherwise
			// the menu icon, never the back style.
			if (!prefs6.getString("pref_tb06", "").equals(""))
			{
				backButton.setText(prefs6.getString("pref_tb06", ""));
			}
			else
			{
				try
				{
					iconBitmap = BitmapFactory.decodeStream(openFileInput(prefs6.getString("pref_menuicon", "ic_menu")));
					BitmapDrawable imgDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(iconBitmap, BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getHeight(), true));
					backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(imgDrawable, prefs6.getString("pref_cb06", this.getString(R.string.lbl_cb06))), null, null, null);
				}
				catch (Exception ex2)
				{
					iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu);
					backButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), iconBitmap), null, null, null);
					
					BitmapDrawable imgDrawable = new BitmapDrawable(getResources(), iconBitmap);
					backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(imgDrawable, prefs6.getString("pref_cb06", this.getString(R.string.lbl_cb06))), null, null, null);
				}
			}
		}
		
		// The rest of the screen is built only when online is true after this refresh; otherwise
		// only the offline alert at the end of onCreate is shown.
		updateConnectionState();
		
	    if (online)
	    {
			 float density = getResources().getDisplayMetrics().density;
			 // Integer arithmetic gives the pager a 16:10 frame: a 1080-pixel-wide screen yields
			 // 1080 * 100 / 160 = 675 pixels, a 720-pixel one 450.
			 final int pagerHeight = Math.round((getResources().getDisplayMetrics().widthPixels * 100) / 160);
			 
			 // The slide container wraps its content, and the pager inside it spans the full width
			 // at the computed height.
			 LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	         slideMainLayout.setLayoutParams(params);
			 params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, pagerHeight);
	         imagePager.setLayoutParams(params);
			 
			 // The action is chosen at tap time from previousAction: C reopens CouponActivity, N
			 // opens the slide menu, and any other value does nothing.
			 backButton.setOnClickListener(new OnClickListener() {
				 @Override
				 public void onClick(View v)
				 {
					 try
					 {
						 if (previousAction.equals("C"))
						 {
							 slideMenu.setVisibility(View.GONE);
							 
							 // The list parameters, TITLE and LASTSEARCHBTN are forwarded
							 // unchanged from this Intent, and this activity finishes as
							 // CouponActivity starts.
							 Intent i = new Intent(CouponDetailActivity.this, CouponActivity.class);
				    			i.putExtra("PARAM02", getIntent().getStringExtra("PARAM02"));
				    			i.putExtra("PARAM03", getIntent().getStringExtra("PARAM03"));
				    			i.putExtra("PARAM04", getIntent().getStringExtra("PARAM04"));
				    			i.putExtra("PARAM05", getIntent().getStringExtra("PARAM05"));
				    			i.putExtra("PARAM06", getIntent().getStringExtra("PARAM06"));
				    			try
				    			{
				    				i.putExtra("TITOLO", getIntent().getStringExtra("TITLE"));
				    			}
				    			catch (Exception ex)
				    			{
				    				i.putExtra("TITOLO", "");
				    			}
								try
								{
									i.putExtra("LASTSEARCHBTN", getIntent().getStringExtra("LASTSEARCHBTN"));
								}
								catch (Exception ex)
								{
								}
				                finish();
				                startActivity(i);
						 }
						 else if (previousAction.equals("N"))
						 {
							 // The slide menu is initialised and its content rebuilt on every tap
							 // before toggling, using the cc03 and cbc03 colors.
							 try
							 {
								 // pref_tad03 holds seconds, which are converted to ms. "0.5"
								 // gives 500. An empty or malformed value makes the catch use
								 // Constants.Limits.slideDurationSeconds.
								 slideMenu.init(CouponDetailActivity.this, R.menu.activity_menu, CouponDetailActivity.this, (int)(1000 * Double.parseDouble(prefs6.getString("pref_tad03", ""))), getString(R.string.lbl_prefcolor) + prefs6.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + prefs6.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
							 }
							 catch (Exception ex)
							 {
								 slideMenu.init(CouponDetailActivity.this, R.menu.activity_menu, CouponDetailActivity.this, 1000 * Constants.Limits.slideDurationSeconds, getString(R.string.lbl_prefcolor) + prefs6.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + prefs6.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
							 }
							 
							 try
							 {
								 // The menu logo comes from a private file named by pref_menulogo;
								 // an empty name or a missing file falls back to the bundled
								 // logo_menu image.
								 Bitmap logoBitmap = BitmapFactory.decodeStream(openFileInput(prefs6.getString("pref_menulogo", "")));
								 logoDrawable = new BitmapDrawable(getResources(), logoBitmap);
							 }
							 catch (Exception ex2)
							 {
								 logoDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu));
							 }
							 
							 buildSlideMenu(slideMenu,getString(R.string.lbl_prefcolor) + prefs6.getString("pref_c03", getResources().getString(R.string.lbl_c03)), logoDrawable.getBitmap());
							 slideMenu.toggle(getString(R.string.lbl_prefcolor) + prefs6.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + prefs6.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));        		
						 }
					 }
					 catch (Exception ex)
					 {
					 }
				 }
			 });
 			
			try
			{
				// One adapter serves every tap of the action button; it supplies the chooser
				// dialog's rows, each centered at 18sp and colored with c11 and fc11 when those
				// parse, left at the layout's colors when they do not.
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.customdialog_layout)
					{
						@Override
						public View getView(int position, View convertView, ViewGroup parent)
						{
							View v = super.getView(position, convertView, parent);
							TextView itemText = v.findViewById(R.id.customDialog_txtDescr);
							itemText.setGravity(Gravity.CENTER);
							itemText.setTextSize(18);
							
							try
							{
								itemText.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + prefs6.getString("pref_c11", getString(R.string.lbl_c11))));
							}
							catch (Exception ex)
							{
							}
							
							try
							{
								itemText.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + prefs6.getString("pref_fc11", getString(R.string.lbl_fc11))));
							}
							catch (Exception ex)
							{
							}
							
							return v;
						}
					};
						
				if (couponStatus.equals("A"))
				{
					// The server-driven option list is used only when both PARAM02 (labels) and
					// PARAM03 (codes) are non-null and non-empty; otherwise the fixed defaults in
					// the else branch apply.
					if (getIntent().getStringExtra("PARAM02") != null && !getIntent().getStringExtra("PARAM02").equals("") && getIntent().getStringExtra("PARAM03") != null && !getIntent().getStringExtra("PARAM03").equals(""))
					{					
						adapter.clear();
						menuOptions.clear();
						barcodeImage.setVisibility(View.GONE);
						qrCodeImage.setVisibility(View.GONE);
						String[] texts = getIntent().getStringExtra("PARAM02").split("\\|", -1);
						String[] options = getIntent().getStringExtra("PARAM03").split("\\|", -1);
						// The option codes are sorted, and each keeps the label at its own position
						// in PARAM02. For example, PARAM03 "02|01" with PARAM02 "QR|Bar" gives
						// options {"01","02"}, with "01" paired with "Bar".
						List<String> codes = Arrays.asList(options.clone());
						Arrays.sort(options);
						 
						// The loop runs texts.length times over the sorted codes; an index past
						// the end of options, or a code whose position has no label, throws and is
						// skipped by the catch. Only codes 01 and 02 are kept here, in sorted
						// order.
						for (int i=0; i <texts.length; i++)
						{
							try
							{
								if (options[i].equals("01"))
								{
									menuOptions.add(new ShareOption(options[i],texts[codes.indexOf(options[i])]));
									barcodeImage.setVisibility(View.VISIBLE);
								}
								 
								if (options[i].equals("02"))
								{
									menuOptions.add(new ShareOption(options[i],texts[codes.indexOf(options[i])]));
									qrCodeImage.setVisibility(View.VISIBLE);
								}
							}
							catch (Exception ex)
							{
							}
						}
					}
					else
					{
						// Without server options an active coupon offers both barcode and QR code,
						// with labels from resources.
						menuOptions.add(new ShareOption("01",getString(R.string.lbl_mostrabarcode)));
						menuOptions.add(new ShareOption("02",getString(R.string.lbl_mostraqrcode)));
						barcodeImage.setVisibility(View.VISIBLE);
						qrCodeImage.setVisibility(View.VISIBLE);
					}
				}
				else if (couponStatus.equals("N"))
				{
					if (getIntent().getStringExtra("PARAM02") != null && !getIntent().getStringExtra("PARAM02").equals("") && getIntent().getStringExtra("PARAM03") != null && !getIntent().getStringExtra("PARAM03").equals(""))
					{					
						adapter.clear();
						menuOptions.clear();
						requestImage.setVisibility(View.GONE);
						requestUrlImage.setVisibility(View.GONE);
						String[] texts = getIntent().getStringExtra("PARAM02").split("\\|", -1);
						String[] options = getIntent().getStringExtra("PARAM03").split("\\|", -1);
						List<String> codes = Arrays.asList(options.clone());
						Arrays.sort(options);
						
						for (int i=0; i <texts.length; i++)
						{
							try
							{
								// For status N only codes 03 (confirmed request) and 04 (open the
								// URL extra) are kept, in the same sorted way as above.
								if (options[i].equals("03"))
								{
									menuOptions.add(new ShareOption(options[i],texts[codes.indexOf(options[i])]));
									requestImage.setVisibility(View.VISIBLE);
								}
								
								if (options[i].equals("04"))
								{
									menuOptions.add(new ShareOption(options[i],texts[codes.indexOf(options[i])]));
									requestUrlImage.setVisibility(View.VISIBLE);
								}
							}
							catch (Exception ex)
							{
							}
						}
					}
					else
					{
						// Without server options only the request is offered, and the link icon
						// stays hidden.
						menuOptions.add(new ShareOption("03",getString(R.string.lbl_richiedicoupon)));
						requestImage.setVisibility(View.VISIBLE);
						requestUrlImage.setVisibility(View.GONE);
					}
				}
			
				// With no options the button is made INVISIBLE, which keeps its space in the row,
				// unlike GONE; an exception anywhere in the option setup does the same.
				if (menuOptions.size() > 0)
				{
					// A non-empty pref_tb08 text replaces the icon, and the button is then colored
					// with cb08 and fc01 instead of the c01/cb08 pair.
					if (!prefs6.getString("pref_tb08", "").equals(""))
					{
						setButtonColors(actionButton, prefs6.getString("pref_cb08", getResources().getString(R.string.lbl_cb08)), prefs6.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
						actionButton.setText(prefs6.getString("pref_tb08", ""));
					}
					else
					{
						try
						{
							// The custom action icon comes from the private file named in
							// pref_actionicon, scaled to the bundled ic_action size and tinted
							// with cb08; any failure uses the bundled icon instead.
							iconBitmap = BitmapFactory.decodeStream(openFileInput(prefs6.getString("pref_actionicon", "ic_action")));
							actionButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), iconBitmap), null, null, null);
							BitmapDrawable imgDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(iconBitmap, BitmapFactory.decodeResource(getResources(), R.drawable.ic_action).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_action).getHeight(), true));
							actionButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(imgDrawable, prefs6.getString("pref_cb08",this.getString(R.string.lbl_cb08))), null, null, null);
						}
						catch (Exception ex)
						{
							iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action);
							actionButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), iconBitmap), null, null, null);
							
							BitmapDrawable imgDrawable = new BitmapDrawable(getResources(), iconBitmap);
							actionButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(imgDrawable, prefs6.getString("pref_cb08", this.getString(R.string.lbl_cb08))), null, null, null);
						}
					}
					
					actionButton.setOnClickListener(new OnClickListener() {
				         @Override
				         public void onClick(View v) {
				        	 try
				        	 {
				        		// The rows are rebuilt from menuOptions on each tap, so the
				        		// dialog's item position matches the menuOptions index used in the
				        		// click handler.
				        		adapter.clear();
				        	 
				        		for (int i=0; i<menuOptions.size(); i++)
								{
				        			adapter.add(menuOptions.get(i).getName());
								}
				 		    	
				 		    	if (menuOptions.size() > 0)
				 		    	{
				 			    	AlertDialog.Builder builder = new AlertDialog.Builder(CouponDetailActivity.this);
				 			    	builder.setAdapter(adapter,
				 			    	new DialogInterface.OnClickListener() {
				 			    		@Override
				 			    		public void onClick(DialogInterface dialog, int item) {
				 			    			// The option's code, not its label, selects the
				 			    			// action, so server labels can be any text.
				 			    			String option = menuOptions.get(item).getCode();
				 			    		
				 			    			if (option.equals("01"))
				 						    {
				 			    				Intent i = new Intent(CouponDetailActivity.this, BarcodeActivity.class);
				 			    				i.putExtra("CODICE", getIntent().getStringExtra("BARCODE"));
				 			    				try
	 		 									{
	 		 										i.putExtra("TITOLO", getIntent().getStringExtra("TITLE"));
	 		 									}
				 			    				catch (Exception ex)
				 								{
				 			    					i.putExtra("TITOLO", "");
				 								}
				 			    	            startActivity(i);
				 						    }
				 						    else if (option.equals("02"))
				 						    {
				 						    	Intent i = new Intent(CouponDetailActivity.this, QRCodeActivity.class);
				 						    	i.putExtra("CODICE", getIntent().getStringExtra("BARCODE"));
				 						    	try
	 		 									{
	 		 										i.putExtra("TITOLO", getIntent().getStringExtra("TITLE"));
	 		 									}
				 						    	catch (Exception ex)
				 								{
				 							    	i.putExtra("TITOLO", "");
				 								}
				 						    	startActivity(i);
				 						    }
				 						    else if (option.equals("03"))
											{
				 						    	// The chooser closes before the confirmation dialog
				 						    	// opens, so only one dialog is on screen.
				 						    	dialog.dismiss();
				 						    	
												final AlertDialog alertDialog = new AlertDialog.Builder(CouponDetailActivity.this).create();
												alertDialog.setMessage(getResources().getString(R.string.msg_alert_confermi) + " ?");
												alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.btn_ok), 
													new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which){
														requestParams = new ArrayList<RequestParam>();
														RequestParam requestParam = new RequestParam("v01", getIntent().getStringExtra("CODICE"));
														requestParams.add(requestParam);
														asyncTask = new ServerRequestTask(CouponDetailActivity.this, "COUPONIMMEDIATE", requestParams);
														asyncTask.execute();
													}
												});
												alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.btn_annulla), new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which){
														alertDialog.dismiss();
													}
												});
												alertDialog.show();
											}
				 						    else if (option.equals("04"))
											{
				 							    try
				 							    {
				 									Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("URL")));
				 									startActivity(i);
				 							    }
				 							    catch (Exception ex)
				 							    {
				 							    }
											}
				 					    }
				 			    	});
				 			    	
				 			    	// Html.fromHtml renders the cancel label in bold.
				 			    	builder.setNegativeButton(Html.fromHtml("<b>" + CouponDetailActivity.this.getString(R.string.btn_annulla) + "</b>"), new DialogInterface.OnClickListener() {
				 				    	@Override
				 				    	public void onClick(DialogInterface dialog, int which) {
				 				    		dialog.dismiss();
				 				    	}
				 			    	});
				 			    	
				 			    	AlertDialog dialog = builder.create();
				 			    	dialog.show();
				 		    	}
				        	 }
				        	 catch (Exception ex)
				        	 {
				        	 }
				         }
				     });
				}
				else
				{
					actionButton.setVisibility(View.INVISIBLE); 
				}
			}
			catch (Exception ex)
			{
				actionButton.setVisibility(View.INVISIBLE); 
			}
			
			// This styling runs on every online launch after the option block, so the action
			// button's label or icon is set here whether or not the button was made invisible
			// above.
			if (!prefs6.getString("pref_tb08", "").equals(""))
			{
				setButtonColors(actionButton, prefs6.getString("pref_cb08", getResources().getString(R.string.lbl_cb08)), prefs6.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
				actionButton.setText(prefs6.getString("pref_tb08", ""));
			}
			else
			{
				try
				{
					iconBitmap = BitmapFactory.decodeStream(openFileInput(prefs6.getString("pref_actionicon", "ic_action")));
					actionButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), iconBitmap), null, null, null);
					BitmapDrawable imgDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(iconBitmap, BitmapFactory.decodeResource(getResources(), R.drawable.ic_action).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_action).getHeight(), true));
					actionButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(imgDrawable, prefs6.getString("pref_cb08", this.getString(R.string.lbl_cb08))), null, null, null);
				}
				catch (Exception ex)
				{
					iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action);
					actionButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), iconBitmap), null, null, null);
					
					BitmapDrawable imgDrawable = new BitmapDrawable(getResources(), iconBitmap);
					actionButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(imgDrawable, prefs6.getString("pref_cb08", this.getString(R.string.lbl_cb08))), null, null, null);
				}
			}
			
			try
			{
				// Title, subtitle, description and PDV each show their extra when present and are
				// blanked but left visible otherwise; their catches hide the view only if setting
				// it fails.
				if (getIntent().getStringExtra("TITOLO") != null)
				{
					titleText.setVisibility(View.VISIBLE);
					titleText.setText(getIntent().getStringExtra("TITOLO"));
				}
				else
				{
					titleText.setText("");
				}
			}
			catch (Exception ex)
			{
				titleText.setVisibility(View.GONE);
			}
			
			try
			{
				if (getIntent().getStringExtra("SOTTOTITOLO") != null)
				{
					subtitleText.setVisibility(View.VISIBLE);
					subtitleText.setText(getIntent().getStringExtra("SOTTOTITOLO"));
				}
				else
				{
					subtitleText.setText("");
				}
			}
			catch (Exception ex)
			{
				subtitleText.setVisibility(View.GONE);
			}
			
			try
			{
				if (getIntent().getStringExtra("DESCR") != null)
				{
					descriptionText.setVisibility(View.VISIBLE);
					descriptionText.setText(getIntent().getStringExtra("DESCR"));
				}
				else
				{
					descriptionText.setText("");
				}
			}
			catch (Exception ex)
			{
				descriptionText.setVisibility(View.GONE);
			}
			
			try
			{
				if (getIntent().getStringExtra("PDV") != null)
				{
					pdvText.setVisibility(View.VISIBLE);
					pdvText.setText(getIntent().getStringExtra("PDV"));
				}
				else
				{
					pdvText.setText("");
				}
			}
			catch (Exception ex)
			{
				pdvText.setVisibility(View.GONE);
			}
			
			try
			{
				// A missing IMMAGINI extra makes equals throw, and the catch below hides the
				// slider just as an empty value does.
				if (!getIntent().getStringExtra("IMMAGINI").equals(""))
				{
					// The -1 limit keeps trailing empty entries: "a.jpg|b.jpg|" gives three pages,
					// the last one blank.
					imageUrls = getIntent().getStringExtra("IMMAGINI").split("\\|", -1);
					imagePager.setAdapter(new ImagePagerAdapter(imageUrls));
					
					// The indicator and the timer run only with two or more images; a single image
					// gets a static pager with no indicator.
					if (imageUrls.length > 1)
					{
						pageIndicator.setVisibility(View.VISIBLE);
						
						try
						{
							pageIndicator.setFillColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + prefs6.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
							pageIndicator.setViewPager(imagePager);
						}
						catch (Exception ex)
						{
						}
						
						// auto-advances the slideshow, jumping back to the first image without animation
						(slideTimer = new Timer()).schedule(new TimerTask() {
				    		@Override
				    		public void run() {
				    			// TimerTask.run executes on the timer's own thread, so the page
				    			// change is posted to the UI thread, where views must be changed.
				    			runOnUiThread(new Runnable() {    
				            		@Override
				            		public void run() {
				            			
				            			// With three images, page 2 wraps to page 0 without
				            			// animation, while pages 0 and 1 animate forward to the
				            			// next page.
				            			int nextPage = (imagePager.getCurrentItem() == imageUrls.length -1) ? 0 : imagePager.getCurrentItem() + 1;
				        		        
				            			if (nextPage == 0)
				            				imagePager.setCurrentItem(nextPage, false);
				            			else
				            				imagePager.setCurrentItem(nextPage, true);
				            		}
				            	});
				        	}
						}, slideDurationSeconds * 1000, slideDurationSeconds * 1000);
					}
					else
					{
						pageIndicator.setVisibility(View.GONE);
					}
				}
				else
				{
					slideMainLayout.setVisibility(View.GONE);
					imagePager.setVisibility(View.GONE);
					pageIndicator.setVisibility(View.GONE);
				}
			}
			catch (Exception ex)
			{
				slideMainLayout.setVisibility(View.GONE);
				imagePager.setVisibility(View.GONE);
				pageIndicator.setVisibility(View.GONE);
			}
			
			try
			{
				// TIPO P shows the full and discounted prices, S a discount percentage and A the
				// PUBBLICITA extra; a missing TIPO or an unparsable price throws, and the catch
				// hides the first two attribute texts.
				if (getIntent().getStringExtra("TIPO").equals("P"))
				{
					row1Layout.setVisibility(View.VISIBLE);
					row2Layout.setVisibility(View.VISIBLE);
					attributeText1.setVisibility(View.VISIBLE);
					attributeText2.setVisibility(View.VISIBLE);
					attributeText1.setVisibility(View.GONE);
					// prices arrive in cents
					attributeText2.setText(this.getString(R.string.lbl_prezzointero) + (" " + prefs6.getString("pref_servimportovaluta", this.getString(R.string.lbl_euro)) + " " + decimalFormat.format(Float.parseFloat(getIntent().getStringExtra("PREZZOINTERO")) / 100.0)).replace('.',','));
					attributeText3.setVisibility(View.GONE);
					attributeText4.setText(this.getString(R.string.lbl_prezzocouponiamo) + (" " + prefs6.getString("pref_servimportovaluta", this.getString(R.string.lbl_euro)) + " " + decimalFormat.format(Float.parseFloat(getIntent().getStringExtra("PREZZOSCONTATO")) / 100.0)).replace('.',','));
					
					 // Zero width with weights 0.60 and 0.40 splits the row 60/40 between the
					 // first two attribute texts.
					 params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.60f);
			         params.setMargins(dpToPx(15), 0, dpToPx(15), 0);
			 		 attributeText1.setLayoutParams(params);
			 		 params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.40f);
			         params.setMargins(dpToPx(15), 0, dpToPx(15), 0);
			 		 attributeText2.setLayoutParams(params);
				}
				else if (getIntent().getStringExtra("TIPO").equals("S"))
				{
					row1Layout.setVisibility(View.VISIBLE);
					row2Layout.setVisibility(View.GONE);
					attributeText2.setVisibility(View.VISIBLE);
					// PERCSCONTO 20 gives the lbl_sconto label, then 20, then the lbl_perc string,
					// centered and bold across the full row.
					attributeText2.setText(this.getString(R.string.lbl_sconto) + " " + getIntent().getStringExtra("PERCSCONTO") + " " + this.getString(R.string.lbl_perc));
					attributeText2.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			 		 
					params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					params.setMargins(dpToPx(15), 0, dpToPx(15), 0);
					attributeText2.setLayoutParams(params);
					
					try
					{
						attributeText2.setTypeface(null, Typeface.BOLD);
					}
					catch (Exception ex)
					{
					}
					
					try
					{
						attributeText2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs6.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
					}
					catch (Exception ex)
					{
						// If even the resource default fails to parse, the exception escapes to
						// the outer catch, which hides attribute texts 1 and 2.
						attributeText2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + getResources().getString(R.string.lbl_bc02)));
					}
					
					attributeText1.setVisibility(View.GONE);
					attributeText3.setVisibility(View.GONE);
					attributeText4.setVisibility(View.GONE);
				}
				else if (getIntent().getStringExtra("TIPO").equals("A"))
				{
					row1Layout.setVisibility(View.VISIBLE);
					row2Layout.setVisibility(View.GONE);
					attributeText1.setVisibility(View.VISIBLE);
					attributeText1.setText(getIntent().getStringExtra("PUBBLICITA"));
					attributeText1.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
					
					try
					{
						attributeText1.setTypeface(null, Typeface.BOLD);
					}
					catch (Exception ex)
					{
					}
					
					try
					{
						attributeText1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs6.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
					}
					catch (Exception ex)
					{
						attributeText1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + getResources().getString(R.string.lbl_bc02)));
					}
					
					params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					params.setMargins(dpToPx(15), 0, dpToPx(15), 0);
					attributeText1.setLayoutParams(params);
					attributeText2.setVisibility(View.GONE);
					attributeText3.setVisibility(View.GONE);
					attributeText4.setVisibility(View.GONE);
				}
			}
			catch (Exception ex)
			{
				attributeText1.setVisibility(View.GONE);
				attributeText2.setVisibility(View.GONE);
			}
			
			try
			{
				// The validity text is prefixed with lbl_validofino; without VALIDITA it is
				// emptied but stays visible.
				if (getIntent().getStringExtra("VALIDITA") != null)
				{
					validityText.setText(this.getString(R.string.lbl_validofino) + " " + getIntent().getStringExtra("VALIDITA"));
				}
				else
				{
					validityText.setText("");
				}
			}
			catch (Exception ex)
			{
				validityText.setVisibility(View.GONE);
			}
	    }
	    else
	    {
	    	// Offline, none of the content above is filled in; the views keep their layout state
	    	// except for the icons hidden earlier in onCreate.
	    	AlertDialog alertDialog = new AlertDialog.Builder(CouponDetailActivity.this).create();
			alertDialog.setMessage(this.getString(R.string.msg_alert_offline_ko));
			alertDialog.setButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
	        		@Override
					public void onClick(DialogInterface dialog, int which){
	                dialog.cancel();}});
			alertDialog.show();
	    }
	    
	    
	 }
	 
	 @Override
     public boolean onOptionsItemSelected(MenuItem item) {
         // The home item toggles the slide menu with the cc03 and cbc03 colors, and the event
         // still goes on to the superclass.
         switch (item.getItemId()) {
         case android.R.id.home:
        	slideMenu.toggle(getString(R.string.lbl_prefcolor) + prefs6.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + prefs6.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
        	 break;
         }
         return super.onOptionsItemSelected(item);
     }
	 
	 @Override
	 public void onResume()
	 {
		 super.onResume();
		 // The connection state is refreshed each time the activity returns to the foreground.
		 updateConnectionState();
		 
		 if (online)
		 {
		 }
		 else
		 {
		 }
	 }
	 
	 @Override
	 public void onDestroy()
	 {
		 // Timer.cancel stops further runs of the slideshow task and lets its thread end, so no
		 // page changes are posted after the activity is destroyed.
		 super.onDestroy();
		 // The slideshow timer runs only with two or more images.
		 if (slideTimer != null)
			 slideTimer.cancel();
	 }
}
