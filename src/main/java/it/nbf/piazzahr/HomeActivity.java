/*
 * Drives the home screen: it colours the header, menu button and layouts from stored preferences,
 * sets up the slide menu and, when online, builds an image slideshow and a filtered news list from
 * the string extras PARAM01 to PARAM06 of the launching intent. onCreate reads PARAM01 for
 * slideshow size, timing and swipe, loads the PARAM02 image URLs into a ViewPager through
 * ImagePagerAdapter, and fills up to five filter buttons from the PARAM05 labels and PARAM06
 * codes. Filter clicks and some news-row clicks call requestNews, which starts a NEWSLIST server
 * task. Its answer comes back through onDocumentLoadedWithDialog, which parses it with NewsParser,
 * fills the list and clears the busy flag that the filter buttons set. A tap on a slide calls
 * openSlideTarget, which opens a URL or another screen chosen by the PARAM03 and PARAM04 entries
 * at the same index.
 */
package it.nbf.piazzahr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Callback;

import it.nbf.applibrary.CirclePageIndicator;
import it.nbf.applibrary.Constants;
import it.nbf.applibrary.NewsItem;
import it.nbf.applibrary.NewsParser;
import it.nbf.applibrary.NoScrollListView;
import it.nbf.applibrary.RemoteImageView;
import it.nbf.applibrary.RequestParam;
import it.nbf.applibrary.ServerRequestTask;
import it.nbf.applibrary.CardRecord;
import it.nbf.applibrary.BaseActivity;
import it.nbf.slidemenu.SlideMenu;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class HomeActivity extends MenuActivity2 {

	/**
	 * Default shared preferences of the app. Every colour, icon and timing setting below is read
	 * from here, with a string resource as the fallback when the key is absent.
	 */
	private SharedPreferences prefs8;
	
	private TextView titleView;
	private CirclePageIndicator pageIndicator;
	private ViewPager viewPager;
	private Button menuButton;
	private Button filterButton1;
	private Button filterButton2;
	private Button filterButton3;
	private Button filterButton4;
	private Button filterButton5;
	
	private Bitmap menuBitmap;
	private BitmapDrawable logoDrawable;
	private SlideMenu slideMenu;
	private NoScrollListView newsList;
	private NewsRowAdapter newsRowAdapter;
	
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;
	
	private List<RequestParam> requestParams;
	private RequestParam requestParam;
	private NewsParser newsParser;
	private NewsItem selectedNews;
	
	private LinearLayout slideMainLayout;
	private LinearLayout headerLayout;
	private RelativeLayout mainLayout;
	private GradientDrawable headerBackground;
	private LinearLayout filterLayout;
	private LinearLayout filterMainLayout;
	private LinearLayout mainSlideLayout;
	
	/**
	 * Slide and filter data split from pipe-separated intent extras. pageImages comes from
	 * PARAM02, pageTargets from PARAM03, pageTargetKinds from PARAM04, filterLabels from PARAM05
	 * and filterValues from PARAM06. The same index in each array describes the same slide or the
	 * same filter.
	 */
	private String[] pageImages;
	private String[] pageTargetKinds;
	private String[] pageTargets;
	private String[] filterLabels;
	private String[] filterValues;
	
	/**
	 * Codes sent as v01 by requestNews; filterCodeN belongs to filterButtonN and stays null if
	 * that button received no entry.
	 */
	private String filterCode1;
	private String filterCode2;
	private String filterCode3;
	private String filterCode4;
	private String filterCode5;
	
	/**
	 * swipeEnabled decides whether taps on the pager open slide targets; slideshowEnabled decides
	 * whether the auto-advance timer is started once the images are set.
	 */
	private Boolean swipeEnabled=false;
	private Boolean slideshowEnabled=false;
	/**
	 * Set by a filter button click and cleared at the end of onDocumentLoadedWithDialog, so
	 * further filter clicks are ignored while a request is pending.
	 */
	private Boolean busy=false;
	
	/**
	 * Seconds between automatic slide changes; replaced by the third PARAM01 field when that field
	 * is present and at least 1.
	 */
	private Integer slideDuration=Constants.Limits.slideDurationSeconds;
	private Timer slideTimer;
	/**
	 * Index 0 to 4 of the active filter button; the news-row click handler uses it to choose which
	 * filterCode to request again.
	 */
	private Integer selectedFilter=0;
	
	/**
	 * Items handed to NewsParser on each NEWSLIST answer; a filter click clears it so the new
	 * filter starts from an empty list.
	 */
	private List<NewsItem> newsItems=new LinkedList<NewsItem>();
	private String newsFilterFlag="N";
	
	/**
	 * Each feature below sits in its own try, so a malformed extra or preference only disables
	 * that feature. The order matters: the PARAM01 settings must be read before the image thread,
	 * the timer and the touch listener use slideshowEnabled, slideDuration and swipeEnabled.
	 */
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_layout);

		prefs8 = PreferenceManager.getDefaultSharedPreferences(this);
		
		filterButton1 = findViewById(R.id.home_btnFiltro1);
		filterButton2 = findViewById(R.id.home_btnFiltro2);
		filterButton3 = findViewById(R.id.home_btnFiltro3);
		filterButton4 = findViewById(R.id.home_btnFiltro4);
		filterButton5 = findViewById(R.id.home_btnFiltro5);
		
		menuButton = findViewById(R.id.home_menuButton);
		pageIndicator = findViewById(R.id.home_indicator);
		titleView = findViewById(R.id.home_txtTitle);
		mainLayout = findViewById(R.id.home_Layout);
		newsList = findViewById(R.id.lst_news);
		headerLayout = findViewById(R.id.home_Header);
		filterLayout = findViewById(R.id.home_lytFiltri);
		filterMainLayout = findViewById(R.id.home_lytFiltriMain);
		slideMainLayout = findViewById(R.id.home_lytSlideMain);
		viewPager = findViewById(R.id.home_viewPager);
		mainSlideLayout=findViewById(R.id.home_mainSlideMain);
		
		// If reading the TITOLO extra throws, the title falls back to the home title resource.
		try {
			titleView.setText(getIntent().getStringExtra("TITOLO"));
		} catch (Exception e) {
			titleView.setText(getResources().getString(R.string.title_home));
		}
		
		// Each colour call takes a stored preference value and falls back to the matching lbl_
		// string resource when the key is missing.
		setLinearLayoutAndTextColors(headerLayout, titleView,
				prefs8.getString("pref_c01",
						getResources().getString(R.string.lbl_c01)),
				prefs8.getString("pref_fc01",
						getResources().getString(R.string.lbl_fc01)));

		setRelativeLayoutColor(mainLayout,
				prefs8.getString("pref_c02",
						getResources().getString(R.string.lbl_c02)));
		
		setRelativeLayoutColor(mainLayout,
				prefs8.getString("pref_c02",
						getResources().getString(R.string.lbl_c02)));
		
		setLinearLayoutColor(mainSlideLayout,
				prefs8.getString("pref_c02",
						getResources().getString(R.string.lbl_c02)));
		
		setLinearLayoutColor(filterMainLayout,
				prefs8.getString("pref_c02",
						getResources().getString(R.string.lbl_c02)));
		
		setButtonColors(menuButton, 
		prefs8.getString("pref_c01", getResources().getString(R.string.lbl_c01)),
			prefs8.getString("pref_cb06",
				getResources().getString(R.string.lbl_cb06)));
		
		// The filter bar background is a GradientDrawable. Its fill colour is built by prepending
		// the lbl_prefcolor resource to the pref_bc02 value before parsing. headerBackground is
		// later handed to the filter button colour scheme.
		headerBackground = (GradientDrawable) filterLayout.getBackground();
		headerBackground
		.setColor(Color.parseColor(getResources()
				.getString(R.string.lbl_prefcolor)
				+ prefs8.getString(
						"pref_bc02",
						getResources().getString(
								R.string.lbl_bc02))));
		
		// A non-empty pref_tb06 shows a text label on the menu button; otherwise an icon is drawn
		// instead.
		if (!prefs8.getString("pref_tb06", "").equals("")) {
			menuButton.setText(prefs8.getString("pref_tb06", ""));
			}
			
			else {
				
				// Loads the icon file named by pref_menuicon from the app's private files and
				// scales it to the width and height of the built-in ic_menu drawable, so a custom
				// image of any size shows at the standard size. It is then tinted with pref_cb06;
				// the second setCompoundDrawables call replaces the first.
				try {
					menuBitmap=BitmapFactory.decodeStream(openFileInput(prefs8.getString("pref_menuicon", "ic_menu")));
					menuButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), menuBitmap),null,null,null);
					BitmapDrawable topIcon=new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(menuBitmap, BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_menu).getWidth(), BitmapFactory.decodeResource(getResources(),
									R.drawable.ic_menu).getHeight(), true));
		      		menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(topIcon,prefs8.getString("pref_cb06", getString(R.string.lbl_cb06))),null,null,null);
				} 
				
				catch (Exception ex) {
					// If the file is missing or cannot be decoded, the built-in ic_menu bitmap is
					// used unscaled with the same tint.
					menuBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.ic_menu);
					menuButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), menuBitmap),null,null,null);
					BitmapDrawable topIcon=new BitmapDrawable(getResources(), menuBitmap);
		      		menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(topIcon,prefs8.getString("pref_cb06", getString(R.string.lbl_cb06))),null,null,null);
				}
				
			}
		
		// Any failure while setting up the slide menu, its logo or the button listener is caught
		// below. The menu button is then hidden, so no button is shown without a working menu.
		try {
		
		slideMenu = findViewById(R.id.home_slideMenu);
		try {
		// pref_tad03 is in seconds and may be fractional. For example, "0.3" becomes 300 ms. A
		// missing or non-numeric value falls back to Constants.Limits.slideDurationSeconds.
		slideMenu.init(this, R.menu.activity_menu, this, 
				(int)(Double.parseDouble(prefs8.getString("pref_tad03", ""))*1000), 
				getString(R.string.lbl_prefcolor)
				+ prefs8.getString("pref_cc03", getResources().getString(
								R.string.lbl_cc03)), 
								getString(R.string.lbl_prefcolor)
								+ prefs8.getString("pref_cbc03", getResources().getString(
												R.string.lbl_cbc03)));
		} 
		
		catch (Exception ex) {
			slideMenu.init(this, R.menu.activity_menu, this, Constants.Limits.slideDurationSeconds*1000, 
				getString(R.string.lbl_prefcolor)
				+ prefs8.getString("pref_cc03", getResources().getString(
								R.string.lbl_cc03)), 
								getString(R.string.lbl_prefcolor)
								+ prefs8.getString("pref_cbc03", getResources().getString(
												R.string.lbl_cbc03)));	
			}
		
		// The menu logo comes from the private file named by pref_menulogo; an empty name or an
		// unreadable file falls back to the logo_menu drawable.
		try {
			Bitmap bitmap =BitmapFactory.decodeStream(openFileInput(prefs8.getString("pref_menulogo", "")));
			logoDrawable=new BitmapDrawable(getResources(),bitmap);
		} 
		
		catch (Exception ex) {
			logoDrawable=new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu));
		}
			
		buildSlideMenu(slideMenu, 
		getString(R.string.lbl_prefcolor)
		+ prefs8.getString("pref_c03", getResources().getString(
						R.string.lbl_c03)), logoDrawable.getBitmap());
			
		// The same two colours given to init are passed again on every toggle.
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				slideMenu.toggle(
						getString(R.string.lbl_prefcolor)
						+ prefs8.getString("pref_cc03", getResources().getString(
										R.string.lbl_cc03)), 
										getString(R.string.lbl_prefcolor)
										+ prefs8.getString("pref_cbc03", getResources().getString(
														R.string.lbl_cbc03)));
			}
		});
		
	} 
		
	catch (Exception ex) {
		menuButton.setVisibility(View.INVISIBLE);
	}
		
	// updateConnectionState sets online. Offline, the screen only shows an alert and builds
	// neither the slideshow nor the news list.
	updateConnectionState();
		
	if (online) {
		
		try {
		
		// PARAM01 holds four pipe-separated fields: size, slideshow flag, duration in seconds and
		// swipe flag. The -1 limit keeps empty fields, so "M||5|S" gives four entries with an
		// empty second one. A missing extra or a field count below four throws into the catch
		// below, which keeps whatever was set up to that point.
		String[] slideSettings=getIntent().getStringExtra("PARAM01").split("\\|", -1);
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = getResources().getDisplayMetrics().widthPixels;
        int height=0;
        float fpixels_per_inch = getResources().getDisplayMetrics().density;
		
        // The slider height follows the screen width in pixels. Every size and the default use the
        // same 5:8 ratio in integer arithmetic. For a width of 1080, S gives 1080*50/80 = 675 and
        // XL gives 1080*200/320 = 675.
        if (slideSettings.length>0) {
        	
        	if (slideSettings[0].equals("S")) {
        		
        		height=width*50/80;
        	}
        	
        	else if (slideSettings[0].equals("M")) {
        		
        		height=width*100/160;
        	}
        	
        	else if (slideSettings[0].equals("L")) {
        		
        		height=width*150/240;
        	}
        	
        	else if (slideSettings[0].equals("XL")) {
        		
        		height=width*200/320;
        	}
        	
        	else {
        		height=width*100/160;
			}
        	
        	height=Math.round(height);
        	slideMainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        	viewPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        	filterMainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        	
        // With fewer than two fields this index throws before slideshowEnabled is set, so the
        // slideshow stays off.
        if (!slideSettings[1].equals("") && slideSettings[1]!=null) {
			
        	// result unused: the slideshow always runs
        	slideSettings[1].equals("S");
		}
        
        // The slideshow is switched on whatever slideSettings[1] holds.
        slideshowEnabled=true;
        
        // Integer.parseInt throws on a non-numeric value. The jump to the catch skips the swipe
        // setting, which leaves swipeEnabled false.
        if (!slideSettings[2].equals("") && slideSettings[2]!=null) {
			
			slideDuration=Integer.parseInt(slideSettings[2]);
			
			// The slideshow timer takes no period of zero or less, so those get the default too.
			if (slideDuration<1) {
				slideDuration=Constants.Limits.slideDurationSeconds;
			}
		} 
        
        else {
			slideDuration=Constants.Limits.slideDurationSeconds;
		}
        
        // The chosen duration is committed to pref_durationslide so that it stays in preferences
        // after this screen.
        SharedPreferences.Editor editor = prefs8.edit();
		editor.putString("pref_durationslide", slideDuration.toString());
		editor.commit();
        
        // Swipe-to-open is on only for the exact value "S"; any other value or an empty field
        // turns it off.
        if (!slideSettings[3].equals("") && slideSettings[3]!=null) {
			
        	if (slideSettings[3].equals("S")) {
        		swipeEnabled=true;
			}
        	
        	else {
        		swipeEnabled=false;
			}
		} 
        
        else {
			swipeEnabled=false;
		}
		} 
		
				catch (Exception ex) {
		}
		
		// PARAM02 carries the pipe-separated image URLs. A missing extra throws and is caught, so
		// neither the dialog nor the slideshow appears.
		try {
			
			if (!getIntent().getStringExtra("PARAM02").equals("")
			&& getIntent().getStringExtra("PARAM02") != null) {
			
			// The dialog is shown as not cancellable before the URLs are split; the UI-thread
			// block below dismisses it.
			progressDialog=new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.activity_dialog);
			
			LinearLayout progressLayout=progressDialog.findViewById(R.id.dialog_layoutProgressBar);
			
			ProgressBar progressBar;
			
			// pref_ais10 picks the spinner. "0" or a missing key gives the normal style, as does
			// "1"; "2" gives the large style. Any other value adds no spinner.
			if (prefs8.getString("pref_ais10", "0").equals("0")) {
				
				progressBar=new ProgressBar(this, null, android.R.attr.progressBarStyle);
				progressBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				progressBar.setPadding(0, 0, 0, 10);
				progressLayout.addView(progressBar);
			} 
			
			else if (prefs8.getString("pref_ais10", "1").equals("1")) {
				
				progressBar=new ProgressBar(this, null, android.R.attr.progressBarStyle);
				progressBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				progressBar.setPadding(0, 0, 0, 10);
				progressLayout.addView(progressBar);
			}
			
			else if (prefs8.getString("pref_ais10", "").equals("2")) {
				progressBar=new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
				progressBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				progressBar.setPadding(0, 0, 0, 10);
				progressLayout.addView(progressBar);
			}
			
			TextView descrView=progressDialog.findViewById(R.id.dialog_txtDescr);
			descrView.setText(getString(R.string.lbl_caricamento));
				 
			// The worker thread only splits the URLs and reads display metrics. All view work is
			// posted back with runOnUiThread, since views may only be changed on the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
				
					pageImages = getIntent().getStringExtra("PARAM02").split("\\|", -1);
					DisplayMetrics metrics = new DisplayMetrics();
			        getWindowManager().getDefaultDisplay().getMetrics(metrics);
					
			         runOnUiThread(new Runnable() {
			         
						@Override
						 public void run() { 
							
							progressDialog.dismiss();
							
							// The page indicator is wired up only for two or more images. A colour
							// that fails to parse is caught, and that also skips setViewPager, so
							// the indicator stays unbound.
							if (pageImages.length>0) {
								   
								   viewPager.setAdapter(new ImagePagerAdapter(pageImages));
									
								   if (pageImages.length>1) {
										
										try {
											pageIndicator.setFillColor(Color
											.parseColor(getString(R.string.lbl_prefcolor)
											+ prefs8.getString(
											"pref_bc02",
											getResources().getString(R.string.lbl_bc02))));
									    pageIndicator.setViewPager(viewPager);
									    } 
									   
									   catch (Exception ex) {
									}
									    
								} 
								   
									else {
										pageIndicator.setVisibility(View.GONE);
									}
								   
								   // The timer runs on its own thread, so each tick posts the page
								   // change to the UI thread. The first delay and the period both
								   // equal slideDuration seconds; for example, 5 gives 5000 ms.
								   if (slideshowEnabled) {
								    slideTimer=new Timer();
								    slideTimer.schedule(new TimerTask() {
					
									@Override
									public void run() {
										
										runOnUiThread(new Runnable() {
										
											@Override
											public void run() {
												int nextPage;
												
												// With three images the pages go 0, 1, 2, 0. The
												// jump back to 0 has no animation, so the pager does
												// not visibly scroll back through every page.
												if (viewPager.getCurrentItem()==pageImages.length-1) {
													nextPage=0;
												} 
												
												else {
													nextPage=viewPager.getCurrentItem()+1;
												}
												if (nextPage==0) {
													viewPager.setCurrentItem(nextPage, false);
												}
												
												else {
												viewPager.setCurrentItem(nextPage, true);
												}
											}
										});
									}
								}, slideDuration*1000,slideDuration*1000);
							}      
							}
						}
					});
				}
			}).start();
			
			
			}
		}
		 catch (Exception ex) {
		}
		
		
		try {
			
			if (swipeEnabled) {
				// Keeps the position of each touch-down and treats the release as a tap when it
				// lands within 50 pixels on both axes. Down at (100, 200) and up at (130, 240)
				// counts as a tap; up at (180, 200) counts as a swipe. Returning false lets the
				// ViewPager still handle swipes itself.
				viewPager.setOnTouchListener(new View.OnTouchListener() {
					
					private  float startX;
					private float startY;
	                private int tolerance = 50;      
	                @Override
	                public boolean onTouch(View v, MotionEvent event) {
	                    switch (event.getAction()) {
	                        case MotionEvent.ACTION_DOWN:
	                            startX =  event.getX();
	                            startY =  event.getY();
	                            break;
	                        case MotionEvent.ACTION_UP:
	                            boolean sameX = startX + tolerance > event.getX() && startX - tolerance < event.getX();
	                            boolean sameY = startY + tolerance > event.getY() && startY - tolerance < event.getY();

	                            if (sameX && sameY) { //When the user is not swiping.
	                               openSlideTarget();
	                            }
	                            break;
	                        case MotionEvent.ACTION_MOVE:
	                            return false;
	                    }
	                    return false;
	                }
				 });	
			} 
		}
		
			catch (Exception ex) {
		}
		
		// The filter bar is used only when both the PARAM05 labels and the PARAM06 codes are
		// non-empty. Otherwise it is hidden and a single unfiltered request is made.
		if (getIntent().getStringExtra("PARAM05") != null
				&& !getIntent().getStringExtra("PARAM05").equals("")
				&& getIntent().getStringExtra("PARAM06") != null
				&& !getIntent().getStringExtra("PARAM06").equals("")) {
			try {
			
			applyButtonColorScheme(0, headerBackground, filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
			filterLabels=getIntent().getStringExtra("PARAM05").split("\\|", -1);
			filterValues=getIntent().getStringExtra("PARAM06").split("\\|", -1);
			
			// Each code goes to the first button that is not yet visible, so entries fill buttons
			// 1 to 5 in order and any entry past the fifth finds no free button and is dropped. An
			// exception for one entry, such as fewer labels than codes, is caught so the loop goes
			// on.
			for (int i=0;i<filterValues.length;i++) {
				
				try {
				
				if (filterButton1.getVisibility() != View.VISIBLE) {
					filterButton1.setVisibility(View.VISIBLE);
					filterButton1.setText(filterLabels[i]);
					filterCode1=filterValues[i];
				}
				
				else if (filterButton2.getVisibility() != View.VISIBLE) {
					filterButton2.setVisibility(View.VISIBLE);
					filterButton2.setText(filterLabels[i]);
					filterCode2=filterValues[i];
				}
				
				else if (filterButton3.getVisibility() != View.VISIBLE) {
					filterButton3.setVisibility(View.VISIBLE);
					filterButton3.setText(filterLabels[i]);
					filterCode3=filterValues[i];
				}
				
				else if (filterButton4.getVisibility() != View.VISIBLE) {
					filterButton4.setVisibility(View.VISIBLE);
					filterButton4.setText(filterLabels[i]);
					filterCode4=filterValues[i];
				}
				
				else if (filterButton5.getVisibility() != View.VISIBLE) {
					filterButton5.setVisibility(View.VISIBLE);
					filterButton5.setText(filterLabels[i]);
					filterCode5=filterValues[i];
				}
				}
				
					catch (Exception ex) {
				}
			}
			}
			
				catch (Exception ex) {
			}
			
			// All five buttons follow one pattern: ignore the click while busy, clear the
			// collected items and the list, set selectedFilter, reset the parser to block 1,
			// recolour the buttons and request with that button's code. newsParser is null until
			// the first answer arrives, which is why setNextBlock has its own try.
			filterButton1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					if (!busy) {
						busy=true;
						hideKeyboard();
										
					newsItems.clear();
					newsList.setAdapter(null);
					selectedFilter=0;
					
					try {
						newsParser.setNextBlock(1);
					}
					
					catch (Exception ex) {}
					
					applyButtonColorScheme(selectedFilter, (GradientDrawable) filterButton1.getBackground(),filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
					requestNews(filterCode1);
					}
				}
			});
			
			filterButton2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					if (!busy) {
						busy=true;
						hideKeyboard();
										
					newsItems.clear();
					newsList.setAdapter(null);
					selectedFilter=1;
					
					try {
						newsParser.setNextBlock(1);
					}
					
					catch (Exception ex) {}
					
					applyButtonColorScheme(selectedFilter, (GradientDrawable) filterButton1.getBackground(),filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
					requestNews(filterCode2);
					}
				}
			});
			
			filterButton3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					if (!busy) {
						busy=true;
						hideKeyboard();
										
					newsItems.clear();
					newsList.setAdapter(null);
					selectedFilter=2;
					
					try {
						newsParser.setNextBlock(1);
					}
					
					catch (Exception ex) {}
					
					applyButtonColorScheme(selectedFilter, (GradientDrawable) filterButton1.getBackground(),filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
					requestNews(filterCode3);
					}
				}
			});
			
			filterButton4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					if (!busy) {
						busy=true;
						hideKeyboard();
										
					newsItems.clear();
					newsList.setAdapter(null);
					selectedFilter=3;
					
					try {
						newsParser.setNextBlock(1);
					}
					
					catch (Exception ex) {}
					
					applyButtonColorScheme(selectedFilter, (GradientDrawable) filterButton1.getBackground(),filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
					requestNews(filterCode4);
					}
				}
			});
			
			filterButton5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					if (!busy) {
						busy=true;
						hideKeyboard();
										
						newsItems.clear();
						newsList.setAdapter(null);
						selectedFilter=4;
						
						try {
							newsParser.setNextBlock(1);
						}
						
						catch (Exception ex) {}
						
						applyButtonColorScheme(selectedFilter, (GradientDrawable) filterButton1.getBackground(),filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
						requestNews(filterCode5);
					}
				}
			});
					
			// The first filter's news loads at start without a click, so busy is not set for this
			// request.
			requestNews(filterCode1);
		}
		
			else {
			filterLayout.setVisibility(View.GONE);
			
			// Without filters only block 1 is requested, and no v01 parameter is sent.
			List<RequestParam> params=new ArrayList<RequestParam>();
			params.add(new RequestParam("nbloc", "1"));
			asyncTask = new ServerRequestTask(HomeActivity.this, "NEWSLIST",params,false).execute();
			}
		}
		
			else {
		
				// Offline at start: an alert whose OK button cancels it. Filters, slideshow and
				// news are never built in this case.
				alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setMessage(getString(R.string.msg_alert_offline_ko));
				alertDialog.setButton(getString(R.string.btn_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				alertDialog.show();
			}
		
		}
	
	/**
	 * Pager adapter over an array of image URLs, with one page per entry.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private String[] imageUrls;
		public ImagePagerAdapter(String[] imageUrls) {
			this.imageUrls = imageUrls;
		}

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		@SuppressLint("InlinedApi")
		public Object instantiateItem(ViewGroup view, int position) {
			return loadImage(view, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Cancels any Picasso load still in flight for a page being removed, so the load does
			// not finish into a discarded view.
			Picasso.with(HomeActivity.this).cancelRequest((ImageView) object);
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {			
			// Pages are matched by the view itself, because instantiateItem returns the image view
			// as the page key.
			return (arg0==arg1);
		}

		@SuppressLint("InlinedApi")
		public View loadImage(final ViewGroup container, final int position) {
			// The view is returned at once but added to the container only in onSuccess. A page
			// whose URL is empty or whose image fails to load therefore stays with nothing
			// attached.
			final RemoteImageView imageView = new RemoteImageView(container.getContext(), false);
			
			try {
			
			if (!imageUrls[position].equals("")) {
				
				Picasso.with(HomeActivity.this)
				.load(imageUrls[position])
				
				.into(imageView, new Callback() {
				@Override
				public void onSuccess() {
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setAdjustViewBounds(true);
					
					container.addView(imageView);
				}
			
				@Override
				public void onError() {}
				});
			}
		} 
			
				catch (Exception ex) {
		}
		
		     return imageView;
		  }
	}
	
	/**
	 * Builds the NEWSLIST request from two parameters. nbloc is the next block reported by
	 * newsParser, or 1 when there is no parser yet or the call fails. v01 is the given filter
	 * code. The answer comes back through onDocumentLoadedWithDialog, and any exception while
	 * starting the request is swallowed.
	 */
	public void requestNews(String filterCode) { 
		try {
			
        	requestParams=new ArrayList<RequestParam>();
			
			try {
				requestParam=new RequestParam("nbloc", newsParser.getNextBlock().toString());
			} 
			
				catch (Exception ex) {
				requestParam=new RequestParam("nbloc", "1");
			}
			
			requestParams.add(requestParam);	
			requestParam=new RequestParam("v01", filterCode);
			requestParams.add(requestParam);
			asyncTask = new ServerRequestTask(HomeActivity.this, "NEWSLIST",requestParams,false).execute();
        } 
			
				catch (Exception ex) {
			}
		}
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {

	    	// The action-bar home item opens or closes the slide menu, and the event still goes on
	    	// to the superclass.
	    	if (item.getItemId() == android.R.id.home) {
	    		
	    		slideMenu.toggle(
						getString(R.string.lbl_prefcolor)
						+ prefs8.getString("pref_cc03", getResources().getString(
										R.string.lbl_cc03)), 
										getString(R.string.lbl_prefcolor)
										+ prefs8.getString("pref_cbc03", getResources().getString(
														R.string.lbl_cbc03)));
	    	}
	    	

	        return super.onOptionsItemSelected(item);
	    }
	 
	 /**
	  * Opens the target of the slide now on screen. PARAM03 holds one target per slide and PARAM04
	  * its kind, both pipe-separated. Kind "E" opens the target as a URI in a viewer; kind "I"
	  * maps a key to one of the app's screens. Any exception, such as a pager index past the
	  * arrays, is swallowed.
	  */
	 public void openSlideTarget() {
			
			try {
				
				if (!getIntent().getStringExtra("PARAM03").equals("")
						&& getIntent().getStringExtra("PARAM03") != null
						&& !getIntent().getStringExtra("PARAM04").equals("")
						&& getIntent().getStringExtra("PARAM04") != null) {
					
					pageTargets=getIntent().getStringExtra("PARAM03").split("\\|", -1);
					pageTargetKinds=getIntent().getStringExtra("PARAM04").split("\\|", -1);
					
					// The two arrays must be non-empty and of equal length. When they are, showing
					// page 1 uses entry 1 of each; arrays of unequal length open nothing.
					if (pageTargets.length > 0 && pageTargetKinds.length>0 && pageTargets.length==pageTargetKinds.length) {
						
						if (pageTargetKinds[viewPager.getCurrentItem()].equals("E")) {
							
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pageTargets[viewPager.getCurrentItem()])));
						} 
						
						else if (pageTargetKinds[viewPager.getCurrentItem()].equals("I")) {
							
							Intent intent = null;
							String menuType="";

							// menuType keeps the key, so the menu record with the same host call
							// id can be found below.
							if (pageTargets[viewPager.getCurrentItem()].equals("CARD")) {
								
								intent = new Intent(HomeActivity.this,CardDetailActivity.class);
								menuType="CARD";
							}
								else if (pageTargets[viewPager.getCurrentItem()].equals("PDVLIST")) {
									
									intent = new Intent(HomeActivity.this,PdvActivity.class);
									menuType="PDVLIST";
								}
									else if (pageTargets[viewPager.getCurrentItem()].equals("MAP")) {
										
										intent = new Intent(HomeActivity.this,
												MappaActivity.class);
										menuType="MAP";
									} 
										else if (pageTargets[viewPager.getCurrentItem()].equals("MOVLIST")) {
											
										intent = new Intent(HomeActivity.this,
												MovimentoActivity.class);
										menuType="MOVLIST";
										} 
											else if (pageTargets[viewPager.getCurrentItem()].equals("CONTACTS")) {
												
											intent = new Intent(HomeActivity.this,
													ContattiActivity.class);
											menuType="CONTACTS";
											} 
												else if (pageTargets[viewPager.getCurrentItem()].equals("PROFILE")) {
												
												intent=new Intent(HomeActivity.this, ProfileActivity.class);
												menuType="PROFILE";
											}	
													else if (pageTargets[viewPager.getCurrentItem()].equals("CATALOG")) {

													intent = new Intent(HomeActivity.this,
															CatalogoActivity.class);
													menuType="CATALOG";
													} 
														else if (pageTargets[viewPager.getCurrentItem()].equals("COUPONLIST")) {
															
														intent = new Intent(HomeActivity.this,
																CouponActivity.class);
														menuType="COUPONLIST";
														} 
															else if (pageTargets[viewPager.getCurrentItem()].equals("REFERENZELIST")) {
																
															intent = new Intent(HomeActivity.this,
																	ReferenzeActivity.class);
															menuType="REFERENZELIST";
															} 
																else if (pageTargets[viewPager.getCurrentItem()].equals("CREDITS")) {
																
																intent = new Intent(HomeActivity.this,
																		InfoActivity.class);
																menuType="CREDITS";
																} 
																	else if (pageTargets[viewPager.getCurrentItem()].equals("INVITEFRIEND")) {
																
																	intent = new Intent(HomeActivity.this,
																			AmicoActivity.class);
																	menuType="INVITEFRIEND";
																	} 
																		else if (pageTargets[viewPager.getCurrentItem()].equals("SETTINGS")) {
																		
																		intent = new Intent(HomeActivity.this,
																				PreferenceActivity.class);
																		menuType="SETTINGS";
																		} 
																			else if (pageTargets[viewPager.getCurrentItem()].equals("PREMIOLIST")) {
																			
																			intent = new Intent(HomeActivity.this,
																					PremioActivity.class);
																			menuType="PREMIOLIST";
																			} 
																				else if (pageTargets[viewPager.getCurrentItem()].equals("NEWSLIST")) {
																				
																				intent = new Intent(HomeActivity.this,
																						NewsActivity.class);
																				menuType="NEWSLIST";
											} 
												
												// Searches the stored menu records for the one whose
												// host call id equals menuType. It saves that
												// record's index as pref_idmenu and copies its title
												// and PARAM01 to PARAM06 onto the intent, so the
												// target opens with the same extras as when chosen
												// from the menu. If several records match, the last
												// one's values win.
												List<CardRecord> dataRecord = loadMenuItems("menu_data");

												for (int i = 0; i < dataRecord.size(); i++) {
														
														if (dataRecord.get(i).getHostCallId().equals(menuType)) {

															SharedPreferences.Editor editor = prefs8.edit();
															editor.putInt("pref_idmenu", i);
															editor.commit();
															
															intent.putExtra("TITOLO",dataRecord.get(i).getTitle());
															intent.putExtra("PARAM01",dataRecord.get(i).getParam01());
															intent.putExtra("PARAM02",dataRecord.get(i).getParam02());
															intent.putExtra("PARAM03",dataRecord.get(i).getParam03());
															intent.putExtra("PARAM04",dataRecord.get(i).getParam04());
															intent.putExtra("PARAM05",dataRecord.get(i).getParam05());
															intent.putExtra("PARAM06",dataRecord.get(i).getParam06());
															}
																
														}
						  
								// Home is finished once the target activity starts, so going
								// back does not return to this screen.
								startActivity(intent);
								finish();
							}
						  }
						}
					
			}
			
				catch (Exception ex) {
				}
		}
	 
	 /**
	  * Callback of the server task. A valid NEWSLIST answer is parsed into news rows and their
	  * click handling is wired up. An invalid answer shows the task's error code, and any
	  * exception shows a generic error. At the end of both paths the progress dialog is dismissed
	  * and busy is cleared, which re-enables the filter buttons.
	  */
	 @Override
		public void onDocumentLoadedWithDialog(Boolean valid, Document documentToParse, final String idOperation, String errorCode,final ProgressDialog progressDialog) {
				
				try {
					if (valid) {
						
						if (idOperation.equals("NEWSLIST")) {
							
							// Dismisses the progress dialog once the list has been laid out. From
							// API 16 the listener removes itself after its first call; on older
							// versions it stays registered.
							newsList.getViewTreeObserver().addOnGlobalLayoutListener(
						            new ViewTreeObserver.OnGlobalLayoutListener() {

						                @SuppressLint("NewApi")
										@Override
						                public void onGlobalLayout() {
						                	
						                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						                    	newsList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						                    }
						                    
						                    progressDialog.dismiss();
						                }
						            });
							
							// NewsParser receives the items collected so far; once there are more
							// than 50, only a subList view of the first 50 is passed.
							if (newsItems.size()>50) {
								newsParser=new NewsParser(documentToParse, HomeActivity.this, newsItems.subList(0, 50));
							}
							
								else {
								newsParser=new NewsParser(documentToParse,HomeActivity.this,newsItems);
								}
							
							// A non-empty parser error message is shown in an alert. Otherwise the
							// rows are shown only when the parser's description is empty; a
							// non-empty description is shown as the alert message instead.
							if (!newsParser.getErrorMessage().equals("")) {
								alertDialog = new AlertDialog.Builder(this).create();
								alertDialog.setMessage(newsParser.getErrorMessage());
								alertDialog.setButton(getString(R.string.btn_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								});
								alertDialog.show();
							}
							
							else if (newsParser.getDescription().equals("")) {
									
									newsRowAdapter=new NewsRowAdapter(HomeActivity.this,R.layout.newsrow_layout,newsParser.getNews(),HomeActivity.this);
									newsList.setAdapter(newsRowAdapter);
									
									// Row clicks are wired up only when there is at least one row.
									if (newsParser.getNews().size()>0) {
										
										AdapterView.OnItemClickListener onItemClickListener = 
												new AdapterView.OnItemClickListener() {
													
													@Override
													public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
														
														selectedNews=(NewsItem) parent.getItemAtPosition(position);
														
														// A row whose ShowDetails is "N" is removed from the
														// parser's list, and the current filter is requested
														// again, with selectedFilter choosing the code. Any
														// other row opens a page that depends on its type.
														if (selectedNews.getShowDetails().equals("N")) {
															newsParser.getNews().remove(position);
															
															switch (selectedFilter) {
				
															case 0:
																requestNews(filterCode1);
																break;
																
															case 1:
																requestNews(filterCode2);
																break;
																
															case 2:
																requestNews(filterCode3);
																break;
																
															case 3:
																requestNews(filterCode4);
																break;
																
															case 4:
																requestNews(filterCode5);
																break;
																
															default:
																break;
															}
														}
														
														else {
															if (selectedNews.getType().equals("08")
																	|| selectedNews.getType().equals("09")
																	|| selectedNews.getType().equals("18")
																	|| selectedNews.getType().equals("10")
																	|| selectedNews.getType().equals("16")) {
																try {
																	// For these types the id holds two parts joined by
																	// "_". For example, "123_456" gives a Facebook post
																	// address with 123 as the page and 456 as the post.
																	// An id with no "_" makes tokens[1] throw, which
																	// shows the open-error alert.
																	String[] tokens=selectedNews.getId().split("_",-1);
																	String URL ="https://www.facebook.com/"+tokens[0]+"/posts/"+tokens[1];
																	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
																	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
																	startActivity(intent);
																} 
																	catch (Exception ex) {
																		
																		alertDialog = new AlertDialog.Builder(
																				HomeActivity.this).create();
																		alertDialog
																				.setMessage(getString(R.string.lbl_erroreope));
																		alertDialog.setButton(
																				getString(R.string.btn_ok),
																				new DialogInterface.OnClickListener() {
																					public void onClick(
																							DialogInterface dialog,
																							int which) {
																						dialog.cancel();
																					}
																				});
																		alertDialog.show();
																	}
																}
																
																else if (selectedNews.getType().equals("11")) {
																	try {
																		// For type 11 the whole id is used as the Facebook
																		// event id.
																		String URL ="https://www.facebook.com/events/"+selectedNews.getId();
																		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
																        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
																        startActivity(intent);
																		} 
																		
																		catch (Exception ex) {
																			alertDialog = new AlertDialog.Builder(
																					HomeActivity.this).create();
																			alertDialog
																					.setMessage(getString(R.string.lbl_erroreope));
																			alertDialog.setButton(
																					getString(R.string.btn_ok),
																					new DialogInterface.OnClickListener() {
																						public void onClick(
																								DialogInterface dialog,
																								int which) {
																							dialog.cancel();
																						}
																					});
																			alertDialog.show();
																		}
																}
																
																	else if (selectedNews.getType().equals("12")
																			|| selectedNews.getType().equals("13")) {
																		try {
																			// Types 12 and 13 open the Twitter status with this
																			// id; no task flag is added here.
																			String URL ="https://twitter.com/i/web/status/"+selectedNews.getId();
																			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
																	        startActivity(intent);
																			} 
																			
																				catch (Exception ex) {
																				alertDialog = new AlertDialog.Builder(
																						HomeActivity.this).create();
																				alertDialog
																						.setMessage(getString(R.string.lbl_erroreope));
																				alertDialog.setButton(
																						getString(R.string.btn_ok),
																						new DialogInterface.OnClickListener() {
																							public void onClick(
																									DialogInterface dialog,
																									int which) {
																								dialog.cancel();
																							}
																						});
																				alertDialog.show();
																			}
																	}
																	
																	else if (selectedNews.getType().equals("25")) {
																		try {
																		
																		// Types 25, 20, 22 and 14 each open the item's own
																		// link as a URI. A failing link or start shows the
																		// same open-error alert as the other branches.
																		startActivity(new Intent(
																				Intent.ACTION_VIEW,
																				Uri.parse(selectedNews
																						.getLink())));
																		} 
																			
																		catch (Exception ex) {
																			alertDialog = new AlertDialog.Builder(
																					HomeActivity.this)
																					.create();
																			alertDialog
																					.setMessage(getString(R.string.lbl_erroreope));
																			alertDialog
																					.setButton(
																							getString(R.string.btn_ok),
																							new DialogInterface.OnClickListener() {
																								public void onClick(
																										DialogInterface dialog,
																										int which) {
																									dialog.cancel();
																								}
																							});
																			alertDialog.show();
																		}
																	} 
																		
																	else if (selectedNews.getType().equals("20")) {
																		try {
																		
																		startActivity(new Intent(
																				Intent.ACTION_VIEW,
																				Uri.parse(selectedNews
																						.getLink())));
																		} 
																			
																			catch (Exception ex) {
																			alertDialog = new AlertDialog.Builder(
																					HomeActivity.this)
																					.create();
																			alertDialog
																					.setMessage(getString(R.string.lbl_erroreope));
																			alertDialog
																					.setButton(
																							getString(R.string.btn_ok),
																							new DialogInterface.OnClickListener() {
																								public void onClick(
																										DialogInterface dialog,
																										int which) {
																									dialog.cancel();
																								}
																							});
																			alertDialog.show();
																		}
																	}
																	
																	else if (selectedNews.getType().equals("22")) {
																		try {
																		
																		startActivity(new Intent(
																				Intent.ACTION_VIEW,
																				Uri.parse(selectedNews
																						.getLink())));
																		} 
																		
																			catch (Exception ex) {
																			alertDialog = new AlertDialog.Builder(
																					HomeActivity.this)
																					.create();
																			alertDialog
																					.setMessage(getString(R.string.lbl_erroreope));
																			alertDialog
																					.setButton(
																							getString(R.string.btn_ok),
																							new DialogInterface.OnClickListener() {
																								public void onClick(
																										DialogInterface dialog,
																										int which) {
																									dialog.cancel();
																								}
																							});
																			alertDialog.show();
																		}
																	} 
																		
																	else if (selectedNews.getType().equals("14")) {
																		try {
																		
																		startActivity(new Intent(
																				Intent.ACTION_VIEW,
																				Uri.parse(selectedNews
																						.getLink())));
																		} 
																		
																			catch (Exception ex) {
																			alertDialog = new AlertDialog.Builder(
																					HomeActivity.this)
																					.create();
																			alertDialog
																					.setMessage(getString(R.string.lbl_erroreope));
																			alertDialog
																					.setButton(
																							getString(R.string.btn_ok),
																							new DialogInterface.OnClickListener() {
																								public void onClick(
																										DialogInterface dialog,
																										int which) {
																									dialog.cancel();
																								}
																							});
																			alertDialog.show();
																		}
																	}
																}
																}
															};
										
										newsList.setOnItemClickListener(onItemClickListener);
									}
							}
								else {
								alertDialog = new AlertDialog.Builder(this).create();
								alertDialog.setMessage(newsParser.getDescription());
								alertDialog.setButton(getString(R.string.btn_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								});
							alertDialog.show();
							}
						}
					}
					else {
						// valid is false: the error code reported by the task becomes the alert
						// message.
						progressDialog.dismiss();
				        alertDialog = new AlertDialog.Builder(this).create();
					    alertDialog.setMessage(errorCode);
					    alertDialog.setButton(getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
					    alertDialog.show();
					    }
				}
				catch (Exception ex) {
					// Any failure while parsing or building the list ends here with the generic
					// open-error message.
					progressDialog.dismiss();
					alertDialog = new AlertDialog.Builder(this).create();
					alertDialog.setMessage(getString(R.string.lbl_erroreope));
					alertDialog.setButton(getString(R.string.btn_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
					alertDialog.show();
				}
				
				// Runs after both the success and the error paths, so busy is cleared even when
				// the answer could not be shown; without this the filter buttons would keep
				// ignoring clicks.
				progressDialog.dismiss();
				busy=false;
		}

	 
	 @Override
		public void onBackPressed() {
		 handleBackPress();
	 }
	 
	 @Override
		public void onDestroy() {
			super.onDestroy();
			
			// The slideshow timer would otherwise keep running and holding this screen.
			if (slideTimer!=null) {
				slideTimer.cancel();
			}
		}
	 
	 @Override
		public void onResume() {
			super.onResume();
			// This also runs right after onCreate, so an offline start ends here too. The screen
			// opens the settings screen with an error description, and finish removes itself from
			// the back stack.
			updateConnectionState();
			
			if (!online) {
				Intent intent = new Intent(HomeActivity.this, PreferenceActivity.class);
				intent.putExtra("ERRDESCR", getResources().getString(R.string.lbl_erroreope));
				startActivity(intent);
		    	finish();
			}
		}

}
