/*
 * Robolectric tests that drive the profile, profile edit, invite-a-friend, referral list, contacts
 * and credits screens against the in-process backend, starting each test with the backend reset
 * and preferences cleared. Most tests log in through home(), reach a screen from Home's slide menu
 * and find views by the text they show. They call waitUntil, which idles the main looper until
 * background requests land, then check both the screen and the account the backend stored. The
 * dialog helpers read ShadowAlertDialog and then reset it, so each check sees only the next
 * dialog. AddressBook answers the app's contacts queries with one fixed contact.
 */
package it.nbf.piazzahr;

import static it.nbf.piazzahr.Screens.follow;
import static it.nbf.piazzahr.Screens.launch;
import static it.nbf.piazzahr.Screens.nextStarted;
import static it.nbf.piazzahr.Screens.storeLogin;
import static it.nbf.piazzahr.Screens.visibleText;
import static it.nbf.piazzahr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.Objects;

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
public class ProfileTest {

    @Before
    public void setUp() {
        // Runs before every test, so profile edits, referrals and stored logins from one test do
        // not carry into the next.
        Screens.freshStart();
    }

    /**
     * Stores the credentials so MainActivity logs in by itself and must start HomeActivity; the
     * text "Settimana del fresco" is awaited as the sign that Home's data has loaded.
     */
    private static HomeActivity home() {
        storeLogin("mario.rossi", "Mario2024");
        HomeActivity home = follow(launch(MainActivity.class, new Intent()), HomeActivity.class);
        waitUntil(() -> visibleText(home).contains("Settimana del fresco"));
        return home;
    }

    /** The shown view of that type whose text is text. */
    private static <T extends TextView> T withText(View view, Class<T> type, String text) {
        // Matches only a view of the requested type, with exactly that text, that is shown, so
        // hidden copies such as entries of a closed menu are skipped.
        if (type.isInstance(view) && ((TextView) view).getText().toString().equals(text) && view.isShown())
            return type.cast(view);
        // Depth-first search in child order, so with duplicates the earliest view in the tree
        // wins.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = withText(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null)
                    return found;
            }
        // Null when nothing matches; tests use this both to wait for a text and to assert that it
        // is gone.
        return null;
    }

    private static <T extends TextView> T withText(Activity screen, Class<T> type, String text) {
        // Starts at the activity window's decor view, so views in separate dialog windows are not
        // searched.
        return withText(screen.getWindow().getDecorView(), type, text);
    }

    /** The message of the next dialog that has one (a request's progress dialog has none). */
    private static String dialogMessage() {
        // A one-element array lets the lambda hand the message out; it stays "" until a dialog
        // with a non-empty message appears.
        String[] message = { "" };
        // A dialog without a message, such as the progress dialog, yields "" through
        // Objects.toString, so the wait goes on past it.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(message[0] = Objects.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage(), "")).isEmpty());
        // Reset so the following call cannot return this same dialog again.
        ShadowAlertDialog.reset();
        return message[0];
    }

    /** Answers "Sì" to the confirmation the screen asks. */
    private static void confirm() {
        // No wait happens here, so the confirmation must already be showing; the reset lets the
        // next dialogMessage see only the dialog that follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
    }

    private ProfileActivity profile() {
        // Reaches the profile through Home's "Profilo" entry and checks that the menu really
        // targets ProfileActivity before launching it.
        Intent intent = Screens.fromMenu(home(), R.id.home_menuButton, R.id.home_slideMenu, "Profilo");
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        ProfileActivity profile = launch(ProfileActivity.class, intent);
        // The "Modifica" button appearing is the sign that the profile's request has finished.
        waitUntil(() -> withText(profile, TextView.class, "Modifica") != null);
        return profile;
    }

    private ProfileEditActivity edit(ProfileActivity profile) {
        withText(profile, TextView.class, "Modifica").performClick();
        ProfileEditActivity edit = follow(profile, ProfileEditActivity.class);
        // "Conferma" showing means the edit form is built and ready for the tests to tap.
        waitUntil(() -> withText(edit, TextView.class, "Conferma") != null);
        return edit;
    }

    @Test
    public void theProfileShowsTheAccountsRowsBySection() {
        // The appended newline makes each value end a line of visibleText, where each TextView's
        // text sits on its own line, rather than merely appear inside other text.
        String shown = visibleText(profile());
        for (String row : new String[] { "Dati anagrafici", "Nome", "Mario", "Contatti", "E-mail", "mario.rossi@posta.example", "Via Garibaldi 7" })
            assertTrue(row + " in " + shown, shown.contains(row + "\n"));
    }

    @Test
    public void anEditIsSavedAndTheProfileShowsIt() {
        ProfileActivity profile = profile();
        ProfileEditActivity edit = edit(profile);
        // The city field is found by its current value, "Milano", and then replaced.
        withText(edit, EditText.class, "Milano").setText("Pavia");
        withText(edit, TextView.class, "Conferma").performClick();
        // The edit screen finishing signals that the save request succeeded.
        waitUntil(edit::isFinishing);
        assertEquals("Pavia", Backend.account("mario.rossi").profile.get("ANCLIENTE#CITTA"));

        // Robolectric does not pass a result between separately launched activities, so the edit
        // screen's result code and intent are handed to the profile directly, which makes it show
        // the new data.
        shadowOf(profile).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitUntil(() -> withText(profile, EditText.class, "Pavia") != null);
        assertNull(withText(profile, EditText.class, "Milano"));
    }

    @Test
    public void anEditOfAFormWithAnUntitledFirstFieldAndAnEmptySelectIsSaved() throws Exception {
        // Blanks the section title of the first field and the options of the sex select in the
        // backend's field definitions before the screens fetch them.
        Screens.formField("ANCLIENTE#NOME").put("seztitolo", "");
        Screens.formField("ANCLIENTE#SESSO").put("opzioni", "");
        ProfileEditActivity edit = edit(profile());
        withText(edit, EditText.class, "Milano").setText("Pavia");
        withText(edit, TextView.class, "Conferma").performClick();
        waitUntil(edit::isFinishing);
        Map<String, String> saved = Backend.account("mario.rossi").profile;
        // The empty last slot requires SESSO to be saved as an empty string, since a missing key
        // would append "null".
        assertEquals("Mario|Rossi|Pavia|", saved.get("ANCLIENTE#NOME") + "|" + saved.get("ANCLIENTE#COGNOME") + "|"
                + saved.get("ANCLIENTE#CITTA") + "|" + saved.get("ANCLIENTE#SESSO"));
    }

    @Test
    public void aValueFailingItsCheckIsNotSentAndOneTheBackendRefusesShowsItsMessage() {
        ProfileEditActivity edit = edit(profile());
        // First the app's own format check rejects the address: the message is
        // lbl_campo_formatomail with the field label, and the stored e-mail stays as it was.
        withText(edit, EditText.class, "mario.rossi@posta.example").setText("mario.rossi@posta");
        withText(edit, TextView.class, "Conferma").performClick();
        assertEquals(edit.getString(R.string.lbl_campo_formatomail, "E-mail"), dialogMessage());
        assertEquals("mario.rossi@posta.example", Backend.account("mario.rossi").profile.get("ANCLIENTE#EMAIL"));

        // This address passes the app's check but the backend refuses it; its message is shown
        // verbatim and the screen stays open.
        withText(edit, EditText.class, "mario.rossi@posta").setText("mario.rossi@posta.i");
        withText(edit, TextView.class, "Conferma").performClick();
        assertEquals("Indirizzo e-mail non valido: mario.rossi@posta.i", dialogMessage());
        assertFalse(edit.isFinishing());
        assertEquals("mario.rossi@posta.example", Backend.account("mario.rossi").profile.get("ANCLIENTE#EMAIL"));
    }

    /** The address book of the device as the contacts provider answers it: one contact. */
    public static class AddressBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows;
            if (uri.equals(Email.CONTENT_URI))
                (rows = new MatrixCursor(new String[] { Email.DATA })).addRow(new Object[] { "anna.neri@posta.example" });
            else if (uri.equals(Phone.CONTENT_URI))
                (rows = new MatrixCursor(new String[] { Phone.NUMBER })).addRow(new Object[] { "+39 333 1112223" });
            else
                (rows = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME })).addRow(new Object[] { "7", "Anna Neri" });
            return rows;
        }

        /**
         * Only query returns data; inserts return null and deletes and updates report zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aFriendFromTheAddressBookInvitedByEmailIsInTheReferralList() {
        // Registers AddressBook under the contacts authority so the app's queries reach it, and
        // grants READ_CONTACTS so the screen may run them.
        Robolectric.buildContentProvider(AddressBook.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Intent intent = Screens.fromMenu(home(), R.id.home_menuButton, R.id.home_slideMenu, "Invita un amico");
        // Built through a controller rather than launch() so the test can pause and resume the
        // screen around the picker's result.
        ActivityController<AmicoActivity> screen = Robolectric.buildActivity(AmicoActivity.class, intent).setup();
        AmicoActivity amico = screen.get();
        amico.findViewById(R.id.amico_txtContatto).performClick();
        // Tapping the contact field must start a picker for a single contact item.
        Intent pick = nextStarted(amico);
        assertEquals(Contacts.CONTENT_ITEM_TYPE, pick.getType());
        // Pause, result, resume follows the lifecycle of coming back from another app; the
        // returned URI ends in 7, the id AddressBook reports.
        screen.pause();
        shadowOf(amico).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "7")));
        screen.resume();
        assertEquals("Anna Neri", ((TextView) amico.findViewById(R.id.amico_txtContatto)).getText().toString());

        amico.findViewById(R.id.amico_btnEmail).performClick();
        // Accepts the invitation prompt; only then does the request run and the success dialog
        // appear.
        confirm();
        assertEquals(amico.getString(R.string.lbl_opeeseguitacorrettamente), dialogMessage());
        // Index 5 is the sixth referral: the fresh account holds five, as the refusal test
        // asserts.
        Map<String, String> friend = Backend.account("mario.rossi").referrals.get(5);
        // "Anna Neri" is stored split into nome and cognome, together with the provider's e-mail
        // and the type EMAIL.
        assertEquals("Anna|Neri|anna.neri@posta.example|EMAIL", friend.get("nome") + "|" + friend.get("cognome") + "|" + friend.get("email") + "|" + friend.get("tipo"));

        ReferenzeActivity friends = launch(ReferenzeActivity.class, Screens.fromMenu(amico, R.id.amico_menuButton, R.id.amico_slideMenu, "I miei amici"));
        waitUntil(() -> visibleText(friends).contains("Giulia B."));
        ListView list = (ListView) friends.findViewById(R.id.lst_referenze);
        // After the tap on the last row the list is expected to grow to six rows, the last being
        // the new friend.
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        waitUntil(() -> list.getCount() == 6);
        // The row shows the surname cut to its initial, "Anna N.".
        assertEquals("Anna N.", ((TextView) list.getAdapter().getView(5, null, list).findViewById(R.id.referenzerow_txtTitle)).getText().toString());
    }

    @Test
    public void theFriendsAddressAndNumberAreCheckedAndTheBackendRefusesAFriendAlreadyPresented() {
        AmicoActivity amico = launch(AmicoActivity.class, Screens.fromMenu(home(), R.id.home_menuButton, R.id.home_slideMenu, "Invita un amico"));
        EditText email = (EditText) amico.findViewById(R.id.amico_txtEmail);
        // An address the app's check rejects keeps the e-mail button disabled.
        email.setText("anna.neri@posta");
        assertFalse(amico.findViewById(R.id.amico_btnEmail).isEnabled());
        ((EditText) amico.findViewById(R.id.amico_txtCellulare)).setText("12");
        // The number "12" fails the phone check, so msg_alert_telamico is shown.
        amico.findViewById(R.id.amico_btnSms).performClick();
        assertEquals(amico.getString(R.string.msg_alert_telamico), dialogMessage());

        // This friend is already among the account's five referrals, so the backend refuses the
        // invitation, shows its message and stores nothing.
        email.setText("giulia.bianchi@posta.example");
        amico.findViewById(R.id.amico_btnEmail).performClick();
        confirm();
        assertEquals("Hai già presentato questo amico", dialogMessage());
        assertEquals(5, Backend.account("mario.rossi").referrals.size());
    }

    @Test
    public void offlineTheFriendScreensSayTheDeviceIsOffline() {
        Intent invite = Screens.fromMenu(home(), R.id.home_menuButton, R.id.home_slideMenu, "Invita un amico");
        // The menu intent is taken while online; clearing the active network afterwards makes both
        // friend screens start offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AmicoActivity amico = launch(AmicoActivity.class, invite);
        assertEquals(amico.getString(R.string.msg_alert_offline_ko), dialogMessage());
        // Launched directly with the HOSTCALLID and TITOLO extras, since the invite screen's menu
        // is not used here.
        launch(ReferenzeActivity.class, new Intent().putExtra("HOSTCALLID", "REFERENZELIST").putExtra("TITOLO", "I miei amici"));
        assertEquals(amico.getString(R.string.msg_alert_offline_ko), dialogMessage());
    }

    @Test
    public void aClientRowOpensThatClientsReferrals() {
        Intent intent = Screens.fromMenu(home(), R.id.home_menuButton, R.id.home_slideMenu, "I miei amici");
        ReferenzeActivity friends = launch(ReferenzeActivity.class, intent);
        waitUntil(() -> visibleText(friends).contains("Giulia B."));
        ((ListView) friends.findViewById(R.id.lst_referenze)).performItemClick(null, 0, 0);
        ReferenzeActivity hers = follow(friends, ReferenzeActivity.class);
        assertEquals("2900000000024", hers.getIntent().getStringExtra("IDCARD"));
        waitUntil(() -> visibleText(hers).contains("Luca V."));
        assertFalse(visibleText(hers).contains("Paolo E."));
    }

    @Test
    public void contactsAndCreditsShowTheConfigurationsTextsAndLogos() {
        HomeActivity home = home();
        // Waits until Home has written both logo files to app storage, since the contacts and
        // credits screens show them.
        waitUntil(() -> home.getFileStreamPath("logo_azienda.png").exists() && home.getFileStreamPath("logo_info.png").exists());
        ContattiActivity contacts = launch(ContattiActivity.class, Screens.fromMenu(home, R.id.home_menuButton, R.id.home_slideMenu, "Contatti"));
        assertTrue(visibleText(contacts).contains("Servizio clienti: 800 123 456 (numero verde)\nDal lunedì al venerdì, 9:00-18:00\n"
                + "Scrivici a clienti@negozio.example\nSeguici sui social per le offerte della settimana\n"));
        // The logo view must hold a bitmap 120 pixels wide.
        assertEquals(120, ((BitmapDrawable) ((ImageView) contacts.findViewById(R.id.contatti_imgLogo)).getDrawable()).getBitmap().getWidth());

        InfoActivity credits = launch(InfoActivity.class, Screens.fromMenu(contacts, R.id.contatti_menuButton, R.id.contatti_slideMenu, "Informazioni"));
        assertTrue(visibleText(credits).contains("Programma fedeltà Supermercati Esempio\nVersione del regolamento: 2024/1\n"));
        assertEquals(120, ((BitmapDrawable) ((ImageView) credits.findViewById(R.id.info_imgLogo)).getDrawable()).getBitmap().getWidth());
    }
}
