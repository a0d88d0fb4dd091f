/*
 * Shows a swipeable set of help pictures. onCreate wires the close button and, when online, starts
 * a HELPLIST server request. onDocumentLoaded parses the response on a worker thread and then runs
 * showPages on the main thread. showPages fills the drawables list from pictures stored in
 * internal files, or from six bundled pictures when the response lists none or none of its files
 * can be read, and hands that list to HelpPagerAdapter. Back and close both finish this screen and
 * open LoginActivity, and an offline start shows an error whose OK does the same.
 */
package it.nbf.piazzahr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import it.nbf.applibrary.CirclePageIndicator;
import it.nbf.applibrary.DeviceInfo;
import it.nbf.applibrary.HelpDataParser;
import it.nbf.applibrary.HelpItem;
import it.nbf.applibrary.RemoteImageView;
import it.nbf.applibrary.ServerRequestTask;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;

public class HelpActivity extends MenuActivity2 {

	private LinearLayout layout;
	private RelativeLayout header;
	private HelpDataParser helpContent;
	private Button closeButton;
	private DeviceInfo appTracker;	
	/**
	 * Pictures in page order. showPages only appends to it, and the adapter reads this same list
	 * object.
	 */
	private ArrayList<Drawable> drawables = new ArrayList<Drawable>();
	/**
	 * Handed to HelpDataParser together with the response. showPages reads the items back through
	 * helpContent.getItems().
	 */
	private List<HelpItem> helpItems = new LinkedList<HelpItem>();
	private CirclePageIndicator indicator;
	public ViewPager pager;
	
	@Override
	public void onBackPressed() {
		// Back does not return to the previous screen: it finishes this one and opens
		// LoginActivity, the same path as the close button.
		Intent intent = new Intent(HelpActivity.this,LoginActivity.class);
		finish();
		startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		
		closeButton = findViewById(R.id.help_btnClose);
		layout = findViewById(R.id.help_Layout);
		header = findViewById(R.id.help_Header);
		pager = findViewById(R.id.help_viewPager);
		
		if("S".equals("N")){
			// The two branches pass the same key and version and differ only in the app id string.
			// The condition compares two different literals, so the second branch is the one
			// taken.
			appTracker = new DeviceInfo(HelpActivity.this,"","YOUR_API_KEY",getString(R.string.s_software_version),"YOUR_APP_ID");
		}else{
			appTracker = new DeviceInfo(HelpActivity.this,"","YOUR_API_KEY",getString(R.string.s_software_version),"YOUR_WL_APP_ID");
		}	
		
		try{
			getResources().getDrawable(R.drawable.ic_close).setColorFilter(Color.WHITE,PorterDuff.Mode.SRC_ATOP);
		}catch (Exception e) {
			getResources().getDrawable(R.drawable.ic_close).setColorFilter(Color.WHITE,PorterDuff.Mode.SRC_ATOP);
		}
		
		// The white filter is applied to ic_close before it is placed on the button as its left
		// icon.
		closeButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_close), null, null, null);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				Intent intent = new Intent(HelpActivity.this,LoginActivity.class);
				finish();
				startActivity(intent);
			}
		});
		
		// online is read right after this call, so it must be refreshed first.
		updateConnectionState();
		
		if(online){
			
			 // The reply comes back through onDocumentLoaded with the request name HELPLIST.
			 asyncTask = new ServerRequestTask(HelpActivity.this, "HELPLIST").execute();
			 		 
		}else{
			// With no connection nothing is requested. OK closes the dialog, finishes this screen
			// and opens LoginActivity.
			AlertDialog alertDialog = new AlertDialog.Builder(HelpActivity.this).create();											
    		alertDialog.setMessage(getString(R.string.lbl_erroreope));
    		alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int i) {
    				dialog.cancel();
    				finish();
    				Intent intent = new Intent(HelpActivity.this,LoginActivity.class);
    				startActivity(intent);
    				
    			}
    		});
    		alertDialog.show();
		}	
		
	}

	@Override
	public void onResume() {
		super.onResume();
		updateConnectionState();
	}
	
	/**
	 * Handles the HELPLIST response. The parser stores each page's picture, a download, so it runs
	 * off the main thread, and the pages are shown on the main thread once every picture is stored.
	 * Responses for any other request name are ignored.
	 */
	@Override
	public void onDocumentLoaded(Boolean Status, final Document response,String request,String tipoDocumento) {
		if(Status && request.equals("HELPLIST")){
			new Thread(new Runnable() {
				public void run() {
					try {helpContent = new HelpDataParser(response,HelpActivity.this,helpItems);}
					catch (Exception e) {helpContent = null;}
					// Posted even when parsing failed. helpContent is then null, and showPages
					// ends in its generic error dialog.
					runOnUiThread(new Runnable() {public void run() {showPages();}});
				}
			}).start();
		}
	}

	/**
	 * Shows the parsed HELPLIST pages. An error message or an info message from the parser is
	 * shown instead of the pager, and stops processing. Any exception here, a failed parse among
	 * them, shows the generic error dialog.
	 */
	private void showPages() {
		try{
		    		
		    		// The error message is checked before the description, so when both are set
		    		// only the error is shown.
		    		if (!helpContent.getErrorMessage().equals("")) {	        			
						AlertDialog alertDialog = new AlertDialog.Builder(HelpActivity.this).create();
						alertDialog.setMessage(helpContent.getErrorMessage());
						alertDialog.setButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								dialog.cancel();
							}
						});
						 alertDialog.show();
		    			return;
					}
		    		
		    		if (!helpContent.getDescription().equals("")) {	        			
						AlertDialog alertDialog = new AlertDialog.Builder(HelpActivity.this).create();
						alertDialog.setMessage(helpContent.getDescription());
						alertDialog.setButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								dialog.cancel();
							}
						});
						 alertDialog.show();
		    			return;
					}
		    		
					if(helpContent.getItems().size()>0){					
										
						for(int i=0; i<helpContent.getItems().size();i++){    		
							
				    		// Any failure for one page, such as a missing file, skips that page
				    		// silently, so the pager can hold fewer pages than there are items.
				    		try{
				        		// The file key is the last path segment of the item's image URL;
				        		// for example, x/y/p1.png gives p1.png. prefs maps that key to a
				        		// stored file name, and when there is no entry the segment itself
				        		// is the file opened.
				        		FileInputStream is = openFileInput(prefs.getString(helpContent.getItems().get(i).getImageUrl().substring(helpContent.getItems().get(i).getImageUrl().lastIndexOf('/')+1), helpContent.getItems().get(i).getImageUrl().substring(helpContent.getItems().get(i).getImageUrl().lastIndexOf('/')+1)));	        			        		
				        		if (is !=null){
				        			Bitmap mBitmap = BitmapFactory.decodeStream(is);
				        			drawables.add(new BitmapDrawable(getResources(),mBitmap));				        			
				        		}				        		
				        		}catch (Exception e) {}
				    	}
						
					}else{
						
						// An empty item list falls back to the six bundled pictures.
						drawables.add(new BitmapDrawable(getResources(), ((BitmapDrawable)getResources().getDrawable(R.drawable.infoapp_01)).getBitmap())); 
						drawables.add(new BitmapDrawable(getResources(), ((BitmapDrawable)getResources().getDrawable(R.drawable.infoapp_02)).getBitmap())); 
						drawables.add(new BitmapDrawable(getResources(), ((BitmapDrawable)getResources().getDrawable(R.drawable.infoapp_03)).getBitmap())); 
						drawables.add(new BitmapDrawable(getResources(), ((BitmapDrawable)getResources().getDrawable(R.drawable.infoapp_04)).getBitmap())); 
						drawables.add(new BitmapDrawable(getResources(), ((BitmapDrawable)getResources().getDrawable(R.drawable.infoapp_05)).getBitmap()));
						drawables.add(new BitmapDrawable(getResources(), ((BitmapDrawable)getResources().getDrawable(R.drawable.infoapp_06)).getBitmap())); 
						
					}
					   
		    		// Reached when items existed but none of their files could be opened, so the
		    		// pager is not left empty on this path.
		    		if(drawables.size()==0){
					
		    			drawables.add(new BitmapDrawable(getResources(), ((BitmapDrawable)getResources().getDrawable(R.drawable.infoapp_01)).getBitmap())); 
		    			drawables.add(new BitmapDrawable(getResources(), ((BitmapDrawable)getResources().getDrawable(R.drawable.infoapp_02)).getBitmap())); 
		    			drawables.add(new BitmapDrawable(getResources(), ((BitmapDrawable)getResources().getDrawable(R.drawable.infoapp_03)).getBitmap())); 
		    			drawables.add(new BitmapDrawable(getResources(), ((BitmapDrawable)getResources().getDrawable(R.drawable.infoapp_04)).getBitmap())); 
		    			drawables.add(new BitmapDrawable(getResources(), ((BitmapDrawable)getResources().getDrawable(R.drawable.infoapp_05)).getBitmap()));
		    			drawables.add(new BitmapDrawable(getResources(), ((BitmapDrawable)getResources().getDrawable(R.drawable.infoapp_06)).getBitmap())); 
		    		
		    		}
		    		
					try{
						
						// Failures while setting the adapter or the indicator are swallowed,
						// leaving the pager without pages and with no message.
						pager.setAdapter(new HelpPagerAdapter(drawables));											
						indicator = findViewById(R.id.help_indicator);
				        indicator.setViewPager(pager);				 
					}catch (Exception e) {}
					   
				
			
    	}catch (Exception e) {
			
    		// Catches anything thrown above, including the null helpContent left by a failed
    		// parse. Unlike the offline dialog, OK here keeps the screen open.
    		AlertDialog alertDialog = new AlertDialog.Builder(HelpActivity.this).create();											
    		alertDialog.setMessage(getString(R.string.lbl_erroreope));
    		alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int i) {
    				dialog.cancel();
    				
    			}
    		});
    		alertDialog.show();
			
		}
    	
    }
	
	/**
	 * Feeds the ViewPager one full-size image page per drawable.
	 */
	static class HelpPagerAdapter extends PagerAdapter {

	        /**
	         * Static, so every instance reads the list given to the most recently constructed
	         * adapter.
	         */
	        private static ArrayList<Drawable> drawables;

	        public HelpPagerAdapter(ArrayList<Drawable> dr) {
	        	drawables = dr;
	        }

	        @Override
	        public int getCount() {
	            return drawables.size();
	        }

	        @Override
	        @SuppressLint("InlinedApi")
	        public Object instantiateItem(ViewGroup container, int position) {
	            // The page object handed back to the pager is the view itself, and
	            // isViewFromObject relies on that.
	            return createPageView(container, position);
	        }

	        @Override
	        public boolean isViewFromObject(View view, Object object) {
	            // True only for the exact view that createPageView made for that page.
	            return view == object;
	        }

	        @Override
	        public void destroyItem(ViewGroup container, int position, Object object) {
	            // The object is the view added in createPageView, so removing it undoes
	            // instantiateItem.
	            container.removeView((View) object);
	        }

	        @SuppressLint("InlinedApi")
			public View createPageView(ViewGroup container, int position) {
	           boolean shrink = false;
	            	RemoteImageView view = new RemoteImageView(container.getContext(), shrink);	           
	            	Drawable image = drawables.get(position);
	            	view.setImageDrawable(image);
	                // The page is attached to the container here because instantiateItem must add
	                // its own view.
	                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	                return view;
	        }

	    }

}
