/*
 * Parses one block of a paged prize list: when HD_stato and AD_stato are both "0" it reads the
 * block counters and appends one PremioItem, marked "S", per element child of
 * AD_ArrayOf_premiolist to the caller's list. If the list then holds fewer than totalRecords
 * entries, an empty "N" item is appended, and getNextBlock gives the block to fetch next. A
 * non-zero AD_stato fills descr; a non-zero HD_stato fills errorText.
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

public class PremioResponse {
    private Integer totalRecords = 0;
    private Integer totalBlocks = 0;
    private Integer blockNumber = 0;
    private Integer recordsPerBlock = 0;
    private Integer nextBlock = 1;
    private String descr = "";
    private String errorText = "";
    private List<PremioItem> items = new LinkedList<PremioItem>();
    private SharedPreferences preferences;

    /**
     * The list is modified in place and, when HD_stato is "0", also becomes items, so caller and
     * getItems share one object.
     */
    public PremioResponse(Document doc, final BaseActivity baseActivity, List<PremioItem> list) {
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
                    if (status.equals("0")) {
                        this.totalRecords = Integer.parseInt(xmlh2.getValue(elem, "AD_numrecordtot"));
                        this.totalBlocks = Integer.parseInt(xmlh2.getValue(elem, "AD_numblocchitot"));
                        this.blockNumber = Integer.parseInt(xmlh2.getValue(elem, "AD_numblocco"));
                        this.recordsPerBlock = Integer.parseInt(xmlh2.getValue(elem, "AD_numrecordblocco"));
                        // blockNumber 1 gives nextBlock 2; a non-numeric counter throws
                        // NumberFormatException from the constructor.
                        this.nextBlock = this.blockNumber + 1;

                        NodeList nodeList2 = elem.getElementsByTagName("AD_ArrayOf_premiolist");
                        if (nodeList2.getLength() > 0 && nodeList2.item(0).hasChildNodes()) {
                            Node child = nodeList2.item(0).getFirstChild();
                            while (child != null) {
                                // Text nodes between elements are skipped, and an element whose
                                // AD_idpremio is empty adds nothing.
                                if (child.getNodeType() == Node.ELEMENT_NODE) {
                                    final Element _elem = (Element) child;
                                    if (!xmlh2.getValue(_elem, "AD_idpremio").equals("")) {
                                        list.add(new PremioItem(
                                                xmlh2.getValue(_elem, "AD_idpremio"),
                                                xmlh2.getValue(_elem, "AD_descr"),
                                                xmlh2.getValue(_elem, "AD_nrpunti"),
                                                xmlh2.getValue(_elem, "AD_richiedi"),
                                                xmlh2.getValue(_elem, "AD_note"),
                                                "S"));
                                    }
                                }
                                child = child.getNextSibling();
                            }
                        }
                        // Counts everything in list, including entries the caller placed there
                        // before: totalRecords 12 with 5 entries adds the placeholder, 12 entries
                        // add none, and an empty list never gets one.
                        if (!((list.size() <= 0) || (list.size() >= this.totalRecords))) {
                            list.add(new PremioItem("", "", "", "", "", "N"));
                        }
                    } else {
                        this.descr = xmlh2.getValue(elem, "AD_descr");
                    }
                }
                this.items = list;
            } else {
                // errorText joins HD_descr, a newline, the lbl_errhd string resource and the
                // zero-padded absolute status, so HD_stato "3" ends in "0003)"; a non-numeric
                // HD_stato throws NumberFormatException.
                this.errorText = xmlh.getValue(elem, "HD_descr") + "\n "
                        + baseActivity.getString(baseActivity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", baseActivity.getApplicationContext().getPackageName()))
                        + String.format("%4s", String.format("%4s", Math.abs(Integer.parseInt(xmlh.getValue(elem, "HD_stato")))).replace(' ', '0')) + ")";
            }
        }
    }

    public String getErrorText() { return errorText; }

    /**
     * Replaces the computed blockNumber + 1; getNextBlock returns the last stored value.
     */
    public void setNextBlock(Integer value) { this.nextBlock = value; }

    public String getDescr() {
        return descr;
    }

    public List<PremioItem> getItems() {
        return items;
    }

    public Integer getNextBlock() {
        return nextBlock;
    }

    /**
     * Zero until a successful reply supplies AD_numrecordblocco.
     */
    public Integer getRecordsPerBlock() {
        return recordsPerBlock;
    }
}
