/*
 * Turns a server reply, already parsed into a DOM Document, into help entries, a description or an
 * error text, all inside the constructor. A single HostData element with HD_stato "0" opens a
 * single ApplicationData element. If AD_stato is also "0", each child of AD_ArrayOf_helplist
 * becomes a HelpItem appended to the caller's list. Other statuses fill only a message, and the
 * getters return whatever the constructor set, with empty strings by default.
 */
package it.nbf.applibrary;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HelpDataParser {

	private SharedPreferences preferences;
	private Integer totalRecords = 0,
					totalBlocks = 0,
					currentBlock = 0,
					recordsPerBlock = 0,
					nextBlock = 1;
	private String description = "",
				   errorMessage = "";
	private List<HelpItem> items = new LinkedList<HelpItem>();
	
	public HelpDataParser(Document doc, BaseActivity activity, List<HelpItem> list) {
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		NodeList nodes = doc.getElementsByTagName("HostData");
		Element element;
		XmlHelper xmlHelper = new XmlHelper();
		// Exactly one HostData element is required; with none or several, every field keeps its
		// initial value and getItems returns an empty list.
		if (nodes.getLength() == 1){
			element = (Element)nodes.item(0);	
			if (xmlHelper.getValue(element, "HD_stato").equals("0")){
				nodes = doc.getElementsByTagName("ApplicationData");
				xmlHelper = new XmlHelper();
				if(nodes.getLength() == 1) {
					element = (Element)nodes.item(0);
					if (xmlHelper.getValue(element, "AD_stato").equals("0")) {
						// parseInt throws NumberFormatException out of the constructor when any of
						// these counters is not a number.
						totalRecords = Integer.parseInt(xmlHelper.getValue(element, "AD_numrecordtot"));
						totalBlocks = Integer.parseInt(xmlHelper.getValue(element, "AD_numblocchitot"));
						currentBlock = Integer.parseInt(xmlHelper.getValue(element, "AD_numblocco"));
						recordsPerBlock = Integer.parseInt(xmlHelper.getValue(element, "AD_numrecordblocco"));
						nextBlock = currentBlock + 1;
						nodes = element.getElementsByTagName("AD_ArrayOf_helplist");
						if (nodes.getLength() > 0){
							if (nodes.item(0).hasChildNodes()){
								// Children that are not elements, such as whitespace text between
								// tags, are skipped, and entries with an empty AD_codice are
								// dropped.
								for (Node child = nodes.item(0).getFirstChild(); child != null; child = child.getNextSibling()){
									if(child.getNodeType() == Node.ELEMENT_NODE){
										element = (Element)child;
										if (!xmlHelper.getValue(element, "AD_codice").equals("")){					
											list.add(new HelpItem(xmlHelper.getValue(element, "AD_titolo"),
													xmlHelper.getValue(element, "AD_immagine"),
													xmlHelper.getValue(element, "AD_ambito")));
											// The image URL is stored with its last path segment,
											// passed twice; for ".../img/help1.png" that segment
											// is "help1.png".
											activity.storeUrlPreference(xmlHelper.getValue(element, "AD_immagine"),
													xmlHelper.getValue(element, "AD_immagine").substring(xmlHelper.getValue(element, "AD_immagine").lastIndexOf('/') + 1),
													xmlHelper.getValue(element, "AD_immagine").substring(xmlHelper.getValue(element, "AD_immagine").lastIndexOf('/') + 1));
										}
									}
								}
							}
						}
					}else{
						description = xmlHelper.getValue(element, "AD_descr");
					}
				}
				// items now refers to the caller's own list, so getItems returns that same object,
				// including anything it already held.
				items = list;
			}else{
				// Host error text is HD_descr, a newline, a space, the lbl_errhd string, the
				// absolute status zero-padded to four characters, then ")"; HD_stato "-12" gives
				// "0012".
				errorMessage = xmlHelper.getValue(element, "HD_descr") + "\n" + 
						" " + activity.getString(activity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", activity.getApplicationContext().getPackageName())) + 
						String.format("%4s", String.format("%4s", String.valueOf(Math.abs(Integer.parseInt(xmlHelper.getValue(element, "HD_stato"))))).replace(' ', '0')) + ")";
			}
		}
	}
	
	public String getErrorMessage(){
		return(errorMessage);
	}
	
	public String getDescription(){
		return(description);
	}
	
	public List<HelpItem> getItems(){
		return(items);
	}
}
