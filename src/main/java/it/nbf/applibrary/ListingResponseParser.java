package it.nbf.applibrary;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns a paged listing into a flat list of FormField rows, with a section header row inserted
 * before each new section.
 */
public class ListingResponseParser
{
	private SharedPreferences preferences;
	private Integer totalRecords = 0, totalBlocks = 0, currentBlock = 0, recordsPerBlock = 0, nextBlock = 1;
	private String hostError = "", appDescription = "", blockCode01 = "", code01 = "", fieldCode01 = "",
		text02 = "", code02 = "", fieldCode02 = "", code03 = "", fieldCode03 = "", text04 = "", fieldCode04 = "",
		text05 = "", fieldCode05 = "", text06 = "", fieldCode06 = "", text07 = "", fieldCode07 = "", unit07 = "", text08 = "", fieldCode08 = "",
		text09 = "", fieldCode09 = "", fieldCode10 = "", fieldCode11 = "", text12 = "", fieldCode12 = "", text13 = "", fieldCode13 = "", feedback = "", lastSectionCode = "", reserved = "";
	private FormField currentSection;
	private List<FormField> sections = new LinkedList<FormField>();
	
	
	public String getHostError()
	{
		return hostError;
	}
	
	public String getAppDescription()
	{
		return appDescription;
	}
	
	public List<FormField> getSections()
	{
		return sections;
	}
	
	public String getBackgroundColor()
	{
		return code01;
	}
	
	public String getLabelColor()
	{
		return fieldCode01;
	}
	
	public String getTitle()
	{
		return text02;
	}
	
	public String getTitleBackgroundColor()
	{
		return code02;
	}
	
	public String getTitleTextColor()
	{
		return fieldCode02;
	}
	
	public String getSectionBackgroundColor()
	{
		return code03;
	}
	
	public String getSectionTextColor()
	{
		return fieldCode03;
	}
	
	public String getDescription()
	{
		return text04;
	}
	
	public String getDescriptionColor()
	{
		return fieldCode04;
	}
	
	public String getInfoText()
	{
		return text05;
	}
	
	public String getInfoIconColor()
	{
		return fieldCode05;
	}
	
	public String getNoticeText()
	{
		return text06;
	}
	
	public String getNoticeColor()
	{
		return fieldCode06;
	}
	
	public String getCancelText()
	{
		return text07;
	}
	
	public String getCancelTextColor()
	{
		return fieldCode07;
	}
	
	public String getInfoUrl()
	{
		return unit07;
	}
	
	public String getConfirmText()
	{
		return text08;
	}
	
	public String getConfirmTextColor()
	{
		return fieldCode08;
	}
	
	public String getFacebookText()
	{
		return text09;
	}
	
	public String getFacebookColor()
	{
		return fieldCode09;
	}
	
	public String getFc10Color()
	{
		return fieldCode10;
	}
	
	public String getFc11Color()
	{
		return fieldCode11;
	}
	
	public String getT12Text()
	{
		return text12;
	}
	
	public String getFc12Color()
	{
		return fieldCode12;
	}
	
	public String getFootnoteText()
	{
		return text13;
	}
	
	public String getFootnoteColor()
	{
		return fieldCode13;
	}
	
	public String getFacebookEnabled()
	{
		return feedback;
	}
	
	public ListingResponseParser(Document document, BaseActivity activity)
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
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
					if (!dataHelper.getValue(e, "AD_stato").equals("0"))
						appDescription = dataHelper.getValue(e, "AD_descr");
					else
					{
						// request was successful
						totalRecords = Integer.parseInt(dataHelper.getValue(e, "AD_numrecordtot"));
						totalBlocks = Integer.parseInt(dataHelper.getValue(e, "AD_numblocchitot"));
						currentBlock = Integer.parseInt(dataHelper.getValue(e, "AD_numblocco"));
						recordsPerBlock = Integer.parseInt(dataHelper.getValue(e, "AD_numrecordblocco"));
						// Example: currentBlock 2 gives nextBlock 3; this does not check against
						// totalBlocks.
						nextBlock = currentBlock + 1;
						blockCode01 = dataHelper.getValue(e, "AD_bc01");
						code01 = dataHelper.getValue(e, "AD_c01");
						fieldCode01 = dataHelper.getValue(e, "AD_fc01");
						text02 = dataHelper.getValue(e, "AD_t02");
						code02 = dataHelper.getValue(e, "AD_c02");
						fieldCode02 = dataHelper.getValue(e, "AD_fc02");
						code03 = dataHelper.getValue(e, "AD_c03");
						fieldCode03 = dataHelper.getValue(e, "AD_fc03");
						text04 = dataHelper.getValue(e, "AD_t04");
						fieldCode04 = dataHelper.getValue(e, "AD_fc04");
						text05 = dataHelper.getValue(e, "AD_t05");
						fieldCode05 = dataHelper.getValue(e, "AD_fc05");
						text06 = dataHelper.getValue(e, "AD_t06");
						fieldCode06 = dataHelper.getValue(e, "AD_fc06");
						text07 = dataHelper.getValue(e, "AD_t07");
						fieldCode07 = dataHelper.getValue(e, "AD_fc07");
						unit07 = dataHelper.getValue(e, "AD_u07");
						text08 = dataHelper.getValue(e, "AD_t08");
						fieldCode08 = dataHelper.getValue(e, "AD_fc08");
						text09 = dataHelper.getValue(e, "AD_t09");
						fieldCode09 = dataHelper.getValue(e, "AD_fc09");
						fieldCode10 = dataHelper.getValue(e, "AD_fc10");
						fieldCode11 = dataHelper.getValue(e, "AD_fc11");
						text12 = dataHelper.getValue(e, "AD_t12");
						fieldCode12 = dataHelper.getValue(e, "AD_fc12");
						text13 = dataHelper.getValue(e, "AD_t13");
						fieldCode13 = dataHelper.getValue(e, "AD_fc13");
						feedback = dataHelper.getValue(e, "AD_regfb");
						// read field information and read data
						NodeList nlf = ((Element)e).getElementsByTagName("AD_ArrayOf_clienteget");
						if  (nlf.getLength() > 0 && nlf.item(0).hasChildNodes())
						{
							Node n = nlf.item(0).getFirstChild();
							while (n != null)
							{
								if (n.getNodeType() == Node.ELEMENT_NODE)
								{
									Element name = (Element)n;
									// Rows without AD_codice are skipped completely and do not
									// change lastSectionCode.
									if (!dataHelper.getValue(name, "AD_codice").equals(""))
									{
											// section title row
											if (!dataHelper.getValue(name, "AD_sezcodice").equals("") && !dataHelper.getValue(name, "AD_seztitolo").equals("") && !lastSectionCode.equals(dataHelper.getValue(name, "AD_sezcodice")))
											{
												currentSection = new FormField(dataHelper.getValue(name, "AD_sezcodice"), dataHelper.getValue(name, "AD_seztitolo"), "", "", "", "", "", "", "", "", "", "", "", "", "", "S");
												sections.add(currentSection);
											}
										// other data rows
										currentSection = new FormField(dataHelper.getValue(name, "AD_sezcodice"), dataHelper.getValue(name, "AD_seztitolo"), dataHelper.getValue(name, "AD_codice"), dataHelper.getValue(name, "AD_titolo"), dataHelper.getValue(name, "AD_valore"),
											dataHelper.getValue(name, "AD_param01"), dataHelper.getValue(name, "AD_param02"), dataHelper.getValue(name, "AD_param03"), dataHelper.getValue(name, "AD_param04"), dataHelper.getValue(name, "AD_param05"), dataHelper.getValue(name, "AD_param06"),
											dataHelper.getValue(name, "AD_param07"), dataHelper.getValue(name, "AD_param08"), dataHelper.getValue(name, "AD_param09"), dataHelper.getValue(name, "AD_param10"), "N");
										sections.add(currentSection);
										lastSectionCode = dataHelper.getValue(name, "AD_sezcodice");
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
