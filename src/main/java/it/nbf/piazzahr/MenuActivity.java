/*
 * Turns a stored menu file into the entries of a side menu, and turns a picked entry into the next
 * screen. populateSlideMenu gets CardRecords from loadMenuItems, which parses the menu_data text
 * and resolves an icon name for each record. It then filters them by connection state and a fixed
 * list of host call IDs, attaches a stored or built-in icon and colour strings, and adds each one
 * to the SlideMenu. onRecordReceived receives a chosen entry's fields and maps its ID either to an
 * in-app activity class or, for URL-type IDs, to a view intent on the entry's title. It starts
 * that intent and closes this activity only for in-app targets. The inherited preferences field is
 * assigned during population and read again on selection, so population has to run first.
 */
package it.nbf.piazzahr;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;

import it.nbf.applibrary.BaseActivity2;
import it.nbf.applibrary.CardRecord;
import it.nbf.slidemenu.SlideMenu;

import java.io.FileInputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Extends BaseActivity2 and uses the preferences and connected fields and the readFileContents and
 * updateConnectionState methods from it; none of these are declared here.
 */
public class MenuActivity extends BaseActivity2 {

    //-----------------------------------------------
    @Override
    public void onRecordReceived(int position,
                                   String itemID,
                                   String title1,
                                   String title2,
                                   String iconUrl,
                                   String title,
                                   String param1,
                                   String param2,
                                   String param3,
                                   String param4,
                                   String param5,
                                   String param6,
                                   String currentItemId) {
        // Navigate to a different activity when a menu item is selected
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // Only navigate when an item other than the current one is selected
        if (!itemID.equals(currentItemId)) {

            // Matching is exact and case-sensitive here, whereas populateSlideMenu upper-cases the
            // ID before its checks; an ID with no case leaves the intent with no component set.
            // itemID must not be null, since equals was called on it above. Each target is named
            // as the application package name plus a class suffix: a package "a.b" with HOME gives
            // "a.b.HomeActivity". Extras use fixed PARAM01 to PARAM06 keys, and each case copies
            // its own subset of the six parameters.
            switch (itemID) {
                case "HOME":
                    // HOME copies all six parameters unchanged, including nulls or empty strings,
                    // as they arrived.
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".HomeActivity");
                    intent.putExtra("PARAM01", param1);
                    intent.putExtra("PARAM02", param2);
                    intent.putExtra("PARAM03", param3);
                    intent.putExtra("PARAM04", param4);
                    intent.putExtra("PARAM05", param5);
                    intent.putExtra("PARAM06", param6);
                    break;
                case "CARD":
                    // CARD forwards only the fourth parameter, under its usual PARAM04 key rather
                    // than being renumbered.
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".CardDetailActivity");
                    intent.putExtra("PARAM04", param4);
                    break;
                case "GAME":
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".GameActivity");
                    intent.putExtra("PARAM01", param1);
                    intent.putExtra("PARAM02", param2);
                    intent.putExtra("PARAM03", param3);
                    intent.putExtra("PARAM04", param4);
                    intent.putExtra("PARAM05", param5);
                    intent.putExtra("PARAM06", param6);
                    break;
                case "PDVLIST":
                case "PDVLIST01":
                    // Two IDs share one target class; the HOSTCALLID extra added after the switch
                    // records which of them was picked.
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".PdvActivity");
                    intent.putExtra("PARAM01", param1);
                    intent.putExtra("PARAM02", param2);
                    intent.putExtra("PARAM03", param3);
                    intent.putExtra("PARAM04", param4);
                    intent.putExtra("PARAM05", param5);
                    intent.putExtra("PARAM06", param6);
                    break;
                case "PDV":
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".PdvDetailActivity");
                    // The detail fields for this case come from the pref_pdv_ preferences, not
                    // from the menu record; a key that was never stored yields an empty string.
                    // This relies on preferences having been assigned by populateSlideMenu,
                    // otherwise the first getString call throws and the outer method returns
                    // without navigating. The six PARAM extras are added after these fields.
                    intent.putExtra("IDPDV", preferences.getString("pref_pdv_idpdv", ""));
                    intent.putExtra("RAGSOC", preferences.getString("pref_pdv_ragsoc", ""));
                    intent.putExtra("INDIRIZZO", preferences.getString("pref_pdv_indirizzo", ""));
                    intent.putExtra("INDIRIZZOPERCORSO", preferences.getString("pref_pdv_indirizzopercorso", ""));
                    intent.putExtra("CAP", preferences.getString("pref_pdv_cap", ""));
                    intent.putExtra("CITTA", preferences.getString("pref_pdv_citta", ""));
                    intent.putExtra("PROV", preferences.getString("pref_pdv_prov", ""));
                    intent.putExtra("NAZIONE", preferences.getString("pref_pdv_nazione", ""));
                    intent.putExtra("TEL", preferences.getString("pref_pdv_tel", ""));
                    intent.putExtra("FAX", preferences.getString("pref_pdv_fax", ""));
                    intent.putExtra("EMAIL", preferences.getString("pref_pdv_email", ""));
                    intent.putExtra("PIVA", preferences.getString("pref_pdv_piva", ""));
                    intent.putExtra("DESCRAGG", preferences.getString("pref_pdv_descragg", ""));
                    intent.putExtra("RIGATESTO03", preferences.getString("pref_pdv_rigatesto03", ""));
                    intent.putExtra("LAT", preferences.getString("pref_pdv_lat", ""));
                    intent.putExtra("LON", preferences.getString("pref_pdv_lon", ""));
                    intent.putExtra("URL", preferences.getString("pref_pdv_url", ""));
                    intent.putExtra("FACEBOOK", preferences.getString("pref_pdv_facebook", ""));
                    intent.putExtra("TWITTER", preferences.getString("pref_pdv_twitter", ""));
                    intent.putExtra("INSTAGRAM", preferences.getString("pref_pdv_instagram", ""));
                    intent.putExtra("YOUTUBE", preferences.getString("pref_pdv_youtube", ""));
                    intent.putExtra("PINTEREST", preferences.getString("pref_pdv_pinterest", ""));
                    intent.putExtra("PREF", preferences.getString("pref_pdv_pref", ""));
                    intent.putExtra("IMMAGINE", preferences.getString("pref_pdv_immagine", ""));
                    intent.putExtra("IMMAGINI", preferences.getString("pref_pdv_immagini", ""));
                    intent.putExtra("GALLERIA", preferences.getString("pref_pdv_galleria", ""));
                    intent.putExtra("PC01", preferences.getString("pref_pdv_pc01", ""));
                    // PREVACT is always the literal "N" when opened from the menu.
                    intent.putExtra("PREVACT", "N");
                    intent.putExtra("PARAM01", param1);
                    intent.putExtra("PARAM02", param2);
                    intent.putExtra("PARAM03", param3);
                    intent.putExtra("PARAM04", param4);
                    intent.putExtra("PARAM05", param5);
                    intent.putExtra("PARAM06", param6);
                    break;
                case "PDVLISTPERS":
                    // PDVLISTPERS forwards PARAM01 to PARAM05 but not PARAM06.
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".PdiActivity");
                    intent.putExtra("PARAM01", param1);
                    intent.putExtra("PARAM02", param2);
                    intent.putExtra("PARAM03", param3);
                    intent.putExtra("PARAM04", param4);
                    intent.putExtra("PARAM05", param5);
                    break;
                case "PDVPERS":
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".PdvDetailPersActivity");
                    // Same field set as the PDV case but read from the pref_pdi_ keys; unlike PDV
                    // it adds no RIGATESTO03 and no PARAM extras.
                    intent.putExtra("IDPDV", preferences.getString("pref_pdi_idpdv", ""));
                    intent.putExtra("RAGSOC", preferences.getString("pref_pdi_ragsoc", ""));
                    intent.putExtra("INDIRIZZO", preferences.getString("pref_pdi_indirizzo", ""));
                    intent.putExtra("INDIRIZZOPERCORSO", preferences.getString("pref_pdi_indirizzopercorso", ""));
                    intent.putExtra("CAP", preferences.getString("pref_pdi_cap", ""));
                    intent.putExtra("CITTA", preferences.getString("pref_pdi_citta", ""));
                    intent.putExtra("PROV", preferences.getString("pref_pdi_prov", ""));
                    intent.putExtra("NAZIONE", preferences.getString("pref_pdi_prov", ""));
                    intent.putExtra("TEL", preferences.getString("pref_pdi_tel", ""));
                    intent.putExtra("FAX", preferences.getString("pref_pdi_tel", ""));
                    intent.putExtra("EMAIL", preferences.getString("pref_pdi_email", ""));
                    intent.putExtra("PIVA", preferences.getString("pref_pdi_piva", ""));
                    intent.putExtra("DESCRAGG", preferences.getString("pref_pdi_descragg", ""));
                    intent.putExtra("LAT", preferences.getString("pref_pdi_lat", ""));
                    intent.putExtra("LON", preferences.getString("pref_pdi_lon", ""));
                    intent.putExtra("URL", preferences.getString("pref_pdi_url", ""));
                    intent.putExtra("FACEBOOK", preferences.getString("pref_pdi_facebook", ""));
                    intent.putExtra("TWITTER", preferences.getString("pref_pdi_twitter", ""));
                    intent.putExtra("INSTAGRAM", preferences.getString("pref_pdi_instagram", ""));
                    intent.putExtra("YOUTUBE", preferences.getString("pref_pdi_youtube", ""));
                    intent.putExtra("PINTEREST", preferences.getString("pref_pdi_pinterest", ""));
                    intent.putExtra("PREF", preferences.getString("pref_pdi_pref", ""));
                    intent.putExtra("IMMAGINE", preferences.getString("pref_pdi_immagine", ""));
                    intent.putExtra("IMMAGINI", preferences.getString("pref_pdi_immagini", ""));
                    intent.putExtra("GALLERIA", preferences.getString("pref_pdi_galleria", ""));
                    intent.putExtra("PC01", preferences.getString("pref_pdi_pc01", ""));
                    // Fixed "N", as in the PDV case.
                    intent.putExtra("PREVACT", "N");
                    break;
                case "MAP":
                    // Both map IDs forward only the first parameter, each to its own activity
                    // class.
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".MappaActivity");
                    intent.putExtra("PARAM01", param1);
                    break;
                case "MAPPERS":
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".MappaPersActivity");
                    intent.putExtra("PARAM01", param1);
                    break;
                case "MOVLIST":
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".MovimentoActivity");
                    intent.putExtra("PARAM01", param1);
                    intent.putExtra("PARAM02", param2);
                    intent.putExtra("PARAM03", param3);
                    intent.putExtra("PARAM04", param4);
                    intent.putExtra("PARAM05", param5);
                    intent.putExtra("PARAM06", param6);
                    break;
                case "CONTACTS":
                    // No case-specific extras: the target receives only HOSTCALLID and TITOLO,
                    // both added after the switch.
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".ContattiActivity");
                    break;
                case "PROFILE":
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".ProfileActivity");
                    break;
                case "INVITEFRIEND":
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".AmicoActivity");
                    intent.putExtra("PARAM01", param1);
                    intent.putExtra("PARAM02", param2);
                    intent.putExtra("PARAM03", param3);
                    intent.putExtra("PARAM04", param4);
                    break;
                case "REFERENZELIST":
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".ReferenzeActivity");
                    break;
                case "SETTINGS":
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".PreferenceActivity");
                    break;
                case "CREDITS":
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".InfoActivity");
                    break;
                case "CATALOG":
                case "CATALOG01":
                case "CATALOG02":
                case "CATALOG03":
                case "CATALOG04":
                case "CATALOG05":
                case "CATALOG06":
                case "CATALOG07":
                case "CATALOG08":
                case "CATALOG09":
                case "CATALOG10":
                    // The eleven catalog IDs open one class and pass PARAM01 to PARAM03;
                    // HOSTCALLID is what carries the specific ID, e.g. "CATALOG07".
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".CatalogoActivity");
                    intent.putExtra("PARAM01", param1);
                    intent.putExtra("PARAM02", param2);
                    intent.putExtra("PARAM03", param3);
                    break;
                case "COUPONLIST":
                case "COUPONLIST01":
                    // Coupon lists receive PARAM02 to PARAM06; PARAM01 is not forwarded.
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".CouponActivity");
                    intent.putExtra("PARAM02", param2);
                    intent.putExtra("PARAM03", param3);
                    intent.putExtra("PARAM04", param4);
                    intent.putExtra("PARAM05", param5);
                    intent.putExtra("PARAM06", param6);
                    break;
                case "PREMIOLIST":
                    // Premio, news, convert, transfer and favourites-list targets each receive
                    // only PARAM02 and PARAM03.
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".PremioActivity");
                    intent.putExtra("PARAM02", param2);
                    intent.putExtra("PARAM03", param3);
                    break;
                case "NEWSLIST":
                case "NEWSLIST01":
                case "NEWSLIST02":
                case "NEWSLIST03":
                case "NEWSLIST04":
                case "NEWSLIST05":
                case "NEWSLIST06":
                case "NEWSLIST07":
                case "NEWSLIST08":
                case "NEWSLIST09":
                case "NEWSLIST10":
                    // Like the catalog IDs, all eleven news IDs share NewsActivity and differ only
                    // through the HOSTCALLID extra and their own parameter values.
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".NewsActivity");
                    intent.putExtra("PARAM02", param2);
                    intent.putExtra("PARAM03", param3);
                    break;
                case "CONVERTIUP":
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".ConvertiUpActivity");
                    intent.putExtra("PARAM02", param2);
                    intent.putExtra("PARAM03", param3);
                    break;
                case "TRASFERISCISALDO":
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".TrasferisciSaldoActivity");
                    intent.putExtra("PARAM02", param2);
                    intent.putExtra("PARAM03", param3);
                    break;
                case "CARDPREFLIST":
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".CardPrefListActivity");
                    intent.putExtra("PARAM02", param2);
                    intent.putExtra("PARAM03", param3);
                    break;
                case "RANKLIST":
                    // RANKLIST forwards PARAM02 to PARAM05.
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".RankActivity");
                    intent.putExtra("PARAM02", param2);
                    intent.putExtra("PARAM03", param3);
                    intent.putExtra("PARAM04", param4);
                    intent.putExtra("PARAM05", param5);
                    break;
                case "MOVIMENTOREG":
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".MovRegActivity");
                    intent.putExtra("PARAM01", param1);
                    intent.putExtra("PARAM02", param2);
                    intent.putExtra("PARAM03", param3);
                    intent.putExtra("PARAM04", param4);
                    intent.putExtra("PARAM05", param5);
                    intent.putExtra("PARAM06", param6);
                    break;
                case "PERS01":
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".Pers01Activity");
                    intent.putExtra("PARAM01", param1);
                    intent.putExtra("PARAM02", param2);
                    intent.putExtra("PARAM03", param3);
                    intent.putExtra("PARAM04", param4);
                    intent.putExtra("PARAM05", param5);
                    intent.putExtra("PARAM06", param6);
                    break;
                case "PERS0001":
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".Pers0001Activity");
                    // PERS0001 gets a fixed DONA value of "S" and none of the menu parameters.
                    intent.putExtra("DONA", "S");
                    break;
                case "RVCCARD":
                    intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".RVCCardActivity");
                    intent.putExtra("PARAM01", param1);
                    intent.putExtra("PARAM02", param2);
                    intent.putExtra("PARAM03", param3);
                    intent.putExtra("PARAM04", param4);
                    intent.putExtra("PARAM05", param5);
                    intent.putExtra("PARAM06", param6);
                    break;
            }

            // Added for every ID, including ones with no case above; on the URL-type path the
            // intent is replaced below, so this extra never reaches that target.
            intent.putExtra("HOSTCALLID", itemID);

            // Any exception from here on is swallowed, e.g. the ActivityNotFoundException
            // startActivity throws when nothing can handle the intent, so the menu stays open and
            // nothing is reported.
            try {
                // Do not destroy the menu activity for some IDs
                if (itemID.equals("RVCCREDITS") ||
                        itemID.equals("URL") ||
                        itemID.equals("URL01") ||
                        itemID.equals("URL02") ||
                        itemID.equals("URL03") ||
                        itemID.equals("URL04") ||
                        itemID.equals("URL05") ||
                        itemID.equals("URL06") ||
                        itemID.equals("URL07") ||
                        itemID.equals("URL08") ||
                        itemID.equals("URL09") ||
                        itemID.equals("URL10")) {
                    // For these IDs the entry's title field is used as the address, and every
                    // extra set above is discarded with the old intent. RVCCREDITS has no case in
                    // the switch and only gets here. Uri.parse does not validate, so a title
                    // without a scheme still builds an intent, and whether anything opens it is
                    // decided by startActivity.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(title));
                } else {
                    // TITOLO is only added on this path. The URL-type path replaces the intent and
                    // never carries it.
                    intent.putExtra("TITOLO", title);
                }
                // Requests no transition animation for the switch to the next screen.
                overridePendingTransition(0, 0);
                // Started from this activity's context, so the new screen joins the current task.
                startActivity(intent);
                // Destroy menu activity once an in-app one has started
                if (intent.getComponent() != null) {
                    // Only intents given a class name in the switch have a component and close the
                    // menu. The URL-type intent has none, so back returns here, and an ID with no
                    // case that is not URL-type also leaves the menu open.
                    finish();
                }
            } catch (Exception ex) {
                // We could not start the next activity
            }
        }
    }

    //-----------------------------------------------
    public void populateSlideMenu(SlideMenu slidingMenu,
                                  String headerColor,
                                  Bitmap logoImage) {
        // The whole body is in one try: any exception before the loop stops population, and
        // because the header is set and items are cleared before loading, a later failure can
        // leave a header with an empty item list. preferences must be assigned before anything
        // below reads it.
        try {
            // This also sets the preferences field read by the PDV and PDVPERS cases in
            // onRecordReceived, so the menu must be populated before a selection reads it.
            preferences = PreferenceManager.getDefaultSharedPreferences(this);

            // Replaced by the loadMenuItems result below; the initial list is never used.
            List<CardRecord> cards = new LinkedList<>();

            // Set logo
            String logoURL = preferences.getString("pref_menulogo_url", "");
            // headerColor and logoImage are passed through unchanged with the stored logo URL,
            // which defaults to an empty string.
            slidingMenu.setHeader(headerColor, logoImage, logoURL);
            slidingMenu.clearItems();

            // Load menu items
            cards = loadMenuItems("menu_data");

            // Append an empty item at the end
            cards.add(new CardRecord("00", "", "", "", "",
                    "", "", "N", "",
                    "", "", "", "", "", "S"));

            // Insert an empty first item when the first item has a header
            if (!cards.get(0).getTitle().trim().equals("")) {
                // The trailing filler was appended first, so the list holds at least one record
                // and get(0) cannot fail even when loadMenuItems returned nothing. Example: loaded
                // records A, B where A's title is "Account" give filler, A, B, filler; if A's
                // title is blank or only spaces the result is A, B, filler.
                cards.add(0, new CardRecord("00", "", "", "", "",
                        "", "", "N", "",
                        "", "", "", "", "", "S"));
            }

            // Build array menu items and add array to the sliding menu object
            int ifr = 0;
            // Check if we are online
            updateConnectionState();

            // For all the card records create a menu item...
            for (ifr = 0; ifr < cards.size(); ifr++) {
                // A fresh item for each record; it is filled and passed to addItem only when the
                // record passes the filter below.
                final SlideMenu.MenuItem item = new SlideMenu.MenuItem();
                // Stays null unless the stored icon file opens or a built-in drawable matches; a
                // null icon is still assigned to the item.
                Drawable d = null;

                // A record is shown only if it is allowed at the current connection state and its
                // upper-cased host call ID is in the list; when offline a record whose offline
                // flag is "N" is skipped. An empty host call ID also passes. An exception here,
                // e.g. from a null flag or ID, breaks out of the loop, so later records are never
                // added while earlier ones remain.
                try {
                    // When offline only items flagged "S" are shown
                    if (((connected == true) ||
                            (connected == false && cards.get(ifr).getOffline().equals("S"))) &&
                                    (cards.get(ifr).getHostCallId().toUpperCase().equals("HOME") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("CARD") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("GAME") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("PDVLIST") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("PDVLIST01") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("PDV") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("PDVLISTPERS") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("PDVPERS") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("MAP") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("MAPPERS") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("MOVLIST") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("CONTACTS") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("PROFILE") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("CATALOG") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("CATALOG01") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("CATALOG02") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("CATALOG03") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("CATALOG04") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("CATALOG05") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("CATALOG06") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("CATALOG07") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("CATALOG08") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("CATALOG09") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("CATALOG10") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("COUPONLIST") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("COUPONLIST01") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("REFERENZELIST") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("CREDITS") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("INVITEFRIEND") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("SETTINGS") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("PREMIOLIST") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("PERS01") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("NEWSLIST") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("NEWSLIST01") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("NEWSLIST02") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("NEWSLIST03") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("NEWSLIST04") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("NEWSLIST05") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("NEWSLIST06") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("NEWSLIST07") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("NEWSLIST08") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("NEWSLIST09") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("NEWSLIST10") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("CONVERTIUP") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("TRASFERISCISALDO") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("CARDPREFLIST") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("RANKLIST") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("MOVIMENTOREG") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("RVCCARD") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("RVCCREDITS") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("URL") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("URL01") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("URL02") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("URL03") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("URL04") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("URL05") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("URL06") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("URL07") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("URL08") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("URL09") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("URL10") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("PERS0001") ||
                                            cards.get(ifr).getHostCallId().toUpperCase().equals("")
                            )) {
                        // Opens the record's icon name as a file in app-private storage.
                        // loadMenuItems may have stored a fallback resource-style name there; when
                        // no file has that name the open throws, d stays null, and the built-in
                        // table below is tried.
                        try {
                            // Get next menu item icon
                            FileInputStream fis = this.openFileInput(cards.get(ifr).getIcon());
                            // decodeStream returns null for data it cannot decode, and wrapping
                            // that still gives a non-null BitmapDrawable, so in that case the
                            // built-in fallback below is not reached.
                            Bitmap bimage = BitmapFactory.decodeStream(fis);
                            d = new BitmapDrawable(getResources(), bimage);
                        } catch (Exception ex) {
                            // Icon was not yet downloaded
                        }

                        // An exception in this block, from a resource lookup or an item setter,
                        // drops only this record; the loop carries on with the next one.
                        try {
                            // The fallback uses its own code table, numbered differently from the
                            // table in loadMenuItems, so codes cannot be carried between the two
                            // methods. IDs with no case below, such as PDVLISTPERS, MAPPERS,
                            // RANKLIST or PERS0001, keep selection at -1 and end up with no icon.
                            if (d == null) {
                                // -1 matches no case in the second switch, leaving d null.
                                int selection = -1;
                                // Two steps: the upper-cased ID picks a code, then the code picks
                                // a drawable. Example: "catalog05" becomes CATALOG05, code 13,
                                // ic_menu_catalog; "NEWSLIST02" gives code 27 and
                                // ic_menu_newslist.
                                switch (cards.get(ifr).getHostCallId().toUpperCase()) {
                                    case "HOME":
                                        selection = 0;
                                        break;
                                    case "CARD":
                                        selection = 1;
                                        break;
                                    case "GAME":
                                        selection = 2;
                                        break;
                                    case "PDVLIST":
                                    case "PDVLIST01":
                                        selection = 3;
                                        break;
                                    case "PDV":
                                        selection = 5;
                                        break;
                                    case "MAP":
                                        selection = 6;
                                        break;
                                    case "MOVLIST":
                                        selection = 7;
                                        break;
                                    case "CONTACTS":
                                        selection = 8;
                                        break;
                                    case "PROFILE":
                                        selection = 9;
                                        break;
                                    case "INVITEFRIEND":
                                        selection = 10;
                                        break;
                                    case "REFERENZELIST":
                                        // Out of sequence with its neighbours, but code 26 maps to
                                        // ic_menu_referenzelist below.
                                        selection = 26;
                                        break;
                                    case "SETTINGS":
                                        selection = 11;
                                        break;
                                    case "CREDITS":
                                        selection = 12;
                                        break;
                                    case "CATALOG":
                                    case "CATALOG01":
                                    case "CATALOG02":
                                    case "CATALOG03":
                                    case "CATALOG04":
                                    case "CATALOG05":
                                    case "CATALOG06":
                                    case "CATALOG07":
                                    case "CATALOG08":
                                    case "CATALOG09":
                                    case "CATALOG10":
                                        selection = 13;
                                        break;
                                    case "COUPONLIST":
                                    case "COUPONLIST01":
                                        selection = 24;
                                        break;
                                    case "PREMIOLIST":
                                        selection = 38;
                                        break;
                                    case "NEWSLIST":
                                    case "NEWSLIST01":
                                    case "NEWSLIST02":
                                    case "NEWSLIST03":
                                    case "NEWSLIST04":
                                    case "NEWSLIST05":
                                    case "NEWSLIST06":
                                    case "NEWSLIST07":
                                    case "NEWSLIST08":
                                    case "NEWSLIST09":
                                    case "NEWSLIST10":
                                        selection = 27;
                                        break;
                                    case "URL":
                                    case "URL01":
                                    case "URL02":
                                    case "URL03":
                                    case "URL04":
                                    case "URL05":
                                    case "URL06":
                                    case "URL07":
                                    case "URL08":
                                    case "URL09":
                                    case "URL10":
                                        selection = 39;
                                        break;
                                }

                                // Codes grouped together map to one drawable, e.g. any of 27 to 37
                                // gives ic_menu_newslist and any of 39 to 49 gives ic_menu_url.
                                switch (selection) {
                                    case 0:
                                        d = getResources().getDrawable(R.drawable.ic_menu_home);
                                        break;
                                    case 1:
                                        d = getResources().getDrawable(R.drawable.ic_menu_card);
                                        break;
                                    case 2:
                                        d = getResources().getDrawable(R.drawable.ic_menu_game);
                                        break;
                                    case 3:
                                    case 4:
                                        d = getResources().getDrawable(R.drawable.ic_menu_pdvlist);
                                        break;
                                    case 5:
                                        d = getResources().getDrawable(R.drawable.ic_menu_pdv);
                                        break;
                                    case 6:
                                        d = getResources().getDrawable(R.drawable.ic_menu_map);
                                        break;
                                    case 7:
                                        d = getResources().getDrawable(R.drawable.ic_menu_movlist);
                                        break;
                                    case 8:
                                        d = getResources().getDrawable(R.drawable.ic_menu_contatti);
                                        break;
                                    case 9:
                                        d = getResources().getDrawable(R.drawable.ic_menu_profilo);
                                        break;
                                    case 10:
                                        d = getResources().getDrawable(R.drawable.ic_menu_invitaamico);
                                        break;
                                    case 11:
                                        d = getResources().getDrawable(R.drawable.ic_menu_impostazioni);
                                        break;
                                    case 12:
                                        d = getResources().getDrawable(R.drawable.ic_menu_info);
                                        break;
                                    case 13:
                                    case 14:
                                    case 15:
                                    case 16:
                                    case 17:
                                    case 18:
                                    case 19:
                                    case 20:
                                    case 21:
                                    case 22:
                                    case 23:
                                        d = getResources().getDrawable(R.drawable.ic_menu_catalog);
                                        break;
                                    case 24:
                                    case 25:
                                        d = getResources().getDrawable(R.drawable.ic_menu_couponlist);
                                        break;
                                    case 26:
                                        d = getResources().getDrawable(R.drawable.ic_menu_referenzelist);
                                        break;
                                    case 27:
                                    case 28:
                                    case 29:
                                    case 30:
                                    case 31:
                                    case 32:
                                    case 33:
                                    case 34:
                                    case 35:
                                    case 36:
                                    case 37:
                                        d = getResources().getDrawable(R.drawable.ic_menu_newslist);
                                        break;
                                    case 38:
                                        d = getResources().getDrawable(R.drawable.ic_menu_premiolist);
                                        break;
                                    case 39:
                                    case 40:
                                    case 41:
                                    case 42:
                                    case 43:
                                    case 44:
                                    case 45:
                                    case 46:
                                    case 47:
                                    case 48:
                                    case 49:
                                        d = getResources().getDrawable(R.drawable.ic_menu_url);
                                        break;
                                }
                            }

                            // Prepare data for next menu item
                            item.position = ifr;
                            // Set menu icon
                            item.icon = d;
                            // Set colors
                            item.colorC03 = getString(R.string.lbl_prefcolor) + preferences.getString("pref_c03", getResources().getString(R.string.lbl_c03));
                            // All four colour fields follow one pattern: the lbl_prefcolor string
                            // followed by the stored preference value, or, when that key is
                            // absent, by the matching default string resource (pref_cc03 falls
                            // back to lbl_cc03, and so on).
                            item.colorCc03 = getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03));
                            item.colorFc03 = getString(R.string.lbl_prefcolor) + preferences.getString("pref_fc03", getResources().getString(R.string.lbl_fc03));
                            item.colorCfc03 = getString(R.string.lbl_prefcolor) + preferences.getString("pref_cfc03", getResources().getString(R.string.lbl_cfc03));

                            // defaultBackColor, like title1, is the record's first title.
                            item.defaultBackColor = cards.get(ifr).getTitle1();
                            // Copied as stored, not upper-cased, even though the filter above
                            // compared an upper-cased copy.
                            item.hostCallId = cards.get(ifr).getHostCallId();
                            item.tag = cards.get(ifr).getTag();
                            item.title = cards.get(ifr).getTitle();
                            item.title1 = cards.get(ifr).getTitle1();
                            item.title2 = cards.get(ifr).getTitle2();
                            // The six parameters are copied as read from the record, with no
                            // trimming or defaults.
                            item.param01 = cards.get(ifr).getParam01();
                            item.param02 = cards.get(ifr).getParam02();
                            item.param03 = cards.get(ifr).getParam03();
                            item.param04 = cards.get(ifr).getParam04();
                            item.param05 = cards.get(ifr).getParam05();
                            item.param06 = cards.get(ifr).getParam06();
                            item.on = cards.get(ifr).getOn();
                            item.iconUrl = cards.get(ifr).getIconUrl();

                            // Add menu item to the slide menu options
                            slidingMenu.addItem(item);
                        } catch (Exception ex) {
                            // This menu item could not be added
                        }
                    }
                } catch (Exception e) {
                    // Stop populating the menu
                    break;
                }
            }
        } catch (Exception ex) {
            // We could not populate the slide menu
        }
    }

    /**
     * Parses the stored menu text into CardRecords. Records are separated by ";_;" and fields by
     * ";-;", and each record needs fields 0 to 14. Field 6 is replaced by the resolved icon name;
     * the other fields pass through in order. Any Exception ends parsing and the records built so
     * far are returned.
     */
    protected List<CardRecord> loadMenuItems(String fileName) {
        Boolean showIcon = false;
        Boolean donwloadIcon = false;

        // Returned both on success and after a caught exception, so callers get an empty or
        // partial list rather than null.
        List<CardRecord> menuItems = new LinkedList<>();
        try {
            // If readFileContents throws, or returns null so that the split below throws, the
            // catch leaves the list empty.
            String cardStr = readFileContents(fileName);
            // The -1 limit keeps trailing empty strings, so text ending in ";_;" yields a final
            // empty record. That record splits into one field, fails on the field reads below, and
            // ends parsing after the earlier records were added.
            String[] cards = cardStr.split(";_;", -1);
            String[] cardData = null;
            // An empty file skips the loop, giving an empty list.
            if (cardStr.length() > 0) {
                for (int i = 0; i < cards.length; i++) {
                    cardData = cards[i].split(";-;", -1);
                    // split always returns at least one element, so every record enters the body;
                    // records that are too short fail at the index reads below instead.
                    if (cardData.length > 0) {
                        String iconName = "";

                        // Check if the downloaded icon file exists
                        try {
                            // Test new icon
                            FileInputStream fis = this.openFileInput(cardData[6]);
                            Bitmap img = BitmapFactory.decodeStream(fis);
                            // A file that exists but does not decode leaves iconName empty, so the
                            // fallback table below is used.
                            if (img != null) {
                                iconName = cardData[6];
                            }
                            donwloadIcon = iconName.equals("");
                        } catch (Exception ex) {
                            // Icon to download does not exist!!!
                            iconName = "";
                        }

                        // Fallback: the upper-cased host call ID in field 2 picks a code, and the
                        // code picks a resource-style name. Example: field 2 "pdvpers" gives
                        // PDVPERS, code 7, and "ic_menu_pdvpers".
                        if (iconName.equals("")) {
                            // -1 remains for an ID with no case, so iconName stays empty.
                            int selection = -1;
                            // Field 2 is read outside the inner try, so a record with fewer than
                            // three fields ends parsing for itself and every record after it.
                            switch (cardData[2].toUpperCase()) {
                                case "HOME":
                                    selection = 0;
                                    break;
                                case "CARD":
                                    selection = 1;
                                    break;
                                case "GAME":
                                    selection = 2;
                                    break;
                                case "PDVLIST":
                                case "PDVLIST01":
                                    selection = 3;
                                    break;
                                case "PDV":
                                    selection = 5;
                                    break;
                                case "PDVLISTPERS":
                                    selection = 6;
                                    break;
                                case "PDVPERS":
                                    selection = 7;
                                    break;
                                case "MAP":
                                    selection = 8;
                                    break;
                                case "MAPPERS":
                                    selection = 9;
                                    break;
                                case "MOVLIST":
                                    selection = 10;
                                    break;
                                case "CONTACTS":
                                    selection = 11;
                                    break;
                                case "PROFILE":
                                    selection = 12;
                                    break;
                                case "INVITEFRIEND":
                                    selection = 13;
                                    break;
                                case "REFERENZELIST":
                                    selection = 29;
                                    break;
                                case "SETTINGS":
                                    selection = 14;
                                    break;
                                case "CREDITS":
                                    selection = 15;
                                    break;
                                case "CATALOG":
                                case "CATALOG01":
                                case "CATALOG02":
                                case "CATALOG03":
                                case "CATALOG04":
                                case "CATALOG05":
                                case "CATALOG06":
                                case "CATALOG07":
                                case "CATALOG08":
                                case "CATALOG09":
                                case "CATALOG10":
                                    selection = 16;
                                    break;
                                case "COUPONLIST":
                                case "COUPONLIST01":
                                    selection = 27;
                                    break;
                                case "PREMIOLIST":
                                    selection = 41;
                                    break;
                                case "NEWSLIST":
                                case "NEWSLIST01":
                                case "NEWSLIST02":
                                case "NEWSLIST03":
                                case "NEWSLIST04":
                                case "NEWSLIST05":
                                case "NEWSLIST06":
                                case "NEWSLIST07":
                                case "NEWSLIST08":
                                case "NEWSLIST09":
                                case "NEWSLIST10":
                                    selection = 30;
                                    break;
                                case "CONVERTIUP":
                                    selection = 42;
                                    break;
                                case "TRASFERISCISALDO":
                                    selection = 43;
                                    break;
                                case "CARDPREFLIST":
                                    selection = 44;
                                    break;
                                case "RANKLIST":
                                    selection = 45;
                                    break;
                                case "MOVIMENTOREG":
                                    selection = 46;
                                    break;
                                case "PERS01":
                                    selection = 47;
                                    break;
                                case "RVCCARD":
                                    selection = 48;
                                    break;
                                case "RVCCREDITS":
                                    selection = 49;
                                    break;
                                case "URL":
                                case "URL01":
                                case "URL02":
                                case "URL03":
                                case "URL04":
                                case "URL05":
                                case "URL06":
                                case "URL07":
                                case "URL08":
                                case "URL09":
                                case "URL10":
                                    selection = 50;
                                    break;
                                case "PERS0001":
                                    selection = 61;
                                    break;
                            }
                            iconName = "";
                            // Grouped codes share a name, e.g. any of 30 to 40 gives
                            // "ic_menu_newslist" and any of 50 to 60 gives "ic_menu_url".
                            switch (selection) {
                                case 0:
                                    iconName = "ic_menu_home";
                                    break;
                                case 1:
                                    iconName = "ic_menu_card";
                                    break;
                                case 2:
                                    iconName = "ic_menu_game";
                                    break;
                                case 3:
                                case 4:
                                    iconName = "ic_menu_pdvlist";
                                    break;
                                case 5:
                                    iconName = "ic_menu_pdv";
                                    break;
                                case 6:
                                    iconName = "ic_menu_pdvlistpers";
                                    break;
                                case 7:
                                    iconName = "ic_menu_pdvpers";
                                    break;
                                case 8:
                                    iconName = "ic_menu_map";
                                    break;
                                case 9:
                                    iconName = "ic_menu_mappers";
                                    break;
                                case 10:
                                    iconName = "ic_menu_movlist";
                                    break;
                                case 11:
                                    iconName = "ic_menu_contatti";
                                    break;
                                case 12:
                                    iconName = "ic_menu_profilo";
                                    break;
                                case 13:
                                    iconName = "ic_menu_invitaamico";
                                    break;
                                case 14:
                                    iconName = "ic_menu_impostazioni";
                                    break;
                                case 15:
                                    iconName = "ic_menu_info";
                                    break;
                                case 16:
                                case 17:
                                case 18:
                                case 19:
                                case 20:
                                case 21:
                                case 22:
                                case 23:
                                case 24:
                                case 25:
                                case 26:
                                    iconName = "ic_menu_catalog";
                                    break;
                                case 27:
                                case 28:
                                    iconName = "ic_menu_couponlist";
                                    break;
                                case 29:
                                    iconName = "ic_menu_referenzelist";
                                    break;
                                case 30:
                                case 31:
                                case 32:
                                case 33:
                                case 34:
                                case 35:
                                case 36:
                                case 37:
                                case 38:
                                case 39:
                                case 40:
                                    iconName = "ic_menu_newslist";
                                    break;
                                case 41:
                                    iconName = "ic_menu_premiolist";
                                    break;
                                case 42:
                                    iconName = "ic_menu_convertiup";
                                    break;
                                case 43:
                                    iconName = "ic_menu_trasferiscisaldo";
                                    break;
                                case 44:
                                    iconName = "ic_menu_preferiti";
                                    break;
                                case 45:
                                    iconName = "ic_menu_ranklist";
                                    break;
                                case 46:
                                    iconName = "ic_menu_movreg";
                                    break;
                                case 47:
                                    iconName = "ic_menu_pers01";
                                    break;
                                case 48:
                                    // Code 48 (RVCCARD) resolves to the same name as code 47
                                    // (PERS01).
                                    iconName = "ic_menu_pers01";
                                    break;
                                case 49:
                                    iconName = "ic_menu_rvccredits";
                                    break;
                                case 50:
                                case 51:
                                case 52:
                                case 53:
                                case 54:
                                case 55:
                                case 56:
                                case 57:
                                case 58:
                                case 59:
                                case 60:
                                    iconName = "ic_menu_url";
                                    break;
                                case 61:
                                    // Code 61 (PERS0001) is the only name here without the
                                    // ic_menu_ prefix.
                                    iconName = "fidelityapp_group";
                                    break;
                            }
                            donwloadIcon = iconName.equals("");
                        }
                        // Field 6 is replaced by iconName, which is either the verified file name,
                        // a fallback name, or empty. Fields 7 to 14 are read here, so a record
                        // with, say, ten fields throws at cardData[10], dropping itself and all
                        // later records. Fields past index 14 are ignored.
                        menuItems.add(new CardRecord(cardData[0], cardData[1], cardData[2], cardData[3], cardData[4], cardData[5], iconName, cardData[7], cardData[8], cardData[9], cardData[10], cardData[11], cardData[12], cardData[13], cardData[14]));
                    }
                }
            }
        } catch (Exception ex) {
            // Process exception
        }
        return menuItems;
    }

    //-----------------------------------------------
    protected boolean isPackageInstalled(String packageName) {
        // Returns true unless the package manager reports the name as not found. GET_ACTIVITIES
        // requests activity info, which is not used here.
        boolean found = true;
        PackageManager packageManager = getPackageManager();
        // Only NameNotFoundException turns the result to false; any other exception from the
        // lookup propagates to the caller.
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

}
