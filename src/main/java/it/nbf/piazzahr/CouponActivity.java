/*
 * Shows a list of coupons fetched from the server with a COUPONLIST request, under up to five
 * filter buttons that are set up from intent extras and coloured from shared preferences. onCreate
 * styles the screen, fills the filter buttons and starts the first search through loadCoupons.
 * loadCoupons builds the request parameters and runs a ServerRequestTask. The response comes back
 * in onDocumentLoadedWithDialog, which parses it, binds the adapter and installs a row listener.
 * That listener either requests the next block or opens CouponDetailActivity. A filter click sets
 * clickLocked, and only the end of that callback clears it; parser and loadTask are replaced on
 * every request.
 */
package it.nbf.piazzahr;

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
import it.nbf.applibrary.Coupon;
import it.nbf.applibrary.CouponListParser;
import it.nbf.applibrary.RequestParam;
import it.nbf.applibrary.ServerRequestTask;
import it.nbf.slidemenu.SlideMenu;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Relies on MenuActivity2 for the colour helpers, buildSlideMenu, hideKeyboard,
 * updateConnectionState, handleBackPress and the online and asyncTask fields used below;
 * applyButtonColorScheme overrides a method declared there.
 */
public class CouponActivity extends MenuActivity2 {

    /**
     * Set by any filter click and cleared only at the end of onDocumentLoadedWithDialog, so
     * further filter taps are ignored while a request is running; if a request never calls back,
     * the filters stay locked.
     */
    private Boolean clickLocked = false;

    private Button menuButton;
    private BitmapDrawable logoDrawable;
    private Bitmap menuBitmap;

    private Button filter1Button;
    private Button filter2Button;
    private Button filter3Button;
    private Button filter4Button;
    private Button filter5Button;
    private ListView couponList;

    private TextView emptyView;
    /**
     * Default shared preferences; every colour, icon file name and credential below is read from
     * here, with a string resource as the fallback when a key has never been saved.
     */
    private SharedPreferences prefs5;
    /**
     * Parameters of the latest filter search, rebuilt by each loadCoupons call; the load-more path
     * builds its own local list instead.
     */
    private List<RequestParam> requestParams;
    private CouponAdapter couponAdapter;
    private TextView titleView;

    private Coupon selectedCoupon;
    /**
     * Replaced on each COUPONLIST response; the row click listener reads this field at click time,
     * so load-more takes its next block number from the latest response.
     */
    private CouponListParser parser;
    /**
     * Task of the most recent request; the response callback calls dismissDialog on whichever task
     * is stored here.
     */
    private ServerRequestTask loadTask;

    /**
     * Passed to CouponAdapter; taken from PARAM04 at the end of onCreate, or set to "21" when that
     * extra is missing.
     */
    private String sectionCode;

    private SlideMenu slideMenu;
    private LinearLayout headerLayout;
    private LinearLayout mainLayout;
    private LinearLayout filtersLayout;

    /**
     * Server filter codes bound to the five buttons in the order the buttons were made visible; a
     * code stays null when fewer entries arrive.
     */
    private String filter1Code;
    private String filter2Code;
    private String filter3Code;
    private String filter4Code;
    private String filter5Code;

    /**
     * Not reassigned in this class, so every loadCoupons request asks for block 1; later blocks
     * come from the parser's next-block value.
     */
    private Integer blockNumber = 1;
    /**
     * Number from 1 to 5 of the last filter button tapped, or the number restored from
     * LASTSEARCHBTN; it is passed on to the detail screen.
     */
    private Integer lastSearchButton = 1;

    /**
     * Split from PARAM06 and PARAM05 in onCreate; the entry at index i in each array belongs to
     * the same button.
     */
    private String[] filterCodes;
    private String[] filterLabels;
    /**
     * Background of the filter bar, coloured once with pref_bc02 in onCreate.
     */
    private GradientDrawable filtersBackground;

    /**
     * Shared with each CouponListParser; loadCoupons empties it before a fresh search, while the
     * load-more path leaves it as it is.
     */
    private List<Coupon> coupons = new LinkedList<>();


    /**
     * Views are looked up first, then styled, then the first search starts, and only afterwards
     * are the credentials checked. A load may therefore already be running when the activity
     * switches to the preferences screen and finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_layout);

        prefs5 = PreferenceManager.getDefaultSharedPreferences(this);
        menuButton = findViewById(R.id.coupon_menuButton);
        filter1Button = findViewById(R.id.coupon_btnFiltro1);
        filter2Button = findViewById(R.id.coupon_btnFiltro2);
        filter3Button = findViewById(R.id.coupon_btnFiltro3);
        filter4Button = findViewById(R.id.coupon_btnFiltro4);
        filter5Button = findViewById(R.id.coupon_btnFiltro5);
        couponList = findViewById(R.id.lst_coupon);
        emptyView = findViewById(R.id.coupon_lblEmpty);
        titleView = findViewById(R.id.coupon_txtTitle);
        headerLayout = findViewById(R.id.coupon_Header);
        filtersLayout = findViewById(R.id.coupon_lytFiltri);
        mainLayout = findViewById(R.id.coupon_Layout);

        // Empties the shared list before the first request fills it.
        coupons.clear();

        // Imposta il titolo
        try {
            // The default title is used only if this call throws; a missing TITOLO extra makes
            // getStringExtra return null rather than throw.
            titleView.setText(getIntent().getStringExtra("TITOLO"));
        } catch (Exception e) {
            titleView.setText(getResources().getString(R.string.title_def_coupon));
        }

        // Applica le preferenze
        setLinearLayoutAndTextColors(headerLayout, titleView, prefs5.getString("pref_c01", getResources().getString(R.string.lbl_c01)), prefs5.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
        // The header, main area, menu button and list divider take their colours from preferences,
        // each with a string-resource default.
        setLinearLayoutColor(mainLayout, prefs5.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
        setButtonColors(menuButton, prefs5.getString("pref_c01", getResources().getString(R.string.lbl_c01)), prefs5.getString("pref_cb06", getResources().getString(R.string.lbl_cb06)));
        setListDividerColor(couponList, prefs5.getString("pref_cbc03", getString(R.string.lbl_cbc03)), 1);
        // The filter bar's background must be a GradientDrawable or this cast throws, outside any
        // try. The lbl_prefcolor resource is put in front of the stored value before
        // Color.parseColor reads it.
        filtersBackground = (GradientDrawable)filtersLayout.getBackground();
        filtersBackground.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

        // A non-empty pref_tb06 puts text on the menu button instead of an icon.
        if (!prefs5.getString("pref_tb06", "").equals("")) {
            menuButton.setText(prefs5.getString("pref_tb06", ""));
        } else {
            try {
                // Loads a user icon from app-private storage by the file name in pref_menuicon and
                // scales it to the bundled ic_menu size. Either failure lands in the catch: a
                // missing file, or an undecodable one, where decodeStream returns null and the
                // scaling throws.
                menuBitmap = BitmapFactory.decodeStream(this.openFileInput(prefs5.getString("pref_menuicon", "ic_menu")));

                int intrinsicWidth = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getWidth();
                int intrinsicHeight = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getHeight();

                Bitmap resizedMenuBitmap = Bitmap.createScaledBitmap(menuBitmap, intrinsicWidth, intrinsicHeight, true);
                BitmapDrawable menuDrawable = new BitmapDrawable(getResources(), resizedMenuBitmap);
                menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(menuDrawable, prefs5.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null);
            } catch (Exception e) {
                // The fallback uses the bundled icon, still tinted with pref_cb06; the second
                // setCompoundDrawablesWithIntrinsicBounds call replaces the untinted one set just
                // before.
                menuBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu);
                menuButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), menuBitmap), null, null, null);
                BitmapDrawable menuDrawable = new BitmapDrawable(getResources(), menuBitmap);
                menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(menuDrawable, prefs5.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null);
            }
        }


        try {
            slideMenu = findViewById(R.id.coupon_slideMenu);

            try {
                // pref_tad03 holds the slide duration in seconds and is turned into milliseconds,
                // so "1.5" gives 1500. An empty or non-numeric value makes parseDouble throw, and
                // the Constants duration is used instead.
                slideMenu.init(this, R.menu.activity_menu, this, (int) (1000 * Double.parseDouble(prefs5.getString("pref_tad03", ""))), getString(R.string.lbl_prefcolor) + prefs5.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + prefs5.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
            } catch (Exception e) {
                slideMenu.init(this, R.menu.activity_menu, this, 1000 * Constants.Limits.slideDurationSeconds, getString(R.string.lbl_prefcolor) + prefs5.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + prefs5.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
            }

            try {
                // Uses a logo file named by pref_menulogo from app-private storage; any failure to
                // open or wrap it falls back to the bundled logo_menu.
                Bitmap resultLogoBitmap = BitmapFactory.decodeStream(this.openFileInput(prefs5.getString("pref_menulogo", "")));
                logoDrawable = new BitmapDrawable(getResources(), resultLogoBitmap);
            } catch (Exception e) {
                logoDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu));
            }

            buildSlideMenu(slideMenu, getString(R.string.lbl_prefcolor) + prefs5.getString("pref_c03", getResources().getString(R.string.lbl_c03)), logoDrawable.getBitmap());

            // Colours are read again on each click, so preference changes made while the screen is
            // open still apply to the toggle.
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenu.toggle(getString(R.string.lbl_prefcolor) + prefs5.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + prefs5.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
                }
            });
        } catch (Exception e) {
            // Any failure while setting up the slide menu hides the menu button; INVISIBLE keeps
            // its space in the header.
            menuButton.setVisibility(View.INVISIBLE);
        }

        // Inizializza i filtri
        if (getIntent().getStringExtra("PARAM05") != null && !getIntent().getStringExtra("PARAM05").equals("") && getIntent().getStringExtra("PARAM06") != null && !getIntent().getStringExtra("PARAM06").equals("")) {
            // Filters are shown only when both PARAM05 (labels) and PARAM06 (codes) are present
            // and non-empty; otherwise the bar is hidden and a search with code 01 runs.
            try {
                // Code 0 matches no case in applyButtonColorScheme, so this call leaves the button
                // colours unchanged.
                applyButtonColorScheme(0, filtersBackground, filter1Button, filter2Button, filter3Button, filter4Button, filter5Button);

                // A limit of -1 keeps trailing empty entries, so "A|B|" gives three labels.
                filterLabels = getIntent().getStringExtra("PARAM05").split("\\|", -1);
                filterCodes = getIntent().getStringExtra("PARAM06").split("\\|", -1);

                // Each entry goes to the first button that is not yet visible, so the buttons must
                // start hidden in the layout; a sixth entry finds no hidden button and is dropped.
                // If there are fewer labels than codes, the inner catch swallows the indexing
                // error and the loop goes on.
                for (int i = 0; i < filterCodes.length; i++) {
                    try {
                        if (filter1Button.getVisibility() != View.VISIBLE) {
                            filter1Button.setVisibility(View.VISIBLE);
                            filter1Button.setText(filterLabels[i]);
                            filter1Code = filterCodes[i];
                        } else if (filter2Button.getVisibility() != View.VISIBLE) {
                            filter2Button.setVisibility(View.VISIBLE);
                            filter2Button.setText(filterLabels[i]);
                            filter2Code = filterCodes[i];
                        } else if (filter3Button.getVisibility() != View.VISIBLE) {
                            filter3Button.setVisibility(View.VISIBLE);
                            filter3Button.setText(filterLabels[i]);
                            filter3Code = filterCodes[i];
                        } else if (filter4Button.getVisibility() != View.VISIBLE) {
                            filter4Button.setVisibility(View.VISIBLE);
                            filter4Button.setText(filterLabels[i]);
                            filter4Code = filterCodes[i];
                        } else if (filter5Button.getVisibility() != View.VISIBLE) {
                            filter5Button.setVisibility(View.VISIBLE);
                            filter5Button.setText(filterLabels[i]);
                            filter5Code = filterCodes[i];
                        }
                    } catch (Exception e) {}
                }

                // Without LASTSEARCHBTN the first button's code is searched. With it, the
                // two-digit number, e.g. "03", is parsed to 3 to highlight button 3 and then
                // passed as the code itself to loadCoupons. Any failure in this block, such as a
                // non-numeric value, is swallowed and no search starts.
                if (!getIntent().hasExtra("LASTSEARCHBTN")) {
                    // Fa la ricerca
                    loadCoupons(filter1Code);
                } else {
                    lastSearchButton = Integer.parseInt(getIntent().getStringExtra("LASTSEARCHBTN"));
                    applyButtonColorScheme(lastSearchButton, (GradientDrawable)filter1Button.getBackground(), filter1Button, filter2Button, filter3Button, filter4Button, filter5Button);

                    // Fa la ricerca
                    loadCoupons(getIntent().getStringExtra("LASTSEARCHBTN"));
                }
            } catch (Exception e) {}
        } else {
            // GONE removes the filter bar from the layout so it takes no space.
            filtersLayout.setVisibility(View.GONE);

            // Fa la ricerca
            loadCoupons("01");
        }

        // Con credenziali e connessione attiva i filtri, altrimenti avvisa o apre le preferenze
        if (!prefs5.getString("pref_login", "").equals("") && !prefs5.getString("pref_password", prefs5.getString("pref_pwd", "")).equals("")) {
            // Credentials come from pref_login and pref_password, with pref_pwd as the default for
            // the password. If either is empty, the preferences screen opens and this activity
            // finishes.
            updateConnectionState();

            // Filter listeners are attached only when online is true at this point. onResume
            // refreshes the state later but attaches nothing, so buttons set up while offline stay
            // inert for this instance.
            if (online) {
                filter1Button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (!clickLocked) {
                            clickLocked = true;

                            // Each handler records its button number before searching; loadCoupons
                            // highlights a button from the numeric value of the code it receives,
                            // not from this number.
                            lastSearchButton = 1;
                            loadCoupons(filter1Code);
                        }
                    }
                });

                filter2Button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!clickLocked) {
                            clickLocked = true;

                            lastSearchButton = 2;
                            loadCoupons(filter2Code);
                        }
                    }
                });

                filter3Button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!clickLocked) {
                            clickLocked = true;

                            lastSearchButton = 3;
                            loadCoupons(filter3Code);
                        }
                    }
                });

                filter4Button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!clickLocked) {
                            clickLocked = true;

                            lastSearchButton = 4;
                            loadCoupons(filter4Code);
                        }
                    }
                });

                filter5Button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!clickLocked) {
                            clickLocked = true;

                            lastSearchButton = 5;
                            loadCoupons(filter5Code);
                        }
                    }
                });
            } else {
                // Offline with credentials: the list request already started above, but the
                // filters get no handlers and only this notice is shown.
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setMessage(getString(R.string.msg_alert_offline_ko));
                alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            }
        } else {
            Intent i = new Intent(this, PreferenceActivity.class);
            startActivity(i);
            finish();
        }

        // A missing PARAM04 makes getStringExtra return null and equals throw, so section 21 is
        // used; an empty PARAM04 leaves sectionCode null.
        try {
            if (!getIntent().getStringExtra("PARAM04").equals("")) {
                sectionCode = getIntent().getStringExtra("PARAM04");
            }
        } catch (Exception e) {
            sectionCode = "21";
        }
    }


    /**
     * Refreshes the connection state each time the activity comes back to the foreground.
     */
    @Override
    public void onResume(){
        super.onResume();
        updateConnectionState();
    }


    // Carica la lista dei coupon per il filtro indicato
    public void loadCoupons(String buttonCode) {
        // Resets the screen and starts a fresh COUPONLIST search for block 1; the result arrives
        // in onDocumentLoadedWithDialog. Removing the adapter first clears the old rows while the
        // request runs.
        coupons.clear();
        couponList.setAdapter(null);

        requestParams = new ArrayList<>();
        RequestParam param = new RequestParam("nbloc", blockNumber.toString());
        requestParams.add(param);

        // The empty label stays hidden until a response shows the list is empty.
        emptyView.setVisibility(View.GONE);

        hideKeyboard();

        // The code's numeric value picks the highlighted button, so "02" highlights button 2; a
        // non-numeric code makes Integer.valueOf throw before any request starts.
        applyButtonColorScheme(Integer.valueOf(buttonCode), (GradientDrawable)filter1Button.getBackground(), filter1Button, filter2Button, filter3Button, filter4Button, filter5Button);

        RequestParam typeParam;

        // Only code 01 requests type U; 02 and every other code request R, so "03" sends v01=R.
        switch (buttonCode) {
            case "01":
            typeParam = new RequestParam("v01", "U");
            break;
            case "02":
            typeParam = new RequestParam("v01", "R");
            break;
            default:
            typeParam = new RequestParam("v01", "R");
            break;
        }

        requestParams.add(typeParam);

        // Construction is retried once with the same arguments; a second failure goes up to the
        // caller.
        try {
            loadTask = new ServerRequestTask(this, "COUPONLIST", requestParams);
        } catch (Exception e) {
            loadTask = new ServerRequestTask(this, "COUPONLIST", requestParams);
        }
        loadTask.keepProgressDialog();
        // The running task is stored in the inherited asyncTask field.
        asyncTask = loadTask.execute();
    }


    /**
     * Highlights the button numbered buttonCode by swapping colours: it gets a pref_bc02
     * background with EDEDED text, and the other four get an EDEDED background with pref_bc02
     * text. Values outside 1 to 5 match no case and change nothing. A null code or an unparsable
     * colour throws into the empty catch, possibly after some buttons were already recoloured.
     */
    @Override
    public void applyButtonColorScheme(Integer buttonCode, GradientDrawable layoutBackground, final Button filter1Button, final Button filter2Button, final Button filter3Button, final Button filter4Button, final Button filter5Button) {
        // Preferences are read again so colours saved since onCreate take effect.
        prefs5 = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            switch (buttonCode) {
                case 1:
                ((GradientDrawable)filter1Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                filter1Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));

                ((GradientDrawable)filter2Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));
                filter2Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                ((GradientDrawable)filter3Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));
                filter3Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                ((GradientDrawable)filter4Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));
                filter4Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                ((GradientDrawable)filter5Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));
                filter5Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                break;

                // Cases 2 to 5 repeat the pattern of case 1, moving the filled colours to the
                // matching button.
                case 2:
                ((GradientDrawable)filter1Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));
                filter1Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                ((GradientDrawable)filter2Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                filter2Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));

                ((GradientDrawable)filter3Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));
                filter3Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                ((GradientDrawable)filter4Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));
                filter4Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                ((GradientDrawable)filter5Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));
                filter5Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                break;

                case 3:
                ((GradientDrawable)filter1Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));
                filter1Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                ((GradientDrawable)filter2Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));
                filter2Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                ((GradientDrawable)filter3Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                filter3Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));

                ((GradientDrawable)filter4Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));
                filter4Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                ((GradientDrawable)filter5Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));
                filter5Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                break;

                case 4:
                ((GradientDrawable)filter1Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));
                filter1Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                ((GradientDrawable)filter2Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));
                filter2Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                ((GradientDrawable)filter3Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));
                filter3Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                ((GradientDrawable)filter4Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                filter4Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));

                ((GradientDrawable)filter5Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));
                filter5Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                break;

                case 5:
                ((GradientDrawable)filter1Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));
                filter1Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                ((GradientDrawable)filter2Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));
                filter2Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                ((GradientDrawable)filter3Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));
                filter3Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                ((GradientDrawable)filter4Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));
                filter4Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                ((GradientDrawable)filter5Button.getBackground()).setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                filter5Button.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + "EDEDED"));
                break;
            }
        } catch (Exception e) {}
    }


    /**
     * Handles every ServerRequestTask started here, both first searches and load-more requests. It
     * dismisses the progress dialog and always ends by unlocking the filters.
     */
    @Override
    public void onDocumentLoadedWithDialog(Boolean xmlState, Document doc, String action, String errorDescr, final ProgressDialog progress) {
        try {
            progress.dismiss();

            if (xmlState) {
                // Responses for any other action only have their progress dialog dismissed.
                if (action.equals("COUPONLIST")) {
                    final CouponActivity thisActivity = this;
                    // The parser receives the shared coupons list; the list it returns through
                    // getCoupons is what the adapter shows.
                    parser = new CouponListParser(doc, thisActivity, coupons);

                    // A non-empty description is shown as a message and no list is bound; it is
                    // checked before the error message.
                    if (!parser.getDescription().equals("")) {
                        loadTask.dismissDialog();
                        AlertDialog alertDialog = new AlertDialog.Builder(thisActivity).create();
                        alertDialog.setMessage(parser.getDescription());
                        alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertDialog.show();
                    } else if (parser.getErrorMessage().equals("")) {
                        // With neither a description nor an error, the parsed coupons are bound
                        // using the section code read in onCreate.
                        couponAdapter = new CouponAdapter(this, R.layout.couponrow_layout, parser.getCoupons(), sectionCode);
                        couponList.setAdapter(couponAdapter);
                        loadTask.dismissDialog();

                        // The click listener is attached only when rows exist; an empty result
                        // shows emptyView instead.
                        if (parser.getCoupons().size() > 0) {
                            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    selectedCoupon = (Coupon)parent.getItemAtPosition(position);

                                    // A row of type N marks more results. It is removed from the
                                    // shown list, and the block number the parser reports is
                                    // requested. This request sends only nbloc, without v01, and
                                    // does not clear coupons.
                                    if (selectedCoupon.getRowType().equals("N")) { // Carica altri coupon
                                        List<RequestParam> paramsList = new ArrayList<>();
                                        RequestParam param = new RequestParam("nbloc", parser.getNextBlock().toString());
                                        paramsList.add(param);

                                        parser.getCoupons().remove(position);

                                        try {
                                            loadTask = new ServerRequestTask(thisActivity, "COUPONLIST", paramsList);
                                        } catch (Exception e) {
                                            loadTask = new ServerRequestTask(thisActivity, "COUPONLIST", paramsList);
                                        }
                                        loadTask.keepProgressDialog();
                                        asyncTask = loadTask.execute();
                                    } else { // Apre il dettaglio
                                        // Every coupon field is copied into the detail intent, and
                                        // this activity then finishes. PARAM04 to PARAM06 and
                                        // LASTSEARCHBTN are the extras this class's onCreate
                                        // reads.
                                        Intent i = new Intent(thisActivity, CouponDetailActivity.class);
                                        // TITLE carries this screen's title, while TITOLO carries
                                        // the coupon's own title.
                                        i.putExtra("TITLE", titleView.getText().toString());
                                        i.putExtra("CODICE", selectedCoupon.getCode());
                                        i.putExtra("TITOLO", selectedCoupon.getTitle());
                                        i.putExtra("SOTTOTITOLO", selectedCoupon.getSubtitle());
                                        i.putExtra("BARCODE", selectedCoupon.getBarcode());
                                        i.putExtra("TIPO", selectedCoupon.getDiscountType());
                                        i.putExtra("PREZZOINTERO", selectedCoupon.getFullPrice());
                                        i.putExtra("PREZZOSCONTATO", selectedCoupon.getDiscountedPrice());
                                        i.putExtra("PUBBLICITA", selectedCoupon.getAdvertising());
                                        i.putExtra("PERCSCONTO", selectedCoupon.getDiscountPercent());
                                        i.putExtra("VALIDITA", selectedCoupon.getValidUntil());
                                        i.putExtra("CAP", selectedCoupon.getPostalCode());
                                        i.putExtra("CITTA", selectedCoupon.getCity());
                                        i.putExtra("PROV", selectedCoupon.getProvince());
                                        i.putExtra("IMMAGINE", selectedCoupon.getImageUrl());
                                        i.putExtra("IMMAGINI", selectedCoupon.getImages());
                                        i.putExtra("DESCR", selectedCoupon.getDescription());
                                        i.putExtra("PDV", selectedCoupon.getPointOfSale());
                                        i.putExtra("URL",  selectedCoupon.getUrl());
                                        i.putExtra("STATOCOUPON",  selectedCoupon.getCouponStatus());
                                        i.putExtra("PARAM02", getIntent().getStringExtra("PARAM02"));
                                        i.putExtra("PARAM03", getIntent().getStringExtra("PARAM03"));
                                        i.putExtra("PARAM04", getIntent().getStringExtra("PARAM04"));
                                        i.putExtra("PARAM05", getIntent().getStringExtra("PARAM05"));
                                        i.putExtra("PARAM06", getIntent().getStringExtra("PARAM06"));
                                        i.putExtra("PREVACT", "C");
                                        // The button number goes back as two digits, for example 3
                                        // becomes "03", so the next CouponActivity can parse it
                                        // and pass it straight to loadCoupons.
                                        i.putExtra("LASTSEARCHBTN", String.format("%02d", lastSearchButton));

                                        startActivity(i);
                                        finish();
                                    }
                                }
                            };

                            couponList.setOnItemClickListener(itemClickListener);
                        } else {
                            // setEmptyView makes the list show this label while it has no rows.
                            emptyView.setVisibility(View.VISIBLE);
                            couponList.setEmptyView(emptyView);
                        }
                    } else {
                        // A parser error message is shown as an alert and the list stays empty.
                        loadTask.dismissDialog();

                        AlertDialog alertDialog = new AlertDialog.Builder(thisActivity).create();
                        alertDialog.setMessage(parser.getErrorMessage());
                        alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertDialog.show();
                    }
                }
            } else {
                // xmlState false means the request itself failed; the task's own error description
                // is shown.
                loadTask.dismissDialog();

                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setMessage(errorDescr);
                alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            }
        } catch (Exception e) {
            // Any exception while handling the response dismisses both dialogs and shows the
            // generic error text.
            progress.dismiss();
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

        // Runs after every outcome above and re-enables the filter buttons; it is skipped only if
        // the catch block itself throws.
        clickLocked = false;
    }

    /**
     * Back handling is delegated to the inherited handleBackPress.
     */
    @Override
    public void onBackPressed() {
        handleBackPress();
    }


    /**
     * The home item toggles the slide menu with the same colours as the menu button; every item,
     * home included, is still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            slideMenu.toggle(getString(R.string.lbl_prefcolor) + prefs5.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + prefs5.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
            break;
        }

        return super.onOptionsItemSelected(item);
    }

}
