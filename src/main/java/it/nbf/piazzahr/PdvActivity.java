/*
 * Keeps a ListView of points of sale. loadPdv sends PDVLIST with nbloc taken from the last
 * PdvResponse, or 1 when there is none, plus the current filter. onDocumentLoaded builds a new
 * PdvResponse over the shared pdvs list, sets a fresh PdvListAdapter on its items and restores
 * scrollPosition. A search resets the filter, the list, the parser and the scroll position before
 * asking for block 1. Tapping the "N" row removes it, remembers where it was and asks for the next
 * block.
 */
package it.nbf.piazzahr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.nbf.applibrary.Constants;
import it.nbf.applibrary.PdvItem;
import it.nbf.applibrary.PdvResponse;
import it.nbf.applibrary.RequestParam;
import it.nbf.applibrary.ServerRequestTask;
import it.nbf.slidemenu.SlideMenu;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Points of sale, fetched with PDVLIST in blocks ("nbloc") and filtered by the search text
 * ("v01", name or city). The rows are drawn by PdvListAdapter in the layout type of PARAM01; the
 * "N" row asks for the next block, any other row opens the point's detail.
 */
public class PdvActivity extends MenuActivity2 {
    private LinearLayout headerLayout;
    private LinearLayout contentLayout;
    private TextView titleView;
    private TextView emptyView;
    private Button menuButton;
    private Button searchButton;
    private EditText searchText;
    private ListView pdvList;
    private SlideMenu slideMenu;
    private SharedPreferences preferences;
    /**
     * This list is handed to each PdvResponse. The search clears it, and a tap on the "N" row
     * removes that row from it.
     */
    private List<PdvItem> pdvs = new LinkedList<PdvItem>();
    /**
     * The last reply read: its getNextBlock gives the next nbloc. null means the next request asks
     * for block 1.
     */
    private PdvResponse parser;
    /**
     * The layout type from PARAM01, passed to each PdvListAdapter. It stays "" when PARAM01 is
     * missing.
     */
    private String layoutType = "";
    /**
     * The trimmed search text. An empty filter sends no v01 parameter at all.
     */
    private String filter = "";
    /**
     * The row selected after the adapter is replaced. It is set to where the "N" row was, so the
     * list reopens where the new block starts.
     */
    private Integer scrollPosition = 0;

    public void loadPdv() {
        List<RequestParam> requestParams = new ArrayList<RequestParam>();
        // For example, when the last reply says the next block is 3, this sends nbloc "3".
        requestParams.add(new RequestParam("nbloc", parser == null ? "1" : parser.getNextBlock().toString()));
        if (!filter.equals(""))
            requestParams.add(new RequestParam("v01", filter));
        asyncTask = new ServerRequestTask(this, "PDVLIST", requestParams).execute();
    }

    /** The alert with an OK button that the points-of-sale screens show a message in. */
    static void showMessage(Activity activity, String message) {
        // An alert with a single OK button, which cancels it. MappaActivity shows its errors
        // through it as well.
        AlertDialog alert = new AlertDialog.Builder(activity).create();
        alert.setMessage(message);
        alert.setButton(activity.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {dialog.cancel();}
        });
        alert.show();
    }

    @Override
    public void onDocumentLoaded(Boolean result, Document doc, String operation, String errorMessage) {
        try {
            if (result) {
                // Any other operation that succeeds is ignored here.
                if (operation.equals("PDVLIST")) {
                    parser = new PdvResponse(doc, this, pdvs);
                    if (!parser.getErrorText().equals(""))
                        showMessage(this, parser.getErrorText());
                    else if (!parser.getDescr().equals(""))
                        showMessage(this, parser.getDescr());
                    else {
                        // A new adapter is set on each reply instead of updating the old one, and
                        // that resets the scroll, so setSelection follows.
                        pdvList.setAdapter(new PdvListAdapter(this, R.layout.pdvrow_layout, parser.getItems(), layoutType));
                        pdvList.setSelection(scrollPosition);
                        // The empty label shows only when the reply leaves zero items.
                        emptyView.setVisibility(parser.getItems().size() > 0 ? View.GONE : View.VISIBLE);
                    }
                }
            } else
                showMessage(this, errorMessage);
        } catch (Exception e) {
            showMessage(this, getString(R.string.lbl_erroreope));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdv_layout);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        headerLayout = findViewById(R.id.pdv_Header);
        contentLayout = findViewById(R.id.pdv_Layout);
        titleView = findViewById(R.id.pdv_txtTitle);
        emptyView = findViewById(R.id.pdv_lblEmpty);
        menuButton = findViewById(R.id.pdv_menuButton);
        searchButton = findViewById(R.id.pdv_btnCerca);
        searchText = findViewById(R.id.pdv_txtCerca);
        pdvList = findViewById(R.id.pdv_lstPdv);

        if (getIntent().getStringExtra("TITOLO") != null && !getIntent().getStringExtra("TITOLO").equals(""))
            titleView.setText(getIntent().getStringExtra("TITOLO"));
        else
            titleView.setText(getString(R.string.pdv_title_pdv));
        if (getIntent().getStringExtra("PARAM01") != null)
            layoutType = getIntent().getStringExtra("PARAM01");

        setLinearLayoutAndTextColors(headerLayout, titleView, preferences.getString("pref_c01", getString(R.string.lbl_c01)), preferences.getString("pref_fc01", getString(R.string.lbl_fc01)));
        setLinearLayoutColor(contentLayout, preferences.getString("pref_c02", getString(R.string.lbl_c02)));
        setButtonColors(menuButton, preferences.getString("pref_c01", getString(R.string.lbl_c01)), preferences.getString("pref_cb06", getString(R.string.lbl_cb06)));
        setButtonColors(searchButton, preferences.getString("pref_c01", getString(R.string.lbl_c01)), preferences.getString("pref_fc01", getString(R.string.lbl_fc01)));
        if (!preferences.getString("pref_tb06", "").equals(""))
            menuButton.setText(preferences.getString("pref_tb06", ""));
        else
            menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu)), preferences.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null);

        slideMenu = findViewById(R.id.pdv_slideMenu);
        int slideDuration;
        try {slideDuration = (int) (Double.parseDouble(preferences.getString("pref_tad03", "")) * 1000);}
        catch (Exception ex) {slideDuration = Constants.Limits.slideDurationSeconds * 1000;}
        slideMenu.init(this, R.menu.activity_menu, this, slideDuration, getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getString(R.string.lbl_cbc03)));
        Bitmap logo;
        try {logo = BitmapFactory.decodeStream(openFileInput(preferences.getString("pref_menulogo", "")));}
        catch (Exception ex) {logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu);}
        buildSlideMenu(slideMenu, getString(R.string.lbl_prefcolor) + preferences.getString("pref_c03", getString(R.string.lbl_c03)), logo);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideMenu.toggle(getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getString(R.string.lbl_cbc03)));
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search resets everything before loading: pdvs emptied, adapter removed,
                // empty label hidden, parser null so loadPdv sends nbloc 1, and scroll back to the
                // top.
                hideKeyboard();
                filter = searchText.getText().toString().trim();
                pdvs.clear();
                pdvList.setAdapter(null);
                emptyView.setVisibility(View.GONE);
                parser = null;
                scrollPosition = 0;
                loadPdv();
            }
        });

        pdvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter behind the list, which holds the items of the
                // last reply.
                PdvItem pdv = (PdvItem) parent.getItemAtPosition(position);
                if (pdv.getRowType().equals("N")) {
                    // The "N" row is taken out of pdvs at the tapped position, and that position
                    // is kept so the new block shows from there.
                    pdvs.remove(position);
                    scrollPosition = position;
                    loadPdv();
                } else {
                    Intent i = new Intent(PdvActivity.this, PdvDetailActivity.class);
                    PdvDetailActivity.putPdvExtras(i, pdv);
                    // PREVACT is "P" here and "M" from MappaActivity, which tells the detail
                    // screen which list it came from.
                    i.putExtra("PREVACT", "P");
                    i.putExtra("TITOLO", titleView.getText().toString());
                    startActivity(i);
                }
            }
        });

        // The first block is loaded when the screen opens, with no filter.
        loadPdv();
    }
}
