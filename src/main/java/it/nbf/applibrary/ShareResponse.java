/*
 * Reads a share operation's XML reply entirely in the constructor and exposes only two result
 * strings. It requires exactly one HostData element whose HD_stato is "0", then exactly one
 * ApplicationData element whose AD_stato is "0"; on that path it stores the returned card balances
 * and dates in the default SharedPreferences. A host failure fills errorMessage, an application
 * failure fills applicationDescription, and any element count other than one leaves both empty.
 */
package it.nbf.applibrary;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ShareResponse {
	private SharedPreferences preferences;
	private String errorMessage = "";
	
	private String applicationDescription = "";
	
	public ShareResponse(Document document, BaseActivity ctx) {
		preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		
		//Valutazione del nodo che contiene l'esito della transazione
		NodeList nl = document.getElementsByTagName("HostData");
		XmlHelper xhp = new XmlHelper();
		Element rootResult = null;
		
		if (nl.getLength() == 1) {
			rootResult = (Element) nl.item(0);
			if (xhp.getValue(rootResult,"HD_stato").equals("0")) {
				nl = document.getElementsByTagName("ApplicationData");
				xhp = new XmlHelper();
				
				if (nl.getLength() == 1) {
					rootResult = (Element) nl.item(0);
					if (xhp.getValue(rootResult,"AD_stato").equals("0")) {
						SharedPreferences.Editor editor = preferences.edit();
						// The balances are the first card's, stored under its "00" keys as the login
						// stores them, so the card screen shows the balance the share gave.
						editor.putString("pref_clientesaldor00",xhp.getValue(rootResult,"AD_CRD_saldor"));
						editor.putString("pref_clientesaldop00",xhp.getValue(rootResult,"AD_CRD_saldop"));
						editor.putString("pref_clientedatalastr00",xhp.getValue(rootResult,"AD_CRD_datalastr"));
						editor.putString("pref_clientedatalastp00",xhp.getValue(rootResult,"AD_CRD_datalastp"));
						editor.putString("pref_clientevirtuale",xhp.getValue(rootResult,"AD_CRD_virtuale"));
						editor.commit();
					} else {
						applicationDescription = xhp.getValue(rootResult,"AD_descr");
					}
				}
			} else {
				// Builds HD_descr, a newline, the string resource named lbl_errhd, then the
				// absolute HD_stato padded to four digits: "-12" gives "  12" and then "0012". A
				// non-numeric HD_stato makes parseInt throw out of the constructor.
				errorMessage = xhp.getValue(rootResult,"HD_descr") + "\n " + ctx.getString(ctx.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", ctx.getApplicationContext().getPackageName())) + String.format("%4s",String.format("%4s",Math.abs(Integer.parseInt(xhp.getValue(rootResult,"HD_stato")))).replace(' ', '0'));
				errorMessage += ")";
			}
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getApplicationDescription() {
		return applicationDescription;
	}
	
}
