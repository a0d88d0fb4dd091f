/*
 * Parses one block of a paged list of customer references keyed by AD_idcard: with HD_stato and
 * AD_stato both "0" it reads the block counters and appends a ReferenceItem flagged "S" for each
 * element child of AD_ArrayOf_referenzelist to the caller's list. An empty "N" item is appended
 * after them when the list is non-empty but still shorter than totalRecords. A non-zero AD_stato
 * fills descr and a non-zero HD_stato fills errorText; unlike PremioResponse there is no setter
 * for nextBlock.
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

public class ReferenceResponse {
    private Integer totalRecords = 0;
    private Integer totalBlocks = 0;
    private Integer blockNumber = 0;
    private Integer recordsPerBlock = 0;
    private Integer nextBlock = 1;
    private String descr = "";
    private String errorText = "";
    private List<ReferenceItem> items = new LinkedList<ReferenceItem>();
    private SharedPreferences preferences;

    /**
     * Appends to list in place; when HD_stato is "0" the same list is also kept as items, whatever
     * AD_stato says.
     */
    public ReferenceResponse(Document doc, final BaseActivity baseActivity, List<ReferenceItem> list) {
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
                    // check stato
                    status = xmlh2.getValue(elem, "AD_stato");
                    if (status.equals("0")) {   // se zero tutto ok, altrimenti errore da gestire
                        this.totalRecords = Integer.parseInt(xmlh2.getValue(elem, "AD_numrecordtot"));
                        this.totalBlocks = Integer.parseInt(xmlh2.getValue(elem, "AD_numblocchitot"));
                        this.blockNumber = Integer.parseInt(xmlh2.getValue(elem, "AD_numblocco"));
                        this.recordsPerBlock = Integer.parseInt(xmlh2.getValue(elem, "AD_numrecordblocco"));
                        // With blockNumber 4 nextBlock becomes 5; it is not compared against
                        // totalBlocks.
                        this.nextBlock = this.blockNumber + 1;

                        NodeList nodeList2 = elem.getElementsByTagName("AD_ArrayOf_referenzelist");
                        if (nodeList2.getLength() > 0 && nodeList2.item(0).hasChildNodes()) {
                            Node child = nodeList2.item(0).getFirstChild();
                            while (child != null) {
                                if (child.getNodeType() == Node.ELEMENT_NODE) {
                                    final Element _elem = (Element) child;
                                    // A record is kept only if its AD_idcard is non-empty; its
                                    // other fields are passed on as read.
                                    if (!xmlh2.getValue(_elem, "AD_idcard").equals("")) {
                                        list.add(new ReferenceItem(
                                                xmlh2.getValue(_elem, "AD_idcard"),
                                                xmlh2.getValue(_elem, "AD_clientedescr"),
                                                xmlh2.getValue(_elem, "AD_cell"),
                                                xmlh2.getValue(_elem,"AD_email"),
                                                xmlh2.getValue(_elem,"AD_foglia"),
                                                "S"));
                                    }
                                }
                                child = child.getNextSibling();
                            }
                        }

                        // controlla se richiedere altri record
                        if (!((list.size()<=0) || (list.size() >= this.totalRecords))) {
                            list.add(new ReferenceItem("", "", "", "","", "N"));
                        }

                    } else {
                        this.descr = xmlh2.getValue(elem, "AD_descr");
                    }
                }
                this.items = list;
            } else {
                // errorText is HD_descr, a newline, the runtime-resolved lbl_errhd string and the
                // absolute status padded to four digits plus ")", so "-5" ends in "0005)"; a
                // non-numeric HD_stato throws NumberFormatException.
                this.errorText = xmlh.getValue(elem, "HD_descr") + "\n "
                        + baseActivity.getString(baseActivity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", baseActivity.getApplicationContext().getPackageName()))
                        + String.format("%4s", String.format("%4s", Math.abs(Integer.parseInt(xmlh.getValue(elem, "HD_stato")))).replace(' ', '0')) + ")";
            }
        }
    }

    public String getErrorText() { return errorText; }

    public String getDescr() { return descr; }

    public List<ReferenceItem> getItems() {
        return items;
    }

    /**
     * Starts at 1 and only moves after a successful reply.
     */
    public Integer getNextBlock() {
        return nextBlock;
    }

    public Integer getRecordsPerBlock() {
        return recordsPerBlock;
    }
}
