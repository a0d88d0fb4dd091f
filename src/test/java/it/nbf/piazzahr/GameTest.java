/*
 * Drives the contest screen under Robolectric and checks what the fake backend records for each
 * play. Each test opens "Concorso" from Home's slide menu, types or scans a play code, and follows
 * the started activity to the result screen. It then checks the result text and the account's
 * balance and recorded plays. Failures are produced in three ways: Backend.down, a scripted reply
 * from backendAnswers, or a shadow ConnectivityManager with no active network.
 */
package it.nbf.piazzahr;

import static it.nbf.piazzahr.Screens.follow;
import static it.nbf.piazzahr.Screens.fromHomeMenu;
import static it.nbf.piazzahr.Screens.launch;
import static it.nbf.piazzahr.Screens.scan;
import static it.nbf.piazzahr.Screens.nextStarted;
import static it.nbf.piazzahr.Screens.visibleText;
import static it.nbf.piazzahr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Before
    public void setUp() {
        Screens.freshStart();
        // Every test runs with a camera that has autofocus and the camera permission granted on
        // the shadow application; the scan test presses the scan button on this device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
    }

    /** Logs mario.rossi in and opens "Concorso" from Home's slide menu. */
    private GameActivity game() {
        Intent next = fromHomeMenu("Concorso");
        // The menu entry's intent must carry HOSTCALLID "GAME". Checking it before launching makes
        // a wrong menu mapping fail here rather than somewhere on the game screen.
        assertEquals("GAME", next.getStringExtra("HOSTCALLID"));
        return launch(GameActivity.class, next);
    }

    /**
     * Types the code into the code field, presses Avanti, and returns the EsitoGameActivity that
     * the game screen started; follow is told which class to expect.
     */
    private EsitoGameActivity play(GameActivity game, String code) {
        ((EditText) game.findViewById(R.id.game_txtCodiceGiocata)).setText(code);
        game.findViewById(R.id.game_btnAvanti).performClick();
        return follow(game, EsitoGameActivity.class);
    }

    /** The backend's address answers every op with that reply, till the next test starts the backend again. */
    private static void backendAnswers(String reply) {
        // The HttpServer is read from the system properties under "backend.server". If nothing is
        // stored there, the removeContext call below throws a NullPointerException.
        HttpServer server = (HttpServer) System.getProperties().get("backend.server");
        // HttpServer.createContext refuses a path that already has a handler, so the old handler
        // is removed first. removeContext in turn needs a handler to be mapped to "/hostapp.op".
        server.removeContext("/hostapp.op");
        server.createContext("/hostapp.op", ex -> {
            // The Content-Length is the UTF-8 byte count, not the character count. For example,
            // "à" is one char but two bytes, so reply.length() would undercount accented replies.
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            // Closing the exchange ends the response; until then the client keeps waiting for the
            // body.
            ex.close();
        });
        System.getProperties().put("backend.owner", GameTest.class);
    }

    @Test
    public void aWinningThenALosingCodeTyped() {
        // VINCI00001 wins 100 points, ESITO is "OK", and the account then holds 1350.
        EsitoGameActivity won = play(game(), "VINCI00001");
        assertEquals("OK", won.getIntent().getStringExtra("ESITO"));
        assertTrue(visibleText(won).contains("Complimenti, hai vinto 100 punti!"));
        assertEquals(1350, Backend.account("mario.rossi").balance());

        // Prosegui on the result screen starts the game screen again, and the next code is played
        // from there.
        won.findViewById(R.id.esitogame_btnProsegui).performClick();
        GameActivity again = follow(won, GameActivity.class);
        EsitoGameActivity lost = play(again, "PERDI00001");
        assertEquals("KO", lost.getIntent().getStringExtra("ESITO"));
        assertTrue(visibleText(lost).contains("Non hai vinto, ritenta con il prossimo scontrino."));
        // The losing code leaves the balance at 1350, but it is still recorded, so the plays list
        // holds the win and the loss.
        assertEquals(1350, Backend.account("mario.rossi").balance());
        assertEquals(2, Backend.account("mario.rossi").plays.size());
    }

    @Test
    public void aCodeScannedIsPlayed() throws Exception {
        GameActivity game = game();
        game.findViewById(R.id.game_btnRileva).performClick();
        // The scanner intent must ask for both QR_CODE and CODE_128. receiveResult hands back, as
        // RESULT_OK, what scan builds for VINCI00002 read as a QR code.
        Intent scanner = nextStarted(game);
        assertEquals("QR_CODE,CODE_128", scanner.getStringExtra("SCAN_FORMATS"));
        shadowOf(game).receiveResult(scanner, Activity.RESULT_OK, scan(scanner, "VINCI00002", BarcodeFormat.QR_CODE));

        // The scanned code is played without pressing Avanti, so the result screen follows
        // directly from the scanner's result.
        EsitoGameActivity won = follow(game, EsitoGameActivity.class);
        assertTrue(visibleText(won).contains("Complimenti, hai vinto 50 punti!"));
        // The account has exactly one play here, and its "codice" is the scanned text.
        assertEquals("VINCI00002", Backend.account("mario.rossi").plays.get(0).get("codice"));
    }

    @Test
    public void aCodePlayedTwiceOrUnknownIsRefusedWithTheBackendsMessage() {
        // The first play of PERDI00002 is accepted as a loss. Playing the same code again must
        // show the not-registered label together with the backend's own message.
        EsitoGameActivity first = play(game(), "PERDI00002");
        first.findViewById(R.id.esitogame_btnProsegui).performClick();
        EsitoGameActivity second = play(follow(first, GameActivity.class), "PERDI00002");
        assertTrue(visibleText(second).contains(second.getString(R.string.lbl_giocatanonregistrata)));
        assertTrue(visibleText(second).contains("Codice giocata già utilizzato"));

        second.findViewById(R.id.esitogame_btnProsegui).performClick();
        // SCONOSCIUTO gets past the screen's format check and reaches the backend, which refuses
        // it with its own message.
        EsitoGameActivity unknown = play(follow(second, GameActivity.class), "SCONOSCIUTO");
        assertTrue(visibleText(unknown).contains("Codice giocata inesistente"));
        // Only the first PERDI00002 counts: both refused plays leave the plays list at one entry.
        assertEquals(1, Backend.account("mario.rossi").plays.size());
    }

    @Test
    public void aCodeFailingTheFormatCheckIsRefusedOnTheSpot() {
        GameActivity game = game();
        ((EditText) game.findViewById(R.id.game_txtCodiceGiocata)).setText("VINCI");
        game.findViewById(R.id.game_btnAvanti).performClick();
        assertTrue(visibleText(game).contains("Codice giocata non valido"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void aCodeTypedAfterAFailedRequestIsStillChecked() {
        GameActivity game = game();
        // With the backend down the request fails. ShadowAlertDialog.reset clears older dialogs,
        // so the wait below can only match the alert raised by this request.
        Backend.down = true;
        ShadowAlertDialog.reset();
        ((EditText) game.findViewById(R.id.game_txtCodiceGiocata)).setText("VINCI00001");
        game.findViewById(R.id.game_btnAvanti).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && game.getString(R.string.str_dialog_connessione).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ((EditText) game.findViewById(R.id.game_txtCodiceGiocata)).setText("VINCI");
        game.findViewById(R.id.game_btnAvanti).performClick();
        assertTrue(visibleText(game).contains("Codice giocata non valido"));
    }

    @Test
    public void aHostErrorIsShownOnTheResultScreen() {
        GameActivity game = game();
        // The reply is scripted before the play. HD_stato -99 is a host error, and its HD_descr
        // text must reach the result screen.
        backendAnswers("<HostAppReply><HostData><HD_stato>-99</HD_stato><HD_descr>Errore interno del server</HD_descr></HostData></HostAppReply>");
        EsitoGameActivity result = play(game, "VINCI00001");
        assertTrue(visibleText(result).contains("Errore interno del server"));
    }

    @Test
    public void offlineTheScreenSaysSo() {
        GameActivity game = game();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed after the first screen is up, and the screen is relaunched with
        // the same intent so that it starts offline. The offline message is expected in the
        // screen's own text.
        shadowOf(cm).setActiveNetworkInfo(null);
        GameActivity offline = launch(GameActivity.class, game.getIntent());
        assertTrue(visibleText(offline).contains(offline.getString(R.string.msg_alert_offline_ko)));
    }
}
