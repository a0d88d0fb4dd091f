/*
 * Walks the prize catalogue flow against the fake backend: the prize list, a note screen, the
 * summary and the result. The note is either typed in NoteActivity or picked in NoteListActivity.
 * The helpers prizes, tap, request and confirm chain these screens, and the tests then check the
 * texts shown and the account's balance and prize requests. The list's filter buttons come from
 * the PARAM02 labels and PARAM03 codes of the intent. The flyer screen is driven by advancing
 * Robolectric's main looper clock. Offline, the flyer warns and the summary sends the user to the
 * settings screen.
 */
package it.nbf.piazzahr;

import static it.nbf.piazzahr.Screens.follow;
import static it.nbf.piazzahr.Screens.fromHomeMenu;
import static it.nbf.piazzahr.Screens.fromMenu;
import static it.nbf.piazzahr.Screens.launch;
import static it.nbf.piazzahr.Screens.nextStarted;
import static it.nbf.piazzahr.Screens.visibleText;
import static it.nbf.piazzahr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PrizesTest {

    @Before
    public void setUp() {
        Screens.freshStart();
    }

    private static PremioActivity prizes(String login, String password, String shown) {
        PremioActivity prizes = launch(PremioActivity.class, fromHomeMenu(login, password, "Catalogo premi"));
        waitUntil(() -> visibleText(prizes).contains(shown));
        return prizes;
    }

    /** Taps the row of a list whose text view of that id shows the text. */
    private static void tap(ListView list, int textId, String text) {
        // Each poll rebinds every position through the adapter with no view to reuse and compares
        // the text exactly. It clicks the first match and returns true to end the wait; with no
        // adapter, or no match yet, it returns false and waits again.
        waitUntil(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                if (text.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString())) {
                    list.performItemClick(null, i, i);
                    return true;
                }
            return false;
        });
    }

    /** Mario's request from the prize list to the result screen: the prize, its note (typed, or tapped in the list), the confirmation. */
    private static EsitoActivity request(String prize, String note, boolean listed) {
        PremioActivity prizes = prizes("mario.rossi", "Mario2024", prize);
        tap((ListView) prizes.findViewById(R.id.lst_premi), R.id.premirow_txtDescr, prize);
        // Listed notes lead to NoteListActivity, where one is tapped; otherwise NoteActivity takes
        // the typed note.
        if (listed) {
            NoteListActivity notes = follow(prizes, NoteListActivity.class);
            tap((ListView) notes.findViewById(R.id.lst_notelist), R.id.notelistrow_txtDescr, note);
            return confirm(notes, prize);
        }
        NoteActivity notes = follow(prizes, NoteActivity.class);
        ((EditText) notes.findViewById(R.id.note_txtInputValue)).setText(note);
        notes.findViewById(R.id.note_btnAvanti).performClick();
        return confirm(notes, prize);
    }

    private static EsitoActivity confirm(Activity notes, String prize) {
        RiepilogoActivity summary = follow(notes, RiepilogoActivity.class);
        // The summary shows the prize followed by its "Punti richiesti: " line before it is
        // confirmed.
        assertTrue(visibleText(summary).contains(prize + "\nPunti richiesti: "));
        summary.findViewById(R.id.riepilogo_btnAvanti).performClick();
        return follow(summary, EsitoActivity.class);
    }

    @Test
    public void theFiltersSelectAndTheLoadMoreRowBringsTheNextBlock() {
        // The first block shows 3 prizes and then a load-more row at position 3. Tapping that row
        // makes 5 rows, with the cinema ticket among them.
        PremioActivity prizes = prizes("mario.rossi", "Mario2024", "Buono spesa da 5 euro\nPunti richiesti: 500\n"
                + "Buono spesa da 10 euro\nPunti richiesti: 950\nBorraccia termica\nPunti richiesti: 500\nCarica altri…");
        ListView list = (ListView) prizes.findViewById(R.id.lst_premi);
        list.performItemClick(null, 3, 3);
        waitUntil(() -> list.getAdapter().getCount() == 5 && visibleText(prizes).contains("Ingresso al cinema per due\nPunti richiesti: 1200"));

        // The fifth filter, Tempo libero, lists its 2 prizes under its label.
        prizes.findViewById(R.id.premi_btnFiltro5).performClick();
        waitUntil(() -> visibleText(prizes).contains("Zaino da trekking"));
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(visibleText(prizes).contains("Tempo libero\nIngresso al cinema per due\nPunti richiesti: 1200\nZaino da trekking\nPunti richiesti: 2500\n"));
    }

    /** Native graphics: the legacy canvas fails on the backend's digit images, larger than their place (a device clips them). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPrizeWithAFreeNoteTakesItsPointsAndTheCardAndMovementsShowIt() {
        EsitoActivity result = request("Buono spesa da 5 euro", "Consegna sabato", false);
        // The 500-point voucher leaves a new balance of 750, so the account held 1250 before the
        // request. The typed note is stored with the request.
        assertTrue(visibleText(result).contains("Operazione registrata correttamente.\nBuono spesa da 5 euro\nPunti richiesti: 500\nNote: Consegna sabato\nNuovo saldo: 750"));
        assertEquals(750, Backend.account("mario.rossi").balance());
        assertEquals("Consegna sabato", Backend.account("mario.rossi").prizeRequests.get(0).get("note"));

        CardDetailActivity card = launch(CardDetailActivity.class, fromMenu(result, R.id.esito_menuButton, R.id.esito_slideMenu, "La mia card"));
        assertTrue(visibleText(card).contains("Saldo al " + new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
        // The balance image draws one digit image per digit, so 750 must be exactly three
        // digit_euro widths wide.
        int digit = BitmapFactory.decodeResource(card.getResources(), R.mipmap.digit_euro).getWidth();
        assertEquals(3 * digit, ((BitmapDrawable) ((ImageView) card.findViewById(R.id.carddetail_imgSaldo)).getDrawable()).getBitmap().getWidth());

        MovimentoActivity movements = launch(MovimentoActivity.class, fromMenu(result, R.id.esito_menuButton, R.id.esito_slideMenu, "Movimenti"));
        // The movements screen opened from the result's slide menu must list the new prize
        // request.
        waitUntil(() -> visibleText(movements).contains("Richiesta premio: Buono spesa da 5 euro"));
    }

    @Test
    public void aPrizeWithAListedNoteTakesItsPoints() {
        EsitoActivity result = request("Borraccia termica", "Blu", true);
        assertTrue(visibleText(result).contains("Borraccia termica\nPunti richiesti: 500\nNote: Blu\nNuovo saldo: 750"));
        assertEquals(750, Backend.account("mario.rossi").balance());
        // The listed note request records the prize id P03.
        assertEquals("P03", Backend.account("mario.rossi").prizeRequests.get(0).get("premio"));

        result.findViewById(R.id.esito_btnProsegui).performClick();
        PremioActivity prizes = follow(result, PremioActivity.class);
        // Prosegui returns to the prize list. With 750 points left, its first list no longer
        // offers the 950-point voucher.
        waitUntil(() -> visibleText(prizes).contains("Raggiungibili\nBuoni\nTutti\nCasa\nTempo libero\nBuono spesa da 5 euro\nPunti richiesti: 500\nBorraccia termica\n"));
        assertFalse(visibleText(prizes).contains("Buono spesa da 10 euro"));
    }

    /** A second tap on confirm while the request runs sends nothing; a result without notes still shows the balance. */
    @Test
    public void aSecondTapOnConfirmRequestsThePrizeOnce() {
        // Only the login done by fromHomeMenu is needed; the intent it returns is dropped.
        fromHomeMenu("mario.rossi", "Mario2024", "Catalogo premi");
        RiepilogoActivity summary = launch(RiepilogoActivity.class, new Intent().putExtra("IDPREMIO", "P01")
                .putExtra("DESCR", "Buono spesa da 5 euro").putExtra("PUNTI", "500").putExtra("NOTEDESCR", ""));
        summary.findViewById(R.id.riepilogo_btnAvanti).performClick();
        // The second tap comes while the request is still running. The result screen started by
        // the first tap is taken, and the private asyncTask field is read until it has FINISHED.
        // Only then is the single request and the 750 balance checked.
        summary.findViewById(R.id.riepilogo_btnAvanti).performClick();
        Intent next = nextStarted(summary);
        waitUntil(() -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(summary, "asyncTask")).getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(1, Backend.account("mario.rossi").prizeRequests.size());
        assertEquals(750, Backend.account("mario.rossi").balance());

        // Without the NOTEDESCR extra, the result screen must still show the new balance.
        next.removeExtra("NOTEDESCR");
        assertTrue(visibleText(launch(EsitoActivity.class, next)).contains("Nuovo saldo: 750"));
    }

    @Test
    public void aFilterWithAnUnknownCodeLeavesTheOthersWorking() {
        // The labels pair with the codes by position, so "Novità" goes with the unknown code "06".
        // Switching back to the first filter must still reload the prizes.
        Intent intent = fromHomeMenu("mario.rossi", "Mario2024", "Catalogo premi").putExtra("PARAM02", "Tutti|Novità").putExtra("PARAM03", "03|06");
        PremioActivity prizes = launch(PremioActivity.class, intent);
        waitUntil(() -> visibleText(prizes).contains("Buono spesa da 5 euro"));
        prizes.findViewById(R.id.premi_btnFiltro2).performClick();
        prizes.findViewById(R.id.premi_btnFiltro1).performClick();
        waitUntil(() -> visibleText(prizes).contains("Buono spesa da 5 euro"));
    }

    @Test
    public void aFontColourThatIsNoColourLeavesTheNoteListShown() {
        PremioActivity prizes = prizes("mario.rossi", "Mario2024", "Borraccia termica");
        // An unusable font colour is stored before the prize is tapped, and the note list must
        // still show its notes.
        PreferenceManager.getDefaultSharedPreferences(prizes).edit().putString("pref_fc02", "33333").commit();
        tap((ListView) prizes.findViewById(R.id.lst_premi), R.id.premirow_txtDescr, "Borraccia termica");
        NoteListActivity notes = follow(prizes, NoteListActivity.class);
        waitUntil(() -> visibleText(notes).contains("Blu"));
    }

    @Test
    public void aLongNoteAndAShortBalanceAreRefused() {
        // luca.verdi has 80 points, so no prize is reachable. The third filter, Tutti, lists every
        // prize.
        PremioActivity prizes = prizes("luca.verdi", "Luca2024", "Nessun premio disponibile.");
        prizes.findViewById(R.id.premi_btnFiltro3).performClick();
        tap((ListView) prizes.findViewById(R.id.lst_premi), R.id.premirow_txtDescr, "Buono spesa da 5 euro");
        NoteActivity notes = follow(prizes, NoteActivity.class);
        ((EditText) notes.findViewById(R.id.note_txtInputValue)).setText("Consegna a domicilio");
        notes.findViewById(R.id.note_btnAvanti).performClick();
        assertTrue(visibleText(notes).contains("Note non valide."));
        assertNull(shadowOf(notes).getNextStartedActivity());

        ((EditText) notes.findViewById(R.id.note_txtInputValue)).setText("");
        notes.findViewById(R.id.note_btnAvanti).performClick();
        EsitoActivity result = confirm(notes, "Buono spesa da 5 euro");
        assertTrue(visibleText(result).contains("Si è verificato un errore durante l'operazione.\nSaldo punti insufficiente: servono 500 punti, ne hai 80"));
        assertFalse(visibleText(result).contains("Nuovo saldo"));
        assertEquals(80, Backend.account("luca.verdi").balance());
        assertTrue(Backend.account("luca.verdi").prizeRequests.isEmpty());
    }

    /** The last page is opened before the first one's image arrives: the first stays out of the pager. */
    @Test
    public void theCatalogueShowsItsPages() throws InterruptedException {
        CatalogoActivity catalogue = launch(CatalogoActivity.class, fromHomeMenu("mario.rossi", "Mario2024", "Volantino"));
        ViewPager pages = (ViewPager) catalogue.findViewById(R.id.catalogo_viewPager);
        // The pager has its 3 pages as soon as the screen is up, before any image arrives.
        assertEquals(3, pages.getAdapter().getCount());
        // Jumping straight to the last page makes ViewPager, with its default limit of one page
        // offscreen each side, create only pages 1 and 2, so it holds two children.
        pages.setCurrentItem(2, false);
        // Picasso's dispatcher hands the loaded pages over in batches after 200 ms of (Robolectric's) clock.
        waitUntil(() -> {
            // Each poll advances the main looper by 200 ms so that the batch of loaded images is
            // delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return pages.getChildCount() == 2 && ((ImageView) pages.getChildAt(0)).getDrawable() != null;
        });
        // Ten more rounds of 50 ms real time and 200 ms of looper time give the first page's image
        // time to arrive. The pager must still hold just two pages and keep its indicator shown.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(2, pages.getChildCount());
        assertTrue(catalogue.findViewById(R.id.catalogo_indicator).isShown());
    }

    @Test
    public void offlineTheCatalogueSaysSoAndTheSummaryLeadsToTheSettings() {
        Intent intent = fromHomeMenu("mario.rossi", "Mario2024", "Volantino");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        CatalogoActivity catalogue = launch(CatalogoActivity.class, intent);
        // Offline, the flyer screen shows the alert and the pager creates no pages.
        assertEquals("Connessione a Internet non disponibile.", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertEquals(0, ((ViewPager) catalogue.findViewById(R.id.catalogo_viewPager)).getChildCount());

        // A summary opened offline with only IDPREMIO starts PreferenceActivity, carrying the
        // operation-error text in ERRDESCR.
        RiepilogoActivity summary = launch(RiepilogoActivity.class, new Intent().putExtra("IDPREMIO", "P01"));
        Intent next = nextStarted(summary);
        assertEquals(PreferenceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Si è verificato un errore durante l'operazione.", next.getStringExtra("ERRDESCR"));
    }
}
