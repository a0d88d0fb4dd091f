/*
 * Shows a list of PremioItem rows fetched from the server with a PREMIOLIST request, filtered by
 * one of up to five codes, under a themed header with a slide menu. onCreate themes the views and
 * fills the filter buttons from the pipe-separated PARAM02 titles and PARAM03 codes, then loads
 * the first filter. If either extra is empty it hides the filters and loads code "03" instead.
 * loadPremi sends the request with the block number held by the last parser.
 * onDocumentLoadedWithDialog parses the reply, binds the adapter and wires row clicks that either
 * fetch the next block or open a notes screen. The busy flag links the two: filter presses set it,
 * and each response or unsent request clears it.
 */
package it.nbf.piazzahr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import it.nbf.applibrary.PremioItem;
import it.nbf.applibrary.PremioResponse;
import it.nbf.applibrary.RequestParam;
import it.nbf.applibrary.ServerRequestTask;
import it.nbf.slidemenu.SlideMenu;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;

public class PremioActivity extends MenuActivity2 {
    /**
     * Button captions split from PARAM02; titles[x] labels the button that gets values[x].
     */
    private String[] titles;
    private String[] values;
    /**
     * True while a filter press has a request in flight, so further presses are ignored until it
     * clears.
     */
    private Boolean busy=false;
    /**
     * List position restored after each reload with setSelection. It is zeroed on a filter change
     * and grows by one block per "N" row click.
     */
    private Integer scrollPosition = 0;
    /**
     * Index 0 to 4 of the active filter button, used by the row click handler to reload with the
     * matching filterCode1 to filterCode5.
     */
    private Integer filterIndex=0;
    private GradientDrawable selectedBackground;
    private Button filterButton1;
    private Button filterButton2;
    private Button filterButton3;
    private Button filterButton4;
    private Button filterButton5;
    /**
     * Request codes for the five filter buttons, filled in the order the buttons are revealed.
     * loadPremi only acts on "01" to "05".
     */
    private String filterCode1;
    private String filterCode2;
    private String filterCode3;
    private String filterCode4;
    private String filterCode5;

    private Bitmap menuIcon;
    private LinearLayout headerLayout;
    private LinearLayout contentLayout;
    private LinearLayout filtersLayout;
    private Button menuButton;
    private TextView emptyView;
    private TextView titleView;
    private ListView premiList;
    private PremioItem selectedPremio;
    /**
     * Shared list handed to every new PremioResponse; the filter buttons clear it before loading a
     * different filter.
     */
    private List<PremioItem> premi = new LinkedList<PremioItem>();
    private SharedPreferences prefs18;
    private ServerRequestTask loadTask;
    private RequestParam requestParam;
    private List<RequestParam> requestParams;
    private PremioRowAdapter adapter;
    /**
     * Last parsed response. It is null until the first reply arrives, and loadPremi reads its next
     * block number for the following request.
     */
    private PremioResponse parser;
    private BitmapDrawable logoDrawable;
    private SlideMenu slideMenu;

    /**
     * Builds the parameter list for one PREMIOLIST request and starts it. The reply comes back
     * through onDocumentLoadedWithDialog with that tag.
     */
    public void loadPremi(String FilterCode){
        try
        {
            // A fresh list for each call, so flags from an earlier filter are not resent.
            requestParams = new ArrayList<RequestParam>();
            // Before the first reply parser is null, the call throws, and block "1" is sent. Later
            // calls send whatever block number the last response or a filter reset left in the
            // parser.
            try
            {requestParam = new RequestParam("nbloc",parser.getNextBlock().toString());}
            catch (Exception e1)
            {requestParam = new RequestParam("nbloc","1");}
            // nbloc is always first in the list, followed by at most one filter flag.
            requestParams.add(requestParam);
            // Only codes "01" to "05" start a request, each sending its own flag "v0N"="S". Any
            // other code, including null, which throws and is caught below, sends nothing and
            // clears busy, since no response will.
            if (FilterCode.equals("01"))
            {
                requestParam = new RequestParam("v01", "S");
                requestParams.add(requestParam);
                loadTask = new ServerRequestTask(this, "PREMIOLIST", requestParams, false);
                asyncTask = loadTask.execute();
            }
            else if (FilterCode.equals("02"))
            {
                requestParam = new RequestParam("v02", "S");
                requestParams.add(requestParam);
                loadTask = new ServerRequestTask(this, "PREMIOLIST", requestParams, false);
                asyncTask = loadTask.execute();
            }
            else if (FilterCode.equals("03"))
            {
                requestParam = new RequestParam("v03", "S");
                requestParams.add(requestParam);
                loadTask = new ServerRequestTask(this, "PREMIOLIST", requestParams, false);
                asyncTask = loadTask.execute();
            }
            else if (FilterCode.equals("04"))
            {
                requestParam = new RequestParam("v04", "S");
                requestParams.add(requestParam);
                loadTask = new ServerRequestTask(this, "PREMIOLIST", requestParams, false);
                asyncTask = loadTask.execute();
            }
            else if (FilterCode.equals("05"))
            {
                requestParam = new RequestParam("v05", "S");
                requestParams.add(requestParam);
                loadTask = new ServerRequestTask(this, "PREMIOLIST", requestParams, false);
                asyncTask = loadTask.execute();
            }
            else busy=false;
        } catch (Exception et) {busy=false;}
    }

    @Override
    public void onDocumentLoadedWithDialog(Boolean result, Document doc,
                                           String tag, String errtxt, ProgressDialog dialog) {
        try {
            // The progress dialog is closed first, so it never stays up whichever branch runs
            // below.
            dialog.dismiss();
            if (result) {
                if (tag.equals("PREMIOLIST")) {
                    // Each reply replaces the parser, which also updates the next block number
                    // that loadPremi will send.
                    parser = new PremioResponse(doc,this,premi);
                    // A non-empty description is shown as a message in place of the list, and the
                    // current adapter is left untouched.
                    if (!parser.getDescr().equals("")) {
                        loadTask.dismissDialog();
                        AlertDialog alert = new AlertDialog.Builder(this).create();
                        alert.setMessage(parser.getDescr());
                        alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id) {dialog.cancel();}
                        });
                        alert.show();
                    } else {
                        if (parser.getErrorText().equals("")) {
                            // The adapter is rebuilt from parser.getItems() on every successful
                            // reply. The list then jumps back to scrollPosition so a paged load
                            // keeps the user near the rows already seen.
                            adapter = new PremioRowAdapter(this, R.layout.premirow_layout, parser.getItems());
                            premiList.setAdapter(adapter);
                            loadTask.dismissDialog();
                            try
                            {premiList.setSelection(scrollPosition);}
                            catch (Exception e2)
                            {}
                            // The click listener is only installed when there are rows. An empty
                            // reply shows emptyView instead.
                            if (parser.getItems().size()>0) {
                                AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        selectedPremio = (PremioItem)parent.getItemAtPosition(position);
                                        // A row flagged "N" is removed from the items and the same
                                        // filter is requested again, so the next block is fetched.
                                        // Other rows open a notes screen only when the flag is "S"
                                        // and note-enabled is "S". Empty notes open NoteActivity,
                                        // and non-empty notes open NoteListActivity. Every other
                                        // combination does nothing.
                                        if (selectedPremio.getItemFlag().equals("N")) {
                                            parser.getItems().remove(position);
                                            switch (filterIndex) {
                                                case 0:
                                                    loadPremi(filterCode1);
                                                    break;
                                                case 1:
                                                    loadPremi(filterCode2);
                                                    break;
                                                case 2:
                                                    loadPremi(filterCode3);
                                                    break;
                                                case 3:
                                                    loadPremi(filterCode4);
                                                    break;
                                                case 4:
                                                    loadPremi(filterCode5);
                                                    break;
                                            }
                                            // The scroll offset advances by one block of records.
                                            // When the next block is 2 it advances one row less.
                                            // For example, with 20 records per block, clicking
                                            // after the first block moves scrollPosition from 0 to
                                            // 19, and a later click adds another 20.
                                            if (parser.getNextBlock()==2)
                                                scrollPosition=scrollPosition + (parser.getRecordsPerBlock() - 1);
                                            else
                                                scrollPosition=scrollPosition + parser.getRecordsPerBlock();
                                        } else if (!(selectedPremio.getItemFlag().equals("S") && (!selectedPremio.getNotes().equals("") && selectedPremio.getNoteEnabled().equals("S")))) {
                                            if (!(selectedPremio.getItemFlag().equals("S") && (selectedPremio.getNotes().equals("") && selectedPremio.getNoteEnabled().equals("S")))) {
                                                return;
                                            }
                                            // The selected row's id, description and points are
                                            // passed on, together with this screen's own TITOLO,
                                            // PARAM02 and PARAM03 extras, which the next screen
                                            // can use to rebuild this one.
                                            Intent noteIntent = new Intent(PremioActivity.this, NoteActivity.class);
                                            noteIntent.putExtra("IDPREMIO", selectedPremio.getId());
                                            noteIntent.putExtra("DESCR", selectedPremio.getDescription());
                                            noteIntent.putExtra("PUNTI", selectedPremio.getPoints());
                                            noteIntent.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
                                            noteIntent.putExtra("PARAM02", getIntent().getStringExtra("PARAM02"));
                                            noteIntent.putExtra("PARAM03", getIntent().getStringExtra("PARAM03"));
                                            startActivity(noteIntent);
                                            // This activity finishes after starting the notes
                                            // screen, so it is recreated from the extras rather
                                            // than resumed.
                                            PremioActivity.this.finish();
                                        } else {
                                            // This branch is only reached for flag "S" with notes
                                            // enabled and non-empty, so the existing notes travel
                                            // along in the NOTE extra.
                                            Intent noteListIntent = new Intent(PremioActivity.this, NoteListActivity.class);
                                            noteListIntent.putExtra("IDPREMIO", selectedPremio.getId());
                                            noteListIntent.putExtra("DESCR", selectedPremio.getDescription());
                                            noteListIntent.putExtra("PUNTI", selectedPremio.getPoints());
                                            noteListIntent.putExtra("NOTE", selectedPremio.getNotes());
                                            noteListIntent.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
                                            noteListIntent.putExtra("PARAM02", getIntent().getStringExtra("PARAM02"));
                                            noteListIntent.putExtra("PARAM03", getIntent().getStringExtra("PARAM03"));
                                            startActivity(noteListIntent);
                                            PremioActivity.this.finish();
                                        }
                                    }
                                };
                                premiList.setOnItemClickListener(itemClickListener);
                            } else {
                                // With no rows, emptyView is made visible and registered as the
                                // list's empty view. The filter buttons hide it again before the
                                // next load.
                                emptyView.setVisibility(View.VISIBLE);
                                premiList.setEmptyView(emptyView);
                            }
                        } else {
                            // A non-empty error text from the parser is shown instead of the list.
                            loadTask.dismissDialog();
                            AlertDialog alert = new AlertDialog.Builder(this).create();
                            alert.setMessage(parser.getErrorText());
                            alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id) {dialog.cancel();}
                            });
                            alert.show();
                        }
                    }
                }
            } else {
                // A failed request shows the error text passed in by the task.
                loadTask.dismissDialog();
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setMessage(errtxt);
                alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id) {dialog.cancel();}
                });
                alert.show();
            }
        } catch (Exception ex) {
            // Any exception while handling the reply ends with both dialogs closed and a generic
            // error message.
            dialog.dismiss();
            loadTask.dismissDialog();
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setMessage(getString(R.string.lbl_erroreope));
            alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id) {dialog.cancel();}
            });
            alert.show();
        }
        // Runs after both the normal path and the catch, so a new filter press is allowed again.
        busy=false;
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * The order matters: views are looked up first, then themed from preferences, then the slide
     * menu is set up, and only then is the first load started and the filter listeners attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premi_layout);
        prefs18 = PreferenceManager.getDefaultSharedPreferences(this);
        menuButton = findViewById(R.id.premi_menuButton);
        filterButton1 = findViewById(R.id.premi_btnFiltro1);
        filterButton2 = findViewById(R.id.premi_btnFiltro2);
        filterButton3 = findViewById(R.id.premi_btnFiltro3);
        filterButton4 = findViewById(R.id.premi_btnFiltro4);
        filterButton5 = findViewById(R.id.premi_btnFiltro5);
        filtersLayout = findViewById(R.id.premi_lytFiltri);
        premiList = findViewById(R.id.lst_premi);
        emptyView = findViewById(R.id.premi_lblEmpty);
        titleView = findViewById(R.id.premi_txtTitle);
        contentLayout = findViewById(R.id.premi_Layout);
        headerLayout = findViewById(R.id.premi_Header);

        // The shared list is emptied before any request, so rows from an earlier instance are not
        // carried over.
        premi.clear();
        try
        {titleView.setText(getIntent().getStringExtra("TITOLO"));}
        catch (Exception ex)
        {titleView.setText(getResources().getString(R.string.title_premi));}
        // Each colour preference falls back to the matching default string resource when it is
        // unset.
        setLinearLayoutAndTextColors(headerLayout, titleView, prefs18.getString("pref_c01", getResources().getString(R.string.lbl_c01)),prefs18.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
        setLinearLayoutColor(contentLayout,prefs18.getString("pref_c02",getResources().getString(R.string.lbl_c02)));
        setButtonColors(menuButton, prefs18.getString("pref_c01", getResources().getString(R.string.lbl_c01)), prefs18.getString("pref_cb06", getResources().getString(R.string.lbl_cb06)));
        // A non-empty pref_tb06 turns the menu button into a text button. Otherwise an icon is
        // used.
        if (!prefs18.getString("pref_tb06","").equals(""))
            menuButton.setText(prefs18.getString("pref_tb06",""));
        else {
            try {
                // The custom icon is read from an internal file named by pref_menuicon. It is
                // scaled to the bundled ic_menu size and tinted with pref_cb06.
                FileInputStream fis = openFileInput(prefs18.getString("pref_menuicon", "ic_menu"));
                menuIcon = BitmapFactory.decodeStream(fis);
                BitmapDrawable bmDr = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(menuIcon, BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getHeight(), true));
                menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(bmDr, prefs18.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null);
            } catch (Exception ex) {
                // If the custom icon cannot be read or decoded, the bundled ic_menu is tinted with
                // the same colour.
                menuIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu);
                menuButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), menuIcon), null, null, null);
                BitmapDrawable bmDr = new BitmapDrawable(getResources(), menuIcon);
                menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(bmDr, prefs18.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null);
            }
        }
        try
        {
            slideMenu = findViewById(R.id.premi_slideMenu);
            // pref_tad03 is read as seconds and passed as milliseconds, so "1.5" becomes 1500. An
            // empty or unparseable value falls back to Constants.Limits.slideDurationSeconds.
            try
            {slideMenu.init(this, R.menu.activity_menu, this, (int)(Double.parseDouble(prefs18.getString("pref_tad03","")) * 1000),getString(R.string.lbl_prefcolor) + prefs18.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + prefs18.getString("pref_cbc03",getResources().getString(R.string.lbl_cbc03)));}
            catch (Exception ex)
            {slideMenu.init(this, R.menu.activity_menu, this, Constants.Limits.slideDurationSeconds.intValue() * 1000, getString(R.string.lbl_prefcolor) + prefs18.getString("pref_cc03",getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + prefs18.getString("pref_cbc03",getResources().getString(R.string.lbl_cbc03)));}
            try {
                // The menu logo comes from an internal file named by pref_menulogo, or the bundled
                // logo_menu if reading it fails.
                FileInputStream fis = openFileInput(prefs18.getString("pref_menulogo", ""));
                Bitmap bmp = BitmapFactory.decodeStream(fis);
                logoDrawable = new BitmapDrawable(getResources(), bmp);
            } catch (Exception ex) {
                logoDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu));
            }
            // Every colour passed to the slide menu is prefixed with the lbl_prefcolor string
            // before use.
            buildSlideMenu(slideMenu, getString(R.string.lbl_prefcolor) + prefs18.getString("pref_c03", getResources().getString(R.string.lbl_c03)), logoDrawable.getBitmap());
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenu.toggle(getString(R.string.lbl_prefcolor) + prefs18.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + prefs18.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
                }
            });
        } catch (Exception s) {
            // If any part of the slide menu setup throws, the menu button is hidden so it cannot
            // toggle a half-built menu.
            menuButton.setVisibility(View.INVISIBLE);
        }
        try {
            // Both PARAM02 and PARAM03 must be present to show the filter row. An empty one hides
            // the filters and loads code "03". An exception from this check lands in the outer
            // catch, which does the same but attaches no filter listeners.
            if ((getIntent().getStringExtra("PARAM02").equals("") || getIntent().getStringExtra("PARAM02") == null) || (getIntent().getStringExtra("PARAM03").equals("") || getIntent().getStringExtra("PARAM03") == null))
            {
                filterCode1 = "03";
                filtersLayout.setVisibility(View.GONE);
                loadPremi(filterCode1);
            }
            else
            {
                try {
                    applyButtonColorScheme(0, selectedBackground, filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                    // The -1 limit keeps trailing empty entries, so "A|B|" gives three items.
                    // Titles are indexed by the values array, and a title missing for a value
                    // throws and is skipped inside the loop. For example, PARAM02 "A|B" with
                    // PARAM03 "01|02" reveals two buttons, with filterCode1 "01" and filterCode2
                    // "02". Any values past the fifth find no hidden button and are ignored.
                    titles = getIntent().getStringExtra("PARAM02").split("\\|", -1);
                    values = getIntent().getStringExtra("PARAM03").split("\\|", -1);
                    // each filter fills the first still-hidden button
                    for (int x = 0; x < values.length; x++) {
                        try {
                            if (filterButton1.getVisibility() != View.VISIBLE) {
                                filterButton1.setVisibility(View.VISIBLE);
                                filterButton1.setText(titles[x]);
                                filterCode1 = values[x];
                            } else if (filterButton2.getVisibility() != View.VISIBLE) {
                                filterButton2.setVisibility(View.VISIBLE);
                                filterButton2.setText(titles[x]);
                                filterCode2 = values[x];
                            } else if (filterButton3.getVisibility() != View.VISIBLE) {
                                filterButton3.setVisibility(View.VISIBLE);
                                filterButton3.setText(titles[x]);
                                filterCode3 = values[x];
                            } else if (filterButton4.getVisibility() != View.VISIBLE) {
                                filterButton4.setVisibility(View.VISIBLE);
                                filterButton4.setText(titles[x]);
                                filterCode4 = values[x];
                            } else if (filterButton5.getVisibility() != View.VISIBLE) {
                                filterButton5.setVisibility(View.VISIBLE);
                                filterButton5.setText(titles[x]);
                                filterCode5 = values[x];
                            }
                        } catch (Exception w) {
                        }
                    }
                    // The first revealed filter is loaded at start, matching the index 0 highlight
                    // applied above.
                    loadPremi(filterCode1);
                } catch (Exception ex) {
                    // If reading or splitting the extras fails, the screen falls back to the
                    // unfiltered "03" load.
                    filterCode1 = "03";
                    filtersLayout.setVisibility(View.GONE);
                    loadPremi(filterCode1);
                }
            }
            filterButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Presses are ignored while a load is in progress. busy is cleared in
                    // onDocumentLoadedWithDialog, or by loadPremi when no request starts.
                    if (!busy) {
                        busy=true;
                        emptyView.setVisibility(View.GONE);
                        hideKeyboard();
                        // The shared items, the adapter and the scroll offset are all reset, so
                        // the new filter starts from an empty list at the top.
                        premi.clear();
                        premiList.setAdapter(null);
                        filterIndex=0;
                        scrollPosition=0;
                        // Setting the next block back to 1 makes loadPremi ask for the first block
                        // of the new filter. Before the first reply parser is null, and loadPremi
                        // already sends "1".
                        try {parser.setNextBlock(1);}catch (Exception e){}
                        // The chosen index and the first button's background are passed so the
                        // button colours can reflect the active filter.
                        applyButtonColorScheme(filterIndex, (GradientDrawable)filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                        loadPremi(filterCode1);
                    }
                }
            });
            filterButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!busy) {
                        busy=true;
                        emptyView.setVisibility(View.GONE);
                        hideKeyboard();
                        premi.clear();
                        premiList.setAdapter(null);
                        filterIndex=1;
                        scrollPosition=0;
                        try {parser.setNextBlock(1);}catch (Exception e){}
                        applyButtonColorScheme(filterIndex, (GradientDrawable)filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                        loadPremi(filterCode2);
                    }
                }
            });
            filterButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!busy) {
                        busy=true;
                        emptyView.setVisibility(View.GONE);
                        hideKeyboard();
                        premi.clear();
                        premiList.setAdapter(null);
                        filterIndex=2;
                        scrollPosition=0;
                        try {parser.setNextBlock(1);}catch (Exception e){}
                        applyButtonColorScheme(filterIndex, (GradientDrawable)filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                        loadPremi(filterCode3);
                    }
                }
            });
            filterButton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!busy) {
                        busy=true;
                        emptyView.setVisibility(View.GONE);
                        hideKeyboard();
                        premi.clear();
                        premiList.setAdapter(null);
                        filterIndex=3;
                        scrollPosition=0;
                        try {parser.setNextBlock(1);}catch (Exception e){}
                        applyButtonColorScheme(filterIndex, (GradientDrawable)filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                        loadPremi(filterCode4);

                    }
                }
            });
            filterButton5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!busy) {
                        busy=true;
                        emptyView.setVisibility(View.GONE);
                        hideKeyboard();
                        premi.clear();
                        premiList.setAdapter(null);
                        filterIndex=4;
                        scrollPosition=0;
                        try {parser.setNextBlock(1);}catch (Exception e){}
                        applyButtonColorScheme(filterIndex, (GradientDrawable)filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                        loadPremi(filterCode5);
                    }
                }
            });
        }
        catch (Exception ex) {
            // Reached when the extras check itself throws. The list still loads with code "03",
            // but no filter button gets a click listener.
            filterCode1 = "03";
            filtersLayout.setVisibility(View.GONE);
            loadPremi(filterCode1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home item toggles the slide menu with the same colours as the menu
        // button. The item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            slideMenu.toggle(getString(R.string.lbl_prefcolor) + prefs18.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + prefs18.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // updateConnectionState is inherited and runs on every resume, before the inherited online
        // field is read.
        updateConnectionState();
        if (!online) {

        }
    }
}
