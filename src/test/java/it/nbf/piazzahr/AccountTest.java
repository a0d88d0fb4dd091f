/*
 * Runs end-to-end Robolectric tests of account flows against the in-process Backend: sign-up
 * through the form built from backend fields, Facebook sign-up and login, a forced password
 * change, saving settings, log-out and the help pages. Tests move between screens with the Screens
 * helpers launch, follow and waitUntil. Local helpers find form inputs by their row label and
 * click views by their text. Assertions read the latest alert, the default shared preferences and
 * the account stored in Backend. Several tests edit backend data or preferences first and rely on
 * the state freshStart sets up before each test.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        Screens.freshStart();
    }

    @After
    public void tearDown() {
        // Clears the Facebook profile some tests set, so the next test sees a cancelled Facebook
        // login unless it sets one itself.
        LoginManager.setProfile(null, null, null, null, null);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string when no dialog has been shown, so contains checks fail plainly
        // instead of throwing.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The input of the sign-up form's row labelled label. */
    private static View input(RegistraUtenteActivity form, String label) {
        ViewGroup rows = form.findViewById(R.id.registrautente_Layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            // Each form row holds its label first and its input second; rows with fewer than two
            // children are skipped.
            if (row.getChildCount() > 1 && ((TextView) row.getChildAt(0)).getText().toString().equals(label))
                return row.getChildAt(1);
        }
        // An unknown label fails the test at once rather than leaving an input unfilled.
        throw new AssertionError("no field " + label);
    }

    private static void tap(View root, String text) {
        // Clicks every TextView under root whose text matches, buttons included since Button
        // extends TextView; the search goes on after a match, so duplicates are all clicked.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            root.performClick();
        else if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                tap(((ViewGroup) root).getChildAt(i), text);
    }

    /** LoginActivity's "Registrati" button, and the form the backend's fields build. */
    private static RegistraUtenteActivity signUpForm() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.login_btnRegistrati).performClick();
        RegistraUtenteActivity form = follow(login, RegistraUtenteActivity.class);
        // The rows are added from the backend's fields after the screen opens, so the test waits
        // for the first row before filling anything.
        waitUntil(() -> ((ViewGroup) form.findViewById(R.id.registrautente_Layout)).getChildCount() > 0);
        return form;
    }

    private static void submit(RegistraUtenteActivity form, String login, String surname, String email, String phone) {
        ((EditText) input(form, "Nome utente")).setText(login);
        ((EditText) input(form, "Password")).setText("Anna2024");
        ((EditText) input(form, "Nome")).setText("Anna");
        ((EditText) input(form, "Cognome")).setText(surname);
        ((EditText) input(form, "Data di nascita")).setText("21/04/1995");
        ((EditText) input(form, "E-mail")).setText(email);
        ((EditText) input(form, "Cellulare")).setText(phone);
        ((CheckBox) input(form, "Acconsento al trattamento dei dati personali")).setChecked(true);
        tap(form.getWindow().getDecorView(), "Conferma");
    }

    @Test
    public void signUpCreatesTheAccountAndLogsItIn() {
        RegistraUtenteActivity form = signUpForm();
        submit(form, "anna.neri", "Neri", "anna.neri@posta.example", "+393401234567");

        // A successful sign-up goes to MainActivity and then to HomeActivity; the home text
        // appearing shows the new account is logged in.
        HomeActivity home = follow(follow(form, MainActivity.class), HomeActivity.class);
        waitUntil(() -> visibleText(home).contains("Settimana del fresco"));
        assertEquals("Anna2024", Backend.account("anna.neri").password);
        // The backend keeps profile fields under the form's field keys, e.g. ANCLIENTE#DATANASC
        // holds the 21/04/1995 typed as the birth date.
        assertEquals("21/04/1995", Backend.account("anna.neri").profile.get("ANCLIENTE#DATANASC"));
        assertEquals("anna.neri", prefs().getString("pref_login", ""));
    }

    @Test
    public void withoutAutoLoginTheResultScreenLeadsBackToLogin() throws Exception {
        // With autologin set to N in the backend config, sign-up ends on the result screen instead
        // of logging in.
        Screens.<Map<String, Map<String, String>>>backendData("sections").get("config").put("autologin", "N");

        RegistraUtenteActivity form = signUpForm();
        submit(form, "anna.neri", "Neri", "anna.neri@posta.example", "");
        EsitoRegistrazioneActivity result = follow(form, EsitoRegistrazioneActivity.class);
        assertTrue(visibleText(result).contains("Registrazione completata"));
        TextView action = (TextView) result.findViewById(R.id.esitoReg_btnAction);
        // Checks that the action label is not drawn in its own background colour.
        assertFalse(((ColorDrawable) action.getBackground()).getColor() == action.getCurrentTextColor());
        action.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(result).getComponent().getClassName());
        // Without autologin no login is stored.
        assertEquals("", prefs().getString("pref_login", ""));
    }

    @Test
    public void aFormWithAnUntitledFirstFieldAnEmptySelectAndNoNoticeColoursSignsUp() throws Exception {
        Screens.formField("ANCLIENTE#NOME").put("seztitolo", "");
        Screens.formField("ANCLIENTE#SESSO").put("opzioni", "");
        // Blanks the first field's section title, empties the sex select's options and removes the
        // fc06 and fc13 colours from the sign-up section; the form must still build and submit.
        Screens.<Map<String, Map<String, String>>>backendData("sections").get("iscrizione").keySet().removeAll(List.of("fc06", "fc13"));
        RegistraUtenteActivity form = signUpForm();
        submit(form, "anna.neri", "Neri", "anna.neri@posta.example", "+393401234567");
        follow(form, MainActivity.class);
        Map<String, String> profile = Backend.account("anna.neri").profile;
        // Sex stays empty because its select had no options, so the joined string ends with the
        // separator.
        assertEquals("Anna|Neri|21/04/1995|", profile.get("ANCLIENTE#NOME") + "|" + profile.get("ANCLIENTE#COGNOME") + "|"
                + profile.get("ANCLIENTE#DATANASC") + "|" + profile.get("ANCLIENTE#SESSO"));
    }

    @Test
    public void aSecondSignUpWithTheSameLoginIsRefusedWithTheBackendsMessage() {
        RegistraUtenteActivity form = signUpForm();
        submit(form, "mario.rossi", "Neri", "anna.neri@posta.example", "");
        // mario.rossi already exists in the backend, so the backend's own refusal text appears and
        // no activity starts.
        waitUntil(() -> alert().contains("Il nome utente mario.rossi è già in uso"));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void fieldsFailingTheirChecksAreListedAndNothingIsSent() {
        RegistraUtenteActivity form = signUpForm();
        // Each value fails one check: "ann" has three characters, the surname is empty,
        // "anna.neri@" has no domain and "33a" holds a letter; all four messages come in one
        // alert.
        submit(form, "ann", "", "anna.neri@", "33a");
        String shown = alert();
        assertTrue(shown, shown.contains("Il campo Cognome è obbligatorio"));
        assertTrue(shown, shown.contains("Il campo Nome utente deve contenere almeno 4 caratteri"));
        assertTrue(shown, shown.contains("Il campo E-mail deve contenere un indirizzo email valido"));
        assertTrue(shown, shown.contains("Il campo Cellulare deve contenere un numero di telefono valido"));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void theFormsFacebookButtonFillsItFromTheProfile() {
        // The arguments are id, email, first name, last name and gender, the same order the V01 to
        // V05 extras show in the Facebook login test.
        LoginManager.setProfile("10150000000000077", "anna.neri@posta.example", "Anna", "Neri", "female");
        RegistraUtenteActivity form = signUpForm();
        assertEquals("Registrati con Facebook", ((TextView) form.findViewById(R.id.registrautente_btnRegistratiFb)).getText().toString());
        form.findViewById(R.id.registrautente_btnRegistratiFb).performClick();
        waitUntil(() -> ((EditText) input(form, "Cognome")).getText().toString().equals("Neri"));
        assertEquals("Anna", ((EditText) input(form, "Nome")).getText().toString());
        assertEquals("anna.neri@posta.example", ((EditText) input(form, "E-mail")).getText().toString());
        // The profile's gender "female" appears in the form as the select value F.
        assertEquals("F", ((Spinner) input(form, "Sesso")).getSelectedItem());
    }

    @Test
    public void afterACancelFacebookFillsAFormWithAnUntitledFirstFieldAndSendsIt() throws Exception {
        Screens.formField("ANCLIENTE#NOME").put("seztitolo", "");
        RegistraUtenteActivity form = signUpForm();
        form.findViewById(R.id.registrautente_btnRegistratiFb).performClick();
        waitUntil(() -> true); // no profile set: the login is cancelled
        ((EditText) input(form, "Nome utente")).setText("anna.neri");
        ((EditText) input(form, "Password")).setText("Anna2024");
        ((CheckBox) input(form, "Acconsento al trattamento dei dati personali")).setChecked(true);
        // The second click, now with a profile, fills the blank name, surname and e-mail; with
        // login, password and consent already set, it sends the form straight to MainActivity.
        LoginManager.setProfile("10150000000000077", "anna.neri@posta.example", "Anna", "Neri", "female");
        form.findViewById(R.id.registrautente_btnRegistratiFb).performClick();
        follow(form, MainActivity.class);
        Map<String, String> profile = Backend.account("anna.neri").profile;
        // The profile supplies every blank field: Anna, Neri, the e-mail, and F for female.
        assertEquals("Anna|Neri|anna.neri@posta.example|F", profile.get("ANCLIENTE#NOME") + "|" + profile.get("ANCLIENTE#COGNOME") + "|"
                + profile.get("ANCLIENTE#EMAIL") + "|" + profile.get("ANCLIENTE#SESSO"));
    }

    @Test
    public void facebookLoginReachesHomeAsTheLinkedAccount() {
        LoginManager.setProfile("10150000000000001", "mario.rossi@posta.example", "Mario", "Rossi", "male");
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.login_btnFacebook).performClick();
        // FacebookLoginActivity hands the profile to MainActivity as extras V01 to V05 with login
        // type 03.
        Intent main = nextStarted(follow(login, FacebookLoginActivity.class));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("03", main.getStringExtra("TIPOLOGIN"));
        assertEquals("10150000000000001|mario.rossi@posta.example|Mario|Rossi|male", main.getStringExtra("V01") + "|"
                + main.getStringExtra("V02") + "|" + main.getStringExtra("V03") + "|" + main.getStringExtra("V04") + "|" + main.getStringExtra("V05"));

        // Launching MainActivity with those extras logs in as mario.rossi, the account linked to
        // that Facebook id.
        HomeActivity home = follow(launch(MainActivity.class, main), HomeActivity.class);
        waitUntil(() -> visibleText(home).contains("Settimana del fresco"));
        assertEquals("mario.rossi", prefs().getString("pref_login", ""));
    }

    @Test
    public void aCancelledFacebookLoginGoesBackToTheLogin() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.login_btnFacebook).performClick();
        // With no profile set, the Facebook screen returns to LoginActivity.
        follow(follow(login, FacebookLoginActivity.class), LoginActivity.class);
    }

    private static CambiaPwdActivity passwordChange(String password, String confirmation) {
        // MainActivity opens the change screen for this login because the backend marks it as
        // needing a new password, as the mustChangePassword check later confirms.
        storeLogin("giulia.bianchi", "Provvisoria1");
        CambiaPwdActivity change = follow(launch(MainActivity.class, new Intent()), CambiaPwdActivity.class);
        ((EditText) change.findViewById(R.id.cambiapwd_txtNuovaPassword)).setText(password);
        ((EditText) change.findViewById(R.id.cambiapwd_txtConfermaPassword)).setText(confirmation);
        change.findViewById(R.id.cambiapwd_btnCambia).performClick();
        return change;
    }

    @Test
    public void aRequiredPasswordChangeIsSavedAndOpensTheFirstScreen() {
        CambiaPwdActivity change = passwordChange("Giulia2024", "Giulia2024");
        HomeActivity home = follow(change, HomeActivity.class);
        // The change screen was started with MAINFUNCTION HOME, and home is the screen it opens
        // after saving.
        assertEquals("HOME", change.getIntent().getStringExtra("MAINFUNCTION"));
        waitUntil(() -> visibleText(home).contains("Settimana del fresco"));
        assertEquals("Giulia2024", Backend.account("giulia.bianchi").password);
        assertFalse(Backend.account("giulia.bianchi").mustChangePassword);
        // The new password is stored both in the backend and in preferences.
        assertEquals("Giulia2024", prefs().getString("pref_password", ""));
    }

    @Test
    public void mismatchedPasswordsAreRefusedOnTheSpot() {
        CambiaPwdActivity change = passwordChange("Giulia2024", "Giulia2025");
        assertEquals(change.getString(R.string.lbl_pwd_non_corrispondono), alert());
        assertNull(shadowOf(change).getNextStartedActivity());
        // The mismatch is caught locally: nothing starts and the backend still holds the old
        // password.
        assertEquals("Provvisoria1", Backend.account("giulia.bianchi").password);
    }

    /** Mario logged in, with a push token held by the app and the backend, on the settings screen. */
    private static PreferenceActivity settings() {
        storeLogin("mario.rossi", "Mario2024");
        prefs().edit().putString("registration_id", "token-1").putString("pref_lang", "IT").commit();
        // The token is held on both sides, so the tests can see an unregister clear it on the
        // backend.
        Backend.account("mario.rossi").pushToken = "token-1";
        // Opened with the intent that the home menu's Impostazioni entry produces.
        return launch(PreferenceActivity.class, fromHomeMenu("Impostazioni"));
    }

    @Test
    public void savedSettingsUnregisterPushClearTheDataAndLogInAgain() {
        PreferenceActivity settings = settings();
        ((EditText) settings.findViewById(R.id.pref_txtLogin)).setText("luca.verdi");
        ((EditText) settings.findViewById(R.id.pref_txtPwd)).setText("Luca2024");
        settings.findViewById(R.id.pref_btnSave).performClick();

        Activity main = follow(settings, MainActivity.class);
        // Saving unregisters the old login's push token, stores the new login, keeps pref_lang and
        // clears other stored data such as registration_id and pref_c01.
        assertEquals("", Backend.account("mario.rossi").pushToken);
        assertEquals("luca.verdi", prefs().getString("pref_login", ""));
        assertEquals("IT", prefs().getString("pref_lang", ""));
        assertFalse(prefs().contains("registration_id"));
        assertFalse(prefs().contains("pref_c01"));
        follow(main, HomeActivity.class);
    }

    @Test
    public void settingsWithAnEmptyFieldAreRefused() {
        PreferenceActivity settings = settings();
        ((EditText) settings.findViewById(R.id.pref_txtPwd)).setText("");
        settings.findViewById(R.id.pref_btnSave).performClick();
        assertEquals(settings.getString(R.string.lbl_completaloginpwd), alert());
        // The empty password stops the save before anything reaches the backend, so the token is
        // still there.
        assertEquals("token-1", Backend.account("mario.rossi").pushToken);
    }

    @Test
    public void logOutUnregistersPushAndGoesBackToTheLogin() {
        PreferenceActivity settings = settings();
        settings.findViewById(R.id.pref_btnEsci).performClick();
        follow(settings, LoginActivity.class);
        assertEquals("", Backend.account("mario.rossi").pushToken);
        // Log-out also removes the stored login and deletes the menu_data file.
        assertFalse(prefs().contains("pref_login"));
        assertFalse(RuntimeEnvironment.getApplication().getFileStreamPath("menu_data").exists());
    }

    @Test
    public void helpShowsEveryPageOfTheBackendOnTheFirstVisit() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.login_btnAiuto).performClick();
        HelpActivity help = follow(login, HelpActivity.class);
        ViewPager pager = (ViewPager) help.findViewById(R.id.help_viewPager);
        waitUntil(() -> pager.getAdapter() != null);
        // The backend offers four help pages, and each image URL is remembered under its file name
        // plus "_url", e.g. help_01.png_url.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("https://hostapp.example:9443/img/help_01.png", prefs().getString("help_01.png_url", ""));
        help.findViewById(R.id.help_btnClose).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(help).getComponent().getClassName());
    }

    @Test
    public void helpOfflineShowsTheErrorAndLeadsBackToTheLogin() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the help screen shows the operation error, and its positive
        // button leads back to the login.
        shadowOf(cm).setActiveNetworkInfo(null);
        HelpActivity help = launch(HelpActivity.class, new Intent());
        assertEquals(help.getString(R.string.lbl_erroreope), alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(help).getComponent().getClassName());
    }
}
