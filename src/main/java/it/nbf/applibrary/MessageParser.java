/*
 * Extracts a title and message from a host response. HostData and ApplicationData must each appear
 * exactly once. If both statuses are "0", it stores AD_titolo and AD_messaggio; a non-zero
 * AD_stato stores AD_descr as the description; a non-zero HD_stato builds the formatted error
 * message. Every field starts as "", so callers can test which one was filled.
 */
package it.nbf.applibrary;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MessageParser {
	private String title = "";
	private String message = "";
	private String errorMessage = "";
	private String description = "";

	public MessageParser(Document document, BaseActivity activity){
		String m;
		Element elem;
		
		NodeList hd = document.getElementsByTagName("HostData");
		XmlHelper hdNodeHelper = new XmlHelper();
		if (hd.getLength()==1){
			elem = (Element) hd.item(0);
			String stato = hdNodeHelper.getValue(elem, "HD_stato");
			if (stato.equals("0")){
				NodeList ad = document.getElementsByTagName("ApplicationData");
				XmlHelper adNodeHelper = new XmlHelper();
				if (ad.getLength()==1){
					elem = (Element) ad.item(0);
					stato = adNodeHelper.getValue(elem, "AD_stato");
					if (stato.equals("0")){
						message = adNodeHelper.getValue(elem, "AD_messaggio");
						title = adNodeHelper.getValue(elem, "AD_titolo");
					}else{
						description = adNodeHelper.getValue(elem, "AD_descr");
					}
				}
			}else{
				m = hdNodeHelper.getValue(elem, "HD_descr");
				int lbl = activity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", activity.getApplicationContext().getPackageName());
				// The absolute status is zero-padded to four digits, so "-345" becomes "0345".
				// Statuses of five or more digits are kept whole.
				m += "\n " + activity.getString(lbl) + String.format("%4s", String.format("%4s", Math.abs(Integer.parseInt(hdNodeHelper.getValue(elem, "HD_stato")))).replace(' ', '0')) + ")";
                errorMessage = m;
			}
		}
	}
	
	public String getErrorMessage(){
		return errorMessage; 
	}

	public String getDescription(){
		return description; 
	}
	
	public String getMessage(){
		return message;
	}

	public String getTitle(){
		return title;
	}

}
