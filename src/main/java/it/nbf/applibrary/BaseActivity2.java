/*
 * Base activity with shared UI helpers. The colour setters build a colour string from a resource
 * prefix plus a code, and fall back to resource defaults when parsing fails. It also reads
 * app-private files, refreshes a connected flag from the network state and handles a double-press
 * back to exit. handleDocument and onRecordReceived have empty bodies, so subclasses override them
 * to react to parsed documents and slide-menu selections.
 */
package it.nbf.applibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.w3c.dom.Document;

import it.nbf.slidemenu.SlideMenu;

public class BaseActivity2 extends FragmentActivity implements SlideMenu.MenuItemListener {
	protected SharedPreferences preferences;
    /**
     * Only refreshed by updateConnectionState, so it is false until that is first called.
     */
    protected boolean connected = false;
	private static final int EXIT_DOUBLE_BACK_TIME = 2000;
	/**
	 * Static, so the timestamp is shared by every instance of this class. It starts at 0, so the
	 * first press never exits.
	 */
	private static long lastBackPressTime;

	/**
	 * Tints the given drawable in place with SRC_ATOP and returns the same object. A null
	 * panelColor selects lbl_bc02. A code that Color.parseColor rejects drops into the catch,
	 * which applies lbl_bc02 instead.
	 */
	public Drawable applyPreferredColor(Drawable drawable, String panelColor){
        Drawable defaultDrawable = drawable; 
        try {
        	String prefColor = getString(R.string.lbl_prefcolor);
        	String color = prefColor + getString(R.string.lbl_bc02);
            if (panelColor!=null){
            	color = prefColor + panelColor;
            }
			defaultDrawable.setColorFilter(Color.parseColor(color), android.graphics.PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            defaultDrawable.setColorFilter(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_bc02)), android.graphics.PorterDuff.Mode.SRC_ATOP);
        } 
        return defaultDrawable; 		
	}
	
	/**
	 * Reads a file from the app's private storage. readLine drops line breaks and the lines are
	 * joined directly, so the only newlines come from "#|#" markers: lines "a#|#b" and "c" give
	 * "a\nbc". Any exception is swallowed, such as a missing file, and the method returns what was
	 * read so far, which is "" if opening failed.
	 */
	protected String readFileContents(String filename) {
		String buffer = "";
		try{
			InputStream inputStream = openFileInput(filename);                      
			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader reader = new BufferedReader(inputStreamReader);
				String line;
				while ((line = reader.readLine()) != null) {
					buffer += line.replace("#|#", "\n");
				}        
				inputStream.close();
			}                
		} catch (Exception e) {
		}
		return buffer;
	}
	
	/**
	 * A null active network counts as disconnected. The field is written once, at the end.
	 */
	protected void updateConnectionState(){
        ConnectivityManager cm =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean connected = false;
        if (info != null) {
            if (info.isConnectedOrConnecting()) {
            	connected = true;
            } 
        }
        this.connected = connected;
	}
	
	/**
	 * Empty hook that subclasses override to handle a parsed response for an operation.
	 */
	public void handleDocument(Boolean result, Document document, String operation, String errorMessage){
	}
	
	/**
	 * Slide-menu callback with an empty body, for subclasses to override.
	 */
	@Override
	public void onRecordReceived(int position, String hostCallId, String title1, String title2, String iconUrl, String text, String param01, String param02, String param03, String param04, String param05, String param06, String currentHostCallId){
	}

	/**
	 * Background and text are parsed in separate try blocks, so an invalid background code still
	 * lets a valid text colour apply, and the reverse. They fall back to lbl_c01 and lbl_fc01.
	 */
	public void applyButtonColors(Button button, String bgColor, String fgColor){
        try {
        	String prefColor = getString(R.string.lbl_prefcolor);
        	String bgColorStr = prefColor + getString(R.string.lbl_c01);
            if (bgColor!=null){
            	bgColorStr = prefColor + bgColor;
            }
			button.setBackgroundColor(Color.parseColor(bgColorStr));
        } catch (Exception e) {
            button.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_c01)));
        } 

        try {
        	String prefColor = getString(R.string.lbl_prefcolor);
        	String fgColorStr = prefColor + getString(R.string.lbl_fc01);
            if (fgColor!=null){
            	fgColorStr = prefColor + fgColor;
            }
			button.setTextColor(Color.parseColor(fgColorStr));
        } catch (Exception e) {
			button.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_fc01)));
        } 

	}

	/**
	 * Unlike the other setters, null colours are not swapped for defaults before parsing; they are
	 * joined as the text "null".
	 */
	public void applyLayoutColors(LinearLayout layout, TextView label, String bgColor, String fgColor){
        // any invalid color resets layout and label to the default colors
        try {
        	String prefColor = getString(R.string.lbl_prefcolor);
			layout.setBackgroundColor(Color.parseColor(prefColor + bgColor));
			label.setBackgroundColor(Color.parseColor(prefColor + bgColor));
        	label.setTextColor(Color.parseColor(prefColor + fgColor));
        } catch (Exception e) {
            layout.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_c01)));
			label.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_c01)));
        	label.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_fc01)));
        } 
	}

	/**
	 * A null or unparsable bgColor selects lbl_c02.
	 */
	public void applyLayoutBackground(LinearLayout layout, String bgColor){
        try {
        	String prefColor = getString(R.string.lbl_prefcolor);
        	String bgColorStr = prefColor + getString(R.string.lbl_c02);
            if (bgColor!=null){
            	bgColorStr = prefColor + bgColor;
            }
			layout.setBackgroundColor(Color.parseColor(bgColorStr));
        } catch (Exception e) {
            layout.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_c02)));
        } 
	}

	/**
	 * Same logic as applyLayoutBackground, for a RelativeLayout.
	 */
	public void applyRelativeLayoutBackground(RelativeLayout layout, String bgColor){
        try {
        	String prefColor = getString(R.string.lbl_prefcolor);
        	String bgColorStr = prefColor + getString(R.string.lbl_c02);
            if (bgColor!=null){
            	bgColorStr = prefColor + bgColor;
            }
			layout.setBackgroundColor(Color.parseColor(bgColorStr));
        } catch (Exception e) {
            layout.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_c02)));
        } 
	}

	/**
	 * A null or unparsable fgColor selects lbl_fc02.
	 */
	public void applyTextColor(TextView label, String fgColor){
		try {
        	String prefColor = getString(R.string.lbl_prefcolor);
        	String fgColorStr = prefColor + getString(R.string.lbl_fc02);
            if (fgColor!=null){
            	fgColorStr = prefColor + fgColor;
            }
        	label.setTextColor(Color.parseColor(fgColorStr));
        } catch (Exception e) {
        	label.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_fc02)));
        } 
    }

	/**
	 * Colours the links inside the label, not its plain text. Like applyTextColor, it defaults to
	 * lbl_fc02.
	 */
	public void applyLinkColor(TextView label, String fgColor){
		try {
        	String prefColor = getString(R.string.lbl_prefcolor);
        	String fgColorStr = prefColor + getString(R.string.lbl_fc02);
            if (fgColor!=null){
            	fgColorStr = prefColor + fgColor;
            }
        	label.setLinkTextColor(Color.parseColor(fgColorStr));
        } catch (Exception e) {
        	label.setLinkTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_fc02)));
        } 
    }

	/**
	 * Call from a back-press handler. A press within 2000 ms of the last recorded one calls
	 * super.onBackPressed; otherwise it shows the exit hint and records the time. Example: presses
	 * at t=0 and t=1500 exit, but at t=0 and t=2500 the second only shows the hint again.
	 */
	public void exitOnDoubleBack(){
		if (lastBackPressTime + EXIT_DOUBLE_BACK_TIME > System.currentTimeMillis()) {
			super.onBackPressed();
		} else {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.msg_alert_exit),Toast.LENGTH_SHORT).show();
		    lastBackPressTime = System.currentTimeMillis();
		}
	}

	
}
