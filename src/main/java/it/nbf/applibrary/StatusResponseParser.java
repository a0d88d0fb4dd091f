/*
 * Reports only whether a status response failed, through two error texts. When the single HostData
 * element has a non-"0" status, the host error joins the description, the localized lbl_errhd
 * label and a zero-padded code. For example, status "5" gives "0005)". Only when the host status
 * is "0" does a non-"0" ApplicationData status store its description. A successful response leaves
 * both getters returning empty strings.
 */
package it.nbf.applibrary;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StatusResponseParser
{
	private String reservedA = "", reservedB = "", reservedC = "", reservedD = "", reservedE = "", hostError = "", appDescription = "";
	
	public String getHostError()
	{
		return hostError;
	}
	
	public String getAppDescription()
	{
		return appDescription;
	}
	
	public StatusResponseParser(Document document, BaseActivity activity)
	{
		// check framework status
		NodeList nl = document.getElementsByTagName("HostData");
		XmlHelper dataHelper = new XmlHelper(); 
		if (nl.getLength() == 1)
		{
			Element e = (Element)nl.item(0);
			if (!dataHelper.getValue(e, "HD_stato").equals("0"))
				hostError = dataHelper.getValue(e, "HD_descr") + "\n " + activity.getString(activity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", activity.getApplicationContext().getPackageName())) +
					String.format("%4s", String.format("%4s", Math.abs(Integer.parseInt(dataHelper.getValue(e, "HD_stato")))).replace(' ', '0')) + ")";
			else
			{
				// check for application errors
				nl = document.getElementsByTagName("ApplicationData");
				dataHelper = new XmlHelper();
				if (nl.getLength() == 1)
				{
					e = (Element)nl.item(0);
					// Only an application error is recorded; a success status stores nothing.
					if (!dataHelper.getValue(e, "AD_stato").equals("0"))
					{
						// layout for request error
						appDescription = dataHelper.getValue(e, "AD_descr");
					}
				}
			}
		}
	}
}
