/*
 * Robolectric tests for the coupon screens: the list with its held and requestable filters, a
 * coupon's detail, actions and info, requesting a coupon, and warnings when offline. The list
 * opens on the account's held coupons; the second filter lists requestable ones in blocks, with a
 * load-more row after each block. The helpers build on each other: titles() reads the list rows,
 * requestable() opens the requestable filter, open() taps a row and follows to the detail,
 * action() picks from the detail's menu, and alert() reads the latest alert's message. Assertions
 * check visible text, intent extras and the coupons held by the Backend account.
 */
package it.nbf.piazzahr;

import static it.nbf.piazzahr.Screens.follow;
import static it.nbf.piazzahr.Screens.fromHomeMenu;
import static it.nbf.piazzahr.Screens.launch;
import static it.nbf.piazzahr.Screens.nextStarted;
import static it.nbf.piazzahr.Screens.visibleText;
import static it.nbf.piazzahr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import it.nbf.applibrary.Coupon;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    @Before
    public void setUp() {
        // Resets logins, backend state and recorded dialogs between tests.
        Screens.freshStart();
    }

    /** The message of the last alert shown ("null" before any: a progress dialog is an alert too). */
    private static String alert() {
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        return String.valueOf(last == null ? null : shadowOf(last).getMessage());
    }

    private static ListView list(CouponActivity screen) {
        return (ListView) screen.findViewById(R.id.lst_coupon);
    }

    /** The titles of the list's rows; the load-more row has none. */
    private static List<String> titles(CouponActivity screen) {
        List<String> titles = new ArrayList<>();
        // Reads the adapter on each pass, so a list with no adapter yet gives an empty list; the
        // load-more row's item is still a Coupon, and its empty title shows as the trailing "" in
        // toString.
        for (int i = 0; list(screen).getAdapter() != null && i < list(screen).getAdapter().getCount(); i++)
            titles.add(((Coupon) list(screen).getItemAtPosition(i)).getTitle());
        return titles;
    }

    private static CouponActivity requestable() {
        CouponActivity screen = launch(CouponActivity.class, fromHomeMenu("Coupon"));
        // The held list has one coupon; waiting for it means the first load has finished before
        // the filter is switched.
        waitUntil(() -> titles(screen).size() == 1);
        screen.findViewById(R.id.coupon_btnFiltro2).performClick();
        // Four rows: the first block of three requestable coupons plus the load-more row.
        waitUntil(() -> titles(screen).size() == 4);
        return screen;
    }

    private static CouponDetailActivity open(CouponActivity screen, String title) {
        int position = titles(screen).indexOf(title);
        // Uses the position as the item id and passes no view; a title that is not listed gives
        // position -1.
        list(screen).performItemClick(null, position, position);
        return follow(screen, CouponDetailActivity.class);
    }

    /** Picks an entry of the detail's action menu. */
    private static void action(CouponDetailActivity detail, int item) {
        // The option button opens a list dialog, and the item index selects the action: 0 is the
        // first entry, such as the barcode or the request.
        detail.findViewById(R.id.coupondettaglio_btnOption).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void theFiltersListTheAccountsAndTheRequestableCouponsBlockByBlock() {
        CouponActivity screen = launch(CouponActivity.class, fromHomeMenu("Coupon"));
        waitUntil(() -> titles(screen).size() == 1);
        assertEquals("Caffè in grani", titles(screen).get(0));
        // Both filter labels are shown one after the other.
        assertTrue(visibleText(screen).contains("Utilizzabili\nRichiedibili\n"));

        screen.findViewById(R.id.coupon_btnFiltro2).performClick();
        waitUntil(() -> titles(screen).size() == 4);
        assertEquals("[Pasta di Gragnano, Detersivo lavatrice, Parmigiano Reggiano 24 mesi, ]", titles(screen).toString());
        String shown = visibleText(screen);
        // A row shows the title, the two prices, the validity and the place, in that order.
        assertTrue(shown, shown.contains("Pasta di Gragnano\n€ 3,90\n€ 2,90\nValido fino al 31/12/2026\nMilano (MI)\n"));
        // Gets the load-more row's view while reusing the view of a coupon row, so the check shows
        // that its title is cleared, not left over from the reused row.
        View more = list(screen).getAdapter().getView(3, list(screen).getAdapter().getView(0, null, list(screen)), list(screen));
        assertEquals("", ((TextView) more.findViewById(R.id.couponrow_txtTitolo)).getText().toString());

        // Tapping the load-more row loads the next block; six rows and no load-more row means the
        // list has nothing more to load.
        list(screen).performItemClick(null, 3, 3);
        waitUntil(() -> titles(screen).size() == 6);
        assertEquals("[Pasta di Gragnano, Detersivo lavatrice, Parmigiano Reggiano 24 mesi, Cena per due, Olio extravergine, Gelato artigianale]",
                titles(screen).toString());
    }

    @Test
    public void aHeldCouponsDetailShowsItAndItsCodes() {
        CouponActivity screen = launch(CouponActivity.class, fromHomeMenu("Coupon"));
        waitUntil(() -> titles(screen).size() == 1);
        CouponDetailActivity detail = open(screen, "Caffè in grani");
        // Held coupons open their detail with STATOCOUPON "A".
        assertEquals("A", detail.getIntent().getStringExtra("STATOCOUPON"));
        String shown = visibleText(detail);
        assertTrue(shown, shown.contains("Caffè in grani\nSconto del 25%\nSconto 25 %\nValido fino al 31/12/2026\n"
                + "Miscela 100% arabica, confezione da 500 g.\nSupermercato Esempio Torino\n"));
        ViewPager images = (ViewPager) detail.findViewById(R.id.coupondettaglio_viewPager);
        assertEquals(1, images.getAdapter().getCount());
        // The pager's single page is created after the screen starts, so the test waits for its
        // child.
        waitUntil(() -> images.getChildCount() == 1);

        action(detail, 0);
        BarcodeActivity barcode = follow(detail, BarcodeActivity.class);
        // The code is shown in groups of four digits on both the barcode and QR screens.
        waitUntil(() -> visibleText(barcode).contains("2100 0000 0000 0000 0028"));
        action(detail, 1);
        QRCodeActivity qr = follow(detail, QRCodeActivity.class);
        waitUntil(() -> visibleText(qr).contains("2100 0000 0000 0000 0028"));

        detail.findViewById(R.id.coupondettaglio_imgInfo).performClick();
        CouponInfoActivity info = follow(detail, CouponInfoActivity.class);
        waitUntil(() -> visibleText(info).contains("Mostra il QR code alla cassa"));
        shown = visibleText(info);
        assertTrue(shown, shown.contains("Richiedi il coupon dall'app\n"));
        assertTrue(shown, shown.contains("30\n"));
        assertTrue(shown, shown.contains("Supermercato Esempio Torino\nCorso Vittorio Emanuele II 80\n10121 Torino (TO)\n011/5551234\n"));

        detail.findViewById(R.id.coupondettaglio_btnIndietro).performClick();
        CouponActivity back = follow(detail, CouponActivity.class);
        // The list relaunched by the back button is waited on until it is alive and loaded, and it
        // shows the held filter again.
        waitUntil(() -> !back.isFinishing() && titles(back).size() > 0);
        assertEquals("[Caffè in grani]", titles(back).toString());
    }

    @Test
    public void theDetailsActionsKeepTheirLabelsWhenTheCodesComeOutOfOrder() {
        CouponActivity screen = launch(CouponActivity.class, fromHomeMenu("Coupon"));
        waitUntil(() -> titles(screen).size() == 1);
        list(screen).performItemClick(null, 0, 0);
        CouponDetailActivity detail = launch(CouponDetailActivity.class,
                nextStarted(screen).putExtra("PARAM02", "QR code|Codice a barre").putExtra("PARAM03", "02|01"));
        detail.findViewById(R.id.coupondettaglio_btnOption).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the entry whose label is "QR code" wherever it sits; that entry must open
        // QRCodeActivity.
        shadowOf(menu).clickOnItem(menu.getListView().getAdapter().getItem(0).equals("QR code") ? 0 : 1);
        follow(detail, QRCodeActivity.class);
    }

    @Test
    public void closingADetailWithTwoImagesStopsItsSlideshow() {
        CouponActivity screen = requestable();
        list(screen).performItemClick(null, 0, 0);
        Intent intent = nextStarted(screen);
        // Takes a snapshot of live threads, so the slideshow's thread can be told apart from the
        // ones already running.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<CouponDetailActivity> detail = Robolectric.buildActivity(CouponDetailActivity.class, intent).setup();
        // java.util.Timer names its threads "Timer-" plus a number, so the slideshow is the new
        // thread with that prefix.
        Thread slideshow = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Timer")).findFirst().get();
        detail.pause().stop().destroy();
        // Pausing, stopping and destroying the detail must end the timer thread, or the wait
        // fails.
        waitUntil(() -> !slideshow.isAlive());
    }

    @Test
    public void requestingACouponMakesItOneOfTheAccounts() {
        CouponDetailActivity detail = open(requestable(), "Pasta di Gragnano");
        // A requestable coupon opens with STATOCOUPON "N", and its first action is the request.
        assertEquals("N", detail.getIntent().getStringExtra("STATOCOUPON"));
        action(detail, 0);
        // Confirms the request in the dialog that follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        CouponActivity screen = follow(detail, CouponActivity.class);
        assertTrue(Backend.account("mario.rossi").coupons.contains("CP01"));
        waitUntil(() -> titles(screen).size() == 2);
        // The requested coupon now heads the held list, above the one held before.
        assertEquals("[Pasta di Gragnano, Caffè in grani]", titles(screen).toString());
        CouponDetailActivity held = open(screen, "Pasta di Gragnano");
        assertEquals("A", held.getIntent().getStringExtra("STATOCOUPON"));
        // Opened again, it is held and carries its own barcode.
        assertEquals("21000000000000000011", held.getIntent().getStringExtra("BARCODE"));
    }

    @Test
    public void theBackendRefusesASoldOutCoupon() {
        CouponActivity screen = requestable();
        // Loads the second block, where the sold-out coupon is listed.
        list(screen).performItemClick(null, 3, 3);
        waitUntil(() -> titles(screen).size() == 6);
        CouponDetailActivity detail = open(screen, "Olio extravergine");
        action(detail, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The backend's refusal is shown as an alert, the detail starts no other screen, and the
        // account does not gain the coupon.
        waitUntil(() -> alert().equals("Coupon esaurito"));
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(Backend.account("mario.rossi").coupons.contains("CP06"));
    }

    @Test
    public void offlineTheScreensWarnAndAskNothing() {
        CouponActivity online = launch(CouponActivity.class, fromHomeMenu("Coupon"));
        waitUntil(() -> titles(online).size() == 1);
        list(online).performItemClick(null, 0, 0);
        // The detail intent is taken while online, for the offline launch below.
        Intent detail = nextStarted(online);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        String offline = online.getString(R.string.msg_alert_offline_ko);

        // Clears the recorded alerts so alert() sees only what the next screen shows.
        ShadowAlertDialog.reset();
        CouponActivity screen = launch(CouponActivity.class, online.getIntent());
        assertEquals(offline, alert());
        // Offline, the list shows the warning and leaves the requestable filter without a click
        // handler.
        assertFalse(screen.findViewById(R.id.coupon_btnFiltro2).hasOnClickListeners());

        ShadowAlertDialog.reset();
        CouponDetailActivity shown = launch(CouponDetailActivity.class, detail);
        assertEquals(offline, alert());
        // Offline, the detail's action menu button gets no click handler either.
        assertFalse(shown.findViewById(R.id.coupondettaglio_btnOption).hasOnClickListeners());

        ShadowAlertDialog.reset();
        // The info screen is launched with just the coupon code and state, and it warns the same
        // way.
        launch(CouponInfoActivity.class, new Intent().putExtra("CODICE", "CP02").putExtra("STATOCOUPON", "A"));
        assertEquals(offline, alert());
    }
}
