/*
 * Turns a listing response document into screen settings and an ordered list of form rows. The
 * constructor does all the work in one pass, so the getters only return what it stored. It reads
 * the HostData status first and the ApplicationData status second. Only when both are "0" does it
 * fill the paging counters, the text and color values, and the section list. Otherwise it keeps
 * just one error text, and every other value stays at its default.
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

public class ListingResponseParser
{
	private SharedPreferences preferences;
	/**
	 * Paging counters start at 0, with nextBlock at 1; only the success branch changes them.
	 */
	private Integer totalRecords = 0, totalBlocks = 0, currentBlock = 0, recordsPerBlock = 0, nextBlock = 1;
	/**
	 * These stay empty strings unless the success branch of the constructor assigns them.
	 */
	private String hostError = "", appDescription = "", blockCode01 = "", backgroundColor = "", labelColor = "",
		title = "", titleBackgroundColor = "", titleTextColor = "", sectionBackgroundColor = "", sectionTextColor = "", description = "", descriptionColor = "",
		infoText = "", infoIconColor = "", noticeText = "", noticeColor = "", cancelText = "", cancelTextColor = "", infoUrl = "", confirmText = "", confirmTextColor = "",
		facebookText = "", facebookColor = "", fc10Color = "", fc11Color = "", t12Text = "", fc12Color = "", footnoteText = "", footnoteColor = "", facebookEnabled = "", lastSectionCode = "", reserved = "";
	/**
	 * Holds whichever FormField was added last, whether a section header or a data row.
	 */
	private FormField currentSection;
	/**
	 * Headers and data rows share this list in document order; the code tells them apart by the
	 * last FormField argument, "S" for a header and "N" for a data row.
	 */
	private List<FormField> sections = new LinkedList<FormField>();
	
	
	public String getHostError()
	{
		return hostError;
	}
	
	public String getAppDescription()
	{
		return appDescription;
	}
	
	/**
	 * Returns the internal list itself, so any change a caller makes to it is seen by this parser
	 * too.
	 */
	public List<FormField> getSections()
	{
		return sections;
	}
	
	public String getBackgroundColor()
	{
		return backgroundColor;
	}
	
	public String getLabelColor()
	{
		return labelColor;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public String getTitleBackgroundColor()
	{
		return titleBackgroundColor;
	}
	
	public String getTitleTextColor()
	{
		return titleTextColor;
	}
	
	public String getSectionBackgroundColor()
	{
		return sectionBackgroundColor;
	}
	
	public String getSectionTextColor()
	{
		return sectionTextColor;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String getDescriptionColor()
	{
		return descriptionColor;
	}
	
	public String getInfoText()
	{
		return infoText;
	}
	
	public String getInfoIconColor()
	{
		return infoIconColor;
	}
	
	public String getNoticeText()
	{
		return noticeText;
	}
	
	public String getNoticeColor()
	{
		return noticeColor;
	}
	
	public String getCancelText()
	{
		return cancelText;
	}
	
	public String getCancelTextColor()
	{
		return cancelTextColor;
	}
	
	public String getInfoUrl()
	{
		return infoUrl;
	}
	
	public String getConfirmText()
	{
		return confirmText;
	}
	
	public String getConfirmTextColor()
	{
		return confirmTextColor;
	}
	
	public String getFacebookText()
	{
		return facebookText;
	}
	
	public String getFacebookColor()
	{
		return facebookColor;
	}
	
	public String getFc10Color()
	{
		return fc10Color;
	}
	
	public String getFc11Color()
	{
		return fc11Color;
	}
	
	public String getT12Text()
	{
		return t12Text;
	}
	
	public String getFc12Color()
	{
		return fc12Color;
	}
	
	public String getFootnoteText()
	{
		return footnoteText;
	}
	
	public String getFootnoteColor()
	{
		return footnoteColor;
	}
	
	public String getFacebookEnabled()
	{
		return facebookEnabled;
	}
	
	/**
	 * If the document does not hold exactly one HostData element, nothing is parsed, and every
	 * getter returns its default value.
	 */
	public ListingResponseParser(Document document, BaseActivity activity)
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// check framework status
		NodeList nl = document.getElementsByTagName("HostData");
		XmlHelper dataHelper = new XmlHelper(); 
		if (nl.getLength() == 1)
		{
			Element e = (Element)nl.item(0);
			// For HD_stato "-7", Math.abs gives 7, "%4s" pads it to "   7", and replacing the
			// spaces gives "0007". The error then ends with that code and ")" after the localized
			// lbl_errhd text, which is looked up by name. A code longer than four digits is
			// neither padded nor cut. A non-numeric status makes parseInt throw out of the
			// constructor.
			if (!dataHelper.getValue(e, "HD_stato").equals("0"))
				hostError = dataHelper.getValue(e, "HD_descr") + "\n " + activity.getString(activity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", activity.getApplicationContext().getPackageName())) +
					String.format("%4s", String.format("%4s", Math.abs(Integer.parseInt(dataHelper.getValue(e, "HD_stato")))).replace(' ', '0')) + ")";
			else
			{
				// check for application errors
				nl = document.getElementsByTagName("ApplicationData");
				dataHelper = new XmlHelper();
				// As with HostData, an ApplicationData count other than one leaves every value at
				// its default.
				if (nl.getLength() == 1)
				{
					e = (Element)nl.item(0);
					if (!dataHelper.getValue(e, "AD_stato").equals("0"))
						appDescription = dataHelper.getValue(e, "AD_descr");
					else
					{
						// request was successful
						totalRecords = Integer.parseInt(dataHelper.getValue(e, "AD_numrecordtot"));
						// These counters go through Integer.parseInt, so a non-numeric value
						// throws out of the constructor.
						totalBlocks = Integer.parseInt(dataHelper.getValue(e, "AD_numblocchitot"));
						currentBlock = Integer.parseInt(dataHelper.getValue(e, "AD_numblocco"));
						recordsPerBlock = Integer.parseInt(dataHelper.getValue(e, "AD_numrecordblocco"));
						// Derived here instead of read from the document, so a currentBlock of 3
						// gives a nextBlock of 4.
						nextBlock = currentBlock + 1;
						blockCode01 = dataHelper.getValue(e, "AD_bc01");
						backgroundColor = dataHelper.getValue(e, "AD_c01");
						labelColor = dataHelper.getValue(e, "AD_fc01");
						title = dataHelper.getValue(e, "AD_t02");
						titleBackgroundColor = dataHelper.getValue(e, "AD_c02");
						titleTextColor = dataHelper.getValue(e, "AD_fc02");
						sectionBackgroundColor = dataHelper.getValue(e, "AD_c03");
						sectionTextColor = dataHelper.getValue(e, "AD_fc03");
						description = dataHelper.getValue(e, "AD_t04");
						descriptionColor = dataHelper.getValue(e, "AD_fc04");
						infoText = dataHelper.getValue(e, "AD_t05");
						infoIconColor = dataHelper.getValue(e, "AD_fc05");
						noticeText = dataHelper.getValue(e, "AD_t06");
						noticeColor = dataHelper.getValue(e, "AD_fc06");
						cancelText = dataHelper.getValue(e, "AD_t07");
						cancelTextColor = dataHelper.getValue(e, "AD_fc07");
						infoUrl = dataHelper.getValue(e, "AD_u07");
						confirmText = dataHelper.getValue(e, "AD_t08");
						confirmTextColor = dataHelper.getValue(e, "AD_fc08");
						facebookText = dataHelper.getValue(e, "AD_t09");
						facebookColor = dataHelper.getValue(e, "AD_fc09");
						fc10Color = dataHelper.getValue(e, "AD_fc10");
						fc11Color = dataHelper.getValue(e, "AD_fc11");
						t12Text = dataHelper.getValue(e, "AD_t12");
						fc12Color = dataHelper.getValue(e, "AD_fc12");
						footnoteText = dataHelper.getValue(e, "AD_t13");
						footnoteColor = dataHelper.getValue(e, "AD_fc13");
						facebookEnabled = dataHelper.getValue(e, "AD_regfb");
						// read field information and read data
						NodeList nlf = e.getElementsByTagName("AD_ArrayOf_clienteget");
						// Only the first AD_ArrayOf_clienteget element is scanned;
						// getElementsByTagName also matches ones nested at any depth below
						// ApplicationData.
						if  (nlf.getLength() > 0 && nlf.item(0).hasChildNodes())
						{
							Node n = nlf.item(0).getFirstChild();
							while (n != null)
							{
								// Text and whitespace nodes between rows are skipped, so only
								// element children count as rows.
								if (n.getNodeType() == Node.ELEMENT_NODE)
								{
									Element row = (Element)n;
									// A row with an empty AD_codice adds nothing and does not
									// update lastSectionCode.
									if (!dataHelper.getValue(row, "AD_codice").equals(""))
									{
											// section title row
											if (!dataHelper.getValue(row, "AD_sezcodice").equals("") && !dataHelper.getValue(row, "AD_seztitolo").equals("") && !lastSectionCode.equals(dataHelper.getValue(row, "AD_sezcodice")))
											{
												// A header is added only when the section code and
												// title are both non-empty and the code differs from
												// the previous row's. Rows with codes A, A, B give
												// header A, row, row, header B, row; codes A, B, A
												// give a second header for A.
												currentSection = new FormField(dataHelper.getValue(row, "AD_sezcodice"), dataHelper.getValue(row, "AD_seztitolo"), "", "", "", "", "", "", "", "", "", "", "", "", "", "S");
												sections.add(currentSection);
											}
										// other data rows
										currentSection = new FormField(dataHelper.getValue(row, "AD_sezcodice"), dataHelper.getValue(row, "AD_seztitolo"), dataHelper.getValue(row, "AD_codice"), dataHelper.getValue(row, "AD_titolo"), dataHelper.getValue(row, "AD_valore"),
											dataHelper.getValue(row, "AD_param01"), dataHelper.getValue(row, "AD_param02"), dataHelper.getValue(row, "AD_param03"), dataHelper.getValue(row, "AD_param04"), dataHelper.getValue(row, "AD_param05"), dataHelper.getValue(row, "AD_param06"),
											dataHelper.getValue(row, "AD_param07"), dataHelper.getValue(row, "AD_param08"), dataHelper.getValue(row, "AD_param09"), dataHelper.getValue(row, "AD_param10"), "N");
										sections.add(currentSection);
										// The code is recorded even when the title is empty, so a
										// later titled row with the same code gets no header.
										lastSectionCode = dataHelper.getValue(row, "AD_sezcodice");
									}
								}
								n = n.getNextSibling();
							}
						}
					}
				}
			}
		}
	}
}
