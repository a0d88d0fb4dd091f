/*
 * Reads a two-level status reply: HostData's HD_stato is kept as hostStatus, and only when it is
 * "0" is the single ApplicationData element examined. There AD_stato becomes appStatus; a non-zero
 * value means an application error whose text goes to descr, while "0" means success and the
 * outcome and message fields are filled from AD_esito and AD_messaggio. A non-zero HD_stato builds
 * errorText instead.
 */
package it.nbf.applibrary;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EsitoResponse {
    private String errorText = "";
    private String hostStatus = "";
    private String descr = "";
    private String outcome = "";
    private String appStatus = "";
    private String message = "";

    public EsitoResponse(Document doc, final BaseActivity baseActivity) {
        XmlHelper xmlh = new XmlHelper();

        NodeList nodeList = doc.getElementsByTagName("HostData");
        if (nodeList.getLength()==1) {
            Element elem = (Element) nodeList.item(0);
            String status = xmlh.getValue(elem, "HD_stato");
            hostStatus = xmlh.getValue(elem, "HD_stato");
            if (status.equals("0")) {
                // Controllo i dati applicativi
                nodeList = doc.getElementsByTagName("ApplicationData");
                XmlHelper xmlh2 = new XmlHelper();
                if (nodeList.getLength() == 1) {
                    elem = (Element) nodeList.item(0);
                    // check stato
                    appStatus = xmlh2.getValue(elem, "AD_stato");
                    if (!appStatus.equals("0")) {   // se zero tutto ok, altrimenti errore da gestire
                        descr = xmlh2.getValue(elem, "AD_descr");
                    } else {
                        outcome = xmlh2.getValue(elem, "AD_esito");
                        message = xmlh2.getValue(elem, "AD_messaggio");
                    }
                }
            } else {
                // errorText is HD_descr, a newline, the string resource named lbl_errhd looked up
                // by name at runtime, then the absolute status code zero-padded to four digits and
                // a closing parenthesis; for example HD_stato "-12" ends in "0012)". A non-numeric
                // HD_stato throws NumberFormatException out of the constructor.
                this.errorText = xmlh.getValue(elem, "HD_descr") + "\n "
                        + baseActivity.getString(baseActivity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", baseActivity.getApplicationContext().getPackageName()))
                        + String.format("%4s", String.format("%4s", Math.abs(Integer.parseInt(xmlh.getValue(elem, "HD_stato")))).replace(' ', '0')) + ")";
            }
        }
    }

    public String getErrorText() { return errorText; }

    public String getHostStatus() {
        return hostStatus;
    }

    public String getAppStatus() {
        return appStatus;
    }

    public String getDescr() { return descr; }

}
