/*
 * Shows a catalogue screen with a slide-out menu and a swipeable pager of remote images. The
 * header, body and menu button are themed from default SharedPreferences, with string resources as
 * defaults. onCreate sets up the SlideMenu, then calls updateConnectionState and checks the
 * inherited online flag. When online, it splits the PARAM01 intent extra on '|' into image URLs
 * for ImagePagerAdapter and attaches the CirclePageIndicator. When offline, it shows an alert and
 * leaves the pager without an adapter. The menu button and the home item both toggle the same
 * SlideMenu, reading its colors at click time.
 */
package it.nbf.piazzahr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import it.nbf.applibrary.CirclePageIndicator;
import it.nbf.applibrary.Constants;
import it.nbf.applibrary.RemoteImageView;
import it.nbf.applibrary.BaseActivity;
import it.nbf.slidemenu.SlideMenu;

@SuppressWarnings({"deprecation"})
public class CatalogoActivity extends MenuActivity2 {
	
	/* Members */
	private CirclePageIndicator indicator;
	private TextView titleView;
	private TextView descr1View;
	private TextView descr2View;
	private Button menuButton;
	private ViewPager viewPager;
	private LinearLayout headerLayout;
	private LinearLayout contentLayout;
	
	private Bitmap menuIconBitmap;
	private BitmapDrawable logoDrawable;
	private SlideMenu slideMenu;
	// Image URLs from the PARAM01 extra; the same array is handed to ImagePagerAdapter, so its
	// length is the page count.
	private String[] pageUrls;
	// Default shared preferences, kept as a field so the click handlers read the menu colors when
	// they fire rather than when onCreate ran.
	private SharedPreferences prefs3;
	
	@Override
	public void onBackPressed() {
		handleBackPress();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.catalogo_layout);
		prefs3 = PreferenceManager.getDefaultSharedPreferences(this);
		menuButton = findViewById(R.id.catalogo_menuButton);
		indicator = findViewById(R.id.catalogo_indicator);
		descr1View = findViewById(R.id.catalogo_txtDescr1);
		descr2View = findViewById(R.id.catalogo_txtDescr2);
		titleView = findViewById(R.id.catalogo_txtTitle);
		headerLayout = findViewById(R.id.catalogo_Header);
		contentLayout = findViewById(R.id.catalogo_Layout);
		viewPager = findViewById(R.id.catalogo_viewPager);
		try {
			// The title comes from the TITOLO extra; if setting it throws, the bundled
			// title_catalogo string is used.
			titleView.setText(getIntent().getStringExtra("TITOLO"));
		} catch (Exception e) {
			titleView.setText(getResources().getString(R.string.title_catalogo));
		}
		setLinearLayoutAndTextColors(headerLayout, titleView, prefs3.getString("pref_c01", getResources().getString(R.string.lbl_c01)), prefs3.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
		setLinearLayoutColor(contentLayout, prefs3.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
		setButtonColors(menuButton, prefs3.getString("pref_c01", getResources().getString(R.string.lbl_c01)), prefs3.getString("pref_cb06", getResources().getString(R.string.lbl_cb06)));
		setButtonColors(menuButton, prefs3.getString("pref_c01", getResources().getString(R.string.lbl_c01)), prefs3.getString("pref_cb06", getResources().getString(R.string.lbl_cb06)));
		// A non-empty pref_tb06 turns the menu button into a text button and skips the icon
		// entirely.
		if (!prefs3.getString("pref_tb06", "").equals("")) {
			 menuButton.setText(prefs3.getString("pref_tb06", ""));
		} else {
			 try {
					// The icon is read from the app's private files under the name in
					// pref_menuicon; a missing or unreadable file sends control to the catch,
					// which uses the bundled ic_menu bitmap.
					menuIconBitmap = BitmapFactory.decodeStream(openFileInput(prefs3.getString("pref_menuicon", "ic_menu")));
					menuButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), menuIconBitmap), null, null, null);
					// Scaling the custom bitmap to the bundled ic_menu's width and height keeps a
					// user-supplied icon the same size as the default; the tinted result then
					// replaces the untinted drawable set just above.
					BitmapDrawable buttonDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(menuIconBitmap, BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getHeight(), true));
					menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(buttonDrawable, prefs3.getString("pref_cb06",getString(R.string.lbl_cb06))), null, null, null);
				} catch (Exception e) {
					menuIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu);
					menuButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), menuIconBitmap), null, null, null);
					BitmapDrawable buttonDrawable = new BitmapDrawable(getResources(), menuIconBitmap);
					menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(buttonDrawable, prefs3.getString("pref_cb06",getString(R.string.lbl_cb06))), null, null, null);
				}
		}	
		try {
			slideMenu = findViewById(R.id.catalogo_slideMenu);
			try {
				// pref_tad03 holds seconds as a decimal string, so "1.5" becomes 1500 ms; an empty
				// or non-numeric value throws and the catch below uses Constants.Limits.slideDurationSeconds
				// seconds instead.
				slideMenu.init(this, R.menu.activity_menu, this, (int) ((Double.parseDouble(prefs3.getString("pref_tad03", ""))) * 1000), getString(R.string.lbl_prefcolor) + prefs3.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + prefs3.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
			} catch (Exception e) {
				slideMenu.init(this, R.menu.activity_menu, this, Constants.Limits.slideDurationSeconds.intValue() * 1000, getString(R.string.lbl_prefcolor) + prefs3.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + prefs3.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
			}
			try {
				// The menu logo is decoded from the private file named in pref_menulogo; any
				// failure falls back to the bundled logo_menu drawable.
				Bitmap img = BitmapFactory.decodeStream(openFileInput(prefs3.getString("pref_menulogo", "")));
				logoDrawable = new BitmapDrawable(getResources(), img);
			} catch (Exception e) {
				logoDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu));
			}
			// Color arguments here and in the toggle calls are built by prefixing
			// R.string.lbl_prefcolor to the stored color code, so the preferences hold only the
			// code part.
			buildSlideMenu(slideMenu, getString(R.string.lbl_prefcolor) + prefs3.getString("pref_c03", getResources().getString(R.string.lbl_c03)), logoDrawable.getBitmap());
			menuButton.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					slideMenu.toggle(getString(R.string.lbl_prefcolor) + prefs3.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + prefs3.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
				}
			});
		} catch (Exception e) {
			// Any failure while finding, initialising or building the slide menu hides the button
			// with INVISIBLE, which keeps its space in the header, rather than leaving a button
			// with no menu behind it.
			menuButton.setVisibility(View.INVISIBLE);
		}
		// updateConnectionState sets the inherited online flag that is read just below.
		updateConnectionState();
		if (online) {	
			try {
				// If PARAM01 is absent, getStringExtra returns null, the equals call throws, and
				// the catch hides both pager and indicator.
				if (!getIntent().getStringExtra("PARAM01").equals("")) {
					// The -1 limit keeps trailing empty entries, so "a|b|" gives three pages, the
					// last with an empty URL that never loads an image.
					pageUrls = getIntent().getStringExtra("PARAM01").split("\\|",-1);
					viewPager.setAdapter(new ImagePagerAdapter(pageUrls));
					viewPager.setPageMargin(0);
					// With zero or one page there is nothing to indicate, so the indicator is
					// hidden and the early return skips its color setup.
					if (pageUrls.length <= 1) {
						indicator.setVisibility(View.GONE);
						return;
					} else {
						indicator.setVisibility(View.VISIBLE);
					}
		    	} else {
		    		viewPager.setVisibility(View.GONE);
					indicator.setVisibility(View.GONE);
					return;
		    	}
			} catch (Exception e) {
				viewPager.setVisibility(View.GONE);
				indicator.setVisibility(View.GONE);
				return;
			}
			try {
				// If parseColor rejects the stored color, setViewPager is skipped as well and the
				// indicator stays unattached; the empty catch swallows the error.
				indicator.setFillColor(Color.parseColor(getString(R.string.lbl_prefcolor) + prefs3.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
				indicator.setViewPager(viewPager);
			} catch (Exception e) {
				
			}
		} else {		
			// Offline, only this dialog appears; the pager gets no adapter, and OK just cancels
			// the dialog.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home item toggles the slide menu exactly as the menu button does; every
        // item, home included, still reaches super.
        switch (item.getItemId()) {
	        case android.R.id.home:
	        	slideMenu.toggle(getString(R.string.lbl_prefcolor) + prefs3.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + prefs3.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
	        break;
        }
        return super.onOptionsItemSelected(item);
    }
	
	// Creates one RemoteImageView per URL and loads it through Picasso; the page view itself is
	// the key object returned to the ViewPager.
	private class ImagePagerAdapter extends PagerAdapter {
		
		/* Member Variables */
		private String[] pageUrls;
	
		/* Constructor */
		public ImagePagerAdapter(String[] urls) {
			pageUrls = urls;
		}
	
		@Override
		public int getCount() {
			return pageUrls.length;
		}
	
		@Override
		public boolean isViewFromObject(View view, Object ob) {
			// Identity comparison is enough because instantiateItem returns the page view itself
			// as the key.
			return view == ob;
		}
		
		@SuppressLint("InlinedApi")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPageView(container, position);
		}
	
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Cancelling the pending Picasso request stops a late onSuccess from adding this view
			// back into the container after it is removed.
			Picasso.with(CatalogoActivity.this).cancelRequest((ImageView) object);
			container.removeView((View) object);
		}
		
		@SuppressLint("InlinedApi")
		public View createPageView(final ViewGroup container, int position) {
			// The view is added to the container only in onSuccess, so a page whose URL is empty
			// or fails to load stays an empty slot; the view is returned either way as the page
			// key.
			final RemoteImageView imageView = new RemoteImageView(container.getContext(), true);
			
			try {
				if (!pageUrls[position].equals("")) {
					Picasso.with(CatalogoActivity.this).load(pageUrls[position]).into(imageView, new Callback() { 
						@Override
						public void onSuccess() {
							imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
							container.addView(imageView, -1, -1);
						}
		
						@Override
						public void onError() { 
						}
					});
				}
			} catch (Exception e) {
				// Errors while starting the load are only logged, and the unattached view is still
				// returned.
				Log.d("asd", "asd");
			}
			return imageView;
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the inherited online flag; nothing here reloads the pager when connectivity
		// changes.
		updateConnectionState();
		if (online) {
			
		} else {
			
		}
	}
}
