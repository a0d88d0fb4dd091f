/*
 * Exercises the movements screen, which is opened from Home's "Movimenti" entry and filled from
 * the fake backend's account. The filter buttons come from the PARAM02 labels and PARAM03 codes of
 * the intent; without these extras they come from the service type stored at login. A trailing
 * "Carica altri…" row loads the next block. list, tap and rowText read rows through the views the
 * ListView has laid out. alert reads the latest dialog, and the Facebook share test checks the
 * registered share, the bonus movement and the stored balance.
 */
package it.nbf.piazzahr;

import static it.nbf.piazzahr.Screens.follow;
import static it.nbf.piazzahr.Screens.fromHomeMenu;
import static it.nbf.piazzahr.Screens.fromMenu;
import static it.nbf.piazzahr.Screens.launch;
import static it.nbf.piazzahr.Screens.storeLogin;
import static it.nbf.piazzahr.Screens.visibleText;
import static it.nbf.piazzahr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MovimentoTest {

    @Before
    public void setUp() {
        Screens.freshStart();
    }

    @After
    public void tearDown() {
        // The Facebook profile is set through a static call in the share test, so it is cleared
        // after each test to keep it out of later ones.
        LoginManager.setProfile(null, null, null, null, null);
    }

    private static MovimentoActivity movements() {
        MovimentoActivity screen = launch(MovimentoActivity.class, fromHomeMenu("Movimenti"));
        // The list holds 4 rows once the first block is in. With the default filters the last of
        // these rows is the load-more row.
        waitUntil(() -> list(screen).getCount() == 4);
        return screen;
    }

    private static ListView list(MovimentoActivity screen) {
        return (ListView) screen.findViewById(R.id.lst_movimento);
    }

    /**
     * Scans the laid-out children from position 0 until one row's text contains the given text, so
     * the row must be on screen. If no row matches, getChildAt returns null and rowText fails on
     * it.
     */
    private static void tap(MovimentoActivity screen, String text) {
        ListView list = list(screen);
        int position = 0;
        while (!rowText(list.getChildAt(position)).contains(text))
            position++;
        // The position doubles as the item id passed to the click.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * Flattens a row recursively. A TextView gives its text with no newline; a group gives each
     * child's text followed by '\n'. For example, a row of two TextViews "A" and "B" yields
     * "A\nB\n". Every leaf must be a TextView, because any other view is cast to ViewGroup.
     */
    private static String rowText(View row) {
        StringBuilder text = new StringBuilder();
        if (row instanceof TextView)
            return ((TextView) row).getText().toString();
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++)
            text.append(rowText(((ViewGroup) row).getChildAt(i))).append('\n');
        return text.toString();
    }

    /** The message of the last alert shown ("null" before any: a progress dialog is an alert too). */
    private static String alert() {
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // The conditional is typed CharSequence, so String.valueOf(Object) is chosen and a missing
        // dialog gives "null" rather than the char[] overload's NullPointerException.
        return String.valueOf(last == null ? null : shadowOf(last).getMessage());
    }

    @Test
    public void theMenuFiltersListTheAccountsMovementsBlockByBlock() {
        MovimentoActivity screen = movements();
        String shown = visibleText(screen);
        // The default filter labels appear in order: Punti, Prepagato, Accrediti, Utilizzi, Premi.
        assertTrue(shown, shown.contains("Punti\nPrepagato\nAccrediti\nUtilizzi\nPremi\n"));
        assertTrue(shown, shown.contains("15/03/2024 18:42\nAcquisto\nSupermercato Esempio Milano Centro\n+120 punti\nCard 2900000000017\n"));
        assertTrue(shown, shown.endsWith("Carica altri…\n"));

        // Tapping the load-more row brings the next block: 6 rows, and no load-more row, since no
        // further block remains.
        tap(screen, "Carica altri…");
        waitUntil(() -> list(screen).getCount() == 6);
        assertTrue(visibleText(screen).contains("Bonus compleanno\n+100 punti"));
        assertFalse(visibleText(screen).contains("Carica altri…"));

        // The second filter, Prepagato, replaces the list with the 2 prepaid movements.
        screen.findViewById(R.id.movimento_btnFiltro2).performClick();
        waitUntil(() -> visibleText(screen).contains("Ricarica credito prepagato"));
        assertTrue(visibleText(screen).contains("Pagamento con credito prepagato\nSupermercato Esempio Torino\n-12,50 €"));
        assertEquals(2, list(screen).getCount());

        // The fifth filter, Premi, lists the single prize request.
        screen.findViewById(R.id.movimento_btnFiltro5).performClick();
        waitUntil(() -> visibleText(screen).contains("Richiesta premio: Borraccia termica"));
        assertEquals(1, list(screen).getCount());
    }

    @Test
    public void aFilterWithACodeOfNoListLeavesTheOtherFiltersWorking() {
        // Labels and codes pair by position, so "Altro" goes with "08", which brings no list.
        // Switching back to the first filter must still reload its 4 rows.
        MovimentoActivity screen = launch(MovimentoActivity.class, fromHomeMenu("Movimenti").putExtra("PARAM02", "Punti|Altro").putExtra("PARAM03", "01|08"));
        waitUntil(() -> list(screen).getCount() == 4);
        screen.findViewById(R.id.movimento_btnFiltro2).performClick();
        screen.findViewById(R.id.movimento_btnFiltro1).performClick();
        waitUntil(() -> list(screen).getCount() == 4);
    }

    @Test
    public void aResultBeforeAnyShareLeavesTheScreenOpen() {
        MovimentoActivity screen = movements();
        // The result is delivered directly, with RESULT_CANCELED and no data, as when nothing has
        // been shared. The screen must stay open.
        screen.onActivityResult(0, Activity.RESULT_CANCELED, null);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void withoutMenuFiltersTheServiceTypeGivesThem() {
        // Logging in through MainActivity and Home stores the service type "T" in the default
        // preferences. The screen launched without PARAM extras builds its filters from it:
        // Raccolta and Prepagato, with no card number on the rows.
        storeLogin("mario.rossi", "Mario2024");
        follow(launch(MainActivity.class, new Intent()), HomeActivity.class);
        assertEquals("T", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("pref_servtipo", ""));
        MovimentoActivity screen = launch(MovimentoActivity.class, new Intent().putExtra("TITOLO", "Movimenti"));
        waitUntil(() -> list(screen).getCount() == 4);
        String shown = visibleText(screen);
        assertTrue(shown, shown.contains("Raccolta\nPrepagato\n"));
        assertFalse(shown, shown.contains("Card 2900000000017"));

        screen.findViewById(R.id.movimento_btnFiltro2).performClick();
        waitUntil(() -> visibleText(screen).contains("Ricarica credito prepagato"));
    }

    @Test
    public void aRefusalOfTheBackendIsShownInAnAlert() {
        MovimentoActivity screen = movements();
        // The stored password is changed after the first load, so the next request, sent by the
        // filter button, is refused and the backend's message is shown in an alert.
        storeLogin("mario.rossi", "cambiata");
        screen.findViewById(R.id.movimento_btnFiltro2).performClick();
        waitUntil(() -> alert().equals("Login o password errati"));
    }

    @Test
    public void offlineTheFiltersAreInertAfterAWarning() {
        Intent intent = fromHomeMenu("Movimenti");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed before launch. The screen warns in an alert and leaves the filter
        // buttons without click listeners.
        shadowOf(cm).setActiveNetworkInfo(null);
        MovimentoActivity screen = launch(MovimentoActivity.class, intent);
        assertEquals(screen.getString(R.string.msg_alert_offline_ko), alert());
        assertFalse(screen.findViewById(R.id.movimento_btnFiltro2).hasOnClickListeners());
    }

    @Test
    public void aShareGoesToFacebookAndTheBackendRegistersIt() {
        LoginManager.setProfile("10150000000000001", "mario.rossi@posta.example", "Mario", "Rossi", "male");
        MovimentoActivity screen = movements();
        // Tapping a movement row opens the share options: Facebook first, Twitter second. Choosing
        // Facebook leads to a confirmation with the share text, and its positive button completes
        // the share.
        tap(screen, "+120 punti");
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Condividi su Facebook", options.getListView().getAdapter().getItem(0));
        assertEquals("Condividi su Twitter", options.getListView().getAdapter().getItem(1));
        shadowOf(options).clickOnItem(0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ho appena accumulato punti con la mia carta fedeltà!", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // After the share the screen starts itself again, and the backend marks movement 1008 as
        // shared with "FB".
        MovimentoActivity again = follow(screen, MovimentoActivity.class);
        Map<String, String> shared = Backend.account("mario.rossi").movements.stream().filter(m -> m.get("id").equals("1008")).findFirst().get();
        assertEquals("FB", shared.get("condiviso"));
        waitUntil(() -> list(again).getCount() == 4);
        // The share adds a +10 bonus movement. The stored balance becomes "1260", and the card
        // screen opened from this screen's slide menu dates the balance today in dd/MM/yyyy.
        assertTrue(visibleText(again).contains("Bonus condivisione su Facebook\n+10 punti"));
        assertEquals("1260", PreferenceManager.getDefaultSharedPreferences(again).getString("pref_clientesaldor00", ""));
        CardDetailActivity card = launch(CardDetailActivity.class, fromMenu(again, R.id.movimento_menuButton, R.id.movimento_slideMenu, "La mia card"));
        assertTrue(visibleText(card).contains("Saldo al " + new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
    }
}
