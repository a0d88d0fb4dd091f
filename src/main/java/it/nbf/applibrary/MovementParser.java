/*
 * Turns a server XML response into a page of account movements. It first requires exactly one
 * HostData element with HD_stato "0", then exactly one ApplicationData element with AD_stato "0".
 * When both pass, it reads the paging counters and appends one MovementItem per listed movement to
 * the caller's list, plus an empty loading item when more records remain. A non-zero AD_stato
 * yields only a description, and a non-zero HD_stato yields only an error message. Callers read
 * the results through the getters after construction.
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

public class MovementParser {
	
	/**
	 * Paging counters read from AD_numrecordtot, AD_numblocchitot, AD_numblocco and
	 * AD_numrecordblocco; they keep these defaults unless both status checks pass.
	 */
	private Integer totalRecords = 0;
	private Integer totalBlocks = 0;
	private Integer currentBlock = 0;
	private Integer recordsPerBlock = 0;
	/**
	 * The block to request next. It stays 1 until a successful parse sets it to the current block
	 * plus one (block 3 gives 4), and callers may overwrite it through setNextBlock.
	 */
	private Integer nextBlock = 1;
	
	private String description = "";
	
	/**
	 * Starts as its own empty list and is replaced by the caller's list once HostData succeeds, so
	 * getMovements then returns that same mutated list.
	 */
	private List<MovementItem> movements = new LinkedList<MovementItem>();
	
	private SharedPreferences prefs;
	
	private String errorMessage = "";
	
	/**
	 * The items argument is appended to, not replaced, so it may already hold earlier pages. A
	 * HostData count other than one leaves every field at its default.
	 */
	public MovementParser(Document serverResponse, BaseActivity activity, List<MovementItem> items) {
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		
		NodeList elements =  serverResponse.getElementsByTagName("HostData");
		XmlHelper hd_XmlHelper = new XmlHelper();
		if(elements.getLength() == 1) {
			Element hd_e = (Element)elements.item(0);
			if(hd_XmlHelper.getValue(hd_e, "HD_stato").equals("0")) {
				elements = serverResponse.getElementsByTagName("ApplicationData");
				XmlHelper ad_XmlHelper = new XmlHelper();
				if(elements.getLength() == 1) {
					Element e = (Element)elements.item(0);
					if(ad_XmlHelper.getValue(e, "AD_stato").equals("0")) {
						// Integer.parseInt throws NumberFormatException out of the constructor if
						// any of these counts is empty or not numeric.
						totalRecords = Integer.parseInt(ad_XmlHelper.getValue(e, "AD_numrecordtot"));
						totalBlocks = Integer.parseInt(ad_XmlHelper.getValue(e, "AD_numblocchitot"));
						currentBlock = Integer.parseInt(ad_XmlHelper.getValue(e, "AD_numblocco"));
						recordsPerBlock = Integer.parseInt(ad_XmlHelper.getValue(e, "AD_numrecordblocco"));
						nextBlock = currentBlock + 1;
						
						// Only the first matching list element is used, and only its direct
						// children are walked; the element-type check skips text and whitespace
						// nodes between entries.
						NodeList items2 =  e.getElementsByTagName("AD_ArrayOf_movlist");
						if ( items2.getLength() > 0) {
							if (items2.item(0).hasChildNodes()) {
								Node child = items2.item(0).getFirstChild();
								while ( child != null ) {
									if (child.getNodeType() == Node.ELEMENT_NODE) {
										Element e2 = (Element)child;
										// Entries with an empty AD_idmov are dropped. The trailing
										// package name and "S" mark a real movement, while the
										// loading row below uses "N".
										if(!ad_XmlHelper.getValue(e2, "AD_idmov").equals("")) {
											items.add(new MovementItem(
													ad_XmlHelper.getValue(e2, "AD_idmov"),
													ad_XmlHelper.getValue(e2, "AD_dataora"),
													ad_XmlHelper.getValue(e2, "AD_idcausale"),
													ad_XmlHelper.getValue(e2, "AD_causaledescr"),
													ad_XmlHelper.getValue(e2, "AD_tipooperazione"),
													ad_XmlHelper.getValue(e2, "AD_importo"),
													ad_XmlHelper.getValue(e2, "AD_importodigit"),
													ad_XmlHelper.getValue(e2, "AD_dareavere"),
													
													ad_XmlHelper.getValue(e2, "AD_idpdv"),
													ad_XmlHelper.getValue(e2, "AD_ragsoc"),
													ad_XmlHelper.getValue(e2, "AD_idcard"),
													ad_XmlHelper.getValue(e2, "AD_clientedescr"),
													
													ad_XmlHelper.getValue(e2, "AD_condividifb"),
													ad_XmlHelper.getValue(e2, "AD_condividifbpremio"),
													ad_XmlHelper.getValue(e2, "AD_condividifbtesto"),
													ad_XmlHelper.getValue(e2, "AD_condividifburl"),
													ad_XmlHelper.getValue(e2, "AD_condividifbimmagine"),
													
													ad_XmlHelper.getValue(e2, "AD_condividitw"),
													ad_XmlHelper.getValue(e2, "AD_condividitwpremio"),
													ad_XmlHelper.getValue(e2, "AD_condividitwtesto"),
													ad_XmlHelper.getValue(e2, "AD_condividitwurl"),
													ad_XmlHelper.getValue(e2, "AD_twimmagine"),
													
													ad_XmlHelper.getValue(e2, "AD_rigatesto01"),
													ad_XmlHelper.getValue(e2, "AD_rigaparam01"),
													ad_XmlHelper.getValue(e2, "AD_rigatesto02"),
													ad_XmlHelper.getValue(e2, "AD_rigaparam02"),
													ad_XmlHelper.getValue(e2, "AD_rigatesto03"),
													ad_XmlHelper.getValue(e2, "AD_rigaparam03"),
													ad_XmlHelper.getValue(e2, "AD_rigatesto04"),
													ad_XmlHelper.getValue(e2, "AD_rigaparam04"),
													ad_XmlHelper.getValue(e2, "AD_rigatesto05"),
													ad_XmlHelper.getValue(e2, "AD_rigaparam05"),
													activity.getPackageName(),
													"S"
											));
										}
									}
									child = child.getNextSibling();
								}
							}
						}
						
						if(items.size()>0) {
							// The size counts everything already in the list, earlier pages
							// included. For example, 20 items against 45 total records adds the
							// loading row, while 45 against 45 does not; an empty result never
							// gets one.
							if(items.size() < totalRecords) {
								// Add a loading item
								items.add(new MovementItem(
										"", // idmov
										"", // dataora
										"", // idcausale
										"", // causaledescr
										"", // tipooperazione
										"", // importo
										"", // importodigit
										"", // dareavere
										
										"", // idpdv
										"", // ragsoc
										"", // idcard
										"", // clientedescr
										
										"", // condividifb
										"", // condividifbpremio
										"", // condividifbtesto
										"", // condividifburl
										"", // condividifbimmagine
										
										"", // condividitw
										"", // condividitwpremio
										"", // condividitwtesto
										"", // condividitwurl
										"", // twimmagine
										
										"", // rigatesto01
										"", // rigaparam01
										"", // rigatesto02
										"", // rigaparam02
										"", // rigatesto03
										"", // rigaparam03
										"", // rigatesto04
										"", // rigaparam04
										"", // rigatesto05
										"", // rigaparam05
										activity.getPackageName(), // appid
										"N" // movement item
										));
							}
						}
					} else {
						// On a non-zero AD_stato the counters and the list stay unchanged, and
						// only this server text is kept.
						description = ad_XmlHelper.getValue(e, "AD_descr");
					}
				}
				// Runs whenever HostData succeeds, even when ApplicationData is missing or failed.
				this.movements = items;
			} else {
				// The status code is made positive and left-padded with zeros to four digits, so
				// "-12" becomes "0012"; the outer %4s then adds nothing. The label is looked up by
				// resource name at run time, and the message ends with ")".
				errorMessage = hd_XmlHelper.getValue(hd_e, "HD_descr") + 
						"\n " + activity.getString(activity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", activity.getApplicationContext().getPackageName())) + 
						String.format("%4s", String.format("%4s", Math.abs(Integer.parseInt(hd_XmlHelper.getValue(hd_e, "HD_stato")))).replace(' ', '0')) + ")";
			}
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Lets the caller override the next block computed from the response.
	 */
	public void setNextBlock(Integer nextBlock) {
		this.nextBlock = nextBlock;
	}

	public String getDescription() {
		return description;
	}

	public List<MovementItem> getMovements() {
		return movements;
	}

	public Integer getNextBlock() {
		return nextBlock;
	}

	public Integer getRecordsPerBlock() {
		return recordsPerBlock;
	}
	
	
}
