/*
 * Loads movement items from the server block by block with "MOVLIST" requests and lists them under
 * up to five filter buttons configured from intent extras or the pref_servtipo preference.
 * onCreate themes the screen from preferences, builds the slide menu and filters, and starts the
 * first load; filter taps and rows flagged "N" reload through loadMovements, and
 * onDocumentLoadedWithDialog turns each response into a new adapter. A row may offer Facebook or
 * Twitter sharing; a successful Facebook post can send "MOVSHARE", whose success restarts the
 * activity with the same extras. The busy flag, listResponse and the share fields carry state
 * between these callbacks.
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
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import it.nbf.applibrary.Constants;
import it.nbf.applibrary.NoScrollListView;
import it.nbf.applibrary.ShareResponse;
import it.nbf.applibrary.MovementItem;
import it.nbf.applibrary.MovementParser;
import it.nbf.applibrary.ShareOption;
import it.nbf.applibrary.RequestParam;
import it.nbf.applibrary.ServerRequestTask;
import it.nbf.slidemenu.SlideMenu;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Members used here without a definition, such as online, asyncTask, the colour helpers,
 * tintDrawable, buildSlideMenu, hideKeyboard and handleBackPress, come from MenuActivity2.
 * onDocumentLoadedWithDialog is overridden to receive the result of each server request by its
 * task code.
 */
public class MovimentoActivity extends MenuActivity2 {

    /**
     * Guards the filter buttons against overlapping loads. It is set to true by a filter tap and
     * set back to false either at the end of onDocumentLoadedWithDialog or in loadMovements when
     * building the request throws.
     */
    private Boolean                           busy             = false;
    private Integer                           initialPage      = 1;
    /**
     * Row index passed to listView.setSelection after each MOVLIST response. A filter tap resets
     * it to 0, and a tap on a row flagged "N" adds one block's worth of records, so the list keeps
     * its place after the next block loads.
     */
    private Integer                           listOffset       = 0;

    private NestedScrollView                  scrollView;
    private TextView                          emptyLabel;
    private TextView                          titleView;
    private RelativeLayout rootLayout;
    private LinearLayout                      headerLayout;

    private NoScrollListView                  listView;
    /**
     * currentParam is only a scratch variable for building entries. The params list is shared by
     * loadMovements and by the MOVSHARE request in shareOnFacebook, and each of them rebuilds or
     * clears it before use.
     */
    private RequestParam                      currentParam;
    private List<RequestParam>      params;
    private ServerRequestTask serviceTask;
    /**
     * Stays null until the first MOVLIST response is parsed. After that, its getNextBlock value
     * supplies the "nbloc" parameter of the next request. Code that touches it before then either
     * wraps the call in a try or catches the failure.
     */
    private MovementParser listResponse;
    private ShareResponse shareResponse;
    private MovementAdapter                   rowAdapter;
    /**
     * The row most recently tapped in the list. The share fields below are copied from it when the
     * row is tapped.
     */
    private MovementItem                      selectedItem;
    /**
     * Filled again on every row tap, with the Facebook option first and the Twitter option second
     * when each is enabled. The position a user picks in the share dialog is looked up in this
     * list.
     */
    private List<ShareOption> shareOptions     = new java.util.LinkedList<ShareOption>();
    /**
     * Handed to each new MovementParser. Every filter tap clears it before reloading, so nothing
     * the parser keeps in it carries over from one filter to the next.
     */
    private List<MovementItem> items             = new java.util.LinkedList<MovementItem>();

    private Button                            menuButton, filterButton1, filterButton2, filterButton3, filterButton4, filterButton5;
    private LinearLayout                      filtersLayout;
    /**
     * Zero-based index of the selected filter button: 0 is filterCode1 and 4 is filterCode5. The
     * "N" row handler reads it to reload the same filter.
     */
    private Integer                           filterIndex     = 0;

    /**
     * Both arrays come from splitting the pipe-separated extras PARAM02 and PARAM03. When labels
     * are used, the label and code at the same index belong to the same button.
     */
    private String[] filterLabels;
    private String[] filterCodes;
    /**
     * Filter code for each button, in button order. A code stays null unless onCreate assigns it,
     * and loadMovements(null) sends no request.
     */
    private String                            filterCode1, filterCode2, filterCode3, filterCode4, filterCode5;

    private SlideMenu slideMenu;
    private SharedPreferences prefs12;
    private ProgressDialog progressDialog;

    private Bitmap                            menuIconBitmap;
    private BitmapDrawable logoDrawable;
    private GradientDrawable backgroundDrawable;

    private CallbackManager                   callbackManager;
    /**
     * Copied from the tapped row by the item click listener and read later by the share dialogs
     * and by shareOnFacebook. fbEnabled and twEnabled keep "N" until a row supplies its own value,
     * and only fbEnabled equal to "S" lets a Facebook post be followed by MOVSHARE. selectedType
     * keeps "01" unless PARAM01 supplies a first element.
     */
    private String                            shareMessage     = "",
                                              twitterText = "",
                                              shareLink        = "",
                                              twitterLink        = "",
                                              sharePicture     = "",
                                              tweetImage = "",
                                              shareType        = "",
                                              fbEnabled = "N",
                                              selectedType = "01",
                                              twEnabled = "N",
                                              shareId          = "",
                                              fbUserId         = "";
    /**
     * Permission list passed to LoginManager.logInWithPublishPermissions when the user confirms a
     * Facebook share.
     */
    private List<String> publishPermissions = Arrays.asList("publish_actions");

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movimento_layout);

        // Every themed value below reads this default preference file and falls back to the
        // matching string resource when a key is absent.
        prefs12 = PreferenceManager.getDefaultSharedPreferences(this);
        menuButton = findViewById(R.id.movimento_menuButton);
        filterButton1 = findViewById(R.id.movimento_btnFiltro1);
        filterButton2 = findViewById(R.id.movimento_btnFiltro2);
        filterButton3 = findViewById(R.id.movimento_btnFiltro3);
        filterButton4 = findViewById(R.id.movimento_btnFiltro4);
        filterButton5 = findViewById(R.id.movimento_btnFiltro5);
        filtersLayout = findViewById(R.id.movimento_lytFiltri);

        listView = findViewById(R.id.lst_movimento);
        emptyLabel = findViewById(R.id.movimento_lblEmpty);
        titleView = findViewById(R.id.movimento_txtTitle);

        rootLayout = findViewById(R.id.movimento_Layout);
        headerLayout = findViewById(R.id.movimento_Header);

        scrollView = findViewById(R.id.scroll_view);

        // The title comes from the "TITOLO" extra. The title_movimento resource is used only when
        // reading that extra throws.
        try {
            titleView.setText(getIntent().getStringExtra("TITOLO"));
        } catch (Exception ex) {
            titleView.setText(getResources().getString(R.string.title_movimento));
        }

        // Each colour pref pairs a background key such as pref_c01 with a text key such as
        // pref_fc01. pref_c02 colours both the root layout and the scroll view, so the two
        // backgrounds match.
        setLinearLayoutAndTextColors(
                headerLayout, titleView,
                prefs12.getString("pref_c01", getResources().getString(R.string.lbl_c01)),
                prefs12.getString("pref_fc01", getResources().getString(R.string.lbl_fc01))
        );
        setRelativeLayoutColor(rootLayout, prefs12.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
        setTextViewColor(emptyLabel, prefs12.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        setScrollBackgroundColor(scrollView, prefs12.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
        setButtonColors(
                menuButton,
                prefs12.getString("pref_c01", getResources().getString(R.string.lbl_c01)),
                prefs12.getString("pref_cb06", getResources().getString(R.string.lbl_cb06))
        );

        // The filter bar's background must be a GradientDrawable, and because this cast sits
        // outside any try, any other drawable type ends onCreate with an exception. The colour
        // string is the lbl_prefcolor resource followed by the stored pref_bc02 value, and it must
        // parse with Color.parseColor.
        backgroundDrawable = (GradientDrawable) filtersLayout.getBackground();
        backgroundDrawable.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) +
                prefs12.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

        // A non-empty pref_tb06 turns the menu button into a text button. Otherwise it gets an
        // icon.
        if (!prefs12.getString("pref_tb06", "").equals(""))
            menuButton.setText(prefs12.getString("pref_tb06", ""));
        else {
            try {
                // The custom icon is a file in app-private storage named by pref_menuicon. It is
                // scaled to the bundled ic_menu bitmap's width and height, so any source size ends
                // up at the same on-screen size, and it is tinted with pref_cb06.
                menuIconBitmap = BitmapFactory.decodeStream(openFileInput(prefs12.getString("pref_menuicon", "ic_menu")));
                BitmapDrawable menuIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(
                        menuIconBitmap,
                        BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getWidth(),
                        BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getHeight(),
                        true)
                );
                menuButton.setCompoundDrawablesWithIntrinsicBounds(
                        tintDrawable(menuIcon, prefs12.getString("pref_cb06", getString(R.string.lbl_cb06))),
                        null,
                        null,
                        null
                );
            } catch (Exception ex) {
                // Runs when the file is missing or cannot be decoded. The bundled ic_menu bitmap
                // is used, and the untinted drawable set first is replaced straight away by the
                // tinted one.
                menuIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu);
                menuButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), menuIconBitmap), null, null, null);
                BitmapDrawable menuIcon = new BitmapDrawable(getResources(), menuIconBitmap);
                menuButton.setCompoundDrawablesWithIntrinsicBounds(
                        tintDrawable(menuIcon, prefs12.getString("pref_cb06", getString(R.string.lbl_cb06))),
                        null,
                        null,
                        null
                );
            }
        }

        // If any step in this block throws, the menu button is made INVISIBLE, which hides it but
        // keeps its space in the header layout.
        try {
            slideMenu = findViewById(R.id.movimento_slideMenu);
            try {
                // pref_tad03 holds the slide duration in seconds and may be a fraction: "0.3"
                // gives (int)(0.3 × 1000) = 300 ms. An empty or non-numeric value throws
                // NumberFormatException, and the init call is then repeated with
                // Constants.Limits.slideDurationSeconds × 1000.
                slideMenu.init(
                        this,
                        R.menu.activity_menu,
                        this,
                        (int) (Double.parseDouble(prefs12.getString("pref_tad03", "")) * 1000),
                        getString(R.string.lbl_prefcolor) + prefs12.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)),
                        getString(R.string.lbl_prefcolor) + prefs12.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03))
                );
            } catch (Exception ex) {
                slideMenu.init(
                        this,
                        R.menu.activity_menu,
                        this,
                        Constants.Limits.slideDurationSeconds * 1000,
                        getString(R.string.lbl_prefcolor) + prefs12.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)),
                        getString(R.string.lbl_prefcolor) + prefs12.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03))
                );
            }
            try {
                // The menu logo is a private file named by pref_menulogo. An empty name or a
                // missing file throws, and the bundled logo_menu resource is used instead.
                Bitmap logoBitmap = BitmapFactory.decodeStream(openFileInput(prefs12.getString("pref_menulogo", "")));
                logoDrawable = new BitmapDrawable(getResources(), logoBitmap);
            } catch (Exception ex) {
                logoDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu));
            }

            buildSlideMenu(
                    slideMenu,
                    getString(R.string.lbl_prefcolor) + prefs12.getString("pref_c03", getResources().getString(R.string.lbl_c03)),
                    logoDrawable.getBitmap()
            );
            // Each tap reads the two slide-menu colour prefs afresh, so the toggle uses the
            // current values rather than those seen at creation.
            menuButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenu.toggle(
                            getString(R.string.lbl_prefcolor) +
                                    prefs12.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)),
                            getString(R.string.lbl_prefcolor) +
                                    prefs12.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03))
                    );
                }
            });
        } catch (Exception ex) {
            menuButton.setVisibility(View.INVISIBLE);
        }

        // Three configurations are possible. First, PARAM02 is exactly "" and PARAM03 is
        // non-empty: button labels come from the codes themselves. Second, either extra is null or
        // empty: the setup comes from pref_servtipo. Third, both are non-empty: PARAM02 supplies
        // the labels. A null PARAM02 with a non-empty PARAM03 goes to the second case.
        if ("".equals(getIntent().getStringExtra("PARAM02"))
                && getIntent().getStringExtra("PARAM03") != null
                && !getIntent().getStringExtra("PARAM03").equals("")) {
            try {
                // Passes index 0, which selects the first button, along with the filter bar's
                // background drawable.
                applyButtonColorScheme(0, backgroundDrawable, filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);

                // The -1 limit keeps trailing empty fields, so "01|02|" becomes ["01", "02", ""].
                // The result is three buttons, the third with blank text and an empty code.
                filterCodes = getIntent().getStringExtra("PARAM03").split("\\|", -1);

                // Each code is placed on the first button that is not yet visible, so this relies
                // on the layout starting with all five buttons hidden. Codes past the fifth match
                // no branch and are dropped. Only "01" and "02" get label text; any other code
                // shows an empty label.
                for (int i = 0; i < filterCodes.length; i++) {
                    try {
                        if (filterButton1.getVisibility() != View.VISIBLE) {
                            filterButton1.setVisibility(View.VISIBLE);
                            if (filterCodes[i].equals("01"))
                                filterButton1.setText(getString(R.string.lbl_raccolta));
                            else if (filterCodes[i].equals("02"))
                                filterButton1.setText(getString(R.string.lbl_prepagato));
                            else
                                filterButton1.setText("");
                            filterCode1 = filterCodes[i];
                        } else if (filterButton2.getVisibility() != View.VISIBLE) {
                            filterButton2.setVisibility(View.VISIBLE);
                            if (filterCodes[i].equals("01"))
                                filterButton2.setText(getString(R.string.lbl_raccolta));
                            else if (filterCodes[i].equals("02"))
                                filterButton2.setText(getString(R.string.lbl_prepagato));
                            else
                                filterButton2.setText("");
                            filterCode2 = filterCodes[i];
                        } else if (filterButton3.getVisibility() != View.VISIBLE) {
                            filterButton3.setVisibility(View.VISIBLE);
                            if (filterCodes[i].equals("01"))
                                filterButton3.setText(getString(R.string.lbl_raccolta));
                            else if (filterCodes[i].equals("02"))
                                filterButton3.setText(getString(R.string.lbl_prepagato));
                            else
                                filterButton3.setText("");
                            filterCode3 = filterCodes[i];
                        } else if (filterButton4.getVisibility() != View.VISIBLE) {
                            filterButton4.setVisibility(View.VISIBLE);
                            if (filterCodes[i].equals("01"))
                                filterButton4.setText(getString(R.string.lbl_raccolta));
                            else if (filterCodes[i].equals("02"))
                                filterButton4.setText(getString(R.string.lbl_prepagato));
                            else
                                filterButton4.setText("");
                            filterCode4 = filterCodes[i];
                        } else if (filterButton5.getVisibility() != View.VISIBLE) {
                            filterButton5.setVisibility(View.VISIBLE);
                            if (filterCodes[i].equals("01"))
                                filterButton5.setText(getString(R.string.lbl_raccolta));
                            else if (filterCodes[i].equals("02"))
                                filterButton5.setText(getString(R.string.lbl_prepagato));
                            else
                                filterButton5.setText("");
                            filterCode5 = filterCodes[i];
                        }
                    } catch (Exception ex) {
                    }
                }

                // With a single code there is nothing to switch between, so the filter bar is
                // removed from the layout. The button still holds the code used for the first
                // load.
                if (filterCodes.length == 1) {
                    filtersLayout.setVisibility(View.GONE);
                }

                // The first load always uses button 1's code. Any exception in this branch is
                // swallowed, which leaves the list empty without an alert.
                loadMovements(filterCode1);
            } catch (Exception ex) {
            }
        } else if (getIntent().getStringExtra("PARAM02") == null
                || getIntent().getStringExtra("PARAM02").equals("")
                || getIntent().getStringExtra("PARAM03") == null
                || getIntent().getStringExtra("PARAM03").equals("")) {
            // "T" and "E" both show two buttons for codes "01" and "02" in opposite order. Button
            // 1 gets the pref_bc02 background with pref_c02 text, and button 2 gets the same two
            // colours the other way round, so the first button looks selected.
            if (prefs12.getString("pref_servtipo", "").equals("T")
                    || prefs12.getString("pref_servtipo", "").equals("E")) {
                backgroundDrawable = (GradientDrawable) filtersLayout.getBackground();
                backgroundDrawable.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) +
                        prefs12.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                // With "T", code "01" comes first under the lbl_raccolta label and "02" second
                // under lbl_prepagato.
                if (prefs12.getString("pref_servtipo", "").equals("T")) {
                    backgroundDrawable = (GradientDrawable) filterButton1.getBackground();
                    backgroundDrawable.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) +
                            prefs12.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    filterButton1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) +
                            prefs12.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    filterButton1.setVisibility(View.VISIBLE);
                    filterButton1.setText(getString(R.string.lbl_raccolta));
                    filterCode1 = "01";
                    filterCode2 = "02";

                    backgroundDrawable = (GradientDrawable) filterButton2.getBackground();
                    backgroundDrawable.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) +
                            prefs12.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    filterButton2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) +
                            prefs12.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    filterButton2.setVisibility(View.VISIBLE);
                    filterButton2.setText(getString(R.string.lbl_prepagato));
                } else if (prefs12.getString("pref_servtipo", "").equals("E")) {
                    // With "E", code "02" comes first under lbl_prepagato and "01" second under
                    // lbl_raccolta.
                    backgroundDrawable = (GradientDrawable) filterButton1.getBackground();
                    backgroundDrawable.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) +
                            prefs12.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    filterButton1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) +
                            prefs12.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    filterButton1.setVisibility(View.VISIBLE);
                    filterButton1.setText(getString(R.string.lbl_prepagato));
                    filterCode1 = "02";
                    filterCode2 = "01";

                    backgroundDrawable = (GradientDrawable) filterButton2.getBackground();
                    backgroundDrawable.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) +
                            prefs12.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    filterButton2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) +
                            prefs12.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    filterButton2.setVisibility(View.VISIBLE);
                    filterButton2.setText(getString(R.string.lbl_raccolta));
                }
            } else {
                // Other service types use a single fixed filter. "B" and "P" map to "02" and "R"
                // maps to "01". Any other value leaves filterCode1 null, so the load below sends
                // no request.
                filtersLayout.setVisibility(View.GONE);
                if (prefs12.getString("pref_servtipo", "").equals("B")
                        || prefs12.getString("pref_servtipo", "").equals("P")) {
                    filterCode1 = "02";
                } else if (prefs12.getString("pref_servtipo", "").equals("R")) {
                    filterCode1 = "01";
                }
            }

            // This load is not wrapped in a try, unlike the other two branches, but loadMovements
            // catches its own exceptions.
            loadMovements(filterCode1);
        } else {
            try {
                applyButtonColorScheme(0, backgroundDrawable, filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);

                // Labels and codes are matched by index. The loop runs over the codes, so extra
                // labels are ignored.
                filterLabels = getIntent().getStringExtra("PARAM02").split("\\|", -1);
                filterCodes = getIntent().getStringExtra("PARAM03").split("\\|", -1);

                for (int i = 0; i < filterCodes.length; i++) {
                    try {
                        if (filterButton1.getVisibility() != View.VISIBLE) {
                            filterButton1.setVisibility(View.VISIBLE);
                            filterButton1.setText(filterLabels[i]);
                            filterCode1 = filterCodes[i];
                        } else if (filterButton2.getVisibility() != View.VISIBLE) {
                            filterButton2.setVisibility(View.VISIBLE);
                            filterButton2.setText(filterLabels[i]);
                            filterCode2 = filterCodes[i];
                        } else if (filterButton3.getVisibility() != View.VISIBLE) {
                            filterButton3.setVisibility(View.VISIBLE);
                            filterButton3.setText(filterLabels[i]);
                            filterCode3 = filterCodes[i];
                        } else if (filterButton4.getVisibility() != View.VISIBLE) {
                            filterButton4.setVisibility(View.VISIBLE);
                            filterButton4.setText(filterLabels[i]);
                            filterCode4 = filterCodes[i];
                        } else if (filterButton5.getVisibility() != View.VISIBLE) {
                            filterButton5.setVisibility(View.VISIBLE);
                            filterButton5.setText(filterLabels[i]);
                            filterCode5 = filterCodes[i];
                        }
                    } catch (Exception ex) {
                    }
                }

                if (filterCodes.length == 1) {
                    filtersLayout.setVisibility(View.GONE);
                }

                loadMovements(filterCode1);
            } catch (Exception ex) {
            }
        }

        // Only the first pipe-separated element of PARAM01 is kept: "03|05" sets selectedType to
        // "03". A missing PARAM01 throws on equals, is caught, and selectedType stays "01". The
        // value reaches the list only through the MovementAdapter built in
        // onDocumentLoadedWithDialog.
        try {
            if (!getIntent().getStringExtra("PARAM01").equals("")) {
                String[] multiType = getIntent().getStringExtra("PARAM01").split("\\|", -1);
                for (int i = 0; i < multiType.length; i++) {
                    if (i == 0)
                        selectedType = multiType[i];
                }
            }
        } catch (Exception ex) {
        }

        // The first load above has already been started whatever this check finds. Being offline
        // only stops the filter listeners from being attached and shows the offline alert.
        updateConnectionState();
        if (online) {
            // The five listeners differ only in the index they store and the code they load. Each
            // one resets the list state before calling loadMovements, so the new filter starts at
            // block 1.
            filterButton1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // busy is set here and cleared at the end of onDocumentLoadedWithDialog, or by
                    // loadMovements when no request goes out, so taps that arrive while a request is
                    // in flight are ignored.
                    if (!busy) {
                        busy = true;
                        emptyLabel.setVisibility(View.GONE);
                        hideKeyboard();

                        // items and the adapter are cleared before the request, so rows from the
                        // previous filter never stay on screen while the new block loads.
                        items.clear();

                        listView.setAdapter(null);

                        // Button 1 maps to index 0, which the "N" row handler uses to reload this
                        // same filter.
                        filterIndex = 0;
                        listOffset = 0;
                        // Setting the next block to 1 makes loadMovements send nbloc=1. Until the
                        // first response has been parsed, listResponse is null, and the catch lets
                        // the call fall back to its own default of "1".
                        try {
                            listResponse.setNextBlock(1);
                        } catch(Exception ex) {
                        }

                        // The selected index and button 1's background go to the shared colour
                        // routine, so all five listeners restyle the bar the same way.
                        applyButtonColorScheme(filterIndex, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);

                        loadMovements(filterCode1);
                    }
                }
            });

            // Same reset-and-load sequence as button 1, with index 1 and filterCode2.
            filterButton2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!busy) {
                        busy = true;
                        emptyLabel.setVisibility(View.GONE);
                        hideKeyboard();

                        items.clear();

                        listView.setAdapter(null);

                        filterIndex = 1;
                        listOffset = 0;
                        try {
                            listResponse.setNextBlock(1);
                        } catch(Exception ex) {
                        }

                        applyButtonColorScheme(filterIndex, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);

                        loadMovements(filterCode2);
                    }
                }
            });

            // Same sequence with index 2 and filterCode3.
            filterButton3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!busy) {
                        busy = true;
                        emptyLabel.setVisibility(View.GONE);
                        hideKeyboard();

                        items.clear();

                        listView.setAdapter(null);

                        filterIndex = 2;
                        listOffset = 0;
                        try {
                            listResponse.setNextBlock(1);
                        } catch(Exception ex) {
                        }

                        applyButtonColorScheme(filterIndex, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);

                        loadMovements(filterCode3);
                    }
                }
            });

            // Same sequence with index 3 and filterCode4.
            filterButton4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!busy) {
                        busy = true;
                        emptyLabel.setVisibility(View.GONE);
                        hideKeyboard();

                        items.clear();

                        listView.setAdapter(null);

                        filterIndex = 3;
                        listOffset = 0;
                        try {
                            listResponse.setNextBlock(1);
                        } catch(Exception ex) {
                        }

                        applyButtonColorScheme(filterIndex, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);

                        loadMovements(filterCode4);
                    }
                }
            });

            // Same sequence with index 4 and filterCode5.
            filterButton5.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!busy) {
                        busy = true;
                        emptyLabel.setVisibility(View.GONE);
                        hideKeyboard();

                        items.clear();

                        listView.setAdapter(null);

                        filterIndex = 4;
                        listOffset = 0;
                        try {
                            listResponse.setNextBlock(1);
                        } catch(Exception ex) {
                        }

                        applyButtonColorScheme(filterIndex, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);

                        loadMovements(filterCode5);
                    }
                }
            });
        } else {
            // When offline this alert is the only feedback, and the filter buttons stay visible
            // but do nothing when tapped.
            final AlertDialog alert = new AlertDialog.Builder(this).create();

            alert.setMessage(getString(R.string.msg_alert_offline_ko));
            alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alert.show();
        }
    }

    @Override
    public void onResume() {
        // Refreshes the inherited online state each time the activity comes back to the
        // foreground. No other work depends on it here.
        super.onResume();
        updateConnectionState();
        if (online) {
        }
    }

    /**
     * Builds and starts a "MOVLIST" request for a filter code. "01" sends v01=R, "02" sends v01=P,
     * and "03" to "07" send v02 to v06 = S. Any other code builds no new task and a null code throws;
     * either way no request goes out, the exception is swallowed and busy is cleared.
     */
    public void loadMovements(String filterCode) {
        try {
            // A new list each call, so parameters from an earlier request, including a MOVSHARE
            // one, are never resent.
            params = new ArrayList<RequestParam>();

            try {
                // The block number comes from the last parsed response. Before any response
                // exists, or after a failure, the catch sends "1".
                currentParam = new RequestParam("nbloc", listResponse.getNextBlock().toString());
            } catch(Exception ex) {
                currentParam = new RequestParam("nbloc", "1");
            }
            params.add(currentParam);

            if (filterCode.equals("01")) {
                currentParam = new RequestParam("v01", "R");
                params.add(currentParam);

                serviceTask = new ServerRequestTask(MovimentoActivity.this, "MOVLIST", params, false);
            } else if (filterCode.equals("02")) {
                currentParam = new RequestParam("v01", "P");
                params.add(currentParam);

                serviceTask = new ServerRequestTask(MovimentoActivity.this, "MOVLIST", params, false);
            } else if (filterCode.equals("03")) {
                currentParam = new RequestParam("v02", "S");
                params.add(currentParam);

                serviceTask = new ServerRequestTask(MovimentoActivity.this, "MOVLIST", params, false);
            } else if (filterCode.equals("04")) {
                currentParam = new RequestParam("v03", "S");
                params.add(currentParam);

                serviceTask = new ServerRequestTask(MovimentoActivity.this, "MOVLIST", params, false);
            } else if (filterCode.equals("05")) {
                currentParam = new RequestParam("v04", "S");
                params.add(currentParam);

                serviceTask = new ServerRequestTask(MovimentoActivity.this, "MOVLIST", params, false);
            } else if (filterCode.equals("06")) {
                currentParam = new RequestParam("v05", "S");
                params.add(currentParam);

                serviceTask = new ServerRequestTask(MovimentoActivity.this, "MOVLIST", params, false);
            } else if (filterCode.equals("07")) {
                currentParam = new RequestParam("v06", "S");
                params.add(currentParam);

                serviceTask = new ServerRequestTask(MovimentoActivity.this, "MOVLIST", params, false);
            }
            // The result is kept in the inherited asyncTask field. Its outcome comes back later
            // through onDocumentLoadedWithDialog, where busy is cleared.
            asyncTask = serviceTask.execute();
        } catch (Exception ex) {
            // Any failure here means no request is in flight, so busy must be released here or the
            // filter buttons would stay locked.
            busy = false;
        }
    }

    /**
     * Handles both task codes. For "MOVLIST", a server description takes priority over an error
     * message, and only when both are empty is the list rebuilt. For "MOVSHARE" the same priority
     * applies, and success restarts the activity. A failed request shows errorMessage. busy is
     * cleared at the end on every path that does not throw inside the outer catch.
     */
    @Override
    public void onDocumentLoadedWithDialog(Boolean success, Document doc, String taskCode, String errorMessage, final ProgressDialog taskDialog) {
        try {
            // The task's dialog is closed first so that any alert shown below is not covered by
            // it.
            taskDialog.dismiss();

            if (success) {
                if (taskCode.equals("MOVLIST")) {
                    // A new parser replaces the previous one on every response, so its
                    // getNextBlock value always reflects the latest block for the next nbloc.
                    listResponse = new MovementParser(doc, this, items);

                    // A non-empty description is shown as an alert instead of the list, and the
                    // previous adapter stays in place.
                    if (!listResponse.getDescription().equals("")) {
                        serviceTask.dismissDialog();

                        final AlertDialog alert = new AlertDialog.Builder(this).create();

                        alert.setMessage(listResponse.getDescription());
                        alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        alert.show();
                    } else if (!listResponse.getErrorMessage().equals("")) {
                        serviceTask.dismissDialog();

                        final AlertDialog alert = new AlertDialog.Builder(this).create();

                        alert.setMessage(listResponse.getErrorMessage());
                        alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        alert.show();
                    } else {
                        // The adapter is rebuilt from the parser's movement list on every
                        // response, with the row layout and the type taken from PARAM01.
                        rowAdapter = new MovementAdapter(this, R.layout.movimentorowtipo1_layout, listResponse.getMovements(), selectedType);

                        listView.setAdapter(rowAdapter);
                        serviceTask.dismissDialog();
                        try {
                            // Scrolls back to where the user was before an "N" row triggered the
                            // load. A filter tap has reset the offset to 0, so a new filter starts
                            // at the top.
                            listView.setSelection(listOffset);
                        } catch (Exception ex) {
                        }

                        // The click listener is attached only when rows exist. An empty response
                        // shows emptyLabel instead.
                        if (listResponse.getMovements().size() > 0) {
                            // A single adapter is shared by every share dialog and refilled on
                            // each tap. Its rows are centred, 18 sp text, with pref_c11 as the
                            // background and pref_fc11 as the text colour.
                            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(MovimentoActivity.this, R.layout.customdialog_layout) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View view = super.getView(position, convertView, parent);
                                    TextView textView = view.findViewById(R.id.customDialog_txtDescr);
                                    textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                                    textView.setTextSize(18f);

                                    // Each colour sits in its own try, so an unparseable value for
                                    // one leaves the other applied and the row still renders.
                                    try {
                                        textView.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + prefs12.getString("pref_c11", getString(R.string.lbl_c11))));
                                    } catch (Exception ex) {
                                    }
                                    try {
                                        textView.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + prefs12.getString("pref_fc11", getString(R.string.lbl_fc11))));
                                    } catch (Exception ex) {
                                    }

                                    return view;
                                }
                            };

                            // A tap refills the share options from the tapped row, then takes one
                            // of two paths: a row flagged "N" loads more data, and any other row
                            // opens the share dialog if it has options.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                    try {
                                        // Both lists are emptied so that options from the
                                        // previously tapped row do not show again.
                                        adapter.clear();
                                        shareOptions.clear();
                                    } catch (Exception ex) {
                                    }

                                    selectedItem = (MovementItem) adapterView.getItemAtPosition(position);

                                    // The Facebook option is added first, so when both are enabled
                                    // it is at position 0 and Twitter at 1. shareId is written by
                                    // both blocks but gets the same row id each time.
                                    if (selectedItem.getFbShare().equals("S")) {
                                        shareOptions.add(new ShareOption("01", getString(R.string.lbl_condivisionefb)));
                                        shareMessage = selectedItem.getFbMessage();
                                        shareLink        = selectedItem.getFbLink();
                                        sharePicture     = selectedItem.getFbPicture();
                                        shareId          = selectedItem.getId();
                                        fbEnabled        = selectedItem.getFbRegister();
                                    }
                                    if (selectedItem.getTwShare().equals("S")) {
                                        shareOptions.add(new ShareOption("02", getString(R.string.lbl_condivisionetw)));
                                        twitterText = selectedItem.getTwMessage();
                                        twitterLink = selectedItem.getTwLink();
                                        tweetImage = selectedItem.getTwPicture();
                                        shareId = selectedItem.getId();
                                        twEnabled = selectedItem.getTwRegister();
                                    }

                                    try {
                                        for (int i = 0; i < shareOptions.size(); i++)
                                            adapter.add(shareOptions.get(i).getName());
                                    } catch(Exception ex) {
                                    }

                                    // The flagged row is removed from the list before the next
                                    // block is requested for the same filter. The offset updates
                                    // right after the request starts, before its response calls
                                    // setSelection.
                                    if (selectedItem.getDataFlag().equals("N")) {
                                        // Remove the item and reload the current filter
                                        listResponse.getMovements().remove(position);

                                        // filterIndex 0 to 4 selects filterCode1 to filterCode5.
                                        // Any other value matches no case and loads nothing.
                                        switch (filterIndex) {
                                            case 0:
                                                loadMovements(filterCode1);
                                                break;
                                            case 1:
                                                loadMovements(filterCode2);
                                                break;
                                            case 2:
                                                loadMovements(filterCode3);
                                                break;
                                            case 3:
                                                loadMovements(filterCode4);
                                                break;
                                            case 4:
                                                loadMovements(filterCode5);
                                                break;
                                        }

                                        // When the next block is 2, only one block is on screen,
                                        // so the flagged row is not counted. For example, with 20
                                        // records per block the offset grows by 19, and on later
                                        // blocks by 20. getNextBlock is unboxed for the
                                        // comparison.
                                        if (listResponse.getNextBlock() == 2)
                                            listOffset += listResponse.getRecordsPerBlock() - 1;
                                        else
                                            listOffset += listResponse.getRecordsPerBlock();
                                    } else {
                                        // Rows with no share option open no dialog.
                                        if (shareOptions.size() > 0) {
                                            final AlertDialog.Builder builder = new AlertDialog.Builder(MovimentoActivity.this);

                                            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // which is the tapped position in the adapter, which
                                                    // was filled in the same order as shareOptions. With
                                                    // only Twitter enabled, which 0 maps to code "02".
                                                    String selectedOption = shareOptions.get(which).getCode();
                                                    if (selectedOption.equals("01")) {
                                                        // A confirmation dialog shows the message to be
                                                        // posted. Only OK starts the Facebook login.
                                                        AlertDialog.Builder fbBuilder = new AlertDialog.Builder(MovimentoActivity.this);

                                                        fbBuilder.setTitle(getString(R.string.lbl_condivisionefb));
                                                        fbBuilder.setMessage(shareMessage);
                                                        fbBuilder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Stored in a field because the MOVSHARE request
                                                                // built later in shareOnFacebook sends it as v02.
                                                                shareType        = getString(R.string.lbl_tipocondivisionefb);

                                                                try {
                                                                    // The SDK is initialised and callbackManager is
                                                                    // created before login, because onActivityResult
                                                                    // forwards the login result to callbackManager.
                                                                    FacebookSdk.sdkInitialize(getApplicationContext());
                                                                    callbackManager = CallbackManager.Factory.create();

                                                                    try {
                                                                        // Login and registerCallback run together here. The
                                                                        // login outcome arrives later through
                                                                        // onActivityResult, which forwards it to the
                                                                        // callback registered next.
                                                                        LoginManager.getInstance().logInWithPublishPermissions(
                                                                                MovimentoActivity.this,
                                                                                publishPermissions);

                                                                        // On cancel nothing happens and no alert is shown.
                                                                        // On error, a generic alert is shown.
                                                                        LoginManager.getInstance().registerCallback(callbackManager,
                                                                                new FacebookCallback() {
                                                                                    @Override
                                                                                    public void onSuccess(Object loginResult) {
                                                                                        handleLoginResult((LoginResult) loginResult);
                                                                                    }

                                                                                    @Override
                                                                                    public void onCancel() {
                                                                                    }

                                                                                    @Override
                                                                                    public void onError(FacebookException ex) {
                                                                                        final AlertDialog alert = new AlertDialog.Builder(MovimentoActivity.this).create();

                                                                                        alert.setMessage(getString(R.string.lbl_erroreope));
                                                                                        alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                                dialog.cancel();
                                                                                            }
                                                                                        });

                                                                                        alert.show();
                                                                                    }

                                                                                    // Looks up the logged-in user with a Graph "me"
                                                                                    // request. fbUserId must be set before
                                                                                    // shareOnFacebook builds the "/{id}/feed" path.
                                                                                    public void handleLoginResult(LoginResult result) {
                                                                                        GraphRequest graphRequest = GraphRequest.newMeRequest(
                                                                                                result.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                                                                                    @Override
                                                                                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                                                                                        // A Graph error stops the flow here with a generic
                                                                                                        // alert, and nothing is posted.
                                                                                                        if (response.getError() != null) {
                                                                                                            final AlertDialog alert = new AlertDialog.Builder(MovimentoActivity.this).create();

                                                                                                            alert.setMessage(getString(R.string.lbl_erroreope));
                                                                                                            alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                                                    dialog.cancel();
                                                                                                                }
                                                                                                            });

                                                                                                            alert.show();
                                                                                                        } else {
                                                                                                            try {
                                                                                                                // Reading "id" throws a JSONException when the field
                                                                                                                // is missing. The catch below then shows the generic
                                                                                                                // alert without posting.
                                                                                                                fbUserId = object.getString("id");

                                                                                                                // The dialog cannot be cancelled by the user. Its
                                                                                                                // layout is set after show(), and a spinner is added
                                                                                                                // in code with 10 px of bottom padding above the
                                                                                                                // loading label.
                                                                                                                progressDialog = new ProgressDialog(MovimentoActivity.this);
                                                                                                                progressDialog.setCancelable(false);
                                                                                                                progressDialog.show();
                                                                                                                progressDialog.setContentView(R.layout.activity_dialog);

                                                                                                                final LinearLayout progressLayout = progressDialog.findViewById(R.id.dialog_layoutProgressBar);

                                                                                                                ProgressBar bar = new ProgressBar(MovimentoActivity.this, null,
                                                                                                                        android.R.attr.progressBarStyle);
                                                                                                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                                                                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                                                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                                                                                                bar.setLayoutParams(params);
                                                                                                                bar.setPadding(0, 0, 0, 10);

                                                                                                                progressLayout.addView(bar);

                                                                                                                final TextView progressLabel = progressDialog.findViewById(R.id.dialog_txtDescr);
                                                                                                                progressLabel.setText(getString(R.string.lbl_caricamento));

                                                                                                                // The worker thread at once posts back to the UI
                                                                                                                // thread, so shareOnFacebook runs there. The
                                                                                                                // progress dialog is dismissed as soon as the post
                                                                                                                // request has been started, not when it finishes.
                                                                                                                new Thread(new Runnable() {
                                                                                                                    public void run() {
                                                                                                                        runOnUiThread(new Runnable() {
                                                                                                                            @Override
                                                                                                                            public void run() {
                                                                                                                                try {
                                                                                                                                    shareOnFacebook();
                                                                                                                                } catch (Exception ex) {
                                                                                                                                }
                                                                                                                                progressDialog.dismiss();
                                                                                                                            }
                                                                                                                        });
                                                                                                                    }
                                                                                                                }).start();
                                                                                                            } catch (Exception ex) {
                                                                                                                final AlertDialog alert = new AlertDialog.Builder(MovimentoActivity.this).create();

                                                                                                                alert.setMessage(getString(R.string.lbl_erroreope));
                                                                                                                alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                                                                        dialog.cancel();
                                                                                                                    }
                                                                                                                });

                                                                                                                alert.show();
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                        );
                                                                                        // These fields are requested from the Graph "me"
                                                                                        // endpoint. Only "id" is read from the result.
                                                                                        Bundle parameters = new Bundle();
                                                                                        parameters.putString("fields", "id,name,email,gender, birthday");
                                                                                        graphRequest.setParameters(parameters);
                                                                                        graphRequest.executeAsync();
                                                                                    }
                                                                                });
                                                                    } catch (Exception ex) {
                                                                        final AlertDialog alert = new AlertDialog.Builder(MovimentoActivity.this).create();

                                                                        alert.setMessage(getString(R.string.lbl_erroreope));
                                                                        alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                dialog.cancel();
                                                                            }
                                                                        });

                                                                        alert.show();
                                                                    }
                                                                } catch (Exception ex) {
                                                                    final AlertDialog alert = new AlertDialog.Builder(MovimentoActivity.this).create();

                                                                    alert.setMessage(getString(R.string.lbl_erroreope));
                                                                    alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            dialog.cancel();
                                                                        }
                                                                    });

                                                                    alert.show();
                                                                }
                                                            }
                                                        });

                                                        // Cancelling closes the dialog without logging in or
                                                        // posting.
                                                        fbBuilder.setNegativeButton(getString(R.string.btn_annulla), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        fbBuilder.create();
                                                        fbBuilder.show();
                                                    } else if (selectedOption.equals("02")) {
                                                        // Same confirmation pattern as Facebook. OK opens
                                                        // the tweet intent URL in whichever app handles
                                                        // ACTION_VIEW.
                                                        AlertDialog.Builder twBuilder = new AlertDialog.Builder(MovimentoActivity.this);

                                                        twBuilder.setTitle(getString(R.string.lbl_condivisionetw));
                                                        twBuilder.setMessage(twitterText);
                                                        twBuilder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                try {
                                                                    // URLEncoder encodes spaces as "+", which is then
                                                                    // replaced with "%20": "a b" becomes "a%20b". The
                                                                    // text is encoded as UTF-8 and appended to the
                                                                    // intent URL as its "text" parameter.
                                                                    String tweetUrl = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(twitterText, "utf-8").replaceAll("\\+", "%20");
                                                                    // The link, when present, is encoded and appended
                                                                    // after a space.
                                                                    if (!twitterLink.equals(""))
                                                                        tweetUrl = tweetUrl + " " + URLEncoder.encode(twitterLink, "utf-8");
                                                                    Uri tweetUri = Uri.parse(tweetUrl);
                                                                    // The image, when present, is appended after a space
                                                                    // to the URL that already holds any link, and the
                                                                    // URI is parsed again from that string.
                                                                    if (!tweetImage.equals(""))
                                                                        tweetUri = Uri.parse(tweetUrl + " " + URLEncoder.encode(tweetImage, "utf-8"));
                                                                    Intent intent = new Intent(Intent.ACTION_VIEW, tweetUri);
                                                                    startActivity(intent);
                                                                } catch (Exception ex) {
                                                                    final AlertDialog alert = new AlertDialog.Builder(MovimentoActivity.this).create();

                                                                    alert.setMessage(getString(R.string.lbl_erroreope));
                                                                    alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            dialog.cancel();
                                                                        }
                                                                    });

                                                                    alert.show();
                                                                }
                                                            }
                                                        });

                                                        twBuilder.setNegativeButton(getString(R.string.btn_annulla), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        twBuilder.create();
                                                        twBuilder.show();
                                                    }
                                                }
                                            });

                                            // The cancel label is made bold by running it through
                                            // Html.fromHtml.
                                            builder.setNegativeButton(Html.fromHtml("<b>" + getString(R.string.btn_annulla) + "</b>"), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });

                                            final AlertDialog alertDialog = builder.create();

                                            alertDialog.show();
                                        }
                                    }
                                }
                            });
                        } else {
                            // setEmptyView makes the list show this label while the adapter holds
                            // no rows.
                            emptyLabel.setVisibility(View.VISIBLE);
                            listView.setEmptyView(emptyLabel);
                        }
                    }
                } else if (taskCode.equals("MOVSHARE")) {
                    // Reached after a Facebook post that succeeded for a row whose register flag
                    // is "S".
                    serviceTask.dismissDialog();

                    shareResponse = new ShareResponse(doc, this);

                    // The application description has priority over the error message. An alert
                    // for either one leaves the list as it is.
                    if (!shareResponse.getApplicationDescription().equals("")) {
                        final AlertDialog alert = new AlertDialog.Builder(this).create();

                        alert.setMessage(shareResponse.getApplicationDescription());
                        alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        alert.show();
                    } else if (!shareResponse.getErrorMessage().equals("")) {
                        final AlertDialog alert = new AlertDialog.Builder(this).create();

                        alert.setMessage(shareResponse.getErrorMessage());
                        alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        alert.show();
                    } else {
                        // On success the activity restarts itself with the same title and filter
                        // extras, so onCreate loads the list again from block 1.
                        Intent callIntent = new Intent(this, MovimentoActivity.class);

                        callIntent.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
                        try {
                            callIntent.putExtra("PARAM01", getIntent().getStringExtra("PARAM01"));
                            callIntent.putExtra("PARAM02", getIntent().getStringExtra("PARAM02"));
                            callIntent.putExtra("PARAM03", getIntent().getStringExtra("PARAM03"));
                        } catch (Exception ex) {
                        }

                        // The activity finishes first and then starts its replacement.
                        // overridePendingTransition(0, 0) switches off the exit animation, so the
                        // reload appears in place.
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(callIntent);
                    }
                }
            } else {
                // For a failed request, the message supplied by the caller is shown unchanged.
                serviceTask.dismissDialog();

                final AlertDialog alert = new AlertDialog.Builder(this).create();

                alert.setMessage(errorMessage);
                alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alert.show();
            }
        } catch (Exception ex) {
            // Any exception while handling a response, such as a null getter result, ends up here.
            // Both dialogs are closed and a generic error alert is shown.
            taskDialog.dismiss();
            serviceTask.dismissDialog();
            final AlertDialog alert = new AlertDialog.Builder(MovimentoActivity.this).create();

            alert.setMessage(getString(R.string.lbl_erroreope));
            alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alert.show();
        }
        // Releases the filter buttons after every response, whether it succeeded or failed.
        busy = false;
    }

    /**
     * Posts shareMessage to the user's feed. It needs fbUserId from the "me" request and a current
     * access token from the login that ran before it.
     */
    private void shareOnFacebook() {
        try {
            final Bundle parameters = new Bundle();

            // The message is always sent. The link and picture are added only when they are
            // non-empty, so an empty value is never posted.
            parameters.putString("message", shareMessage);
            if (!shareLink.equals(""))
                parameters.putString("link", shareLink);
            if (!sharePicture.equals(""))
                parameters.putString("picture", sharePicture);

            // A POST to "/{fbUserId}/feed" with the current access token. The callback runs after
            // the request completes and may start the MOVSHARE request.
            final GraphRequest shareFbRequest = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/" + fbUserId + "/feed",
                    parameters,
                    HttpMethod.POST,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            // The "MOVSHARE" call is made only for items whose register flag is
                            // "S", and only when the Graph response reported no error.
                            if (fbEnabled.equals("S") && response.getError() == null) {
                                try {
                                    // The shared params list is cleared and refilled with the row
                                    // id as v01 and the share type as v02.
                                    params.clear();

                                    currentParam = new RequestParam("v01", shareId);
                                    params.add(currentParam);
                                    currentParam = new RequestParam("v02", shareType);
                                    params.add(currentParam);

                                    // This request is built with the four-argument constructor.
                                    // Its result arrives as "MOVSHARE" in
                                    // onDocumentLoadedWithDialog.
                                    serviceTask = new ServerRequestTask(MovimentoActivity.this, "MOVSHARE", params);
                                    serviceTask.keepProgressDialog();
                                    asyncTask = serviceTask.execute();
                                } catch (Exception ex) {
                                    final AlertDialog alert = new AlertDialog.Builder(MovimentoActivity.this).create();

                                    alert.setMessage(getString(R.string.lbl_erroreope));
                                    alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });

                                    alert.show();
                                }
                            }
                        }
                    }
            );
            // The request runs asynchronously, so this method returns before the post completes.
            shareFbRequest.executeAsync();
        } catch (Exception ex) {
            // Only failures while the request is being built or started end up here. Failures
            // reported in the response are handled in the callback.
            final AlertDialog alert = new AlertDialog.Builder(this).create();

            alert.setMessage(getString(R.string.lbl_erroreope));
            alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alert.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home action toggles the slide menu with the current colour prefs, then still goes on
        // to the superclass.
        if (item.getItemId() == android.R.id.home) {
            slideMenu.toggle(
                    getString(R.string.lbl_prefcolor) +
                            prefs12.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)),
                    getString(R.string.lbl_prefcolor) +
                            prefs12.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03))
            );
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }
}
