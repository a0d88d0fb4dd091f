/*
 * Keeps one growing list, points, that backs an ArrayAdapter. loadPoints asks PDVLIST for the
 * block number in block. handleDocument appends the rows that have a position and refreshes the
 * adapter. A tap on the "N" row removes it, moves block forward and calls loadPoints again.
 * Tapping a point hands its coordinates to a map app; its detail button opens PdvDetailActivity
 * with PREVACT "M". Reply errors, failed requests and exceptions all go to
 * PdvActivity.showMessage.
 */
package it.nbf.piazzahr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.nbf.applibrary.Constants;
import it.nbf.applibrary.PdvDataParser;
import it.nbf.applibrary.PdvItem;
import it.nbf.applibrary.RequestParam;
import it.nbf.applibrary.ServerRequestTask;
import it.nbf.slidemenu.SlideMenu;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * The points of sale with their positions (PDVLIST, in blocks). No map is drawn here: a tapped
 * point goes to the device's map app as a geo: intent, and its detail button opens
 * PdvDetailActivity. The "N" row asks for the next block.
 */
public class MappaActivity extends MenuActivity {
    private LinearLayout headerLayout;
    private LinearLayout contentLayout;
    private TextView titleView;
    private Button menuButton;
    private ListView pointList;
    private SlideMenu slideMenu;
    /**
     * The adapter and the click listener share this list. Rows are only appended, or the "N" row
     * removed, so list positions match adapter positions.
     */
    private List<PdvItem> points = new LinkedList<PdvItem>();
    private ArrayAdapter<PdvItem> adapter;
    /**
     * Starts at 1 and goes up by one before each further request, so nbloc runs 1, 2, 3 and so on.
     */
    private Integer block = 1;

    public void loadPoints() {
        List<RequestParam> requestParams = new ArrayList<RequestParam>();
        requestParams.add(new RequestParam("nbloc", block.toString()));
        new ServerRequestTask(this, "PDVLIST", requestParams).execute();
    }

    @Override
    public void handleDocument(Boolean result, Document doc, String operation, String errorMessage) {
        // Any exception while reading the reply, for example from the parser, ends in the generic
        // lbl_erroreope alert.
        try {
            if (result) {
                PdvDataParser parser = new PdvDataParser(doc, this);
                if (!parser.getErrorMessage().equals(""))
                    PdvActivity.showMessage(this, parser.getErrorMessage());
                else if (!parser.getDescription().equals(""))
                    PdvActivity.showMessage(this, parser.getDescription());
                else {
                    // Only the points that have a position are listed.
                    for (PdvItem pdv : parser.getItems())
                        if (pdv.getRowType().equals("N") || !(pdv.getLatitude().equals("") || pdv.getLongitude().equals("")))
                            points.add(pdv);
                    // The adapter wraps this same list, so notifying it is enough to show the
                    // appended rows.
                    adapter.notifyDataSetChanged();
                }
            } else
                PdvActivity.showMessage(this, errorMessage);
        } catch (Exception e) {
            PdvActivity.showMessage(this, getString(R.string.lbl_erroreope));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mappa_layout);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        headerLayout = findViewById(R.id.mappa_Header);
        contentLayout = findViewById(R.id.mappa_Layout);
        titleView = findViewById(R.id.mappa_txtTitle);
        menuButton = findViewById(R.id.mappa_menuButton);
        pointList = findViewById(R.id.mappa_lstPdv);

        // A null or empty TITOLO falls back to pdv_title_mappa.
        if (getIntent().getStringExtra("TITOLO") != null && !getIntent().getStringExtra("TITOLO").equals(""))
            titleView.setText(getIntent().getStringExtra("TITOLO"));
        else
            titleView.setText(getString(R.string.pdv_title_mappa));
        applyLayoutColors(headerLayout, titleView, preferences.getString("pref_c01", getString(R.string.lbl_c01)), preferences.getString("pref_fc01", getString(R.string.lbl_fc01)));
        applyLayoutBackground(contentLayout, preferences.getString("pref_c02", getString(R.string.lbl_c02)));
        applyButtonColors(menuButton, preferences.getString("pref_c01", getString(R.string.lbl_c01)), preferences.getString("pref_cb06", getString(R.string.lbl_cb06)));
        // A non-empty pref_tb06 shows text on the menu button; otherwise the bundled ic_menu is
        // tinted with pref_cb06.
        if (!preferences.getString("pref_tb06", "").equals(""))
            menuButton.setText(preferences.getString("pref_tb06", ""));
        else
            menuButton.setCompoundDrawablesWithIntrinsicBounds(applyPreferredColor(getResources().getDrawable(R.drawable.ic_menu), preferences.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null);

        slideMenu = findViewById(R.id.mappa_slideMenu);
        int slideDuration;
        // pref_tad03 is seconds as decimal text, for example "0.4" gives 400 ms. Text that does
        // not parse falls back to the Constants default times 1000.
        try {slideDuration = (int) (Double.parseDouble(preferences.getString("pref_tad03", "")) * 1000);}
        catch (Exception ex) {slideDuration = Constants.Limits.slideDurationSeconds * 1000;}
        slideMenu.init(this, R.menu.activity_menu, this, slideDuration, getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getString(R.string.lbl_cbc03)));
        Bitmap logo;
        // If opening the pref_menulogo file throws, the bundled logo_menu is used.
        try {logo = BitmapFactory.decodeStream(openFileInput(preferences.getString("pref_menulogo", "")));}
        catch (Exception ex) {logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu);}
        populateSlideMenu(slideMenu, getString(R.string.lbl_prefcolor) + preferences.getString("pref_c03", getString(R.string.lbl_c03)), logo);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideMenu.toggle(getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getString(R.string.lbl_cbc03)));
            }
        });

        adapter = new ArrayAdapter<PdvItem>(this, R.layout.mapparow_layout, points) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused when there is one; otherwise a new mapparow_layout row
                // is inflated.
                View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.mapparow_layout, parent, false);
                final PdvItem pdv = getItem(position);
                TextView name = row.findViewById(R.id.mapparow_txtRagsoc);
                TextView place = row.findViewById(R.id.mapparow_txtPosizione);
                Button detail = row.findViewById(R.id.mapparow_btnDettaglio);
                applyTextColor(name, preferences.getString("pref_fc02", getString(R.string.lbl_fc02)));
                applyTextColor(place, preferences.getString("pref_fc02", getString(R.string.lbl_fc02)));
                applyButtonColors(detail, preferences.getString("pref_c01", getString(R.string.lbl_c01)), preferences.getString("pref_fc01", getString(R.string.lbl_fc01)));
                // The "N" row shows only the lbl_aggiornalista label, with its position and its
                // detail button hidden.
                boolean more = pdv.getRowType().equals("N");
                name.setText(more ? getString(R.string.lbl_aggiornalista) : pdv.getCompanyName());
                place.setText(more ? "" : pdv.getLatitude() + ", " + pdv.getLongitude());
                // Visibility is set in both directions on every bind, because a recycled row may
                // last have shown the other kind of item.
                place.setVisibility(more ? View.GONE : View.VISIBLE);
                detail.setVisibility(more ? View.GONE : View.VISIBLE);
                // The listener is replaced on each bind, so it opens the point now at this
                // position, not one an earlier bind left on the row.
                detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(MappaActivity.this, PdvDetailActivity.class);
                        PdvDetailActivity.putPdvExtras(i, pdv);
                        i.putExtra("PREVACT", "M");
                        i.putExtra("TITOLO", titleView.getText().toString());
                        startActivity(i);
                    }
                });
                return row;
            }
        };
        pointList.setAdapter(adapter);
        pointList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // points is the adapter's own list, so the tapped position picks the same item.
                PdvItem pdv = points.get(position);
                if (pdv.getRowType().equals("N")) {
                    // The "N" row comes out before the next block is requested, so the new rows
                    // are appended after the last point.
                    points.remove(position);
                    adapter.notifyDataSetChanged();
                    block++;
                    loadPoints();
                } else {
                    // For latitude 45.46, longitude 9.19 and name "Shop A", the URI is
                    // "geo:45.46,9.19?q=45.46,9.19(Shop%20A)". An exception, such as having no app
                    // for the intent, is ignored.
                    try {startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + pdv.getLatitude() + "," + pdv.getLongitude() + "?q=" + pdv.getLatitude() + "," + pdv.getLongitude() + "(" + Uri.encode(pdv.getCompanyName()) + ")")));}
                    catch (Exception ex) {}
                }
            }
        });

        // The first block is requested only after the adapter exists, because handleDocument
        // notifies it.
        loadPoints();
    }
}
