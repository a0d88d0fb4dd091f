/*
 * Turns a delimited menu file in app-private storage into slide-out menu entries, and turns a menu
 * record it receives into an Intent that opens an in-app screen or an external link.
 * buildSlideMenu gets parsed records from loadMenuItems and pads them with blank rows. It keeps
 * those allowed by the connection state and by a fixed list of host call ids, and adds one
 * SlideMenu item for each. onRecordReceived maps a record's tag to a target activity and the
 * extras that screen reads. Both methods use the inherited prefs field, which buildSlideMenu
 * assigns; buildSlideMenu also refreshes the online flag just before filtering.
 */
package it.nbf.piazzahr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;

import it.nbf.applibrary.BaseActivity;
import it.nbf.applibrary.CardRecord;
import it.nbf.slidemenu.SlideMenu;

import java.io.FileInputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * The state it uses, prefs and online, and the helpers updateConnectionState and readFileAsText
 * come from BaseActivity or its ancestors, since this class declares no fields or helpers of its
 * own.
 */
public class MenuActivity2 extends BaseActivity {

    /**
     * Maps one menu record to an Intent and starts it. The tag picks the target: most tags get an
     * explicit component made of the app's package name plus an activity class name. RVCCREDITS
     * and URL to URL10 get a view Intent on sText instead, and any other tag keeps an Intent with
     * no component. Only the tag, sText, sExclude and the six params feed the Intent, and the PDV
     * branches also read stored prefs. Passing the tag of the screen already shown as sExclude
     * makes selecting it do nothing.
     */
    @Override
    public void onRecordReceived(
            int iIcon,
            String sTag,
            String sTitle1,
            String sTitle2,
            String sIconUrl,
            String sText,
            String sParam01,
            String sParam02,
            String sParam03,
            String sParam04,
            String sParam05,
            String sParam06,
            String sExclude
    ) {

        // Starts as an implicit view Intent. The switch below makes it explicit by setting a
        // component, while an unmatched tag leaves it without one, and the getComponent check
        // before finish depends on that difference.
        Intent i = new Intent(Intent.ACTION_VIEW);
        // sTag must be non-null, because both this comparison and the string switch dereference it
        // outside the try block. When the tags are equal the method returns without building or
        // starting anything, URL tags included.
        if (!sTag.equals(sExclude)) {
            // Matching is exact and case-sensitive, unlike the upper-cased comparison
            // buildSlideMenu uses to decide which records become menu items. Any tag not listed
            // here falls through with no component set but still gets the HOSTCALLID and TITOLO
            // extras, or the URL handling below.
            switch (sTag) {
                // Each case names its target as a string, so the activity must exist under the
                // application's package with exactly this class name. If it does not,
                // startActivity throws, the catch swallows it and the menu stays open.
                case "MOVIMENTOREG":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".MovRegActivity");
                    i.putExtra("PARAM01", sParam01);
                    i.putExtra("PARAM02", sParam02);
                    i.putExtra("PARAM03", sParam03);
                    i.putExtra("PARAM04", sParam04);
                    i.putExtra("PARAM05", sParam05);
                    i.putExtra("PARAM06", sParam06);
                    break;
                // The card detail screen receives only PARAM04; the other five params are not
                // forwarded for this tag.
                case "CARD":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".CardDetailActivity");
                    i.putExtra("PARAM04", sParam04);
                    break;
                case "HOME":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".HomeActivity");
                    i.putExtra("PARAM01", sParam01);
                    i.putExtra("PARAM02", sParam02);
                    i.putExtra("PARAM03", sParam03);
                    i.putExtra("PARAM04", sParam04);
                    i.putExtra("PARAM05", sParam05);
                    i.putExtra("PARAM06", sParam06);
                    break;
                case "GAME":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".GameActivity");
                    i.putExtra("PARAM01", sParam01);
                    i.putExtra("PARAM02", sParam02);
                    i.putExtra("PARAM03", sParam03);
                    i.putExtra("PARAM04", sParam04);
                    i.putExtra("PARAM05", sParam05);
                    i.putExtra("PARAM06", sParam06);
                    break;
                // PDVLIST and PDVLIST01 build identical Intents. The receiving screen can tell
                // them apart only by the HOSTCALLID extra added after the switch, which carries
                // the raw tag.
                case "PDVLIST":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".PdvActivity");
                    i.putExtra("PARAM01", sParam01);
                    i.putExtra("PARAM02", sParam02);
                    i.putExtra("PARAM03", sParam03);
                    i.putExtra("PARAM04", sParam04);
                    i.putExtra("PARAM05", sParam05);
                    i.putExtra("PARAM06", sParam06);
                    break;
                case "PDVLIST01":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".PdvActivity");
                    i.putExtra("PARAM01", sParam01);
                    i.putExtra("PARAM02", sParam02);
                    i.putExtra("PARAM03", sParam03);
                    i.putExtra("PARAM04", sParam04);
                    i.putExtra("PARAM05", sParam05);
                    i.putExtra("PARAM06", sParam06);
                    break;
                // PDVLISTPERS targets PdiActivity and forwards PARAM01 to PARAM05 but not PARAM06.
                case "PDVLISTPERS":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".PdiActivity");
                    i.putExtra("PARAM01", sParam01);
                    i.putExtra("PARAM02", sParam02);
                    i.putExtra("PARAM03", sParam03);
                    i.putExtra("PARAM04", sParam04);
                    i.putExtra("PARAM05", sParam05);
                    break;
                // The PDV screen gets its stored fields from prefs keys prefixed pref_pdv_, and
                // each defaults to an empty string when the key is absent. This branch only copies
                // whatever is stored when the record arrives and never writes these keys.
                case "PDV":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".PdvDetailActivity");
                    i.putExtra("IDPDV", prefs.getString("pref_pdv_idpdv", ""));
                    i.putExtra("RAGSOC", prefs.getString("pref_pdv_ragsoc", ""));
                    i.putExtra("INDIRIZZO", prefs.getString("pref_pdv_indirizzo", ""));
                    i.putExtra("INDIRIZZOPERCORSO", prefs.getString("pref_pdv_indirizzopercorso", ""));
                    i.putExtra("CAP", prefs.getString("pref_pdv_cap", ""));
                    i.putExtra("CITTA", prefs.getString("pref_pdv_citta", ""));
                    i.putExtra("PROV", prefs.getString("pref_pdv_prov", ""));
                    i.putExtra("NAZIONE", prefs.getString("pref_pdv_nazione", ""));
                    i.putExtra("TEL", prefs.getString("pref_pdv_tel", ""));
                    i.putExtra("FAX", prefs.getString("pref_pdv_fax", ""));
                    i.putExtra("EMAIL", prefs.getString("pref_pdv_email", ""));
                    i.putExtra("PIVA", prefs.getString("pref_pdv_piva", ""));
                    i.putExtra("DESCRAGG", prefs.getString("pref_pdv_descragg", ""));
                    i.putExtra("RIGATESTO03", prefs.getString("pref_pdv_rigatesto03", ""));
                    i.putExtra("LAT", prefs.getString("pref_pdv_lat", ""));
                    i.putExtra("LON", prefs.getString("pref_pdv_lon", ""));
                    i.putExtra("URL", prefs.getString("pref_pdv_url", ""));
                    i.putExtra("FACEBOOK", prefs.getString("pref_pdv_facebook", ""));
                    i.putExtra("TWITTER", prefs.getString("pref_pdv_twitter", ""));
                    i.putExtra("INSTAGRAM", prefs.getString("pref_pdv_instagram", ""));
                    i.putExtra("YOUTUBE", prefs.getString("pref_pdv_youtube", ""));
                    i.putExtra("PINTEREST", prefs.getString("pref_pdv_pinterest", ""));
                    i.putExtra("WHATSAPP", prefs.getString("pref_pdv_whatsapp", ""));
                    i.putExtra("PREF", prefs.getString("pref_pdv_pref", ""));
                    i.putExtra("IMMAGINE", prefs.getString("pref_pdv_immagine", ""));
                    i.putExtra("IMMAGINI", prefs.getString("pref_pdv_immagini", ""));
                    i.putExtra("GALLERIA", prefs.getString("pref_pdv_galleria", ""));
                    i.putExtra("PC01", prefs.getString("pref_pdv_pc01", ""));
                    // Constant flags for the detail screen, set the same way on every PDV dispatch
                    // from this menu, followed by all six record params.
                    i.putExtra("PREVACT", "N");
                    i.putExtra("DAMENU", "S");
                    i.putExtra("PARAM01", sParam01);
                    i.putExtra("PARAM02", sParam02);
                    i.putExtra("PARAM03", sParam03);
                    i.putExtra("PARAM04", sParam04);
                    i.putExtra("PARAM05", sParam05);
                    i.putExtra("PARAM06", sParam06);
                    break;
                // PDVPERS reads the pref_pdi_ keys instead. Unlike PDV it passes no RIGATESTO03,
                // no DAMENU flag and none of the six record params, only PREVACT N besides the
                // stored fields.
                case "PDVPERS":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".PdvDetailPersActivity");
                    i.putExtra("IDPDV", prefs.getString("pref_pdi_idpdv", ""));
                    i.putExtra("RAGSOC", prefs.getString("pref_pdi_ragsoc", ""));
                    i.putExtra("INDIRIZZO", prefs.getString("pref_pdi_indirizzo", ""));
                    i.putExtra("INDIRIZZOPERCORSO", prefs.getString("pref_pdi_indirizzopercorso", ""));
                    i.putExtra("CAP", prefs.getString("pref_pdi_cap", ""));
                    i.putExtra("CITTA", prefs.getString("pref_pdi_citta", ""));
                    i.putExtra("PROV", prefs.getString("pref_pdi_prov", ""));
                    i.putExtra("NAZIONE", prefs.getString("pref_pdi_prov", ""));
                    i.putExtra("TEL", prefs.getString("pref_pdi_tel", ""));
                    i.putExtra("FAX", prefs.getString("pref_pdi_tel", ""));
                    i.putExtra("EMAIL", prefs.getString("pref_pdi_email", ""));
                    i.putExtra("PIVA", prefs.getString("pref_pdi_piva", ""));
                    i.putExtra("DESCRAGG", prefs.getString("pref_pdi_descragg", ""));
                    i.putExtra("LAT", prefs.getString("pref_pdi_lat", ""));
                    i.putExtra("LON", prefs.getString("pref_pdi_lon", ""));
                    i.putExtra("URL", prefs.getString("pref_pdi_url", ""));
                    i.putExtra("FACEBOOK", prefs.getString("pref_pdi_facebook", ""));
                    i.putExtra("TWITTER", prefs.getString("pref_pdi_twitter", ""));
                    i.putExtra("INSTAGRAM", prefs.getString("pref_pdi_instagram", ""));
                    i.putExtra("YOUTUBE", prefs.getString("pref_pdi_youtube", ""));
                    i.putExtra("PINTEREST", prefs.getString("pref_pdi_pinterest", ""));
                    i.putExtra("WHATSAPP", prefs.getString("pref_pdi_whatsapp", ""));
                    i.putExtra("PREF", prefs.getString("pref_pdi_pref", ""));
                    i.putExtra("IMMAGINE", prefs.getString("pref_pdi_immagine", ""));
                    i.putExtra("IMMAGINI", prefs.getString("pref_pdi_immagini", ""));
                    i.putExtra("GALLERIA", prefs.getString("pref_pdi_galleria", ""));
                    i.putExtra("PC01", prefs.getString("pref_pdi_pc01", ""));
                    i.putExtra("PREVACT", "N");
                    break;
                // MAP and MAPPERS differ only in their target class, and both forward just
                // PARAM01.
                case "MAP":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".MappaActivity");
                    i.putExtra("PARAM01", sParam01);
                    break;
                case "MAPPERS":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".MappaPersActivity");
                    i.putExtra("PARAM01", sParam01);
                    break;
                case "MOVLIST":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".MovimentoActivity");
                    i.putExtra("PARAM01", sParam01);
                    i.putExtra("PARAM02", sParam02);
                    i.putExtra("PARAM03", sParam03);
                    i.putExtra("PARAM04", sParam04);
                    i.putExtra("PARAM05", sParam05);
                    i.putExtra("PARAM06", sParam06);
                    break;
                // Contacts receives only PARAM01, like the two map tags.
                case "CONTACTS":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".ContattiActivity");
                    i.putExtra("PARAM01", sParam01);
                    break;
                // PROFILE, REFERENZELIST, SETTINGS and CREDITS forward no record params. After the
                // switch they still receive HOSTCALLID and TITOLO like every other non-URL tag.
                case "PROFILE":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".ProfileActivity");
                    break;
                case "INVITEFRIEND":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".AmicoActivity");
                    i.putExtra("PARAM01", sParam01);
                    i.putExtra("PARAM02", sParam02);
                    i.putExtra("PARAM03", sParam03);
                    i.putExtra("PARAM04", sParam04);
                    i.putExtra("PARAM05", sParam05);
                    i.putExtra("PARAM06", sParam06);
                    break;
                case "REFERENZELIST":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".ReferenzeActivity");
                    break;
                case "SETTINGS":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".PreferenceActivity");
                    break;
                case "CREDITS":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".InfoActivity");
                    break;
                // All eleven catalog tags open the same activity with PARAM01 to PARAM03. The
                // screen can distinguish them only through HOSTCALLID.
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
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".CatalogoActivity");
                    i.putExtra("PARAM01", sParam01);
                    i.putExtra("PARAM02", sParam02);
                    i.putExtra("PARAM03", sParam03);
                    break;
                // Both coupon tags forward PARAM02 to PARAM06 and leave out PARAM01.
                case "COUPONLIST":
                case "COUPONLIST01":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".CouponActivity");
                    i.putExtra("PARAM02", sParam02);
                    i.putExtra("PARAM03", sParam03);
                    i.putExtra("PARAM04", sParam04);
                    i.putExtra("PARAM05", sParam05);
                    i.putExtra("PARAM06", sParam06);
                    break;
                // PREMIOLIST, the news tags, CONVERTIUP, TRASFERISCISALDO and CARDPREFLIST all
                // forward just PARAM02 and PARAM03.
                case "PREMIOLIST":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".PremioActivity");
                    i.putExtra("PARAM02", sParam02);
                    i.putExtra("PARAM03", sParam03);
                    break;
                // Eleven news tags share one activity and, as with the catalog tags, HOSTCALLID is
                // the only extra that tells them apart.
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
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".NewsActivity");
                    i.putExtra("PARAM02", sParam02);
                    i.putExtra("PARAM03", sParam03);
                    break;
                case "CONVERTIUP":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".ConvertiUpActivity");
                    i.putExtra("PARAM02", sParam02);
                    i.putExtra("PARAM03", sParam03);
                    break;
                case "TRASFERISCISALDO":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".TrasferisciSaldoActivity");
                    i.putExtra("PARAM02", sParam02);
                    i.putExtra("PARAM03", sParam03);
                    break;
                case "CARDPREFLIST":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".CardPrefListActivity");
                    i.putExtra("PARAM02", sParam02);
                    i.putExtra("PARAM03", sParam03);
                    break;
                // RANKLIST forwards PARAM02 to PARAM05, the only case with that range.
                case "RANKLIST":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".RankActivity");
                    i.putExtra("PARAM02", sParam02);
                    i.putExtra("PARAM03", sParam03);
                    i.putExtra("PARAM04", sParam04);
                    i.putExtra("PARAM05", sParam05);
                    break;
                case "RVCCARD":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".RVCCardActivity");
                    i.putExtra("PARAM01", sParam01);
                    i.putExtra("PARAM02", sParam02);
                    i.putExtra("PARAM03", sParam03);
                    i.putExtra("PARAM04", sParam04);
                    i.putExtra("PARAM05", sParam05);
                    i.putExtra("PARAM06", sParam06);
                    break;
                case "PERS01":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".Pers01Activity");
                    i.putExtra("PARAM01", sParam01);
                    i.putExtra("PARAM02", sParam02);
                    i.putExtra("PARAM03", sParam03);
                    i.putExtra("PARAM04", sParam04);
                    i.putExtra("PARAM05", sParam05);
                    i.putExtra("PARAM06", sParam06);
                    break;
                // PERS0001 forwards none of the record's params, only a constant DONA flag set to
                // S.
                case "PERS0001":
                    i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".Pers0001Activity");
                    i.putExtra("DONA", "S");
                    break;
            }
            // Added after the switch, so every dispatch carries the raw tag, including tags with
            // no case. The URL branch below replaces the whole Intent, so a URL dispatch loses
            // this extra and any component.
            i.putExtra("HOSTCALLID", sTag);
            // If startActivity throws, finish is skipped as well, so the menu activity stays on
            // screen and the user sees no error.
            try {
                // The tags here are matched exactly as upper case, so a lower-case url tag takes
                // the TITOLO path instead. For these tags sText must be a URI string; Uri.parse
                // accepts any text without checking it, so an empty or unhandled URI only fails at
                // startActivity.
                if (
                        sTag.equals("RVCCREDITS") ||
                                sTag.equals("URL") ||
                                sTag.equals("URL01") ||
                                sTag.equals("URL02") ||
                                sTag.equals("URL03") ||
                                sTag.equals("URL04") ||
                                sTag.equals("URL05") ||
                                sTag.equals("URL06") ||
                                sTag.equals("URL07") ||
                                sTag.equals("URL08") ||
                                sTag.equals("URL09") ||
                                sTag.equals("URL10")
                ) {
                    // external links open the text as a URL in a fresh intent
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse(sText));
                } else {
                    // For every other tag sText travels as the TITOLO extra, next to whatever
                    // extras the switch set.
                    i.putExtra("TITOLO", sText);
                }
                // Both animation resources set to 0 mean no transition animation. The call runs
                // before startActivity on every path through the try.
                overridePendingTransition(0, 0);
                // Any failure to start, such as no activity to resolve the Intent, is swallowed
                // and the tap does nothing.
                startActivity(i);
                // finish() runs once an in-app screen has started, so the menu host leaves the
                // back stack. An external link keeps it, so Back returns here.
                if (i.getComponent() != null) {
                    finish();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Rebuilds the slide menu's header and items from the stored menu file. headerColor and
     * bmpLogo go straight to the header together with a logo URL from prefs. Records are padded
     * with blank rows and filtered by connection state and host call id, and each survivor becomes
     * one MenuItem. Its icon comes from a private file or a built-in drawable. The whole body sits
     * in one try, so an exception before the loop leaves the menu with its old items or empty,
     * depending on whether clearItems had already run.
     */
    public void buildSlideMenu(SlideMenu slideMenu, String headerColor, Bitmap bmpLogo) {
        try {
            // Assigns the inherited prefs field. onRecordReceived's PDV and PDVPERS branches later
            // read stored values through this same field.
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            List<SlideMenu.MenuItem> items = new LinkedList<>();
            List<CardRecord> records;
            // The logo URL defaults to an empty string when the pref key is absent.
            slideMenu.setHeader(headerColor, bmpLogo, prefs.getString("pref_menulogo_url", ""));
            slideMenu.clearItems();
            // loadMenuItems only reads and parses the menu file; it returns an empty
            // list on any failure.
            records = loadMenuItems("menu_data");
            // Appends a blank record: tag 00, every text field empty, offline flag N and on flag
            // S, in the constructor order that loadMenuItems uses. Its empty host call id passes
            // the filter below, so it becomes a real, untitled row that is shown only while
            // online. Adding it before the index-0 check also makes the list non-empty, so get(0)
            // cannot fail on an empty menu file.
            records.add(new CardRecord("00", "", "", "", "", "", "", "N", "", "", "", "", "", "", "S"));
            // A second blank row goes first unless the first loaded record already has a blank
            // title. For example, records titled Home and Card give blank, Home, Card, blank. An
            // empty file gives just the single appended blank, because get(0) is then that blank
            // itself.
            if (!records.get(0).getTitle().trim().equals("")) {
                records.add(0, new CardRecord("00", "", "", "", "", "", "", "N", "", "", "", "", "", "", "S"));
            }
            // Refreshes the inherited online flag right before the loop reads it, so visibility
            // reflects the connection at the moment the menu is built.
            updateConnectionState();
            // i indexes the padded list, blank rows included, and is stored below as the item's
            // position.
            for (int i = 0; i < records.size(); i++) {
                // A record shows whenever online. While offline it shows only if its offline flag
                // is exactly S; any other value, including lower-case s, hides it.
                if ((online) || (!online && records.get(i).getOffline().equals("S"))) {
                    // Host call ids are upper-cased before comparing, so their case in the menu
                    // file does not matter here. The list covers every tag onRecordReceived
                    // dispatches, plus RVCCREDITS, the URL tags and the empty id of the blank
                    // rows, and any other id is left out of the menu. A new destination must be
                    // added here as well as to the dispatch switch and the icon switches, or it
                    // will not appear.
                    if (
                        records.get(i).getHostCallId().toUpperCase().equals("HOME") ||
                        records.get(i).getHostCallId().toUpperCase().equals("CARD") ||
                        records.get(i).getHostCallId().toUpperCase().equals("GAME") ||
                        records.get(i).getHostCallId().toUpperCase().equals("PDVLIST") ||
                        records.get(i).getHostCallId().toUpperCase().equals("PDVLIST01") ||
                        records.get(i).getHostCallId().toUpperCase().equals("PDV") ||
                        records.get(i).getHostCallId().toUpperCase().equals("PDVLISTPERS") ||
                        records.get(i).getHostCallId().toUpperCase().equals("PDVPERS") ||
                        records.get(i).getHostCallId().toUpperCase().equals("MAP") ||
                        records.get(i).getHostCallId().toUpperCase().equals("MAPPERS") ||
                        records.get(i).getHostCallId().toUpperCase().equals("MOVLIST") ||
                        records.get(i).getHostCallId().toUpperCase().equals("CONTACTS") ||
                        records.get(i).getHostCallId().toUpperCase().equals("PROFILE") ||
                        records.get(i).getHostCallId().toUpperCase().equals("CATALOG") ||
                        records.get(i).getHostCallId().toUpperCase().equals("CATALOG01") ||
                        records.get(i).getHostCallId().toUpperCase().equals("CATALOG02") ||
                        records.get(i).getHostCallId().toUpperCase().equals("CATALOG03") ||
                        records.get(i).getHostCallId().toUpperCase().equals("CATALOG04") ||
                        records.get(i).getHostCallId().toUpperCase().equals("CATALOG05") ||
                        records.get(i).getHostCallId().toUpperCase().equals("CATALOG06") ||
                        records.get(i).getHostCallId().toUpperCase().equals("CATALOG07") ||
                        records.get(i).getHostCallId().toUpperCase().equals("CATALOG08") ||
                        records.get(i).getHostCallId().toUpperCase().equals("CATALOG09") ||
                        records.get(i).getHostCallId().toUpperCase().equals("CATALOG10") ||
                        records.get(i).getHostCallId().toUpperCase().equals("COUPONLIST") ||
                        records.get(i).getHostCallId().toUpperCase().equals("COUPONLIST01") ||
                        records.get(i).getHostCallId().toUpperCase().equals("REFERENZELIST") ||
                        records.get(i).getHostCallId().toUpperCase().equals("CREDITS") ||
                        records.get(i).getHostCallId().toUpperCase().equals("INVITEFRIEND") ||
                        records.get(i).getHostCallId().toUpperCase().equals("SETTINGS") ||
                        records.get(i).getHostCallId().toUpperCase().equals("PREMIOLIST") ||
                        records.get(i).getHostCallId().toUpperCase().equals("PERS01") ||
                        records.get(i).getHostCallId().toUpperCase().equals("NEWSLIST") ||
                        records.get(i).getHostCallId().toUpperCase().equals("NEWSLIST01") ||
                        records.get(i).getHostCallId().toUpperCase().equals("NEWSLIST02") ||
                        records.get(i).getHostCallId().toUpperCase().equals("NEWSLIST03") ||
                        records.get(i).getHostCallId().toUpperCase().equals("NEWSLIST04") ||
                        records.get(i).getHostCallId().toUpperCase().equals("NEWSLIST05") ||
                        records.get(i).getHostCallId().toUpperCase().equals("NEWSLIST06") ||
                        records.get(i).getHostCallId().toUpperCase().equals("NEWSLIST07") ||
                        records.get(i).getHostCallId().toUpperCase().equals("NEWSLIST08") ||
                        records.get(i).getHostCallId().toUpperCase().equals("NEWSLIST09") ||
                        records.get(i).getHostCallId().toUpperCase().equals("NEWSLIST10") ||
                        records.get(i).getHostCallId().toUpperCase().equals("CONVERTIUP") ||
                        records.get(i).getHostCallId().toUpperCase().equals("TRASFERISCISALDO") ||
                        records.get(i).getHostCallId().toUpperCase().equals("CARDPREFLIST") ||
                        records.get(i).getHostCallId().toUpperCase().equals("RANKLIST") ||
                        records.get(i).getHostCallId().toUpperCase().equals("RVCCARD") ||
                        records.get(i).getHostCallId().toUpperCase().equals("RVCCREDITS") ||
                        records.get(i).getHostCallId().toUpperCase().equals("MOVIMENTOREG") ||
                        records.get(i).getHostCallId().toUpperCase().equals("URL") ||
                        records.get(i).getHostCallId().toUpperCase().equals("URL01") ||
                        records.get(i).getHostCallId().toUpperCase().equals("URL02") ||
                        records.get(i).getHostCallId().toUpperCase().equals("URL03") ||
                        records.get(i).getHostCallId().toUpperCase().equals("URL04") ||
                        records.get(i).getHostCallId().toUpperCase().equals("URL05") ||
                        records.get(i).getHostCallId().toUpperCase().equals("URL06") ||
                        records.get(i).getHostCallId().toUpperCase().equals("URL07") ||
                        records.get(i).getHostCallId().toUpperCase().equals("URL08") ||
                        records.get(i).getHostCallId().toUpperCase().equals("URL09") ||
                        records.get(i).getHostCallId().toUpperCase().equals("URL10") ||
                        records.get(i).getHostCallId().toUpperCase().equals("PERS0001") ||
                        records.get(i).getHostCallId().toUpperCase().equals("")
                    ) {
                        // A new item for each record. The inner try below makes a failure while
                        // filling it skip only this record, not the rest of the menu.
                        SlideMenu.MenuItem item = new SlideMenu.MenuItem();
                        // null means no custom icon was decoded, and it triggers the built-in
                        // fallback below.
                        Drawable drawable = null;
                        try {
                            // getIcon holds either the name of a private file that loadMenuItems
                            // already decoded, or a built-in name such as ic_menu_home. Opening a
                            // name that no private file has throws, and the catch leaves drawable
                            // null.
                            FileInputStream fis = openFileInput(records.get(i).getIcon());
                            // The file is decoded a second time here, because loadMenuItems used
                            // its own decode only as a check and kept just the name.
                            Bitmap bmpImg = BitmapFactory.decodeStream(fis);
                            drawable = new BitmapDrawable(getResources(), bmpImg);
                        } catch (Exception e) {
                        }
                        try {
                            if (drawable == null) {
                                // Fallback icons chosen by upper-cased host call id. This switch
                                // covers fewer ids than loadMenuItems does. PDVLISTPERS, PDVPERS,
                                // MAPPERS, CONVERTIUP, TRASFERISCISALDO, CARDPREFLIST, RANKLIST,
                                // PERS01, PERS0001, RVCCARD, RVCCREDITS, MOVIMENTOREG and the
                                // blank rows keep a null icon unless their file decoded.
                                switch (records.get(i).getHostCallId().toUpperCase()) {
                                    case "HOME":
                                        drawable = getResources().getDrawable(R.drawable.ic_menu_home);
                                        break;
                                    case "CARD":
                                        drawable = getResources().getDrawable(R.drawable.ic_menu_card);
                                        break;
                                    case "GAME":
                                        drawable = getResources().getDrawable(R.drawable.ic_menu_game);
                                        break;
                                    case "PDVLIST":
                                    case "PDVLIST01":
                                        drawable = getResources().getDrawable(R.drawable.ic_menu_pdvlist);
                                        break;
                                    case "PDV":
                                        drawable = getResources().getDrawable(R.drawable.ic_menu_pdv);
                                        break;
                                    case "MAP":
                                        drawable = getResources().getDrawable(R.drawable.ic_menu_map);
                                        break;
                                    case "MOVLIST":
                                        drawable = getResources().getDrawable(R.drawable.ic_menu_movlist);
                                        break;
                                    case "CONTACTS":
                                        drawable = getResources().getDrawable(R.drawable.ic_menu_contatti);
                                        break;
                                    case "PROFILE":
                                        drawable = getResources().getDrawable(R.drawable.ic_menu_profilo);
                                        break;
                                    case "INVITEFRIEND":
                                        drawable = getResources().getDrawable(R.drawable.ic_menu_invitaamico);
                                        break;
                                    case "REFERENZELIST":
                                        drawable = getResources().getDrawable(R.drawable.ic_menu_referenzelist);
                                        break;
                                    case "SETTINGS":
                                        drawable = getResources().getDrawable(R.drawable.ic_menu_impostazioni);
                                        break;
                                    case "CREDITS":
                                        drawable = getResources().getDrawable(R.drawable.ic_menu_info);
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
                                        drawable = getResources().getDrawable(R.drawable.ic_menu_catalog);
                                        break;
                                    case "COUPONLIST":
                                    case "COUPONLIST01":
                                        drawable = getResources().getDrawable(R.drawable.ic_menu_couponlist);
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
                                        drawable = getResources().getDrawable(R.drawable.ic_menu_newslist);
                                        break;
                                    case "PREMIOLIST":
                                        drawable = getResources().getDrawable(R.drawable.ic_menu_premiolist);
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
                                        drawable = getResources().getDrawable(R.drawable.ic_menu_url);
                                        break;
                                }
                            }
                            // position is the index in the padded record list, not the count of
                            // items shown, so it has gaps when records are filtered out. For
                            // example, offline with blank, A (offline N), B (offline S), blank,
                            // only B is added, and at position 2.
                            item.position = i;
                            item.icon = drawable;
                            // Each of the four colours is the lbl_prefcolor string followed by a
                            // stored pref value, or by the matching resource default when the key
                            // is absent. They are read again for each item, although they are the
                            // same for every item.
                            item.colorC03 = getString(R.string.lbl_prefcolor) + prefs.getString("pref_c03", getResources().getString(R.string.lbl_c03));
                            item.colorCc03 = getString(R.string.lbl_prefcolor) + prefs.getString("pref_cc03", getResources().getString(R.string.lbl_cc03));
                            item.colorFc03 = getString(R.string.lbl_prefcolor) + prefs.getString("pref_fc03", getResources().getString(R.string.lbl_fc03));
                            item.colorCfc03 = getString(R.string.lbl_prefcolor) + prefs.getString("pref_cfc03", getResources().getString(R.string.lbl_cfc03));
                            // defaultBackColor, like title1, is the record's first title.
                            item.defaultBackColor = records.get(i).getTitle1();
                            // The host call id is stored in its original case, even though the
                            // filter above compared it upper-cased; what comes back to
                            // onRecordReceived is then matched case-sensitively.
                            item.hostCallId = records.get(i).getHostCallId();
                            item.tag = records.get(i).getTag();
                            item.title = records.get(i).getTitle();
                            item.title1 = records.get(i).getTitle1();
                            item.title2 = records.get(i).getTitle2();
                            item.param01 = records.get(i).getParam01();
                            item.param02 = records.get(i).getParam02();
                            item.param03 = records.get(i).getParam03();
                            item.param04 = records.get(i).getParam04();
                            item.param05 = records.get(i).getParam05();
                            item.param06 = records.get(i).getParam06();
                            item.on = records.get(i).getOn();
                            item.iconUrl = records.get(i).getIconUrl();
                            // Reached only after every field is set, so a record that throws
                            // earlier adds no half-filled item.
                            slideMenu.addItem(item);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Parses the file named by pFilename into CardRecords in file order. Records are separated by
     * ;_; and fields by ;-;. Each record needs at least 15 fields, indices 0 to 14, and any extra
     * fields are ignored. Field 6 is replaced by a resolved icon name before the record is built.
     */
    protected List<CardRecord> loadMenuItems(String pFilename) {
        Boolean vRetVal = false;
        List lvCardRecord = new LinkedList<CardRecord>();
        try {

            String sData;

            String[] sRet;
            // If readFileAsText throws or returns null, the outer catch handles it and the method
            // returns the empty list.
            sData = readFileAsText(pFilename);
            // A limit of -1 keeps trailing empty strings, so text ending in ;_; yields a final
            // empty record. That record has a single field, so its field-2 lookup throws into the
            // outer catch after the earlier records were already added, and nothing is lost.
            sRet = sData.split(";_;", -1);
            // Guards the empty file, because splitting an empty string still returns one empty
            // element that would otherwise be treated as a record.
            if (sData.length() > 0) {
                // Records are appended in file order, so the menu follows the file's order. A
                // short record stops the loop: its missing field throws into the outer catch, and
                // only the records before it are returned. For example, with A, then B with only
                // 10 fields, then C, the result is just A.
                for (int x = 0; x < sRet.length; x++) {
                    String sIcon;
                    String sRecord = sRet[x];
                    String[] sCampi = sRecord.split(";-;", -1);
                    if (sCampi.length > 0) {
                        try {
                            // Field 6 names an icon file in app-private storage, and the name is
                            // kept only if the file opens and decodes to a bitmap. decodeStream
                            // returns null for data it cannot decode, which also leads to the
                            // fallback.
                            FileInputStream fis = openFileInput(sCampi[6]);
                            Bitmap bmpImg = BitmapFactory.decodeStream(fis);
                            sIcon = (bmpImg == null) ? "" : sCampi[6];
                        } catch (Exception e) {
                            // A missing file, an unreadable one, or a record with fewer than 7
                            // fields all end here with an empty icon name.
                            sIcon = "";
                        }
                        if (sIcon.equals("")) {
                            // Fallback names chosen by upper-cased host call id from field 2,
                            // stored as plain strings in the record. buildSlideMenu does not look
                            // these names up as resources; it maps ids to drawables with its own,
                            // shorter switch.
                            switch (sCampi[2].toUpperCase()) {
                                case "HOME":
                                    sIcon = "ic_menu_home";
                                    break;
                                case "CARD":
                                    sIcon = "ic_menu_card";
                                    break;
                                case "GAME":
                                    sIcon = "ic_menu_game";
                                    break;
                                case "PDVLIST":
                                case "PDVLIST01":
                                    sIcon = "ic_menu_pdvlist";
                                    break;
                                case "PDV":
                                    sIcon = "ic_menu_pdv";
                                    break;
                                case "PDVLISTPERS":
                                    sIcon = "ic_menu_pdvlistpers";
                                    break;
                                case "PDVPERS":
                                    sIcon = "ic_menu_pdvpers";
                                    break;
                                case "MAP":
                                    sIcon = "ic_menu_map";
                                    break;
                                case "MAPPERS":
                                    sIcon = "ic_menu_mappers";
                                    break;
                                case "MOVLIST":
                                    sIcon = "ic_menu_movlist";
                                    break;
                                case "CONTACTS":
                                    sIcon = "ic_menu_contatti";
                                    break;
                                case "PROFILE":
                                    sIcon = "ic_menu_profilo";
                                    break;
                                case "INVITEFRIEND":
                                    sIcon = "ic_menu_invitaamico";
                                    break;
                                case "REFERENZELIST":
                                    sIcon = "ic_menu_referenzelist";
                                    break;
                                case "SETTINGS":
                                    sIcon = "ic_menu_impostazioni";
                                    break;
                                case "CREDITS":
                                    sIcon = "ic_menu_info";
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
                                    sIcon = "ic_menu_catalog";
                                    break;
                                case "COUPONLIST":
                                case "COUPONLIST01":
                                    sIcon = "ic_menu_couponlist";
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
                                    sIcon = "ic_menu_newslist";
                                    break;
                                case "PREMIOLIST":
                                    sIcon = "ic_menu_premiolist";
                                    break;
                                case "CONVERTIUP":
                                    sIcon = "ic_menu_convertiup";
                                    break;
                                case "TRASFERISCISALDO":
                                    sIcon = "ic_menu_trasferiscisaldo";
                                    break;
                                case "CARDPREFLIST":
                                    sIcon = "ic_menu_preferiti";
                                    break;
                                case "RANKLIST":
                                    sIcon = "ic_menu_ranklist";
                                    break;
                                case "PERS01":
                                    sIcon = "ic_menu_pers01";
                                    break;
                                case "PERS0001":
                                    sIcon = "fidelityapp_group";
                                    break;
                                // RVCCARD shares the icon name used for PERS01.
                                case "RVCCARD":
                                    sIcon = "ic_menu_pers01";
                                    break;
                                case "RVCCREDITS":
                                    sIcon = "ic_menu_rvccredits";
                                    break;
                                case "MOVIMENTOREG":
                                    sIcon = "ic_menu_movreg";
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
                                    sIcon = "ic_menu_url";
                                    break;
                                // Unknown ids, including the empty id, get an empty icon name.
                                default:
                                    sIcon = "";
                                    break;
                            }
                        }
                        // Fields are passed in file order, with the resolved icon name in place of
                        // field 6. The blank rows in buildSlideMenu use this same argument order.
                        lvCardRecord.add(
                                new CardRecord(
                                        sCampi[0],//Tag
                                        sCampi[1],//Titolo
                                        sCampi[2],//HostCallId
                                        sCampi[3],//BackColor
                                        sCampi[4],//FramColor
                                        sCampi[5],//ForeColor
                                        sIcon,//Icon
                                        sCampi[7],//Offline
                                        sCampi[8],//IdPdv
                                        sCampi[9],//Param01
                                        sCampi[10],//Param02
                                        sCampi[11],//Param03
                                        sCampi[12],//Param04
                                        sCampi[13],//Param05
                                        sCampi[14]//On
                                )
                        );
                    }
                }
            }
        } catch (Exception e) {
        }
        // After a failure the list holds the records parsed before it, possibly none; it is never
        // null.
        return lvCardRecord;
    }

}
