/*
 * Reads a host response document and keeps one of two strings, all in the constructor. If
 * HostData's HD_stato is "0" and AD_stato is not "0", it keeps AD_descr as the description. If
 * HD_stato is not "0", it builds an error message from HostData. Both strings stay "" when the
 * document lacks exactly one HostData, or exactly one ApplicationData on the success path.
 */
package it.nbf.applibrary;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ApplicationDescriptionParser {

	private String errorMessage = "";
	private String description = "";

	public ApplicationDescriptionParser(Document document, BaseActivity activity){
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
					if (!stato.equals("0")){
						description = adNodeHelper.getValue(elem, "AD_descr");
					}
				}
			}else{
				m = hdNodeHelper.getValue(elem, "HD_descr");
				int lbl = activity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", activity.getApplicationContext().getPackageName());
				// Zero-pads the absolute status to four digits: HD_stato "-12" gives 12, "%4s"
				// gives "  12", and the replace gives "0012". The outer "%4s" leaves a
				// four-character string unchanged.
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
	
}
