/*
 * Converts a DOM reply into PdvItem rows for a paged listing, doing all the work in the
 * constructor. A single HostData element with HD_stato "0" leads to a single ApplicationData
 * element. If AD_stato is "0", the code reads paging counters and the children of
 * AD_ArrayOf_pdvlist. Real rows carry the flag "S", and when more blocks remain a final empty row
 * flagged "N" follows. Failing statuses fill description or errorMessage instead, and the getters
 * expose whichever was set.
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

public class PdvDataParser {
	
	private SharedPreferences preferences;
	private Integer totalRecords = 0,
					totalBlocks = 0,
					currentBlock = 0,
					recordsPerBlock = 0,
					nextBlock = 1;
	private String description = "",
				   errorMessage = "";
	/**
	 * Owned by this parser rather than passed in by the caller; it stays empty unless the reply is
	 * accepted.
	 */
	private List<PdvItem> items = new LinkedList<PdvItem>();
	
	public PdvDataParser(Document doc, BaseActivity2 activity) {
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		NodeList nodes = doc.getElementsByTagName("HostData");
		Element element;
		XmlHelper xmlHelper = new XmlHelper();
		// Any HostData count other than one leaves every getter at its empty default.
		if (nodes.getLength() == 1){
			element = (Element)nodes.item(0);	
			if (xmlHelper.getValue(element, "HD_stato").equals("0")){
				nodes = doc.getElementsByTagName("ApplicationData");
				xmlHelper = new XmlHelper();
				if(nodes.getLength() == 1) {
					element = (Element)nodes.item(0);
					if (xmlHelper.getValue(element, "AD_stato").equals("0")) {
						// parseInt throws NumberFormatException out of the constructor when a
						// counter is not numeric.
						totalRecords = Integer.parseInt(xmlHelper.getValue(element, "AD_numrecordtot"));
						totalBlocks = Integer.parseInt(xmlHelper.getValue(element, "AD_numblocchitot"));
						currentBlock = Integer.parseInt(xmlHelper.getValue(element, "AD_numblocco"));
						recordsPerBlock = Integer.parseInt(xmlHelper.getValue(element, "AD_numrecordblocco"));
						// One past the block just read, e.g. block 2 gives 3.
						nextBlock = currentBlock + 1;
						nodes = element.getElementsByTagName("AD_ArrayOf_pdvlist");
						if (nodes.getLength() > 0){
							if (nodes.item(0).hasChildNodes()){
								// Only element children with a non-empty AD_idpdv become rows;
								// text nodes between tags are skipped.
								for (Node child = nodes.item(0).getFirstChild(); child != null; child = child.getNextSibling()){
									if(child.getNodeType() == Node.ELEMENT_NODE){
										element = (Element)child;
										if (!xmlHelper.getValue(element, "AD_idpdv").equals("")){					
											// The 35 values follow the tag order listed, and the
											// last argument "S" marks a real row.
											items.add(new PdvItem(xmlHelper.getValue(element, "AD_idpdv"),
													xmlHelper.getValue(element, "AD_ragsoc"),
													xmlHelper.getValue(element, "AD_indirizzo"),
													xmlHelper.getValue(element, "AD_cap"),
													xmlHelper.getValue(element, "AD_citta"),
													xmlHelper.getValue(element, "AD_prov"),
													xmlHelper.getValue(element, "AD_nazione"),
													xmlHelper.getValue(element, "AD_tel"),
													xmlHelper.getValue(element, "AD_fax"),
													xmlHelper.getValue(element, "AD_email"),
													xmlHelper.getValue(element, "AD_piva"),
													xmlHelper.getValue(element, "AD_descragg"),
													xmlHelper.getValue(element, "AD_lat"),
													xmlHelper.getValue(element, "AD_lon"),
													xmlHelper.getValue(element, "AD_url"),
													xmlHelper.getValue(element, "AD_facebook"),
													xmlHelper.getValue(element, "AD_twitter"),
													xmlHelper.getValue(element, "AD_instagram"),
													xmlHelper.getValue(element, "AD_youtube"),
													xmlHelper.getValue(element, "AD_pinterest"),
													xmlHelper.getValue(element, "AD_whatsapp"),
													xmlHelper.getValue(element, "AD_pref"),
													xmlHelper.getValue(element, "AD_immagine"),
													xmlHelper.getValue(element, "AD_immagini"),
													xmlHelper.getValue(element, "AD_galleria"),
													xmlHelper.getValue(element, "AD_pc01"),
													xmlHelper.getValue(element, "AD_idcard"),
													xmlHelper.getValue(element, "AD_rigatesto01"),
													xmlHelper.getValue(element, "AD_rigaparam01"),
													xmlHelper.getValue(element, "AD_rigatesto02"),
													xmlHelper.getValue(element, "AD_rigaparam02"),
													xmlHelper.getValue(element, "AD_rigatesto03"),
													xmlHelper.getValue(element, "AD_rigaparam03"),
													xmlHelper.getValue(element, "AD_rigatesto04"),
													xmlHelper.getValue(element, "AD_rigaparam04"),
													"S"));
										}
									}
								}
							}
						}
						// While blocks remain after this one, a blank row marked "N" is appended:
						// the row that asks for the next block.
						if (items.size() > 0){
							// Block 2 of 3 gets the extra row and block 3 of 3 does not; an empty
							// block never does, even with blocks left.
							if (currentBlock < totalBlocks){
								// The 35 empty strings fill the same positions as a real row's
								// values, leaving only the final flag to tell the two apart.
								items.add(new PdvItem("", "", "", "", "", "", "", "", "", "", 
										"", "", "", "", "", "", "", "", "", "", 
										"", "", "", "", "", "", "", "", "", "", 
										"", "", "", "", "", "N"));
							}
						}
					}else{
						description = xmlHelper.getValue(element, "AD_descr");
					}
				}
			}else{
				// The error text is HD_descr, a newline, a space, the lbl_errhd string, the
				// absolute HD_stato zero-padded to four characters and a closing ")"; "-7" gives
				// "0007".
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
	
	public List<PdvItem> getItems(){
		return(items);
	}
	
}
