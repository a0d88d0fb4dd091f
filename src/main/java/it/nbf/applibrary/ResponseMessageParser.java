/*
 * Reads only the error text from a response document. The HostData status is checked first, and
 * only when it is "0" is ApplicationData checked. A non-"0" status stores that element's raw
 * description, with no error code added. When both statuses are "0", or an element is missing or
 * repeated, both getters return empty strings.
 */
package it.nbf.applibrary;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ResponseMessageParser
{
	private SharedPreferences preferences;
	private String hostError = "", appMessage = "";
	
	public String getHostError()
	{
		return hostError;
	}
	
	public String getAppMessage()
	{
		return appMessage;
	}
	
	public ResponseMessageParser(Document document, BaseActivity activity)
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		XmlHelper dataHelper = new XmlHelper();
		// check framework status
		NodeList nl = document.getElementsByTagName("HostData");
		if (nl.getLength() == 1)
		{
			Element e = (Element)nl.item(0);
			if (!dataHelper.getValue(e, "HD_stato").equals("0"))
				hostError = dataHelper.getValue(e, "HD_descr");
			else
			{
				nl = document.getElementsByTagName("ApplicationData");
				dataHelper = new XmlHelper();
				if (nl.getLength() == 1)
				{
					e = (Element)nl.item(0);
					if (!dataHelper.getValue(e, "AD_stato").equals("0"))
						appMessage = dataHelper.getValue(e, "AD_descr");
				}
			}
		}
	}
}
