/*
 * Robolectric tests for the loyalty card screens: the card detail with its two sides, the code
 * shown as a barcode or QR code, adding a virtual or physical card, and the barcode scanner with
 * its manual entry. Each test starts from Screens.freshStart with camera autofocus and camera
 * permission granted. It then moves from screen to screen by clicking buttons and launching the
 * intent that was started. The private helpers chain together: card() opens the card screen, add()
 * goes on to the add screen of one kind, type() enters a code and reaches the summary, and
 * confirm() reaches the result screen. Assertions read visible text, the default SharedPreferences
 * and the Backend account state.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CardTest {
    /**
     * Default preferences of the test application; the login writes the card count and card codes
     * here, and one test writes the add screen's format and length settings here.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // Resets shared state so tests do not see each other's logins, cards or dialogs.
        Screens.freshStart();
        // Reports an autofocus camera and grants the camera permission, so the scan button opens
        // the scanner unless a test denies the permission again, as
        // aDeniedCameraPermissionStartsNoScanner does.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
    }

    /** Logs mario.rossi in and opens "La mia card" from Home's slide menu. */
    private CardDetailActivity card() {
        Intent next = fromHomeMenu("La mia card");
        // The card screen is launched only after card_fisica_retro.png exists in the app's files
        // directory; the back-side image checked in theCardShowsItsSidesNumberAndBalance comes
        // after this wait.
        waitUntil(() -> RuntimeEnvironment.getApplication().getFileStreamPath("card_fisica_retro.png").exists());
        // The menu entry opens its screen with HOSTCALLID set to "CARD".
        assertEquals("CARD", next.getStringExtra("HOSTCALLID"));
        return launch(CardDetailActivity.class, next);
    }

    /** From the card screen to the card add screen of the given kind (R.id of its button). */
    private CardAddActivity add(int button, String kind) {
        CardDetailActivity card = card();
        card.findViewById(button).performClick();
        Intent next = nextStarted(card);
        // The kind is passed as TIPOCARDADD; in these tests the virtual button gives "01" and the
        // physical button gives "02".
        assertEquals(kind, next.getStringExtra("TIPOCARDADD"));
        return launch(CardAddActivity.class, next);
    }

    /**
     * Types a code and presses Avanti, then follows the started intent to the summary screen; this
     * only works for a code that passes the local checks and, for a physical card, no PIN dialog.
     */
    private RiepilogoCardAddActivity type(CardAddActivity add, String code) {
        ((EditText) add.findViewById(R.id.cardadd_txtCodiceCard)).setText(code);
        add.findViewById(R.id.cardadd_btnAvanti).performClick();
        return follow(add, RiepilogoCardAddActivity.class);
    }

    /**
     * Presses the summary's confirm button and follows to the result screen, whatever the backend
     * answered.
     */
    private EsitoCardAddActivity confirm(RiepilogoCardAddActivity summary) {
        summary.findViewById(R.id.riepilogocardadd_btnAvanti).performClick();
        return follow(summary, EsitoCardAddActivity.class);
    }

    /** The text of the code an ImageView shows, read back with zxing (turned upright first when it is tall). */
    private static String decode(ImageView view) throws Exception {
        // The drawable must be a BitmapDrawable, so the cast fails for any other kind of image.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h], upright = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // A square image counts as wide and is copied unchanged.
        boolean tall = h > w;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                upright[tall ? x * h + y : y * w + x] = pixels[y * w + x];
        // Width and height are swapped for a tall image to match the transposed buffer;
        // MultiFormatReader throws NotFoundException when it finds no code, which fails the test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(tall ? h : w, tall ? w : h, upright)))).getText();
    }

    @Test
    public void theCardShowsItsSidesNumberAndBalance() {
        CardDetailActivity card = card();
        assertTrue(visibleText(card).contains("Codice card: 2900000000017"));
        assertTrue(visibleText(card).contains("Saldo al 15/03/2024"));
        assertNotNull(((ImageView) card.findViewById(R.id.carddetail_imgSaldo)).getDrawable());
        assertNotNull(((ImageView) card.findViewById(R.id.carddetail_imgFronte)).getDrawable());

        // Tapping the front side turns the card over.
        card.findViewById(R.id.carddetail_imgFronte).performClick();
        // Moves the main looper clock forward two seconds, so work posted with a delay of up to
        // that long runs before the visibility checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the turn the back layout is shown and the front image is removed from the layout,
        // not just hidden.
        assertEquals(View.VISIBLE, card.findViewById(R.id.carddetail_layoutRetro).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.carddetail_imgFronte).getVisibility());
        assertNotNull(((ImageView) card.findViewById(R.id.carddetail_imgRetro)).getDrawable());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy bitmap keeps no pixels when turned
    public void theCardCodeShowsAsABarcode() throws Exception {
        CardDetailActivity card = card();
        card.findViewById(R.id.carddetail_btnCodice).performClick();
        BarcodeActivity barcode = follow(card, BarcodeActivity.class);
        ImageView image = barcode.findViewById(R.id.barcodecoupon_imgBarcode);
        // The code image is set after the screen starts, so the test waits for a drawable before
        // decoding it.
        waitUntil(() -> image.getDrawable() != null);
        // The decoded text matches the card code shown on the card screen in the first test.
        assertEquals("2900000000017", decode(image));
    }

    @Test
    public void anAccountWhoseCardHasTheQrCodeTypeSeesItsCodeAsAQrCode() throws Exception {
        // Logs in as a different account; for this account's card the same code button leads to
        // QRCodeActivity instead of BarcodeActivity.
        CardDetailActivity card = launch(CardDetailActivity.class, fromHomeMenu("luca.verdi", "Luca2024", "La mia card"));
        card.findViewById(R.id.carddetail_btnCodice).performClick();
        QRCodeActivity qr = follow(card, QRCodeActivity.class);
        ImageView image = qr.findViewById(R.id.qrcodecoupon_imgQRCode);
        waitUntil(() -> image.getDrawable() != null);
        assertEquals("2900000000079", decode(image));
    }

    @Test
    public void aVirtualCardTypedIsAddedAndTheNextLoginBringsIt() {
        RiepilogoCardAddActivity summary = type(add(R.id.carddetail_btnAggiungiVirtuale, "01"), "2900000000055");
        assertTrue(visibleText(summary).contains("Controlla il codice della nuova card virtuale e conferma"));
        EsitoCardAddActivity result = confirm(summary);
        // The result screen shows the "operation registered" label, and the backend now holds the
        // new card for mario.rossi.
        assertTrue(visibleText(result).contains(result.getString(R.string.lbl_operazioneregistrata)));
        assertNotNull(Backend.account("mario.rossi").card("2900000000055"));

        result.findViewById(R.id.esitocardadd_btnProsegui).performClick();
        // Proseguire goes through MainActivity and on to HomeActivity, a new login that stores the
        // account's cards in preferences.
        follow(follow(result, MainActivity.class), HomeActivity.class);
        // The account now has two cards, and the added code is stored under pref_clienteidcard01.
        assertEquals("2", prefs.getString("pref_clientecardnum", ""));
        assertEquals("2900000000055", prefs.getString("pref_clienteidcard01", ""));
    }

    @Test
    public void aVirtualCardScannedIsAdded() throws Exception {
        CardAddActivity add = add(R.id.carddetail_btnAggiungiVirtuale, "01");
        add.findViewById(R.id.cardadd_btnRileva).performClick();
        Intent scanner = nextStarted(add);
        // The scanner is asked for EAN-13, Code 128 and QR codes.
        assertEquals("EAN_13,CODE_128,QR_CODE", scanner.getStringExtra("SCAN_FORMATS"));
        // Screens.scan builds the scanner's result for a CODE_128 image of the code, and that
        // result is fed back to the add screen as an activity result.
        shadowOf(add).receiveResult(scanner, Activity.RESULT_OK, scan(scanner, "2900000000062", BarcodeFormat.CODE_128));

        // No Avanti click is needed: a scanned code alone makes the add screen start the summary.
        confirm(follow(add, RiepilogoCardAddActivity.class));
        assertNotNull(Backend.account("mario.rossi").card("2900000000062"));
    }

    @Test
    public void aPhysicalCardAsksItsPinAndTheBackendRefusesAWrongOne() {
        CardAddActivity add = add(R.id.carddetail_btnAggiungiFisica, "02");
        ((EditText) add.findViewById(R.id.cardadd_txtCodiceCard)).setText("2900000000031");
        add.findViewById(R.id.cardadd_btnAvanti).performClick();
        // A physical card code opens a PIN dialog instead of going straight to the summary.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The PIN field is the first child of the first child of the dialog's custom view.
        EditText pin = (EditText) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        pin.setText("123");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With "123" the dialog stays open and nothing moves on.
        assertTrue(dialog.isShowing());
        pin.setText("99999");
        // "99999" is accepted on the device, so the flow reaches the summary; the wrong PIN is
        // caught only by the backend.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        EsitoCardAddActivity result = confirm(follow(add, RiepilogoCardAddActivity.class));
        // The result screen shows the "not registered" label with the backend's reason, and the
        // card is not added to the account.
        assertTrue(visibleText(result).contains(result.getString(R.string.lbl_openonregistrata)));
        assertTrue(visibleText(result).contains("PIN della card errato"));
        assertNull(Backend.account("mario.rossi").card("2900000000031"));
    }

    @Test
    public void aCodeTooShortOrFailingTheKeyCheckIsRefusedOnTheSpot() {
        CardAddActivity add = add(R.id.carddetail_btnAggiungiVirtuale, "01");
        EditText code = add.findViewById(R.id.cardadd_txtCodiceCard);
        // Five digits are refused before any screen is started.
        code.setText("29000");
        add.findViewById(R.id.cardadd_btnAvanti).performClick();
        assertTrue(visibleText(add).contains("Codice card non valido"));

        // Switches the add screen to the CARD_NBF1 format with a fixed length of 20; commit writes
        // the settings synchronously, before the relaunch below.
        prefs.edit().putString("pref_tipoformatocardadd", "CARD_NBF1").putString("pref_minlencardadd", "20").putString("pref_maxlencardadd", "20").commit();
        // Relaunched with the same intent so the new settings apply.
        add = launch(CardAddActivity.class, add.getIntent());
        code = add.findViewById(R.id.cardadd_txtCodiceCard);
        // Twenty digits meet the length, so the refusal here comes from the check on the code's
        // key.
        code.setText("20000000000000000000");
        add.findViewById(R.id.cardadd_btnAvanti).performClick();
        assertTrue(visibleText(add).contains("Codice card non valido"));
        // getNextStartedActivity consumes each started intent, so null means no summary was
        // started by either attempt.
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void aCodeAfterACancelledPinDialogIsStillChecked() {
        CardAddActivity add = add(R.id.carddetail_btnAggiungiFisica, "02");
        EditText code = add.findViewById(R.id.cardadd_txtCodiceCard);
        // Runs twice: first with the short code typed, then with it arriving as a scan result.
        for (boolean scanned : new boolean[]{false, true}) {
            code.setText("2900000000031");
            add.findViewById(R.id.cardadd_btnAvanti).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            if (scanned) {
                // Calls onActivityResult directly with request code 0 and SCAN_RESULT, as the
                // scanner would return it.
                add.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "29000"));
            } else {
                code.setText("29000");
                add.findViewById(R.id.cardadd_btnAvanti).performClick();
            }
            assertTrue(visibleText(add).contains("Codice card non valido"));
            // The short code must not reopen the PIN dialog; the latest dialog is the cancelled
            // one.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(add).getNextStartedActivity());
        }
    }

    @Test
    public void aDeniedCameraPermissionStartsNoScanner() {
        CardAddActivity add = add(R.id.carddetail_btnAggiungiVirtuale, "01");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        add.findViewById(R.id.cardadd_btnRileva).performClick();
        // With the permission denied, the scan button asks for it; Robolectric records this
        // request as a started ACTION_REQUEST_PERMISSIONS intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(add).getNextStartedActivity().getAction());
        // Delivers a denial for request code 1, the answer to the request above.
        add.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // The permission request intent was already consumed above, so null means the denial
        // started no scanner.
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void aFailedConfirmCanBeTappedAgain() {
        RiepilogoCardAddActivity summary = type(add(R.id.carddetail_btnAggiungiVirtuale, "01"), "2900000000055");
        // While Backend.down is set, the confirm call fails and the summary shows the connection
        // error text.
        Backend.down = true;
        summary.findViewById(R.id.riepilogocardadd_btnAvanti).performClick();
        waitUntil(() -> visibleText(summary).contains(summary.getString(R.string.str_dialog_connessione)));
        Backend.down = false;
        // The same summary is confirmed again once the backend is back, so its button must still
        // respond after the failure.
        confirm(summary);
        assertNotNull(Backend.account("mario.rossi").card("2900000000055"));
    }

    @Test
    public void offlineTheAddScreenSaysSoAndTheSummaryGoesToTheSettings() {
        CardAddActivity add = add(R.id.carddetail_btnAggiungiVirtuale, "01");
        ((EditText) add.findViewById(R.id.cardadd_txtCodiceCard)).setText("2900000000055");
        add.findViewById(R.id.cardadd_btnAvanti).performClick();
        // The summary intent is taken while still online.
        Intent summary = nextStarted(add);
        // Removing the active network makes the device look offline for the screens launched next.
        shadowOf((ConnectivityManager) add.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Started offline, the summary opens PreferenceActivity with the generic operation error
        // as ERRDESCR.
        Intent next = nextStarted(launch(RiepilogoCardAddActivity.class, summary));
        assertEquals(PreferenceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(add.getString(R.string.lbl_erroreope), next.getStringExtra("ERRDESCR"));
        // A fresh add screen started offline shows the offline message.
        CardAddActivity offline = launch(CardAddActivity.class, add.getIntent());
        assertTrue(visibleText(offline).contains(offline.getString(R.string.msg_alert_offline_ko)));
    }

    @Test
    public void theScannerReturnsTheCodeOfTheFirstFrameHoldingOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeScanActivity.class).putExtra("SCAN_FORMATS", "QR_CODE,CODE_128");
        // Without a code to read, the scan yields no result intent.
        assertNull(scan(intent, null, null));
        // A QR code holding the text comes back as SCAN_RESULT.
        Intent result = scan(intent, "VINCI00001", BarcodeFormat.QR_CODE);
        assertEquals("VINCI00001", result.getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void theScannerReadsOnlyTheFormatsAskedOrAllWhenNoneIsKnown() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeScanActivity.class).putExtra("SCAN_FORMATS", "QR_CODE");
        // Limited to QR_CODE, a CODE_128 image is not read.
        assertNull(scan(intent, "2900000000062", BarcodeFormat.CODE_128));
        intent.putExtra("SCAN_FORMATS", "UPC");
        // "UPC" names no format the scanner knows, so by the test's name all formats are read and
        // the CODE_128 code is found.
        assertEquals("2900000000062", scan(intent, "2900000000062", BarcodeFormat.CODE_128).getStringExtra("SCAN_RESULT"));
    }

    /** The manual entry dialog of a scanner started with DIGITA=S, and its input field. */
    private static AlertDialog manualEntry(BarcodeScanActivity scanner, String typed) {
        // btnAction2 opens the manual entry dialog; its field sits in the same nested custom view
        // as the card PIN field.
        scanner.findViewById(R.id.btnAction2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0)).setText(typed);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Returns the dialog so callers can check whether it closed.
        return dialog;
    }

    @Test
    public void theScannersManualEntryAndServiceButtonReturnTheirExtras() {
        // DIGITA=S turns on manual entry, and IDSERVIZIO is the value returned by the service
        // button.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeScanActivity.class).putExtra("DIGITA", "S").putExtra("IDSERVIZIO", "SRV01");
        BarcodeScanActivity scanner = launch(BarcodeScanActivity.class, intent);
        manualEntry(scanner, "2900000000055");
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Manual entry finishes the scanner with RESULT_OK and the typed text as INPUTVALUE.
        assertEquals("2900000000055", shadowOf(scanner).getResultIntent().getStringExtra("INPUTVALUE"));

        // A new scanner is launched because the first one already finished with its result.
        scanner = launch(BarcodeScanActivity.class, intent);
        scanner.findViewById(R.id.btnAction1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // btnAction1 returns the IDSERVIZIO value under IDSERVIZIOREG.
        assertEquals("SRV01", shadowOf(scanner).getResultIntent().getStringExtra("IDSERVIZIOREG"));
    }

    @Test
    public void anEmptyManualEntryKeepsTheDialogOpen() {
        BarcodeScanActivity scanner = launch(BarcodeScanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BarcodeScanActivity.class).putExtra("DIGITA", "S"));
        // Blank input is refused: the dialog stays open and the scanner does not finish.
        assertTrue(manualEntry(scanner, "  ").isShowing());
        assertFalse(scanner.isFinishing());
    }
}
