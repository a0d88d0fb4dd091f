/*
 * Reads an outcome response in the constructor. When exactly one HostData exists, its raw HD_stato
 * is kept as the status. If that is "0" and ApplicationData appears exactly once, AD_esito and
 * AD_messaggio become the result and message, or AD_descr becomes the description if AD_stato is
 * non-zero. A non-zero HD_stato builds a formatted error message instead.
 */
package it.nbf.applibrary;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ResultParser {
	private String errorMessage = "";
	private String status = "";
	private String description = "";
	private String result = "";
	private String message = "";
	private SharedPreferences preferences;

	public ResultParser(Document document, BaseActivity activity){
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		XmlHelper hdNodeHelper = new XmlHelper();
		String m;
		Element elem;
		
		NodeList hd = document.getElementsByTagName("HostData");
		if (hd.getLength()==1){
			elem = (Element) hd.item(0);
			String stato = hdNodeHelper.getValue(elem, "HD_stato");
			// Stored before the status check, so getStatus reports the host code on both the
			// success and error paths. It stays "" only when HostData is missing or repeated.
			status = hdNodeHelper.getValue(elem,"HD_stato");
			if (stato.equals("0")){
				NodeList ad = document.getElementsByTagName("ApplicationData");
				XmlHelper adNodeHelper = new XmlHelper();
				if (ad.getLength()==1){
					elem = (Element) ad.item(0);
					stato = adNodeHelper.getValue(elem, "AD_stato");
					if (!stato.equals("0")){
						description = adNodeHelper.getValue(elem, "AD_descr");
					}else{
						result = adNodeHelper.getValue(elem, "AD_esito");
						message = adNodeHelper.getValue(elem, "AD_messaggio");
					}
				}
			}else{
				m = hdNodeHelper.getValue(elem, "HD_descr");
				int lbl = activity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", activity.getApplicationContext().getPackageName());
				// Example: HD_stato "-3" appends lbl_errhd followed by "0003)".
				m += "\n " + activity.getString(lbl) + String.format("%4s", String.format("%4s", Math.abs(Integer.parseInt(hdNodeHelper.getValue(elem, "HD_stato")))).replace(' ', '0')) + ")";
                errorMessage = m;
			}
		}
	}
	
	public String getErrorMessage(){
		return errorMessage; 
	}

	public String getStatus(){
		return status; 
	}

	public String getDescription(){
		return description; 
	}
	
	public String getResult(){
		return this.result;
	}
	
	public String getMessage(){
		return this.message;
	}

}
