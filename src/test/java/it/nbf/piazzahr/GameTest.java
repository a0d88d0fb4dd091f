package it.nbf.piazzahr;

import static it.nbf.piazzahr.Screens.follow;
import static it.nbf.piazzahr.Screens.launch;
import static it.nbf.piazzahr.Screens.nextStarted;
import static it.nbf.piazzahr.Screens.storeLogin;
import static it.nbf.piazzahr.Screens.visibleText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Before
    public void setUp() {
        Screens.freshStart();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
    }

    /** Logs mario.rossi in and opens "Concorso" from Home's slide menu. */
    private GameActivity game() {
        storeLogin("mario.rossi", "Mario2024");
        HomeActivity home = follow(launch(MainActivity.class, new Intent()), HomeActivity.class);
        home.findViewById(R.id.home_menuButton).performClick();
        ListView entries = (ListView) ((ViewGroup) ((ViewGroup) home.findViewById(R.id.home_slideMenu)).getChildAt(0)).getChildAt(1);
        int position = 0;
        while (!"Concorso".equals(((TextView) entries.getAdapter().getView(position, null, entries)).getText().toString()))
            position++;
        entries.performItemClick(null, position, position);
        Intent next = nextStarted(home);
        assertEquals("GAME", next.getStringExtra("HOSTCALLID"));
        return launch(GameActivity.class, next);
    }

    private EsitoGameActivity play(GameActivity game, String code) {
        ((EditText) game.findViewById(R.id.game_txtCodiceGiocata)).setText(code);
        game.findViewById(R.id.game_btnAvanti).performClick();
        return follow(game, EsitoGameActivity.class);
    }

    /** Opens the scanner with the intent the screen sent, shows the camera one frame holding code, and gives its result. */
    private static Intent scan(Intent intent, String code, BarcodeFormat format) throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        BarcodeScanActivity scanner = launch(BarcodeScanActivity.class, intent);
        SurfaceView surface = (SurfaceView) ((ViewGroup) scanner.findViewById(R.id.firePreview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scanner, "cameraSource"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        BitMatrix matrix = new MultiFormatWriter().encode(code, format, size.width, size.height);
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                frame[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
        ((ShadowCamera) Shadow.extract(camera)).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(scanner).getResultIntent();
    }

    @Test
    public void aWinningThenALosingCodeTyped() {
        EsitoGameActivity won = play(game(), "VINCI00001");
        assertEquals("OK", won.getIntent().getStringExtra("ESITO"));
        assertTrue(visibleText(won).contains("Complimenti, hai vinto 100 punti!"));
        assertEquals(1350, Backend.account("mario.rossi").balance());

        won.findViewById(R.id.esitogame_btnProsegui).performClick();
        GameActivity again = follow(won, GameActivity.class);
        EsitoGameActivity lost = play(again, "PERDI00001");
        assertEquals("KO", lost.getIntent().getStringExtra("ESITO"));
        assertTrue(visibleText(lost).contains("Non hai vinto, ritenta con il prossimo scontrino."));
        assertEquals(1350, Backend.account("mario.rossi").balance());
        assertEquals(2, Backend.account("mario.rossi").plays.size());
    }

    @Test
    public void aCodeScannedIsPlayed() throws Exception {
        GameActivity game = game();
        game.findViewById(R.id.game_btnRileva).performClick();
        Intent scanner = nextStarted(game);
        assertEquals("QR_CODE,CODE_128", scanner.getStringExtra("SCAN_FORMATS"));
        shadowOf(game).receiveResult(scanner, Activity.RESULT_OK, scan(scanner, "VINCI00002", BarcodeFormat.QR_CODE));

        EsitoGameActivity won = follow(game, EsitoGameActivity.class);
        assertTrue(visibleText(won).contains("Complimenti, hai vinto 50 punti!"));
        assertEquals("VINCI00002", Backend.account("mario.rossi").plays.get(0).get("codice"));
    }

    @Test
    public void aCodePlayedTwiceOrUnknownIsRefusedWithTheBackendsMessage() {
        EsitoGameActivity first = play(game(), "PERDI00002");
        first.findViewById(R.id.esitogame_btnProsegui).performClick();
        EsitoGameActivity second = play(follow(first, GameActivity.class), "PERDI00002");
        assertTrue(visibleText(second).contains(second.getString(R.string.lbl_giocatanonregistrata)));
        assertTrue(visibleText(second).contains("Codice giocata già utilizzato"));

        second.findViewById(R.id.esitogame_btnProsegui).performClick();
        EsitoGameActivity unknown = play(follow(second, GameActivity.class), "SCONOSCIUTO");
        assertTrue(visibleText(unknown).contains("Codice giocata inesistente"));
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
    public void offlineTheScreenSaysSo() {
        GameActivity game = game();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        GameActivity offline = launch(GameActivity.class, game.getIntent());
        assertTrue(visibleText(offline).contains(offline.getString(R.string.msg_alert_offline_ko)));
    }
}
