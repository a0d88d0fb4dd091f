/*
 * Parses a host response XML document in its constructor and writes card details and numbered
 * extra parameters into the default SharedPreferences of the given activity. The same two checks
 * run in order: exactly one HostData with HD_stato "0", then exactly one ApplicationData with
 * AD_stato "0". Only after both pass are the values staged on one editor and committed. Non-zero
 * statuses become hostError or appError strings for the two getters. Element counts other than one
 * leave both empty and write nothing.
 */
package it.nbf.applibrary;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlPrefsImporter {
    /**
     * Set only when HostData carries a non-zero HD_stato; otherwise it stays the empty string
     * assigned in the constructor.
     */
    private String hostError;
    /**
     * Set from AD_descr only when ApplicationData carries a non-zero AD_stato.
     */
    private String appError;
    /**
     * Opened in the constructor and written only through the editor created on the success path.
     */
    private SharedPreferences prefs;
    private ArrayList<CardRecord> cards;
    /**
     * The whole parse runs here and nothing is re-read later, so a new instance is needed for each
     * response document.
     */
    public XmlPrefsImporter(Document HostResp,BaseActivity act) {
        hostError= "";
        appError= "";
        cards = new ArrayList<>();
        prefs = PreferenceManager.getDefaultSharedPreferences(act);
        // The tag lookup spans the entire document, so a HostData nested anywhere counts toward
        // the single-element check.
        NodeList hosts = HostResp.getElementsByTagName("HostData");
        XmlHelper xmlHelperHosts = new XmlHelper();
        int numHosts = hosts.getLength();
        // The root element should contains only one HostData element
        if(numHosts==1){
            Element hostElement = (Element) hosts.item(0);
            // Success is the literal string "0". Anything else is treated as a host failure and
            // later parsed as an integer.
            if(xmlHelperHosts.getValue(hostElement,"HD_stato").equals("0")){
                // The HostData element has been managed correctly from Host
                // Get the ApplicationData element from XML Response
                NodeList applicationdatas = HostResp.getElementsByTagName("ApplicationData");
                XmlHelper xmlHelperApplicationDatas = new XmlHelper();
                int numApplicationDatas = applicationdatas.getLength();
                // The root element should contains only one ApplicationData element
                if(numApplicationDatas==1){
                    Element applicationdataElement = (Element) applicationdatas.item(0);
                    if(xmlHelperApplicationDatas.getValue(applicationdataElement,"AD_stato").equals("0")){
                        // The ApplicationData element has been managed correctly
                        SharedPreferences.Editor edt = prefs.edit();
                        int z=0;
                        int w=0;
                        // An empty AD_CRD_num selects unsuffixed keys. Otherwise the parsed count
                        // decides between indexed slots and a single slot 00.
                        if (!xmlHelperApplicationDatas.getValue(applicationdataElement,"AD_CRD_num").equals(""))
                        {
                            // This parse is outside any try, so a non-numeric count propagates out
                            // of the constructor with nothing committed.
                            if(Integer.parseInt(xmlHelperApplicationDatas.getValue(applicationdataElement,"AD_CRD_num"))>1){
                                // For AD_CRD_num "2", z takes 0 and 1, producing keys such as
                                // pref_clienteidcard00 and pref_clienteidcard01 from
                                // AD_CRD_idcard00 and AD_CRD_idcard01.
                                for(z=0;z<Integer.parseInt(xmlHelperApplicationDatas.getValue(applicationdataElement,"AD_CRD_num"));z++){
                                    try {
                                        edt.putString("pref_clienteidcard" + String.format("%02d", z), xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_idcard" + String.format("%02d", z)));
                                        edt.putString("pref_clientecardpwd" + String.format("%02d", z), xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_pwd" + String.format("%02d", z)));
                                        edt.putString("pref_clienteblacklist" + String.format("%02d", z), xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_blacklist" + String.format("%02d", z)));
                                        edt.putString("pref_clientesaldor" + String.format("%02d", z), xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_saldor" + String.format("%02d", z)));
                                        edt.putString("pref_clientesaldop" + String.format("%02d", z), xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_saldop" + String.format("%02d", z)));
                                        edt.putString("pref_clientedatalastr" + String.format("%02d", z), xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_datalastr" + String.format("%02d", z)));
                                        edt.putString("pref_clientedatalastp" + String.format("%02d", z), xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_datalastp" + String.format("%02d", z)));
                                        edt.putString("pref_clientestato" + String.format("%02d", z), xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_statocard" + String.format("%02d", z)));
                                    } catch (Exception ee) {
                                        edt.putString("pref_clienteidcard00", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_idcard00"));
                                        edt.putString("pref_clientecardpwd00", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_pwd00"));
                                        edt.putString("pref_clienteblacklist00", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_blacklist00"));
                                        edt.putString("pref_clientesaldor00", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_saldor00"));
                                        edt.putString("pref_clientesaldop00", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_saldop00"));
                                        edt.putString("pref_clientedatalastr00", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_datalastr00"));
                                        edt.putString("pref_clientedatalastp00", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_datalastp00"));
                                        edt.putString("pref_clientestato00", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_statocard00"));
                                    }
                                }
                            }
                            else
                            {
                                // For a count of 1 or below, the single card's unsuffixed source
                                // fields are stored under the 00 keys.
                                edt.putString("pref_clienteidcard00", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_idcard"));
                                edt.putString("pref_clientecardpwd00", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_pwd"));
                                edt.putString("pref_clienteblacklist00", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_blacklist"));
                                edt.putString("pref_clientesaldor00", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_saldor"));
                                edt.putString("pref_clientesaldop00", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_saldop"));
                                edt.putString("pref_clientedatalastr00", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_datalastr"));
                                edt.putString("pref_clientedatalastp00", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_datalastp"));
                                edt.putString("pref_clientestato00", xmlHelperApplicationDatas.getValue(applicationdataElement,"AD_CRD_statocard"));
                            }
                        }
                        else
                        {
                            // When the count is empty, card values go to keys with no index.
                            // AD_CRD_virtuale is stored only on this branch.
                            edt.putString("pref_clienteidcard", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_idcard"));
                            edt.putString("pref_clientecardpwd", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_pwd"));
                            edt.putString("pref_clienteblacklist", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_blacklist"));
                            edt.putString("pref_clientesaldor", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_saldor"));
                            edt.putString("pref_clientesaldop", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_saldop"));
                            if (!xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_datalastr").equals("")) {
                                xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_datalastr");
                            }
                            edt.putString("pref_clientedatalastr", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_datalastr"));
                            if (!xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_datalastp").equals("")) {
                                xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_datalastp");
                            }
                            edt.putString("pref_clientedatalastp", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_datalastp"));
                            edt.putString("pref_clientevirtuale", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_virtuale"));
                            edt.putString("pref_clientestato", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_CRD_statocard"));
                        }
                        try {
                            // The count string is saved as-is first, so it is kept even if the
                            // parse below fails.
                            edt.putString("pref_extranumparam", xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_PARAM_num"));
                            // Keys are numbered from 01: AD_PARAM_num "3" writes pref_extraparam01
                            // to pref_extraparam03. A parse failure is absorbed by the outer
                            // catch, and a count of zero or less writes nothing.
                            for (w = 0; w < Integer.parseInt(xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_PARAM_num")); w++) {
                                // Per-parameter failures are ignored, so one bad entry does not
                                // stop the rest.
                                try {
                                    edt.putString("pref_extraparam" + String.format("%02d", (w + 1)), xmlHelperApplicationDatas.getValue(applicationdataElement, "AD_PARAM_extra" + String.format("%02d", (w + 1))));
                                } catch (Exception ee) {
                                }

                            }
                        } catch (Exception ee) {

                        }
                        // The synchronous commit is the only point where the staged card and
                        // parameter values are persisted.
                        edt.commit();
                    }
                    else{
                        // No editor exists on this path, so a failed ApplicationData writes
                        // nothing.
                        appError = xmlHelperApplicationDatas.getValue(applicationdataElement,"AD_descr");
                    }
                }
            }
            else{
                // The code is padded to four digits after taking its absolute value: HD_stato "-5"
                // gives "0005". It is placed after the description, a newline and the label found
                // by resource name. A status that is not an integer throws NumberFormatException
                // here.
                hostError = xmlHelperHosts.getValue(hostElement,"HD_descr") + "\n " + act.getString(act.getApplicationContext().getResources().getIdentifier("lbl_errhd","string",act.getApplicationContext().getPackageName())) + String.format("%4s", String.format("%4s", Math.abs(Integer.parseInt(xmlHelperHosts.getValue(hostElement, "HD_stato")))).replace(' ', '0')) + ")";
            }
        }
    }
    /**
     * Returns an empty string when HostData succeeded or when the single-element check was not
     * met.
     */
    public String getHostError(){
        return hostError;
    }
    public String getAppError(){
        return appError;
    }
}
