/*
 * Parses a server reply DOM in two stages: the single HostData element's HD_stato must be "0"
 * before the single ApplicationData element is read, and a non-zero AD_stato there puts AD_descr
 * into descr. A non-zero HD_stato instead puts HD_descr into errorText, so a caller can tell a
 * host-level failure from an application-level one by which getter returns non-empty text.
 */
package it.nbf.applibrary;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DescrResponse {
    private String errorText = "";
    private String descr = "";
    private SharedPreferences preferences;


    public DescrResponse(Document doc, final BaseActivity baseActivity) {
        preferences = PreferenceManager.getDefaultSharedPreferences(baseActivity);

        XmlHelper xmlh = new XmlHelper();
        NodeList nodeList = doc.getElementsByTagName("HostData");
        // Zero or several HostData elements leave both strings empty.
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
                // Here errorText is the bare HD_descr, with no label or status code appended as
                // the other responses do.
                this.errorText = xmlh.getValue(elem, "HD_descr");
            }
        }
    }

    public String getErrorText() { return errorText; }

    public String getDescr() { return descr; }
}
