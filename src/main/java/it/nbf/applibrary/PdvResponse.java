/*
 * Turns a paged list-of-outlets reply into state: after HD_stato and AD_stato both read "0", the
 * block counters are parsed, the extra-parameter values are saved to the default
 * SharedPreferences, and the children of AD_ArrayOf_pdvlist are walked. The BaseActivity
 * constructor appends each record as a PdvItem to a caller-owned list and adds a trailing "N"
 * placeholder when more records remain; getNextBlock then gives the block to request. The
 * BaseActivity2 constructor builds no items and instead copies each record's fields into
 * preferences. Failures at either status level go to errorText or descr.
 */
package it.nbf.applibrary;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PdvResponse {
    /**
     * Block counters parsed from the reply; they stay 0 unless both status codes are "0", and a
     * non-numeric value throws NumberFormatException from the constructor.
     */
    protected Integer totalRecords = 0;
    protected Integer totalBlocks = 0;
    protected Integer blockNumber = 0;
    protected Integer recordsPerBlock = 0;
    /**
     * Block to request next; starts at 1 and becomes blockNumber + 1 after a successful reply, or
     * whatever setNextBlock stores last.
     */
    protected Integer nextBlock = 1;
    protected String descr = "";
    protected String errorText = "";
    /**
     * Replaced by the caller's list in the BaseActivity constructor whenever HD_stato is "0", so
     * getItems then returns that same list object; otherwise it stays this fresh empty list.
     */
    protected List<PdvItem> items = new LinkedList<PdvItem>();
    protected SharedPreferences preferences;

    /**
     * Leaves every field at its default: zero counters, nextBlock 1, empty strings, an empty item
     * list and no preferences.
     */
    public PdvResponse() {
    }

    /**
     * Fills list in place with one "S" PdvItem per record plus an optional "N" placeholder, then
     * exposes it through getItems. Because the check against totalRecords uses list.size(), any
     * entries the caller already put in list count toward the total.
     */
    public PdvResponse(Document doc, final BaseActivity baseActivity, List<PdvItem> list) {
        preferences = PreferenceManager.getDefaultSharedPreferences(baseActivity);
        NodeList nodeList = doc.getElementsByTagName("HostData");
        XmlHelper xmlh = new XmlHelper();
        if (nodeList.getLength() == 1) {
            Element elem = (Element) nodeList.item(0);
            String status = xmlh.getValue(elem, "HD_stato");
            if (status.equals("0")) {
                nodeList = doc.getElementsByTagName("ApplicationData");
                XmlHelper xmlh2 = new XmlHelper();
                if (nodeList.getLength() == 1) {
                    elem = (Element) nodeList.item(0);
                    status = xmlh2.getValue(elem, "AD_stato");
                    // Only a "0" AD_stato reads the counters and records; any other value leaves
                    // them at their defaults and copies AD_descr into descr.
                    if (status.equals("0")) {

                        // salva il numero di extraparam
                        try {
                            SharedPreferences.Editor editor;
                            editor = preferences.edit();
                            editor.putString("pref_extranumparam", xmlh2.getValue(elem, "AD_PARAM_num"));

                            // salva i valori di extraparam
                            for (int i=0; i<Integer.parseInt(xmlh2.getValue(elem, "AD_PARAM_num")); i++) {
                                try {
                                    editor.putString("pref_extraparam" + String.format("%02d", i+1), xmlh2.getValue(elem, "AD_PARAM_extra" + String.format("%02d", i+1)));
                                } catch (Exception e) { }
                            }

                            editor.commit();
                        } catch (Exception e) {}

                        this.totalRecords = Integer.parseInt(xmlh2.getValue(elem, "AD_numrecordtot"));
                        this.totalBlocks = Integer.parseInt(xmlh2.getValue(elem, "AD_numblocchitot"));
                        this.blockNumber = Integer.parseInt(xmlh2.getValue(elem, "AD_numblocco"));
                        this.recordsPerBlock = Integer.parseInt(xmlh2.getValue(elem, "AD_numrecordblocco"));
                        // With blockNumber 2 the next request is for block 3; nextBlock is not
                        // compared with totalBlocks here.
                        this.nextBlock = this.blockNumber + 1;

                        NodeList nodeList2 = elem.getElementsByTagName("AD_ArrayOf_pdvlist");
                        // Only direct element children of the first AD_ArrayOf_pdvlist are read,
                        // so text nodes such as whitespace between tags are skipped, and a child
                        // whose AD_idpdv is empty adds no item.
                        if (nodeList2.getLength() > 0 && nodeList2.item(0).hasChildNodes()) {
                            Node child = nodeList2.item(0).getFirstChild();
                            while (child != null) {
                                if (child.getNodeType() == Node.ELEMENT_NODE) {
                                final Element _elem = (Element) child;

                                    if (!xmlh2.getValue(_elem, "AD_idpdv").equals("")) {
                                        // Arguments follow the PdvItem constructor's parameter
                                        // order; the final "S" marks a real record, as opposed to
                                        // the placeholder added below.
                                        list.add(new PdvItem(
                                                xmlh2.getValue(_elem, "AD_idpdv"),
                                                xmlh2.getValue(_elem, "AD_ragsoc"),
                                                xmlh2.getValue(_elem,"AD_indirizzo"),
                                                xmlh2.getValue(_elem,"AD_cap"),
                                                xmlh2.getValue(_elem,"AD_citta"),
                                                xmlh2.getValue(_elem,"AD_prov"),
                                                xmlh2.getValue(_elem,"AD_nazione"),
                                                xmlh2.getValue(_elem,"AD_tel"),
                                                xmlh2.getValue(_elem,"AD_fax"),
                                                xmlh2.getValue(_elem,"AD_email"),
                                                xmlh2.getValue(_elem,"AD_piva"),
                                                xmlh2.getValue(_elem,"AD_descragg"),
                                                xmlh2.getValue(_elem,"AD_lat"),
                                                xmlh2.getValue(_elem,"AD_lon"),
                                                xmlh2.getValue(_elem,"AD_url"),
                                                xmlh2.getValue(_elem,"AD_facebook"),
                                                xmlh2.getValue(_elem,"AD_twitter"),
                                                xmlh2.getValue(_elem,"AD_instagram"),
                                                xmlh2.getValue(_elem,"AD_youtube"),
                                                xmlh2.getValue(_elem,"AD_pinterest"),
                                                xmlh2.getValue(_elem,"AD_whatsapp"),
                                                xmlh2.getValue(_elem,"AD_pref"),
                                                xmlh2.getValue(_elem,"AD_immagine"),
                                                xmlh2.getValue(_elem,"AD_immagini"),
                                                xmlh2.getValue(_elem,"AD_galleria"),
                                                xmlh2.getValue(_elem,"AD_pc01"),
                                                xmlh2.getValue(_elem,"AD_idcard"),
                                                xmlh2.getValue(_elem,"AD_rigatesto01"),
                                                xmlh2.getValue(_elem,"AD_rigaparam01"),
                                                xmlh2.getValue(_elem,"AD_rigatesto02"),
                                                xmlh2.getValue(_elem,"AD_rigaparam02"),
                                                xmlh2.getValue(_elem,"AD_rigatesto03"),
                                                xmlh2.getValue(_elem,"AD_rigaparam03"),
                                                xmlh2.getValue(_elem,"AD_rigatesto04"),
                                                xmlh2.getValue(_elem,"AD_rigaparam04"),
                                                "S"));
                                    }
                                }
                                child = child.getNextSibling();
                            }
                        }

                        // controlla se richiedere altri record
                        if (!((list.size()<=0) || (list.size() >= this.totalRecords))) {
                            list.add(new PdvItem("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                                    "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "N"));
                        }

                    } else {
                        this.descr = xmlh2.getValue(elem, "AD_descr");
                    }
                }
                // Assigned even when ApplicationData is missing or AD_stato is non-zero, in which
                // case the list holds only what the caller passed in.
                this.items = list;
            } else {
                // Same errorText layout as the other responses: HD_descr, a newline, the lbl_errhd
                // string, the four-digit zero-padded absolute status and ")"; items keeps its
                // initial empty list on this path.
                this.errorText = xmlh.getValue(elem, "HD_descr") + "\n "
                        + baseActivity.getString(baseActivity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", baseActivity.getApplicationContext().getPackageName()))
                        + String.format("%4s", String.format("%4s", Math.abs(Integer.parseInt(xmlh.getValue(elem, "HD_stato")))).replace(' ', '0')) + ")";
            }
        }
    }

    /**
     * Handles a reply about a single outlet: nothing is added to items, and the record data are
     * written to preferences instead.
     */
    public PdvResponse(Document doc, final BaseActivity2 baseActivity) {
        preferences = PreferenceManager.getDefaultSharedPreferences(baseActivity);
        NodeList nodeList = doc.getElementsByTagName("HostData");
        XmlHelper xmlh = new XmlHelper();
        if (nodeList.getLength() == 1) {
            Element elem = (Element) nodeList.item(0);
            String status = xmlh.getValue(elem, "HD_stato");
            if (status.equals("0")) {
                nodeList = doc.getElementsByTagName("ApplicationData");
                XmlHelper xmlh2 = new XmlHelper();
                if (nodeList.getLength() == 1) {
                    elem = (Element) nodeList.item(0);
                    status = xmlh2.getValue(elem, "AD_stato");
                    // Created before the status check and shared by the extra-parameter block and
                    // the per-record writes; an Editor keeps pending puts until commit, so a count
                    // stored before a failed parse is still written by the first record's commit.
                    SharedPreferences.Editor editor = preferences.edit();
                    if (status.equals("0")) {
                        // salva il numero di extraparam
                        try {
                            editor.putString("pref_extranumparam", xmlh2.getValue(elem, "AD_PARAM_num"));

                            // salva i valori di extraparam
                            for (int i=0; i<Integer.parseInt(xmlh2.getValue(elem, "AD_PARAM_num")); i++) {
                                try {
                                    editor.putString("pref_extraparam" + String.format("%02d", i+1), xmlh2.getValue(elem, "AD_PARAM_extra" + String.format("%02d", i+1)));
                                } catch (Exception e) { }
                            }

                            editor.commit();
                        } catch (Exception e) {}

                        this.totalRecords = Integer.parseInt(xmlh2.getValue(elem, "AD_numrecordtot"));
                        this.totalBlocks = Integer.parseInt(xmlh2.getValue(elem, "AD_numblocchitot"));
                        this.blockNumber = Integer.parseInt(xmlh2.getValue(elem, "AD_numblocco"));
                        this.recordsPerBlock = Integer.parseInt(xmlh2.getValue(elem, "AD_numrecordblocco"));
                        this.nextBlock = this.blockNumber + 1;
                        NodeList nodeList2 = elem.getElementsByTagName("AD_ArrayOf_pdvlist");
                        if (nodeList2.getLength() > 0 && nodeList2.item(0).hasChildNodes()) {
                            Node child = nodeList2.item(0).getFirstChild();
                            // Each non-empty record overwrites the same pref_pdv_* keys and
                            // commits at once, so with several records the preferences end up
                            // holding the last one.
                            while (child != null) {
                                if (child.getNodeType() == Node.ELEMENT_NODE) {
                                    final Element _elem = (Element) child;

                                    if (!xmlh2.getValue(_elem, "AD_idpdv").equals("")) {
                                        editor.putString("pref_pdv_idpdv", xmlh2.getValue(_elem, "AD_idpdv"));
                                        editor.putString("IDCARD", xmlh2.getValue(_elem, "AD_idcard"));
                                        editor.putString("pref_pdv_ragsoc", xmlh2.getValue(_elem, "AD_ragsoc"));
                                        editor.putString("pref_pdv_indirizzo", xmlh2.getValue(_elem,"AD_indirizzo"));
                                        editor.putString("pref_pdv_cap", xmlh2.getValue(_elem,"AD_cap"));
                                        editor.putString("pref_pdv_citta", xmlh2.getValue(_elem,"AD_citta"));
                                        editor.putString("pref_pdv_prov", xmlh2.getValue(_elem,"AD_prov"));
                                        editor.putString("pref_pdv_nazione", xmlh2.getValue(_elem,"AD_nazione"));
                                        // Slashes in phone and fax numbers are stored as hyphens,
                                        // so "02/1234" is saved as "02-1234".
                                        editor.putString("pref_pdv_tel", xmlh2.getValue(_elem,"AD_tel").replace("/", "-"));
                                        editor.putString("pref_pdv_fax", xmlh2.getValue(_elem,"AD_fax").replace("/", "-"));
                                        editor.putString("pref_pdv_email", xmlh2.getValue(_elem,"AD_email"));
                                        editor.putString("pref_pdv_piva", xmlh2.getValue(_elem,"AD_piva"));
                                        editor.putString("pref_pdv_descragg", xmlh2.getValue(_elem,"AD_descragg"));
                                        editor.putString("pref_pdv_rigatesto03", xmlh2.getValue(_elem,"AD_rigatesto03"));
                                        editor.putString("pref_pdv_lat", xmlh2.getValue(_elem,"AD_lat"));
                                        editor.putString("pref_pdv_lon", xmlh2.getValue(_elem,"AD_lon"));
                                        editor.putString("pref_pdv_url", xmlh2.getValue(_elem,"AD_url"));
                                        editor.putString("pref_pdv_facebook",xmlh2.getValue(_elem,"AD_facebook"));
                                        editor.putString("pref_pdv_twitter",xmlh2.getValue(_elem,"AD_twitter"));
                                        editor.putString("pref_pdv_instagram",xmlh2.getValue(_elem,"AD_instagram"));
                                        editor.putString("pref_pdv_youtube",xmlh2.getValue(_elem,"AD_youtube"));
                                        editor.putString("pref_pdv_pinterest",xmlh2.getValue(_elem,"AD_pinterest"));
                                        editor.putString("pref_pdv_whatsapp",xmlh2.getValue(_elem,"AD_whatsapp"));
                                        editor.putString("pref_pdv_pref",xmlh2.getValue(_elem,"AD_pref"));
                                        editor.putString("pref_pdv_immagine",xmlh2.getValue(_elem,"AD_immagine"));
                                        editor.putString("pref_pdv_immagini",xmlh2.getValue(_elem,"AD_immagini"));
                                        editor.putString("pref_pdv_galleria",xmlh2.getValue(_elem,"AD_galleria"));
                                        editor.putString("pref_pdv_pc01",xmlh2.getValue(_elem,"AD_pc01"));

                                        // PREVACT is set to "N" with every stored record, in the
                                        // same commit as that record's fields.
                                        editor.putString("PREVACT", "N");
                                        editor.commit();

                                    }
                                }
                                child = child.getNextSibling();
                            }
                        }
                    } else {
                        // descr is filled only on a non-zero AD_stato; the block counters then
                        // keep their defaults.
                        this.descr = xmlh2.getValue(elem, "AD_descr");
                    }
                }
            } else {
                // A non-zero HD_stato leaves the preferences untouched and only builds errorText.
                this.errorText = xmlh.getValue(elem, "HD_descr") + "\n "
                        + baseActivity.getString(baseActivity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", baseActivity.getApplicationContext().getPackageName()))
                        + String.format("%4s", String.format("%4s", Math.abs(Integer.parseInt(xmlh.getValue(elem, "HD_stato")))).replace(' ', '0')) + ")";
            }
        }
    }

    public String getErrorText() { return errorText; }

    /**
     * Overrides the value computed from blockNumber; getNextBlock returns whatever was stored
     * last.
     */
    public void setNextBlock(Integer value) { this.nextBlock = value; }

    public String getDescr() { return descr; }

    /**
     * After the BaseActivity constructor with HD_stato "0" this is the caller's own list, so
     * changes through either reference are seen by both.
     */
    public List<PdvItem> getItems() {
        return items;
    }

    public Integer getNextBlock() {
        return nextBlock;
    }

    /**
     * Zero unless a successful reply supplied AD_numrecordblocco.
     */
    public Integer getRecordsPerBlock() {
        return recordsPerBlock;
    }
}
