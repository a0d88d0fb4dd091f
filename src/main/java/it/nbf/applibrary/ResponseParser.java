/*
 * Checks a response document for a host error first and an application error second, and on
 * success stores the outcome and message. A non-"0" HD_stato builds a host message from the
 * description, the localized lbl_errhd label and the zero-padded absolute code. For example, "-12"
 * ends with "0012)". A non-numeric status makes parseInt throw. An HD_stato of "0" moves on to
 * ApplicationData. If either element is not present exactly once, the values stay empty.
 */
package it.nbf.applibrary;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ResponseParser
{
	private SharedPreferences preferences;
	private String hostMessage = "", hostStatus = "", appMessage = "", outcome = "", resultMessage = "";
	
	public String getHostMessage()
	{
		return hostMessage;
	}
	
	public String getAppMessage()
	{
		return appMessage;
	}
	
	public ResponseParser(Document document, BaseActivity activity)
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		XmlHelper dataHelper = new XmlHelper();
		// check framework status
		NodeList nl = document.getElementsByTagName("HostData");
		if (nl.getLength() == 1)
		{
			Element e = (Element)nl.item(0);
			String hdStatus = dataHelper.getValue(e, "HD_stato");
			hostStatus = dataHelper.getValue(e, "HD_stato");
			if (!hdStatus.equals("0"))
				hostMessage = dataHelper.getValue(e, "HD_descr") + "\n " + activity.getString(activity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", activity.getApplicationContext().getPackageName())) +
					String.format("%4s", String.format("%4s", Math.abs(Integer.parseInt(dataHelper.getValue(e, "HD_stato")))).replace(' ', '0')) + ")";
			else
			{
				nl = document.getElementsByTagName("ApplicationData");
				dataHelper = new XmlHelper();
				if (nl.getLength() == 1)
				{
					e = (Element)nl.item(0);
					if (!dataHelper.getValue(e, "AD_stato").equals("0"))
						appMessage = dataHelper.getValue(e, "AD_descr");
					else
					{
						// Read only when AD_stato is "0"; these two values have no getters in this
						// class.
						outcome = dataHelper.getValue(e, "AD_esito");
						resultMessage = dataHelper.getValue(e, "AD_messaggio");
					}
				}
			}
		}
	}
}
