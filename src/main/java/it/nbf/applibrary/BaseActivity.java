/*
 * Provides a base Activity whose helpers subclasses call: drawing a numeric string as an image
 * built from per-character bitmaps, checking 20-digit keys with two checksums plus a Luhn test,
 * applying colors to views with resource fallbacks, and storing records and offline state in
 * app-private files. Digit images flow from storeUrlPreference or storeFilePreference, which save
 * a local file name under a preference key and download the file, to renderDigits, which reads
 * that preference, opens the file and falls back to the bundled mipmap when it cannot. Many
 * helpers catch their own exceptions and fall back to defaults, so failures show up as default
 * colors, empty strings, fresh objects or a null bitmap rather than as thrown errors. The shared
 * prefs field is reloaded by several methods instead of being set once.
 */
package it.nbf.applibrary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.NestedScrollView;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.w3c.dom.Document;

import it.nbf.slidemenu.SlideMenu;

/**
 * Base class for activities that need these helpers; it also acts as a SlideMenu.MenuItemListener
 * whose record callback does nothing unless a subclass overrides it.
 */
public class BaseActivity extends Activity implements SlideMenu.MenuItemListener {
    /**
     * Default shared preferences; renderDigits, applyButtonColorScheme and both store...Preference
     * methods reload it on each call, so it holds whatever the last of them fetched.
     */
    protected SharedPreferences prefs;
    /**
     * Only updateConnectionState writes this flag here, so it stays false until that method has
     * run and goes stale until it runs again.
     */
    protected boolean online=false;
    // Typed as the ServerRequestTask it holds, so execute() hands doInBackground(String...) a String[].
    protected AsyncTask<String, Void, Boolean> asyncTask;
    protected Boolean flagValue=false;
    protected String lastText="", pendingText ="";
    /**
     * Static, so the two-press window is shared by every instance of this class and its
     * subclasses; it starts at 0, so the first press always shows the toast.
     */
    private static long lastBackPressTime;

    /**
     * Refreshes online from the current active network; getActiveNetworkInfo needs the
     * ACCESS_NETWORK_STATE permission in the manifest.
     */
    protected void updateConnectionState() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Reset first so that having no active network leaves online false instead of keeping an
        // earlier true.
        online=false;
        // isConnectedOrConnecting also treats a link that is still being set up as online.
        if ( (activeNetwork != null) && activeNetwork.isConnectedOrConnecting())
            online=true;
    }

    /**
     * Draws text left to right as one bitmap, with one image per recognized character: the euro
     * sign, digits 0 to 9, comma, point, minus and plus. Each image is first read from an
     * app-private file whose name is stored under a per-character preference, and on any failure
     * there the bundled mipmap is used. Returns null if anything outside those per-character
     * fallbacks throws.
     */
    public Bitmap renderDigits(String text, Boolean firstDigit, String calledFrom) {
        Boolean digitSet=false;
        Integer leftSpace=0;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // The bundled euro image sets the cell size: its width for each character and its
            // height for the whole strip.
            Bitmap euroDigit = BitmapFactory.decodeResource(getResources(), R.mipmap.digit_euro);
            Bitmap bmDigit = euroDigit;
            // Width counts each non-space character as one euro-image cell, so "12,5" gives four
            // cells and "€ 3" gives two; spaces take no room.
            Bitmap bmOverlay = Bitmap.createBitmap(euroDigit.getWidth() * text.replace(" ", "").length(), bmDigit.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmOverlay);

            for (int k=0; k < text.length(); k++) {
                if (text.substring(k,k+1).equals("€")) {
                    digitSet=true;
                    try {
                        // The preference holds a file name inside the app's private files, written
                        // by storeUrlPreference or storeFilePreference; a missing file makes
                        // openFileInput throw, which selects the bundled image below.
                        bmDigit = BitmapFactory.decodeStream(openFileInput(prefs.getString("pref_digiteuro", "digit_euro")));
                    } catch (Exception e) {
                        bmDigit = BitmapFactory.decodeResource(getResources(), R.mipmap.digit_euro);
                    }
                } else if (text.substring(k,k+1).equals("0")) {
                    digitSet=true;
                    try {
                        bmDigit = BitmapFactory.decodeStream(openFileInput(prefs.getString("pref_digit0", "digit_0")));
                    } catch (Exception e) {
                        bmDigit = BitmapFactory.decodeResource(getResources(), R.mipmap.digit_0);
                    }
                } else if (text.substring(k,k+1).equals("1")) {
                    digitSet=true;
                    try {
                        bmDigit = BitmapFactory.decodeStream(openFileInput(prefs.getString("pref_digit1", "digit_1")));
                    } catch (Exception e) {
                        bmDigit = BitmapFactory.decodeResource(getResources(), R.mipmap.digit_1);
                    }
                } else if (text.substring(k,k+1).equals("2")) {
                    digitSet=true;
                    try {
                        bmDigit = BitmapFactory.decodeStream(openFileInput(prefs.getString("pref_digit2", "digit_2")));
                    } catch (Exception e) {
                        bmDigit = BitmapFactory.decodeResource(getResources(), R.mipmap.digit_2);
                    }
                } else if (text.substring(k,k+1).equals("3")) {
                    digitSet=true;
                    try {
                        bmDigit = BitmapFactory.decodeStream(openFileInput(prefs.getString("pref_digit3", "digit_3")));
                    } catch (Exception e) {
                        bmDigit = BitmapFactory.decodeResource(getResources(), R.mipmap.digit_3);
                    }
                } else if (text.substring(k,k+1).equals("4")) {
                    digitSet=true;
                    try {
                        bmDigit = BitmapFactory.decodeStream(openFileInput(prefs.getString("pref_digit4", "digit_4")));
                    } catch (Exception e) {
                        bmDigit = BitmapFactory.decodeResource(getResources(), R.mipmap.digit_4);
                    }
                } else if (text.substring(k,k+1).equals("5")) {
                    digitSet=true;
                    try {
                        bmDigit = BitmapFactory.decodeStream(openFileInput(prefs.getString("pref_digit5", "digit_5")));
                    } catch (Exception e) {
                        bmDigit = BitmapFactory.decodeResource(getResources(), R.mipmap.digit_5);
                    }
                } else if (text.substring(k, k + 1).equals("6")) {
                    digitSet=true;
                    try {
                        bmDigit = BitmapFactory.decodeStream(openFileInput(prefs.getString("pref_digit6", "digit_6")));
                    } catch (Exception e) {
                        bmDigit = BitmapFactory.decodeResource(getResources(), R.mipmap.digit_6);
                    }
                } else if (text.substring(k, k + 1).equals("7")) {
                    digitSet=true;
                    try {
                        bmDigit = BitmapFactory.decodeStream(openFileInput(prefs.getString("pref_digit7", "digit_7")));
                    } catch (Exception e) {
                        bmDigit = BitmapFactory.decodeResource(getResources(), R.mipmap.digit_7);
                    }
                } else if (text.substring(k, k + 1).equals("8")) {
                    digitSet=true;
                    try {
                        bmDigit = BitmapFactory.decodeStream(openFileInput(prefs.getString("pref_digit8", "digit_8")));
                    } catch (Exception e) {
                        bmDigit = BitmapFactory.decodeResource(getResources(), R.mipmap.digit_8);
                    }
                } else if (text.substring(k, k + 1).equals("9")) {
                    digitSet=true;
                    try {
                        bmDigit = BitmapFactory.decodeStream(openFileInput(prefs.getString("pref_digit9", "digit_9")));
                    } catch (Exception e) {
                        bmDigit = BitmapFactory.decodeResource(getResources(), R.mipmap.digit_9);
                    }
                } else if (text.substring(k,k+1).equals(",")) {
                    digitSet=true;
                    try {
                        bmDigit = BitmapFactory.decodeStream(openFileInput(prefs.getString("pref_digitcomma", "digit_comma")));
                    } catch (Exception e) {
                        bmDigit = BitmapFactory.decodeResource(getResources(), R.mipmap.digit_comma);
                    }
                } else if (text.substring(k,k+1).equals(".")) {
                    digitSet=true;
                    try {
                        bmDigit = BitmapFactory.decodeStream(openFileInput(prefs.getString("pref_digitpoint", "digit_point")));
                    } catch (Exception e) {
                        bmDigit = BitmapFactory.decodeResource(getResources(), R.mipmap.digit_point);
                    }
                } else if (text.substring(k,k+1).equals("-")) {
                    digitSet=true;
                    try {
                        bmDigit = BitmapFactory.decodeStream(openFileInput(prefs.getString("pref_digitminus", "digit_minussign")));
                    } catch (Exception e) {
                        bmDigit = BitmapFactory.decodeResource(getResources(), R.mipmap.digit_minussign);
                    }
                } else if (text.substring(k,k+1).equals("+")) {
                    digitSet=true;
                    try {
                        bmDigit = BitmapFactory.decodeStream(openFileInput(prefs.getString("pref_digitplus", "digit_plussign")));
                    } catch (Exception e) {
                        bmDigit = BitmapFactory.decodeResource(getResources(), R.mipmap.digit_plussign);
                    }
                } else {
                    // unknown characters are skipped
                    digitSet=false;
                    // A blank cell-sized bitmap is made, but with digitSet false it is never drawn
                    // and leftSpace does not advance.
                    bmDigit = Bitmap.createBitmap(euroDigit.getWidth(), euroDigit.getHeight(), Bitmap.Config.ARGB_8888);
                }

                if (digitSet) {
                    // Each image goes at the running x offset, and the offset then grows by that
                    // image's own width, so a custom image of another width shifts every later
                    // character.
                    canvas.drawBitmap(bmDigit, leftSpace, 0, null);
                    leftSpace = leftSpace + bmDigit.getWidth();
                }
            }
            return bmOverlay;
        } catch (Exception e) {
            // Any exception here, including one from the first decode or from drawing, discards
            // the whole image.
            return null;
        }
    }

    /**
     * True only for a 20-character string whose first character is '2'; the other characters are
     * not checked to be digits, and a null text throws NullPointerException.
     */
    public boolean isType2Key(String text) {
        if ((!text.equals("")) && (text.length()==20) && (text.substring(0, 1).equals("2")))
            return true;
        else
            return false;
    }

    /**
     * Same test as isType2Key with '3' as the leading character.
     */
    public boolean isType3Key(String text) {
        if ((!text.equals("")) && (text.length()==20) && (text.substring(0, 1).equals("3")))
            return true;
        else
            return false;
    }

    // A valid key has 20 digits, starts with '1', carries two checksums and passes the Luhn check.
    public boolean isValidKey(String pwdKey) {
        // The key is split by position: m1 is character 0, m3 characters 1-2, m2 characters 3-16,
        // m4 characters 17-18, and character 19 appears only in the Luhn input.
        String m1="", m2="", m3="", m4="", fullKey="";

        if (pwdKey.length()==20) {
            m1=pwdKey.substring(0, 1);
            m2=pwdKey.substring(3, 17);
            // fullKey is the 15 characters left once both two-digit checksum fields are taken out.
            fullKey=m1+m2;

            m3=pwdKey.substring(1, 3);
            m4=pwdKey.substring(17, 19);

            // The digits-only test runs first because both checksums and the Luhn test parse each
            // character with Integer.parseInt and would throw on anything else.
            if (m1.equals("1") && pwdKey.matches("[0-9]+")) {
                // m1 + m3 + m2 + m4 + the last character puts pwdKey back together in its original
                // order, so the Luhn test covers all 20 digits. Evaluation stops at the first test
                // that fails.
                if ( (verifyHashChecksum(fullKey, m4)) && (verifyWeightedChecksum(fullKey + m4, m3) && (isValidLuhn(m1 + m3 + m2 + m4 + pwdKey.substring(19)))) )
                   return true;
                else
                    return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    // the last two digits of the hex-digit sum of md5(md5(text)) must match vChk
    private boolean verifyHashChecksum(String midText, String vChk) {
        // Hashes twice, the second MD5 being taken over the 32-character lowercase hex text of the
        // first, then adds each hex digit's value (0-9 as is, a-f as 10-15). For example the
        // characters "a3f" add 10 + 3 + 15 = 28; a full 32-digit sum is at most 480.
        Integer hashSum=0;
        String  mdmd4mText="";

        mdmd4mText=md5Hex(md5Hex(midText));

        // The default branch only ever sees '0' to '9', since md5Hex returns lowercase hex.
        for (int x=0; x < mdmd4mText.toLowerCase().toCharArray().length; x++)    {
            char c = mdmd4mText.toLowerCase().toCharArray()[x];
            switch (c) {
                case 'a':
                    hashSum += 10;
                    break;
                case 'b':
                    hashSum += 11;
                    break;
                case 'c':
                    hashSum += 12;
                    break;
                case 'd':
                    hashSum += 13;
                    break;
                case 'e':
                    hashSum += 14;
                    break;
                case 'f':
                    hashSum += 15;
                    break;
                default:
                    hashSum += Integer.parseInt(String.valueOf(c));
                    break;
            }
        }
        // Compares the last two decimal digits of the sum as text, so a sum of 187 must match vChk
        // "87".
        if (hashSum.toString().substring(hashSum.toString().length()-2).equals(vChk))
            return true;
        else
            return false;
    }

    /**
     * Returns the MD5 of the string's bytes in the platform default charset as 32 lowercase hex
     * characters, or null if MD5 is unavailable.
     */
    private String md5Hex (String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Signum 1 reads the digest as a non-negative number; toString(16) drops leading
            // zeros, which the loop below adds back so the result is 32 characters long.
            String s = new BigInteger(1, md.digest(message.getBytes())).toString(16);
            while (s.length() < 32) s = "0" + s;
            return s;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    // the last two digits of the sum of (9 - digit) must match vChk
    private boolean verifyWeightedChecksum(String midText, String vChk) {
        // Each digit d adds 9 - d, so for the 17-digit input from isValidKey the sum lies between
        // 0 and 153. Example: digits adding up to 100 give 153 - 100 = 53, which must equal vChk
        // "53".
        Integer weightedSum=0;

        for (int x=0; x < midText.toLowerCase().toCharArray().length; x++)
            weightedSum+=(9-Integer.parseInt(String.valueOf(midText.toLowerCase().toCharArray()[x])));

        if (weightedSum.toString().substring(weightedSum.toString().length()-2).equals(vChk))
            return true;
        else
            return false;
    }

    /**
     * Luhn test over a string of decimal digits; a non-digit makes parseInt throw.
     */
    private boolean isValidLuhn( String number) {

        int[ ] intArray = new int[ number.length() ];
        int i =0;

        // convert the string into an array
        // of int
        for (char digit :
                number.toLowerCase().toCharArray()) {
            intArray[i] =  Integer.parseInt( String.valueOf(digit) ) ;
            i++;
        }

        // double the value of alternate elements starting
        // with second last element.
        for( i = intArray.length - 2; i > -1; i = i - 2) {
            intArray[i] *= 2;
        }

        // Finally add up the individual numbers of the
        // resultant array
        int finalSum =0;
        for ( int p : intArray) {
            if (p > 9) {
                // Subtracting 9 from a doubled value equals adding its two digits: 7 doubled is
                // 14, and 1 + 4 = 5 = 14 - 9.
                p = p - 9;
            }
            finalSum += p;
        }

        // Example: "18" doubles the 1 to 2, and 2 + 8 = 10 ends in 0, so it passes.
        if ((finalSum % 10) ==0) return true;
        return false;
    }

    /**
     * Colors throughout are built by putting the lbl_prefcolor string resource in front of the
     * caller's value; Color.parseColor throws on an unparsable result, which swaps in a resource
     * default, lbl_c02 here.
     */
    public void setScrollBackgroundColor(NestedScrollView scrollView, String scrollBkgColor) {
        try {
            scrollView.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + scrollBkgColor));
        } catch (Exception e) {
            scrollView.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_c02)));
        }
    }

    /**
     * Background and text are tried separately, so a bad background value does not stop a valid
     * text color from being applied.
     */
    public void setButtonColors(Button button,String bkgColor, String textColor) {
        try {
            button.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + bkgColor));
        } catch (Exception e) {
            button.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_c01)));
        }

        try {
            button.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + textColor));
        } catch (Exception e) {
            button.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_fc01)));
        }
    }

    /**
     * One try block covers all three calls, so if any value fails to parse, all three are reset to
     * lbl_c01 and lbl_fc01, including any that had already been applied.
     */
    public void setLinearLayoutAndTextColors(LinearLayout layout, TextView textView, String bkgColor, String textColor) {
        try {
            layout.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + bkgColor));
            textView.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + bkgColor));
            textView.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + textColor));
        } catch (Exception e) {
            layout.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_c01)));
            textView.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_c01)));
            textView.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_fc01)));
        }
    }

    /**
     * Falls back to lbl_c02, the same default as the scroll-view and relative-layout helpers.
     */
    public void setLinearLayoutColor(LinearLayout layout, String bkgColor ) {
        try {
            layout.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + bkgColor));
        } catch (Exception e) {
            layout.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_c02)));
        }
    }

    /**
     * The height is set after the divider and outside the try, so it applies whichever color was
     * chosen; a ColorDrawable has no intrinsic height of its own. A null dividerHeight throws on
     * unboxing.
     */
    public void setListDividerColor(ListView listView, String dividerColor, Integer dividerHeight) {
        try {
            listView.setDivider(new ColorDrawable(Color.parseColor(getString(R.string.lbl_prefcolor) + dividerColor)));
        } catch (Exception e) {
            listView.setDivider(new ColorDrawable(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_cbc03))));
        }
        listView.setDividerHeight(dividerHeight);
    }

    public void setRelativeLayoutColor(RelativeLayout layout, String bkgColor ) {
        try {
            layout.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + bkgColor));
        } catch (Exception e) {
            layout.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_c02)));
        }
    }

    /**
     * Falls back to lbl_fc02 when the text color cannot be parsed.
     */
    public void setTextViewColor(TextView textView, String textColor ) {
        try {
            textView.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + textColor));
        } catch (Exception e) {
            textView.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_fc02)));
        }
    }

    /**
     * Empty by default; a subclass that needs this callback overrides it.
     */
    public void onDocumentLoaded(Boolean result, Document document, String operation, String errorMessage) {
    }

    public void onDocumentLoadedWithDialog(Boolean result, Document document, String operation, String errorMessage, ProgressDialog progressDialog) {
    }

    /**
     * Empty implementation of the SlideMenu.MenuItemListener callback, so subclasses override it
     * only when they react to menu records.
     */
    @Override
    public void onRecordReceived(int position, String hostCallId, String title1, String title2, String iconUrl, String text, String param01, String param02, String param03, String param04, String param05, String param06, String currentHostCallId) {
    }

    /**
     * Sets an SRC_ATOP color filter on the given drawable and returns that same instance, so every
     * holder of this instance sees the tint.
     */
    public Drawable tintDrawable(Drawable drawable, String bkgColor) {
        try {
            drawable.setColorFilter(Color.parseColor(getString(R.string.lbl_prefcolor) + bkgColor ), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            drawable.setColorFilter(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_bc02)), PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    /**
     * selectedButton 0 to 4 picks which of btn1 to btn5 is highlighted: that one gets the
     * pref_bc02 background with pref_c02 text, and the other four get the reverse pair. Both
     * preferences fall back to the lbl_bc02 and lbl_c02 resources, and any other value changes
     * nothing.
     */
    public void applyButtonColorScheme(Integer selectedButton, GradientDrawable background, Button btn1, Button btn2, Button btn3, Button btn4, Button btn5) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Every button background must be a GradientDrawable; a failed cast or color parse is
        // caught and leaves the rest of that case's buttons unchanged.
        try {
            // A null selectedButton throws on unboxing here and is caught by the same handler.
            switch (selectedButton) {
                case 0:
                    ((GradientDrawable) btn1.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    btn1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    ((GradientDrawable) btn2.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    ((GradientDrawable) btn3.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn3.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    ((GradientDrawable) btn4.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn4.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    ((GradientDrawable) btn5.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn5.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    break;
                case 1:
                    ((GradientDrawable) btn2.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    btn2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    ((GradientDrawable) btn1.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    ((GradientDrawable) btn3.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn3.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    ((GradientDrawable) btn4.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn4.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    ((GradientDrawable) btn5.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn5.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    break;
                case 2:
                    ((GradientDrawable) btn3.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    btn3.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    ((GradientDrawable) btn1.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    ((GradientDrawable) btn2.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    ((GradientDrawable) btn4.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn4.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    ((GradientDrawable) btn5.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn5.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    break;
                case 3:
                    ((GradientDrawable) btn4.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    btn4.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    ((GradientDrawable) btn1.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    ((GradientDrawable) btn2.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    ((GradientDrawable) btn3.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn3.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    ((GradientDrawable) btn5.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn5.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    break;
                case 4:
                    ((GradientDrawable) btn5.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    btn5.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    ((GradientDrawable) btn1.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    ((GradientDrawable) btn2.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    ((GradientDrawable) btn3.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn3.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    ((GradientDrawable) btn4.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn4.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    break;
            }
        } catch (Exception e) {}
    }

    /**
     * Points prefStr at a local copy of the file at fileUrl and saves the URL under prefStr +
     * "_url", downloading only when no private file of that name exists yet.
     */
    public void storeUrlPreference(String fileUrl, String prefStr,String defaultImg) {
        Boolean inList=false;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String[] fileList = fileList();
        SharedPreferences.Editor edPref = prefs.edit();

        for (String file : fileList) {
            if (!inList) {
                // The local name is the text after the last '/', so "a/b/x.png" gives "x.png", and
                // a URL with no '/' keeps its full text. Once a match is found the guard keeps
                // inList true.
                inList = file.equals(fileUrl.substring(fileUrl.lastIndexOf('/') + 1));
            }
        }

        if (!inList) {
            try {
                edPref.putString(prefStr, fileUrl.substring(fileUrl.lastIndexOf('/') + 1));
                edPref.putString(prefStr + "_url", fileUrl);
                // Both puts are queued before the download starts. Download errors are caught
                // inside fetchFile, and on the UI thread it returns before the file arrives, so
                // renderDigits may fall back to the bundled image until then.
                fetchFile(fileUrl, fileUrl.substring(fileUrl.lastIndexOf('/') + 1));
            } catch (Exception e) {
                // Reached only if fetchFile throws before returning; this later put replaces the
                // file name queued above before the commit.
                edPref.putString(prefStr, defaultImg);
                // The default goes under a separate _url_default key, so an earlier _url value is
                // kept.
                edPref.putString(prefStr + "_url_default", defaultImg);
            }
        } else {
            edPref.putString(prefStr, fileUrl.substring(fileUrl.lastIndexOf('/') + 1));
            edPref.putString(prefStr + "_url", fileUrl);
        }
        // commit writes synchronously on the calling thread, after all the puts above.
        edPref.commit();
    }

    /**
     * Same flow as storeUrlPreference, except that the local name is destFileName instead of the
     * URL's last path segment.
     */
    public void storeFilePreference(String fileUrl, String prefStr,String defaultImg,  String destFileName) {
        Boolean inList=false;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String[] fileList = fileList();
        SharedPreferences.Editor edPref = prefs.edit();

        for (String file : fileList) {
            if (!inList) {
                inList = file.equals(destFileName);
            }
        }
        if (!inList) {
            try {
                edPref.putString(prefStr, destFileName);
                edPref.putString(prefStr + "_url", fileUrl);
                fetchFile(fileUrl, destFileName);
            } catch (Exception e) {
                edPref.putString(prefStr, defaultImg);
                edPref.putString(prefStr + "_url_default", defaultImg);
            }
        } else {
            edPref.putString(prefStr, destFileName);
            edPref.putString(prefStr + "_url", fileUrl);
        }
        edPref.commit();
    }

    // downloads the file, in the background when called on the UI thread; a failed download leaves no file behind
    private void fetchFile(final String fileUrl, final String fileName) {
        // Streams into name + ".part" and renames only after a full read, so the final name, which
        // the preference points to, only ever appears holding a finished file.
        Runnable download = new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(fileUrl).openStream()) {
                    byte[] data = new byte[8192];
                    FileOutputStream fos = openFileOutput(fileName + ".part", Context.MODE_PRIVATE);
                    // read returns -1 at the end of the stream; until then the loop copies chunks
                    // of up to 8192 bytes.
                    for (int n; (n = in.read(data)) > 0; )
                        fos.write(data, 0, n);
                    fos.close();
                    getFileStreamPath(fileName + ".part").renameTo(getFileStreamPath(fileName));
                } catch (Exception e) {
                    deleteFile(fileName + ".part");
                }
            }
        };
        // Android forbids network access on the main thread, so there the work moves to a new
        // thread and this method returns at once; on any other thread it runs inline and blocks
        // the caller.
        if (Looper.myLooper() == Looper.getMainLooper())
            new Thread(download).start();
        else
            download.run();
    }

    /**
     * Rewrites fileName from scratch with one line per record; newlines inside a serialized record
     * become "#|#", so each record stays on a single line. Write errors are caught without notice
     * and can leave a partial file.
     */
    protected void writeRecordsToFile(String fileName, ArrayList<CardRecord> assetRecords) {
        try {
            deleteFile(fileName);
        } catch (Exception e) {}

        try {
            FileOutputStream fos = openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                for (int i = 0; i < assetRecords.size(); i++)
                    fos.write((assetRecords.get(i).serialize().replace("\n", "#|#") + "\n").getBytes());
            } catch (IOException e) {
            }
            try {
                fos.close();
            } catch (IOException e) { }
        } catch (Exception e) {
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * the only case that returns false.
     */
    protected boolean isPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;

        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Reads an app-private file line by line and turns each "#|#" back into a newline. Line breaks
     * between lines are not added back, so stored lines "a#|#b" and "c" come back as "a\nbc". A
     * missing file yields an empty string.
     */
    protected String readFileAsText(String fileName) {
        String asset = "";
        String tempAsset = "";

        try {
            InputStream inStream = null;
            inStream = openFileInput(fileName);

            if (inStream != null) {
                InputStreamReader tmp = new InputStreamReader(inStream);
                BufferedReader reader = new BufferedReader(tmp);
                while ((tempAsset = reader.readLine()) != null) {
                    asset += tempAsset.replace("#|#","\n");
                }

                inStream.close();
            }
        } catch (Exception e) {
        }
        return asset;
    }

    /**
     * Overwrites offline_data with the serialized object plus one newline; errors are caught
     * without notice.
     */
    protected void saveOfflineData(OfflineData offline) {
        try {
            FileOutputStream fos = openFileOutput("offline_data", Context.MODE_PRIVATE);
            try {
                fos.write((offline.serialize() + "\n").getBytes());
            } catch (IOException e) { }
            try {
                fos.close();
            } catch (IOException e) { }
        } catch (Exception e) { }
    }

    /**
     * Deletes offline_data and writes off in its place, leaving the same content saveOfflineData
     * would.
     */
    protected void resetOfflineData(OfflineData off) {
        try {
            deleteFile("offline_data");
        } catch (Exception e) {}

        try {
            FileOutputStream fos = openFileOutput("offline_data", Context.MODE_PRIVATE);
            try {
                fos.write((off.serialize() + "\n").getBytes());
            } catch (IOException e) { }
            try {
                fos.close();
            } catch (IOException e) { }
        } catch (Exception e) { }
    }

    /**
     * Starts from a new OfflineData and feeds every line of offline_data to parseLine in order; a
     * missing or unreadable file returns that fresh object, possibly after some lines were parsed.
     */
    protected OfflineData loadOfflineData() {
        OfflineData offlineRec = new OfflineData();
        String curRec = "";

        try {
            InputStream inStream = null;
            inStream = openFileInput("offline_data");

            if (inStream != null) {
                InputStreamReader tmp = new InputStreamReader(inStream);
                BufferedReader reader = new BufferedReader(tmp);
                while ((curRec = reader.readLine()) != null)
                    offlineRec.parseLine(curRec);
                inStream.close();
            }
        } catch (Exception e) {}
        return offlineRec;
    }

    /**
     * With no focused view getCurrentFocus returns null, and the exception this causes is caught,
     * so nothing happens.
     */
    public void hideKeyboard(){
        try {
            InputMethodManager input_manager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            input_manager.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(),
                    0);
        } catch (Exception e) {}
    }

    /**
     * Three independent attempts: the background falls back to lbl_c02, while text and link colors
     * both fall back to lbl_bc02.
     */
    public void setButtonLinkColors(Button button, String bkgColor, String linkColor) {
        try {
            button.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor)+bkgColor));
        } catch (Exception e) {
            button.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_c02)));
        }
        try {
            button.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor)+linkColor));
        } catch (Exception e) {
            button.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_bc02)));
        }
        try {
            button.setLinkTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + linkColor));
        } catch (Exception e) {
            button.setLinkTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_bc02)));
        }
    }

    public void setTextViewLinkColor(TextView textView, String textColor ) {
        try {
            textView.setLinkTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + textColor));
        } catch (Exception e) {
            textView.setLinkTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_fc02)));
        }
    }

    // exits only when back is pressed twice within two seconds
    public void handleBackPress() {
        // Example: a press at 10,000 ms stores that time; a press at 11,500 ms falls before 12,000
        // and exits, while one at 12,500 ms shows the toast again and restarts the window.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            // Calls Activity's own back handling directly, so an onBackPressed override in a
            // subclass is not run here.
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.msg_alert_exit), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Scales by densityDpi / 160, the baseline density: 10 dp is 30 px at 480 dpi and 15 px at 240
     * dpi, and 3 dp at 213 dpi is 3.99, which rounds to 4.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().densityDpi;
        float px = (float)dp * (density / 160f);
        return Math.round(px);
    }
}
