/*
 * Runs the same two-stage check as the other responses, but is built from a BaseActivity2: a "0"
 * HD_stato leads to the single ApplicationData element, whose non-zero AD_stato puts AD_descr into
 * descr, while a non-zero HD_stato builds errorText. Without exactly one HostData element both
 * strings stay empty.
 */
package it.nbf.applibrary;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MessageResponse {
    private String errorText = "";
    private String descr = "";
    private SharedPreferences preferences;


    public MessageResponse(Document doc, final BaseActivity2 baseActivity) {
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
                    if (!status.equals("0")) {   // se zero tutto ok, altrimenti errore da gestire
                        this.descr = xmlh2.getValue(elem, "AD_descr");
                    }
                }
            } else {
                // The padded code comes from abs(HD_stato) formatted to width 4 with spaces turned
                // into zeros, so "7" becomes "0007" and "-305" becomes "0305"; the outer %4s
                // leaves an already four-character string unchanged, and codes longer than four
                // digits are not cut.
                this.errorText = xmlh.getValue(elem, "HD_descr") + "\n "
                    + baseActivity.getString(baseActivity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", baseActivity.getApplicationContext().getPackageName()))
                    + String.format("%4s", String.format("%4s", Math.abs(Integer.parseInt(xmlh.getValue(elem, "HD_stato")))).replace(' ', '0')) + ")";
            }
        }
    }

    public String getErrorText() { return errorText; }

    public String getDescr() { return descr; }

}
