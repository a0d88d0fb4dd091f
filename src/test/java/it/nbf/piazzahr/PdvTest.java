/*
 * Covers the points-of-sale screens, filled from the fake backend. These are the list opened from
 * "Punti vendita", the detail screen with its call, route and gallery buttons, the map list, the
 * gallery, and PdvListAdapter's row styling. Each list loads its next block when its last row is
 * tapped; the map stops once no block remains. "Il mio negozio" fetches the customer's own point
 * the first time, and the Home entry then carries its id. A wrong stored password must be reported
 * in an alert by the list, the map and the detail.
 */
package it.nbf.piazzahr;

import static it.nbf.piazzahr.Screens.follow;
import static it.nbf.piazzahr.Screens.fromHomeMenu;
import static it.nbf.piazzahr.Screens.launch;
import static it.nbf.piazzahr.Screens.nextStarted;
import static it.nbf.piazzahr.Screens.storeLogin;
import static it.nbf.piazzahr.Screens.visibleText;
import static it.nbf.piazzahr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import it.nbf.applibrary.PdvItem;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PdvTest {

    @Before
    public void setUp() {
        Screens.freshStart();
    }

    private static PdvActivity pdvList() {
        PdvActivity list = launch(PdvActivity.class, fromHomeMenu("Punti vendita"));
        waitUntil(() -> visibleText(list).contains("Supermercato Esempio Milano Centro"));
        return list;
    }

    @Test
    public void theListShowsItsPointsInThePARAM01LayoutAndTheNextBlock() {
        PdvActivity list = pdvList();
        // Each row joins the address, the opening hours and the phone number with newlines.
        assertTrue(visibleText(list).contains("Via Torino 45, 20123 Milano (MI)\nLun-Sab 8:30-20:00, Dom 9:00-13:00\n02/8765432"));
        ListView rows = (ListView) list.findViewById(R.id.pdv_lstPdv);
        int shown = rows.getAdapter().getCount();
        // The last row asks for the next block, which brings the Florence point.
        rows.performItemClick(null, shown - 1, shown - 1);
        waitUntil(() -> visibleText(list).contains("Supermercato Esempio Firenze"));
    }

    @Test
    public void aRowOpensItsDetailWithTheContactActions() {
        PdvActivity list = pdvList();
        ListView rows = (ListView) list.findViewById(R.id.pdv_lstPdv);
        rows.performItemClick(null, 0, 0);
        PdvDetailActivity detail = follow(list, PdvDetailActivity.class);
        // The first row opens the detail of PDV01.
        assertEquals("PDV01", detail.getIntent().getStringExtra("IDPDV"));
        String shown = visibleText(detail);
        assertTrue(shown, shown.contains("Supermercato Esempio Milano Centro\nVia Torino 45\n20123 Milano (MI)"));
        assertTrue(shown, shown.contains("milanocentro@negozio.example"));

        // The call button dials the phone number as the list shows it. The route button's geo URI
        // carries the coordinates with the comma percent-encoded as %2C.
        detail.findViewById(R.id.pdvdettaglio_btnTel).performClick();
        Intent dial = nextStarted(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02/8765432", dial.getDataString());
        detail.findViewById(R.id.pdvdettaglio_btnPercorso).performClick();
        assertEquals("geo:0,0?q=45.4613%2C9.1859", nextStarted(detail).getDataString());
    }

    @Test
    public void theMenuEntryPdvFetchesTheCustomersOwnPointStoresItAndThenSendsIt() {
        PdvDetailActivity detail = launch(PdvDetailActivity.class, fromHomeMenu("Il mio negozio"));
        String point = "Supermercato Esempio Milano Centro\nVia Torino 45\n20123 Milano (MI)\nTel. 02-8765432\nFax 02-8765433\nmilanocentro@negozio.example\nLun-Sab 8:30-20:00, Dom 9:00-13:00\n";
        // The first opening of "Il mio negozio" must fetch the full point: name, address, phone,
        // fax, mail and hours.
        waitUntil(() -> visibleText(detail).contains(point));

        Intent again = fromHomeMenu("Il mio negozio");
        // Once fetched, the point's id and country travel in the Home entry's intent.
        assertEquals("PDV01", again.getStringExtra("IDPDV"));
        assertEquals("Italia", again.getStringExtra("NAZIONE"));
        String shown = visibleText(launch(PdvDetailActivity.class, again));
        assertTrue(shown, shown.contains(point));
        // The second opening shows the point once: "Lun-Sab" occurs exactly once, because shown
        // contains it and its first and last index are equal.
        assertEquals(shown.indexOf("Lun-Sab"), shown.lastIndexOf("Lun-Sab"));
    }

    private static PdvItem row(String text, String config, String rowType) {
        // Builds an item with every field empty except two text/config pairs, which are set to the
        // same values, and the row type.
        return new PdvItem("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", text, config, text, config, "", "", "", "", rowType);
    }

    /**
     * Summarises a text line's style as its size followed by the typeface style, where 0 is normal
     * (also used when no typeface is set) and 1 is bold. Two lines styled alike give equal
     * strings.
     */
    private static String style(View row, int line) {
        TextView text = (TextView) row.findViewById(line);
        return text.getTextSize() + " " + (text.getTypeface() == null ? 0 : text.getTypeface().getStyle());
    }

    @Test
    public void aReusedRowTakesTheSizeAndWeightOfItsNewItem() {
        // Milano carries a style config and Torino has none; both are "S" rows. The third, an "N"
        // row with empty text, is the kind of row that asks for more.
        PdvListAdapter adapter = new PdvListAdapter(RuntimeEnvironment.getApplication(), R.layout.pdvrow_layout,
                Arrays.asList(row("Milano", "L|S||", "S"), row("Torino", "", "S"), row("", "", "N")), "01");
        View torino = adapter.getView(1, null, null), more = adapter.getView(2, null, null);
        // Torino is bound over Milano's view. Both lines must look exactly like a freshly inflated
        // Torino row, so the config applied to Milano must not carry over.
        View reused = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals(style(torino, R.id.pdvrow_txtPdvTesto01), style(reused, R.id.pdvrow_txtPdvTesto01));
        assertEquals(style(torino, R.id.pdvrow_txtPdvTesto02), style(reused, R.id.pdvrow_txtPdvTesto02));
        // The view is bound to Milano again and then reused for the "N" row. Its second line must
        // match a fresh "N" row.
        reused = adapter.getView(2, adapter.getView(0, reused, null), null);
        assertEquals(style(more, R.id.pdvrow_txtPdvTesto02), style(reused, R.id.pdvrow_txtPdvTesto02));
    }

    @Test
    public void aPointOnTheMapGoesToTheMapAppAndItsDetail() {
        MappaActivity map = launch(MappaActivity.class, fromHomeMenu("Mappa"));
        waitUntil(() -> visibleText(map).contains("Supermercato Esempio Milano Centro\n45.4613, 9.1859"));
        ListView points = (ListView) map.findViewById(R.id.mappa_lstPdv);
        points.performItemClick(null, 0, 0);
        Intent geo = nextStarted(map);
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // Tapping a map point opens its coordinates in a geo URI, with the name as a label in
        // which spaces are encoded as %20.
        assertEquals("geo:45.4613,9.1859?q=45.4613,9.1859(Supermercato%20Esempio%20Milano%20Centro)", geo.getDataString());

        points.getChildAt(0).findViewById(R.id.mapparow_btnDettaglio).performClick();
        PdvDetailActivity detail = follow(map, PdvDetailActivity.class);
        // The detail button inside a map row opens the detail with PREVACT "M".
        assertEquals("M", detail.getIntent().getStringExtra("PREVACT"));
        assertTrue(visibleText(detail).contains("Supermercato Esempio Milano Centro\nVia Torino 45"));
    }

    @Test
    public void theMapAsksForTheNextBlockOnlyWhileBlocksRemain() {
        MappaActivity map = launch(MappaActivity.class, fromHomeMenu("Mappa"));
        ListView points = (ListView) map.findViewById(R.id.mappa_lstPdv);
        // The first block has 4 rows, and tapping the fourth loads a second block, giving 7.
        waitUntil(() -> points.getAdapter().getCount() == 4);
        points.performItemClick(null, 3, 3);
        waitUntil(() -> points.getAdapter().getCount() == 7);
        // With no block left, the seventh row is a point itself. Tapping it must leave the list at
        // 7, with that point last.
        points.performItemClick(null, 6, 6);
        waitUntil(() -> points.getAdapter().getCount() > 6);
        assertEquals(7, points.getAdapter().getCount());
        assertEquals("Supermercato Esempio Milano Città Studi", ((PdvItem) points.getAdapter().getItem(6)).getCompanyName());
    }

    @Test
    public void theGalleryShowsThePointsImages() {
        PdvActivity list = pdvList();
        ((ListView) list.findViewById(R.id.pdv_lstPdv)).performItemClick(null, 0, 0);
        PdvDetailActivity detail = follow(list, PdvDetailActivity.class);
        detail.findViewById(R.id.pdvdettaglio_btnGalleria).performClick();
        GalleriaActivity gallery = follow(detail, GalleriaActivity.class);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.galleria_viewPager);
        // The pager gets an adapter only once the gallery's images are known; this point has 3 of
        // them.
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(visibleText(gallery).contains("Supermercato Esempio Milano Centro"));
    }

    private static boolean alertShows(String message) {
        // Returns false until a dialog exists, so it can be polled before any alert appears.
        return ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(message);
    }

    @Test
    public void aRefusalFromTheBackendIsShownByTheListTheMapAndTheDetail() {
        storeLogin("mario.rossi", "sbagliata");
        // Each screen is launched with an empty intent under a wrong stored password. The alerts
        // are reset between launches so each wait matches only the last screen's alert.
        launch(PdvActivity.class, new Intent());
        waitUntil(() -> alertShows("Login o password errati"));
        ShadowAlertDialog.reset();
        launch(MappaActivity.class, new Intent());
        waitUntil(() -> alertShows("Login o password errati"));
        ShadowAlertDialog.reset();
        launch(PdvDetailActivity.class, new Intent());
        waitUntil(() -> alertShows("Login o password errati"));
    }

    @Test
    public void theGalleryOfflineSaysSoLoadsNothingAndItsBackButtonCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, the gallery shows the offline alert, sets no pager adapter, and its back button
        // finishes it.
        Intent intent = new Intent().putExtra("GALLERIA", "https://hostapp.example:9443/img/pdv_torino.png").putExtra("RAGSOC", "Supermercato Esempio Torino");
        GalleriaActivity gallery = launch(GalleriaActivity.class, intent);
        assertTrue(alertShows(gallery.getString(R.string.msg_alert_offline_ko)));
        assertNull(((ViewPager) gallery.findViewById(R.id.galleria_viewPager)).getAdapter());
        gallery.findViewById(R.id.galleria_btnIndietro).performClick();
        assertTrue(gallery.isFinishing());
    }
}
