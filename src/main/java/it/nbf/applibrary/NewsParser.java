/*
 * Parses a paged news response the same way the movement parser does. HostData and ApplicationData
 * must each appear once with status "0" before the counters are read and NewsItem entries are
 * appended to the caller's list. For each kept entry that has an image, it also asks the activity
 * to store that image under a key built from the news code. A trailing empty item marked "N" shows
 * that more records remain.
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

public class NewsParser {
	
	private Integer totalRecords = 0;
	private Integer totalBlocks = 0;
	private Integer currentBlock = 0;
	private Integer recordsPerBlock = 0;
	private Integer nextBlock = 1;
	
	private String description = "";
	
	private List<NewsItem> news = new LinkedList<NewsItem>();
	
	private SharedPreferences prefs;
	
	private String errorMessage = "";
	
	/**
	 * Used to store news images and to look up the error label.
	 */
	private BaseActivity context;
	
	public NewsParser(Document serverResponse, BaseActivity activity, List<NewsItem> items) 
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		context = activity;
		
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
						totalRecords = Integer.parseInt(ad_XmlHelper.getValue(e, "AD_numrecordtot"));
						totalBlocks = Integer.parseInt(ad_XmlHelper.getValue(e, "AD_numblocchitot"));
						currentBlock = Integer.parseInt(ad_XmlHelper.getValue(e, "AD_numblocco"));
						recordsPerBlock = Integer.parseInt(ad_XmlHelper.getValue(e, "AD_numrecordblocco"));
						// For example, block 2 of 5 sets nextBlock to 3.
						nextBlock = currentBlock + 1;
						
						NodeList items2 =  e.getElementsByTagName("AD_ArrayOf_newslist");
						if ( items2.getLength() > 0) {
							if (items2.item(0).hasChildNodes()) {
								Node child = items2.item(0).getFirstChild();
								while ( child != null ) {
									if (child.getNodeType() == Node.ELEMENT_NODE) {
										Element e2 = (Element)child;
										// An entry is kept when either its code or its title is
										// non-empty, so an item with only a title gets through
										// with an empty code.
										if(!ad_XmlHelper.getValue(e2, "AD_codice").equals("") || !ad_XmlHelper.getValue(e2, "AD_titolo").equals("")) {
											items.add(new NewsItem(
													ad_XmlHelper.getValue(e2, "AD_tipo"),
													ad_XmlHelper.getValue(e2, "AD_codice"),
													ad_XmlHelper.getValue(e2, "AD_titolo"),
													ad_XmlHelper.getValue(e2, "AD_descrizione"),
													ad_XmlHelper.getValue(e2, "AD_immagine"),
													ad_XmlHelper.getValue(e2, "AD_url"),
													"S"
											));
											
											
											// Runs only for kept items with a non-empty
											// AD_immagine. The key and the second name argument
											// are both "pref_news" followed by the code, for
											// example "pref_news17".
											if(!ad_XmlHelper.getValue(e2, "AD_immagine").equals(""))
												context.storeFilePreference(ad_XmlHelper.getValue(e2, "AD_immagine"), "pref_news" + ad_XmlHelper.getValue(e2, "AD_codice"), "pref_news" + ad_XmlHelper.getValue(e2, "AD_codice"), ad_XmlHelper.getValue(e2, "AD_codice"));
		  									
										}
									}
									child = child.getNextSibling();
								}
							}
						}
						
						if(items.size()>0) {
							// As with movements, the count includes items from earlier pages that
							// are already in the list.
							if(items.size() < totalRecords) {
								// Add a loading item
								items.add(new NewsItem(
										"", "", "", "", "", "", 
										"N" // newitem
										));
							}
						}
					} else {
						// A non-zero AD_stato leaves the list and the counters as they were.
						description = ad_XmlHelper.getValue(e, "AD_descr");
					}
				}
				// This is the caller's own list instance, assigned only when HostData succeeds.
				this.news = items;
			} else {
				// Uses the same zero-padded code format as the movement parser: HD_stato "-5"
				// gives "0005", followed by ")".
				errorMessage = hd_XmlHelper.getValue(hd_e, "HD_descr") + 
						"\n " + context.getString(context.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", context.getApplicationContext().getPackageName())) + 
						String.format("%4s", String.format("%4s", Math.abs(Integer.parseInt(hd_XmlHelper.getValue(hd_e, "HD_stato")))).replace(' ', '0')) + ")";
			}
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Overrides the next block computed from the response.
	 */
	public void setNextBlock(Integer nextBlock) {
		this.nextBlock = nextBlock;
	}

	public String getDescription() {
		return description;
	}

	public List<NewsItem> getNews() {
		return news;
	}

	public Integer getNextBlock() {
		return nextBlock;
	}

	public Integer getRecordsPerBlock() {
		return recordsPerBlock;
	}
	
	
}
