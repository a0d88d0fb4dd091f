/*
 * Runs the login in onCreate by building the request parameters. When online, it starts a LOGIN
 * ServerRequestTask, whose reply comes back in onDocumentLoaded. A good reply is parsed with
 * ServerConfigParser. Then the sections are written to menu_data, PUSHREG is sent, and the image
 * preferences holding http values go to storeUrlPreference. The login and the time are also saved
 * as offline data before openFirstEntry chooses the screen. Offline, openFirstEntry runs on the
 * saved menu_data instead, and it also opens the password change when AD_UTE_cambiapwd is "S".
 */
package it.nbf.piazzahr;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import it.nbf.applibrary.CardRecord;
import it.nbf.applibrary.DeviceInfo;
import it.nbf.applibrary.OfflineData;
import it.nbf.applibrary.RequestParam;
import it.nbf.applibrary.ServerConfigParser;
import it.nbf.applibrary.ServerRequestTask;
import it.nbf.applibrary.XmlHelper;

/**
 * Launcher: with stored credentials (or a Facebook login handed over as TIPOLOGIN "03" and
 * V01..V05) it asks the server for the account's configuration, keeps it for the other screens
 * and opens the first menu entry, or the password change when the server asks for one. Without
 * credentials, or on an error, it goes to LoginActivity. Offline it opens the first entry shown
 * offline from the menu of the last session of the same login.
 */
public class MainActivity extends MenuActivity2 {
    /**
     * These are the preference keys whose values are checked after each login; any that start with
     * "http" are handed to storeUrlPreference.
     */
    private static final String[] IMAGE_PREFERENCES = {"pref_digit0", "pref_digit1", "pref_digit2", "pref_digit3", "pref_digit4",
            "pref_digit5", "pref_digit6", "pref_digit7", "pref_digit8", "pref_digit9", "pref_digitcomma", "pref_digiteuro",
            "pref_digitminus", "pref_digitpoint", "pref_menuicon", "pref_backicon", "pref_actionicon", "pref_refreshicon",
            "pref_menulogo", "pref_aziendalogosplash", "pref_aziendalogo", "pref_infologo", "pref_urlf00", "pref_urlr00"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        new DeviceInfo(this, "", "YOUR_API_KEY", getString(R.string.s_software_version), "YOUR_APP_ID");

        List<RequestParam> params = new ArrayList<RequestParam>();
        // The "03".equals form is safe on a missing extra. On this path the stored credentials are
        // not checked, and v01..v05 carry the V01..V05 extras.
        if ("03".equals(getIntent().getStringExtra("TIPOLOGIN"))) {
            params.add(new RequestParam("tipologin", "03"));
            for (int i = 1; i <= 5; i++)
                params.add(new RequestParam("v0" + i, String.valueOf(getIntent().getStringExtra("V0" + i))));
        } else if (prefs.getString("pref_login", "").equals("") || prefs.getString("pref_password", "").equals("")) {
            openLogin(null);
            return;
        }

        // online is read right after updateConnectionState is called.
        updateConnectionState();
        if (online) {
            asyncTask = new ServerRequestTask(this, "LOGIN", params).execute();
        } else if (loadOfflineData().get("login").equals(prefs.getString("pref_login", ""))) {
            openFirstEntry(loadMenuItems("menu_data"), false);
        } else {
            openLogin(getString(R.string.msg_alert_offline_ko));
        }
    }

    @Override
    public void onDocumentLoaded(Boolean success, Document document, String operation, String message) {
        // The PUSHREG reply comes back through this same method, so it is dropped here rather than
        // being handled as a second login.
        if (operation.equals("PUSHREG"))
            return;
        if (!success) {
            openLogin(message);
            return;
        }
        ServerConfigParser config = new ServerConfigParser(document, this);
        // Either an error message or a description counts as a failed login, and the two are
        // joined into one message on the login form.
        if (!config.getErrorMessage().equals("") || !config.getDescription().equals("")) {
            openLogin(config.getErrorMessage() + config.getDescription());
            return;
        }
        // Writing the sections here is what gives a later offline start its menu.
        writeRecordsToFile("menu_data", config.getSections());
        new ServerRequestTask(this, "PUSHREG", prefs.getString("registration_id", "")).execute();
        for (String key : IMAGE_PREFERENCES) {
            String url = prefs.getString(key, "");
            if (url.startsWith("http"))
                storeUrlPreference(url, key, "");
        }
        OfflineData offline = new OfflineData();
        offline.put("login", prefs.getString("pref_login", ""));
        // The time is formatted as day/month/year hours:minutes, with the ITALY locale.
        offline.put("date", new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ITALY).format(new Date()));
        saveOfflineData(offline);

        String changePassword = new XmlHelper().getValue((Element) document.getElementsByTagName("ApplicationData").item(0), "AD_UTE_cambiapwd");
        openFirstEntry(config.getSections(), changePassword.equals("S"));
    }

    /**
     * Opens the first menu entry (not a section title) that may be shown now, through the menu's
     * own routing, or the password change that then leads to it.
     */
    private void openFirstEntry(List<CardRecord> records, boolean changePassword) {
        for (CardRecord r : records) {
            // The loop skips entries whose on flag is "S", entries with no host call id, and, when
            // offline, entries not flagged "S" for offline.
            if (r.getOn().equals("S") || r.getHostCallId().equals("") || (!online && !r.getOffline().equals("S")))
                continue;
            // CambiaPwdActivity gets the entry's host call id, title and six parameters, so it can
            // open that entry after the change.
            if (changePassword) {
                Intent intent = new Intent(this, CambiaPwdActivity.class);
                intent.putExtra("MAINFUNCTION", r.getHostCallId());
                intent.putExtra("TITOLO", r.getTitle2());
                intent.putExtra("PARAM01", r.getParam01());
                intent.putExtra("PARAM02", r.getParam02());
                intent.putExtra("PARAM03", r.getParam03());
                intent.putExtra("PARAM04", r.getParam04());
                intent.putExtra("PARAM05", r.getParam05());
                intent.putExtra("PARAM06", r.getParam06());
                startActivity(intent);
                finish();
            } else {
                onRecordReceived(0, r.getHostCallId(), r.getTitle1(), r.getTitle2(), r.getIconUrl(), r.getTitle2(),
                        r.getParam01(), r.getParam02(), r.getParam03(), r.getParam04(), r.getParam05(), r.getParam06(), "");
            }
            // The loop returns after the first entry it keeps, so only one screen is ever opened.
            return;
        }
        // When no entry can be shown, the login form opens with lbl_erroreope.
        openLogin(getString(R.string.lbl_erroreope));
    }

    private void openLogin(String message) {
        Intent intent = new Intent(this, LoginActivity.class);
        // A null message becomes "", so LoginActivity blanks its error text instead of keeping the
        // layout's.
        intent.putExtra("ERRDESCR", message == null ? "" : message);
        startActivity(intent);
        finish();
    }
}
