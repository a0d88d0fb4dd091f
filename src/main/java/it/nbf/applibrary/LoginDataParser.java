/*
 * Reads a login response XML document in the constructor and keeps the values for the getters,
 * without writing any preferences. It requires exactly one HostData with HD_stato "0" and then
 * exactly one ApplicationData with AD_stato "0" before copying the five login values. A non-zero
 * status fills hostError or appError instead. Any other element count leaves every field empty.
 */
package it.nbf.applibrary;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoginDataParser {
    private String hostError;
    private String appError;
    private String autoLogin;
    private String option10;
    private String option11;
    private String userLogin;
    private String userPwd;

    /**
     * Every field is set to an empty string first, so the getters never return null even when the
     * document is rejected early.
     */
    public LoginDataParser(Document LoginResp,BaseActivity act)
    {
        userPwd="";
        userLogin="";
        autoLogin="";
        option10="";
        option11="";
        hostError="";
        appError="";
        NodeList hosts = LoginResp.getElementsByTagName("HostData");
        XmlHelper xmlHelperHosts = new XmlHelper();
        int numHosts = hosts.getLength();
        // The root element should contains only one HostData element
        if(numHosts==1) {
            Element hostElement = (Element) hosts.item(0);
            // Only the exact text "0" passes. Any other status, including one padded with zeros,
            // reaches the formatting branch below.
            if(xmlHelperHosts.getValue(hostElement,"HD_stato").equals("0")) {
                NodeList applicationdatas = LoginResp.getElementsByTagName("ApplicationData");
                XmlHelper xmlHelperApplicationDatas = new XmlHelper();
                int numApplicationDatas = applicationdatas.getLength();
                // The root element should contains only one ApplicationData element
                if (numApplicationDatas == 1) {
                    Element applicationdataElement = (Element) applicationdatas.item(0);
                    // This is a string comparison, so only the exact text "0" counts as success;
                    // otherwise only appError is set and the five login values stay empty.
                    if(xmlHelperApplicationDatas.getValue(applicationdataElement,"AD_stato").equals("0")) {
                        // Manage autologin result
                        autoLogin=xmlHelperApplicationDatas.getValue(applicationdataElement,"AD_autologin");
                        option10=xmlHelperApplicationDatas.getValue(applicationdataElement,"AD_t10");
                        option11=xmlHelperApplicationDatas.getValue(applicationdataElement,"AD_t11");
                        userLogin=xmlHelperApplicationDatas.getValue(applicationdataElement,"AD_UTE_login");
                        userPwd=xmlHelperApplicationDatas.getValue(applicationdataElement,"AD_UTE_pwd");
                    }
                    else{
                        appError = xmlHelperApplicationDatas.getValue(applicationdataElement,"AD_descr");
                    }
                }
            }
            else{
                // Built as in the other host-error paths: HD_stato "-7" becomes 7, then "   7",
                // then "0007". That code is appended after the description and the looked-up label
                // and followed by a closing parenthesis. A non-numeric status throws out of the
                // constructor.
                hostError = xmlHelperHosts.getValue(hostElement,"HD_descr") + "\n " + act.getString(act.getApplicationContext().getResources().getIdentifier("lbl_errhd","string",act.getApplicationContext().getPackageName())) + String.format("%4s", String.format("%4s", Math.abs(Integer.parseInt(xmlHelperHosts.getValue(hostElement, "HD_stato")))).replace(' ', '0')) + ")";
            }
        }
    }
    public String getHostError(){
        return hostError;
    }
    public String getAppError(){
        return appError;
    }
    public String getAutoLogin(){
        return autoLogin;
    }
    public String getOption10(){
        return option10;
    }
    public String getOption11(){
        return option11;
    }
    public String getUserLogin(){
        return userLogin;
    }
    public String getUserPwd(){
        return userPwd;
    }
}
