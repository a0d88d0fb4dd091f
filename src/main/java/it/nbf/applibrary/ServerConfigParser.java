/*
 * Turns a server configuration XML document into stored app settings and a list of menu entries.
 * The constructor does all the work. It first requires exactly one HostData element whose HD_stato
 * is "0", then exactly one ApplicationData element whose AD_stato is "0". Only then does it copy
 * many values from that element into the default SharedPreferences through one editor, ending with
 * a single commit. Along the way it walks the AD_ArrayOf_menulist children, writing per-section
 * settings and filling the sections list with header and item CardRecord entries; when a status
 * check fails it fills errorMessage or description instead, and callers read the outcome through
 * the getters after construction.
 */
package it.nbf.applibrary;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The object is a one-shot result holder: all parsing happens in the constructor, so the getters
 * only report what that single pass left behind.
 */
public class ServerConfigParser {
	
	/**
	 * Default shared preferences of the activity given to the constructor; used only to obtain the
	 * editor.
	 */
	private SharedPreferences 	preferences;
	/**
	 * Collects every write of the parse; it stays null unless both status checks pass, and its
	 * changes reach storage only through the commit at the end of the constructor.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Menu entries in document order, mixing header records (last constructor argument "S") and
	 * item records ("N").
	 */
	private ArrayList<CardRecord> sections					= new ArrayList<CardRecord>();
	/**
	 * Most recently built record, used only as a temporary while adding to sections.
	 */
	private CardRecord			currentSection;
	/**
	 * AD_sezcodice of the previous menu item, used to detect when a new section starts; because it
	 * starts as the empty string, a first item with an empty section code gets no header.
	 */
	private String				lastSectionCode				= "";
	/**
	 * Set only when HD_stato is not "0"; stays empty otherwise.
	 */
	private String				errorMessage							= "";
	/**
	 * Set from AD_descr only when HostData passes but AD_stato is not "0".
	 */
	private String				description								= "";
	
	
	/**
	 * Parses serverConfig and writes into the preferences of activity, which also supplies string
	 * resources looked up by name.
	 */
	public ServerConfigParser(Document serverConfig, final BaseActivity activity) {
		this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		
		NodeList nodeList;
		Node currentNode;
		Element element;
		XmlHelper xmlHelper;
		
		// index and arrayParam are reused by the card-addition, GAME and MOVREG pipe splits below.
		int index;
		String[] arrayParam;
		
		// Anything but exactly one HostData element skips everything silently: no preference is
		// written and both messages stay empty.
		nodeList = serverConfig.getElementsByTagName("HostData");
		xmlHelper = new XmlHelper();
		if (nodeList.getLength() == 1) {
			currentNode 	= nodeList.item(0);
			element 		= (Element) currentNode;
			// Only an HD_stato of exactly "0" goes on; any other value builds errorMessage in the
			// else branch at the end.
			if (xmlHelper.getValue(element, "HD_stato").equals("0")) {
				nodeList = serverConfig.getElementsByTagName("ApplicationData");
				xmlHelper = new XmlHelper();
				// As with HostData, anything but exactly one ApplicationData element writes
				// nothing and leaves description empty.
				if (nodeList.getLength() == 1) {
					currentNode = nodeList.item(0);
					element 		= (Element) currentNode;
					// AD_stato "0" is the only value that leads to writing preferences.
					if (xmlHelper.getValue(element, "AD_stato").equals("0")) {
						// The editor is created only here, so putPreference and every put below
						// depend on reaching this point.
						this.editor = preferences.edit();
						this.editor.putString("pref_servtipo", xmlHelper.getValue(element, "AD_SERV_tiposerv"));
						this.editor.putString("pref_servnumpdv", xmlHelper.getValue(element, "AD_SERV_numpdv"));
						// An empty AD_SERV_importovaluta falls back to the string resource named
						// lbl_euro, found by name through getIdentifier in the application
						// package.
						this.editor.putString("pref_servimportovaluta", ((xmlHelper.getValue(element, "AD_SERV_importovaluta").equals("") ? activity.getString(activity.getApplicationContext().getResources().getIdentifier("lbl_euro", "string", activity.getApplicationContext().getPackageName())) :  xmlHelper.getValue(element, "AD_SERV_importovaluta"))));
						try {
							// Credentials are overwritten only when both login and password are
							// non-empty; otherwise the previously stored pair is left as it was.
							if((!xmlHelper.getValue(element, "AD_UTE_login").equals("")) && (!xmlHelper.getValue(element, "AD_UTE_pwd").equals(""))) {
								this.editor.putString("pref_login",xmlHelper.getValue(element, "AD_UTE_login"));
						        this.editor.putString("pref_password",xmlHelper.getValue(element, "AD_UTE_pwd"));						    
						    }
						}catch (Exception e) {					
						}						
						// Client profile fields are copied with putString directly, unlike the
						// graphic settings, so an empty value replaces the stored one.
						this.editor.putString("pref_utentedatalastacc", xmlHelper.getValue(element, "AD_UTE_datalastacc"));
						this.editor.putString("pref_clientemostra", xmlHelper.getValue(element, "AD_CLI_mostra"));
						this.editor.putString("pref_clientedescr", xmlHelper.getValue(element, "AD_CLI_clientedescr"));
						this.editor.putString("pref_clienteindirizzo", xmlHelper.getValue(element, "AD_CLI_indirizzo"));
						this.editor.putString("pref_clientecap", xmlHelper.getValue(element, "AD_CLI_cap"));
						this.editor.putString("pref_clientecitta", xmlHelper.getValue(element, "AD_CLI_citta"));
						this.editor.putString("pref_clienteprov", xmlHelper.getValue(element, "AD_CLI_prov"));
						this.editor.putString("pref_clientenazione", xmlHelper.getValue(element, "AD_CLI_nazione"));
						this.editor.putString("pref_clientemail", xmlHelper.getValue(element, "AD_CLI_email"));
						this.editor.putString("pref_clientetel", xmlHelper.getValue(element, "AD_CLI_tel"));
						this.editor.putString("pref_clientefax", xmlHelper.getValue(element, "AD_CLI_fax"));
						this.editor.putString("pref_clientecell", xmlHelper.getValue(element, "AD_CLI_cell"));
						this.editor.putString("pref_clientenazione", xmlHelper.getValue(element, "AD_CLI_nazione"));                  
						this.editor.putString("pref_clientemodificaprofilo", xmlHelper.getValue(element, "AD_CLI_update"));
						// AD_CRD_num picks the card layout: empty goes to the single-card else
						// branch further down; a number above 1 writes indexed keys; any other
						// number writes the 00 keys from unsuffixed tags; a non-numeric value
						// falls into the catch that writes unsuffixed keys.
						if (!xmlHelper.getValue(element, "AD_CRD_num").equals("")) {
						    try {
						        this.editor.putString("pref_clientecardnum", xmlHelper.getValue(element, "AD_CRD_num"));						    
						        // Example: AD_CRD_num "3" loops i = 0, 1, 2, and %02d turns the
						        // index into suffixes 00, 01, 02 on both the XML tag and the key,
						        // e.g. AD_CRD_pwd01 into pref_clientecardpwd01. The count is
						        // reparsed on every loop test.
						        if (Integer.parseInt(xmlHelper.getValue(element, "AD_CRD_num")) > 1) {
							        for (int i=0; i < Integer.parseInt(xmlHelper.getValue(element, "AD_CRD_num")); i++ ){
							            try {							                
								        	this.editor.putString("pref_clienteidcard"+ String.format("%02d", i), xmlHelper.getValue(element, "AD_CRD_idcard"+ String.format("%02d", i)));
							                this.editor.putString("pref_clientecardpwd"+ String.format("%02d", i), xmlHelper.getValue(element, "AD_CRD_pwd"+ String.format("%02d", i)));
							                this.editor.putString("pref_clienteblacklist"+ String.format("%02d", i), xmlHelper.getValue(element, "AD_CRD_blacklist"+ String.format("%02d", i)));
							                this.editor.putString("pref_clientesaldor"+ String.format("%02d", i), xmlHelper.getValue(element, "AD_CRD_saldor"+ String.format("%02d", i)));
							                this.editor.putString("pref_clientesaldop"+ String.format("%02d", i), xmlHelper.getValue(element, "AD_CRD_saldop"+ String.format("%02d", i)));
							                this.editor.putString("pref_clientedatalastr"+ String.format("%02d", i), xmlHelper.getValue(element, "AD_CRD_datalastr"+ String.format("%02d", i)));
							                this.editor.putString("pref_clientedatalastp"+ String.format("%02d", i), xmlHelper.getValue(element, "AD_CRD_datalastp"+ String.format("%02d", i)));
							                this.editor.putString("pref_clientestato"+ String.format("%02d", i), xmlHelper.getValue(element, "AD_CRD_statocard"+ String.format("%02d", i)));
								        } catch (Exception e) {	
								        	// If any put for one index throws, this catch rewrites
								        	// the 00 keys from the 00 tags and the loop continues
								        	// with the next index.
								        	this.editor.putString("pref_clienteidcard"+ "00", xmlHelper.getValue(element, "AD_CRD_idcard"+"00"));
							                this.editor.putString("pref_clientecardpwd"+ "00", xmlHelper.getValue(element, "AD_CRD_pwd"+"00"));
							                this.editor.putString("pref_clienteblacklist"+ "00", xmlHelper.getValue(element, "AD_CRD_blacklist"+"00"));
							                this.editor.putString("pref_clientesaldor"+ "00", xmlHelper.getValue(element, "AD_CRD_saldor"+"00"));
							                this.editor.putString("pref_clientesaldop"+ "00", xmlHelper.getValue(element, "AD_CRD_saldop"+"00"));
							                this.editor.putString("pref_clientedatalastr"+ "00", xmlHelper.getValue(element, "AD_CRD_datalastr"+"00"));
							                this.editor.putString("pref_clientedatalastp"+ "00", xmlHelper.getValue(element, "AD_CRD_datalastp"+"00"));
							                this.editor.putString("pref_clientestato"+ "00", xmlHelper.getValue(element, "AD_CRD_statocard"+"00"));			                
								        }						                							            			            
							    	}
						        } else {		        	
							        // With a count of 1, 0 or below, the XML values come from
							        // unsuffixed tags but are stored under the 00-suffixed keys,
							        // the same keys the first card gets in the multi-card layout.
							        this.editor.putString("pref_clienteidcard00", xmlHelper.getValue(element, "AD_CRD_idcard"));
				                    this.editor.putString("pref_clientecardpwd00", xmlHelper.getValue(element, "AD_CRD_pwd"));
				                    this.editor.putString("pref_clienteblacklist00", xmlHelper.getValue(element, "AD_CRD_blacklist"));
					                this.editor.putString("pref_clientesaldor00", xmlHelper.getValue(element, "AD_CRD_saldor"));
					                this.editor.putString("pref_clientesaldop00", xmlHelper.getValue(element, "AD_CRD_saldop"));
					                this.editor.putString("pref_clientedatalastr00", xmlHelper.getValue(element, "AD_CRD_datalastr"));
					                this.editor.putString("pref_clientedatalastp00", xmlHelper.getValue(element, "AD_CRD_datalastp"));
					                this.editor.putString("pref_clientestato00", xmlHelper.getValue(element, "AD_CRD_statocard"));
					            } 
						    } catch (Exception e) {						    
							    // Reached when AD_CRD_num is not a number: parseInt throws and the
							    // card values go to the unsuffixed keys instead of the 00 keys.
							    this.editor.putString("pref_clienteidcard", xmlHelper.getValue(element, "AD_CRD_idcard"));
			                    this.editor.putString("pref_clientecardpwd", xmlHelper.getValue(element, "AD_CRD_pwd"));
			                    this.editor.putString("pref_clienteblacklist", xmlHelper.getValue(element, "AD_CRD_blacklist"));
				                this.editor.putString("pref_clientesaldor", xmlHelper.getValue(element, "AD_CRD_saldor"));
				                this.editor.putString("pref_clientesaldop", xmlHelper.getValue(element, "AD_CRD_saldop"));
				                this.editor.putString("pref_clientedatalastr", xmlHelper.getValue(element, "AD_CRD_datalastr"));
				                this.editor.putString("pref_clientedatalastp", xmlHelper.getValue(element, "AD_CRD_datalastp"));
				                this.editor.putString("pref_clientestato", xmlHelper.getValue(element, "AD_CRD_statocard"));
						    }
						    // These card-addition settings are written whenever AD_CRD_num is
						    // non-empty, whatever the count parsing did.
						    this.editor.putString("pref_clientecardadd", xmlHelper.getValue(element, "AD_CRD_add"));
						    this.editor.putString("pref_clientecardvirtadd", xmlHelper.getValue(element, "AD_CRD_add_virt"));
						    this.editor.putString("pref_clientecardvirtaddmessaggio01", xmlHelper.getValue(element, "AD_CRD_add_virt_messaggio01"));
						    this.editor.putString("pref_clientecardvirtaddmessaggio02", xmlHelper.getValue(element, "AD_CRD_add_virt_messaggio02"));						    	
						    this.editor.putString("pref_clientecardphysadd", xmlHelper.getValue(element, "AD_CRD_add_phys"));
						    this.editor.putString("pref_clientecardphysaddmessaggio01", xmlHelper.getValue(element, "AD_CRD_add_phys_messaggio01"));						    
						    this.editor.putString("pref_clientecardphysaddmessaggio02", xmlHelper.getValue(element, "AD_CRD_add_phys_messaggio02"));
						    this.editor.putString("pref_clientecardphysaddparam", xmlHelper.getValue(element, "AD_CRD_add_phys_param"));
						    // AD_CRD_add_phys_param is a pipe-separated list; split with limit -1
						    // keeps trailing empty fields, e.g. "A|B||" gives four fields, storing
						    // A in pref_supportocardadd, B in pref_tipoopecardadd and empty
						    // strings in the next two keys.
						    if (!xmlHelper.getValue(element, "AD_CRD_add_phys_param").equals("")) {
						        try {
						        	arrayParam = xmlHelper.getValue(element, "AD_CRD_add_phys_param").split("\\|", -1);
						        	if (arrayParam.length > 0) {
							        	// Each position maps to one fixed key; fields past index 8
							        	// are ignored, and keys for positions not present keep
							        	// their earlier stored values.
							        	for (index = 0; index < arrayParam.length; index++) {
								        	if (index == 0) {
								        		this.editor.putString("pref_supportocardadd", arrayParam[index]);
								            } else if (index == 1) {
								                this.editor.putString("pref_tipoopecardadd", arrayParam[index]);	
								            } else if (index == 2) {
								                this.editor.putString("pref_tipoformatocardadd", arrayParam[index]);
								            } else if (index == 3) {
								                this.editor.putString("pref_formatocardadd", arrayParam[index]);                        
								            } else if (index == 4) {
								                this.editor.putString("pref_minlencardadd", arrayParam[index]);                        
								            } else if (index == 5) {
								                this.editor.putString("pref_maxlencardadd", arrayParam[index]);
								            } else if (index == 6) {
								                this.editor.putString("pref_messaggio01cardadd", arrayParam[index]);
								            } else if (index == 7) {
								                this.editor.putString("pref_messaggio02cardadd", arrayParam[index]);
								            } else if (index == 8) {
								                this.editor.putString("pref_messaggiohelpcardadd", arrayParam[index]);
								            }   
								        }
						        	}
							    } catch (Exception e) {					
								} 
						    }					    
						    this.editor.putString("pref_clientecardphysaddpinparam", xmlHelper.getValue(element, "AD_CRD_add_phys_pin_param"));
						} else {
							// With an empty AD_CRD_num only unsuffixed card keys are written, and
							// pref_clientepin receives the same AD_CRD_pwd value as
							// pref_clientecardpwd.
							this.editor.putString("pref_clienteidcard", xmlHelper.getValue(element, "AD_CRD_idcard"));
			                this.editor.putString("pref_clientecardpwd", xmlHelper.getValue(element, "AD_CRD_pwd"));				                				                
			                this.editor.putString("pref_clientestato", xmlHelper.getValue(element, "AD_CRD_statocard"));
			                this.editor.putString("pref_clienteblacklist", xmlHelper.getValue(element, "AD_CRD_blacklist"));
			                this.editor.putString("pref_clientesaldor", xmlHelper.getValue(element, "AD_CRD_saldor"));
			                this.editor.putString("pref_clientesaldop", xmlHelper.getValue(element, "AD_CRD_saldop"));
			                this.editor.putString("pref_clientedatalastr", (xmlHelper.getValue(element, "AD_CRD_datalastr").equals("")) ? xmlHelper.getValue(element, "AD_CRD_datalastr") : xmlHelper.getValue(element, "AD_CRD_datalastr"));
			                this.editor.putString("pref_clientedatalastp", (xmlHelper.getValue(element, "AD_CRD_datalastp").equals("")) ? xmlHelper.getValue(element, "AD_CRD_datalastp") : xmlHelper.getValue(element, "AD_CRD_datalastp"));
			                // A CARD menu entry later in this constructor also writes
			                // pref_clientevirtuale when AD_CRD_num is empty, so that later value
			                // is the one committed.
			                this.editor.putString("pref_clientevirtuale", xmlHelper.getValue(element, "AD_CRD_virtuale"));
			                this.editor.putString("pref_clientepin",xmlHelper.getValue(element, "AD_CRD_pwd"));						    
						}
					    // Company details are written on every accepted config, independent of the
					    // card branch.
					    this.editor.putString("pref_aziendamostra", xmlHelper.getValue(element, "AD_AZI_anag"));
					    this.editor.putString("pref_aziendaragsoc", xmlHelper.getValue(element, "AD_AZI_ragsoc"));
					    this.editor.putString("pref_aziendaindirizzo", xmlHelper.getValue(element, "AD_AZI_indirizzo"));
					    this.editor.putString("pref_aziendacap", xmlHelper.getValue(element, "AD_AZI_cap"));			    
					    this.editor.putString("pref_aziendacitta", xmlHelper.getValue(element, "AD_AZI_citta"));
					    this.editor.putString("pref_aziendaprov", xmlHelper.getValue(element, "AD_AZI_prov"));
					    this.editor.putString("pref_aziendanazione", xmlHelper.getValue(element, "AD_AZI_nazione"));
					    this.editor.putString("pref_aziendaemail", xmlHelper.getValue(element, "AD_AZI_email"));
					    // Slashes in phone and fax become dashes, e.g. "12/34" is stored as
					    // "12-34".
					    this.editor.putString("pref_aziendatel", xmlHelper.getValue(element, "AD_AZI_tel").replace("/", "-"));
					    this.editor.putString("pref_aziendafax", xmlHelper.getValue(element, "AD_AZI_fax").replace("/", "-"));
					    this.editor.putString("pref_aziendadescr1", xmlHelper.getValue(element, "AD_AZI_descr1"));
					    this.editor.putString("pref_aziendadescr2", xmlHelper.getValue(element, "AD_AZI_descr2"));
					    this.editor.putString("pref_aziendalogosplash", xmlHelper.getValue(element, "AD_GRAF_bg04"));				    				    
					    // Set to "S" on every accepted config.
					    this.editor.putString("pref_frommain","S");
					    /* GRAFICA */				    
					    putPreference("pref_digit0",	xmlHelper.getValue(element, "AD_GRAF_digit_0"));
					    putPreference("pref_digit1",	xmlHelper.getValue(element, "AD_GRAF_digit_1"));
					    putPreference("pref_digit2",	xmlHelper.getValue(element, "AD_GRAF_digit_2"));
					    putPreference("pref_digit3",	xmlHelper.getValue(element, "AD_GRAF_digit_3"));
					    putPreference("pref_digit4",	xmlHelper.getValue(element, "AD_GRAF_digit_4"));
					    putPreference("pref_digit5",	xmlHelper.getValue(element, "AD_GRAF_digit_5"));
					    putPreference("pref_digit6",	xmlHelper.getValue(element, "AD_GRAF_digit_6"));
					    putPreference("pref_digit7",	xmlHelper.getValue(element, "AD_GRAF_digit_7"));
					    putPreference("pref_digit8",	xmlHelper.getValue(element, "AD_GRAF_digit_8"));
					    putPreference("pref_digit9",	xmlHelper.getValue(element, "AD_GRAF_digit_9"));			 
					    putPreference("pref_digitcomma",	xmlHelper.getValue(element, "AD_GRAF_digit_comma"));
					    putPreference("pref_digiteuro",		xmlHelper.getValue(element, "AD_GRAF_digit_euro"));
					    putPreference("pref_digitminus",	xmlHelper.getValue(element, "AD_GRAF_digit_minussign"));
					    putPreference("pref_digitpoint",	xmlHelper.getValue(element, "AD_GRAF_digit_point"));				
					    putPreference("pref_menuicon",	xmlHelper.getValue(element, "AD_GRAF_bgb06"));
					    putPreference("pref_backicon",	xmlHelper.getValue(element, "AD_GRAF_bgb07"));
					    putPreference("pref_actionicon",	xmlHelper.getValue(element, "AD_GRAF_bgb08"));
					    putPreference("pref_refreshicon",	xmlHelper.getValue(element, "AD_GRAF_bgb09"));						    							
					    putPreference("pref_menulogo",	xmlHelper.getValue(element, "AD_GRAF_hbg03"));
					    putPreference("pref_c01",	xmlHelper.getValue(element, "AD_GRAF_c01"));
					    putPreference("pref_fc01",	xmlHelper.getValue(element, "AD_GRAF_fc01"));					    					    			    					    
					    putPreference("pref_c02",	xmlHelper.getValue(element, "AD_GRAF_c02"));
					    putPreference("pref_fc02",	xmlHelper.getValue(element, "AD_GRAF_fc02"));
					    putPreference("pref_bc02",	xmlHelper.getValue(element, "AD_GRAF_bc02"));		
					    putPreference("pref_c03",	xmlHelper.getValue(element, "AD_GRAF_c03"));
					    putPreference("pref_fc03",	xmlHelper.getValue(element, "AD_GRAF_fc03"));			    					    
					    putPreference("pref_cc03",	xmlHelper.getValue(element, "AD_GRAF_cc03"));
					    putPreference("pref_cfc03",	xmlHelper.getValue(element, "AD_GRAF_cfc03"));
					    putPreference("pref_cbc03",	xmlHelper.getValue(element, "AD_GRAF_cbc03"));				    
					    putPreference("pref_sc03",	xmlHelper.getValue(element, "AD_GRAF_sc03"));
					    putPreference("pref_tb06",	xmlHelper.getValue(element, "AD_GRAF_tb06"));			    
					    putPreference("pref_cb06",	xmlHelper.getValue(element, "AD_GRAF_cb06"));
					    putPreference("pref_tb07",	xmlHelper.getValue(element, "AD_GRAF_tb07"));
					    putPreference("pref_cb07",	xmlHelper.getValue(element, "AD_GRAF_cb07"));			    
					    putPreference("pref_tb08",	xmlHelper.getValue(element, "AD_GRAF_tb08"));
					    putPreference("pref_cb08",	xmlHelper.getValue(element, "AD_GRAF_cb08"));	
					    putPreference("pref_cb09",	xmlHelper.getValue(element, "AD_GRAF_cb09"));			    
					    putPreference("pref_tb09",	xmlHelper.getValue(element, "AD_GRAF_tb09"));			    
					    putPreference("pref_aic10",	xmlHelper.getValue(element, "AD_GRAF_aic10"));			    
					    putPreference("pref_ais10",	xmlHelper.getValue(element, "AD_GRAF_ais10"));			    
					    putPreference("pref_c04",	xmlHelper.getValue(element, "AD_GRAF_c04"));
					    putPreference("pref_c11",	xmlHelper.getValue(element, "AD_GRAF_c11"));		
					    putPreference("pref_fc11",	xmlHelper.getValue(element, "AD_GRAF_fc11"));			    
					    putPreference("pref_ca03",	xmlHelper.getValue(element, "AD_GRAF_ca03"));
					    putPreference("pref_lv03",	xmlHelper.getValue(element, "AD_GRAF_lv03"));
					    putPreference("pref_lvc03",	xmlHelper.getValue(element, "AD_GRAF_lvc03"));				    
					    putPreference("pref_lva03",	xmlHelper.getValue(element, "AD_GRAF_lva03"));
					    putPreference("pref_tad03",	xmlHelper.getValue(element, "AD_GRAF_tad03"));	
					    putPreference("pref_scc03",	xmlHelper.getValue(element, "AD_GRAF_scc03"));					    
					    /* PARAM  EXTRA */
					    try {
							// Stored before parsing, so pref_extranumparam keeps the raw
							// AD_PARAM_num text even when parseInt then fails and the loop never
							// runs.
							this.editor.putString("pref_extranumparam", xmlHelper.getValue(element, "AD_PARAM_num"));
									for (int i=0; i < Integer.parseInt(xmlHelper.getValue(element, "AD_PARAM_num")); i++ ){
									    try {		
									    	// Extra parameters are numbered from 1: AD_PARAM_num
									    	// "2" copies AD_PARAM_extra01 and AD_PARAM_extra02 to
									    	// pref_extraparam01 and pref_extraparam02.
									    	this.editor.putString("pref_extraparam"+ String.format("%02d", i+1), xmlHelper.getValue(element, "AD_PARAM_extra"+ String.format("%02d", (i+1))));
									    } catch (Exception e) {
									    }
									}
						} catch (Exception e) {
						}
					    /* SEZIONI MENU */					    					    
					    try {
					        // Only the first AD_ArrayOf_menulist is read, and its element children
					        // are the menu items. Any exception in this block stops menu
					        // processing, but puts already made stay in the editor and are still
					        // committed below.
					        NodeList nodeListSection		= element.getElementsByTagName("AD_ArrayOf_menulist");
					        // A list with no children leaves pref_menupers unwritten and adds no
					        // sections.
					        if (nodeListSection == null || nodeListSection.item(0).hasChildNodes() == false) {
					        } else {
						        // The loop has no exit test of its own; it ends when the sibling
						        // chain runs out.
						        for (Node nodeSection = nodeListSection.item(0).getFirstChild(); ; nodeSection = nodeSection.getNextSibling()) {
						            if (nodeSection == null) {
						            	// pref_menupers becomes "S" only after every child has
						            	// been walked without an exception.
						            	this.editor.putString("pref_menupers", "S");
						            	break;
							        } else {
							        	// Text and other non-element children, such as whitespace
							        	// between items, are skipped.
							        	if (nodeSection.getNodeType() == Node.ELEMENT_NODE) {
							                Element elementSection = (Element) nodeSection;
							                
							                // Items with an empty AD_codice are ignored entirely:
							                // no preference and no CardRecord.
							                if (!xmlHelper.getValue(elementSection, "AD_codice").equals("") && xmlHelper.getValue(elementSection, "AD_codice") != null) {
							                	if (xmlHelper.getValue(elementSection, "AD_codice").equals("CARD")) {
								                    // Single-card layout when AD_CRD_num is empty or
								                    // "1": each value goes to both the 00 key and the
								                    // unsuffixed key.
								                    if (xmlHelper.getValue(element, "AD_CRD_num").equals("") || xmlHelper.getValue(element, "AD_CRD_num").equals("1")) {
									                    this.editor.putString("pref_urlf00",xmlHelper.getValue(elementSection, "AD_param01"));
									                    this.editor.putString("pref_urlr00",xmlHelper.getValue(elementSection, "AD_param02"));
									                    this.editor.putString("pref_urlf",xmlHelper.getValue(elementSection, "AD_param01"));
									                    this.editor.putString("pref_urlr",xmlHelper.getValue(elementSection, "AD_param02"));									                  									                    									                    
									                    if (!xmlHelper.getValue(elementSection, "AD_param03").equals("")) {
									                        // AD_param03 holds pipe-separated fields: field 0 is
									                        // the S/N flag for cardretro and clientevirtuale,
									                        // field 1 the S/N flag for cardmostraid, fields 2
									                        // and 3 the tipocod and valoricod values.
									                        String[] parameters = xmlHelper.getValue(elementSection, "AD_param03").split("\\|", -1);
										                    try {
										                        // An empty or "S" first field stores "S"; anything
										                        // else stores "N".
										                        this.editor.putString("pref_cardretro00",(parameters[0].equals("S") || parameters[0].equals("")) ? "S" :"N");
					                                            this.editor.putString("pref_clientevirtuale00",(parameters[0].equals("S") || parameters[0].equals("")) ? "S" :"N");
					                                            this.editor.putString("pref_cardretro",(parameters[0].equals("S") || parameters[0].equals("")) ? "S" :"N");
					                                            this.editor.putString("pref_clientevirtuale",(parameters[0].equals("S") || parameters[0].equals("")) ? "S" :"N");
					                                        } catch (Exception e) {
				                                                this.editor.putString("pref_cardretro00","S");
				                                                this.editor.putString("pref_clientevirtuale00","S");
				                                                this.editor.putString("pref_cardretro","S");
				                                                this.editor.putString("pref_clientevirtuale","S");
					                                        }					                                        
					                                        try {					                                        
					                                        	// A missing second field throws out of bounds and
					                                        	// the catch stores "N"; e.g. AD_param03 "N" gives
					                                        	// cardretro N and cardmostraid N.
					                                        	this.editor.putString("pref_cardmostraid00",parameters[1].equals("S") ? "S" :"N");
					                                        	this.editor.putString("pref_cardmostraid",parameters[1].equals("S") ? "S" :"N");
					                                        } catch (Exception ex) {
		                                                        this.editor.putString("pref_cardmostraid00","N");
		                                                        this.editor.putString("pref_cardmostraid","N");
					                                        }
					                                        
					                                        try {
					                                        	// If field 2 or 3 is missing, the catch resets all
					                                        	// four keys to empty, including any already written
					                                        	// in this try.
					                                        	this.editor.putString("pref_cardtipocod00",parameters[2]);
					                                        	this.editor.putString("pref_cardvaloricod00",parameters[3]);
					                                        	this.editor.putString("pref_cardtipocod",parameters[2]);
					                                        	this.editor.putString("pref_cardvaloricod",parameters[3]);
					                                        } catch (Exception ex) {
					                                        	this.editor.putString("pref_cardtipocod00","");
		                                                        this.editor.putString("pref_cardvaloricod00","");
		                                                        this.editor.putString("pref_cardtipocod","");
		                                                        this.editor.putString("pref_cardvaloricod","");
					                                        }
									                    } else {
									                        // With an empty AD_param03 both flags default to "S"
									                        // and the mostraid and code keys are not touched.
									                        this.editor.putString("pref_cardretro00","S");
						                                    this.editor.putString("pref_clientevirtuale00","S");
						                                    this.editor.putString("pref_cardretro","S");
						                                    this.editor.putString("pref_clientevirtuale","S");
									                    }
								                    } else {
								                    	// Multi-card layout: AD_param01, AD_param02 and
								                    	// AD_param03 each hold one value per card separated
								                    	// by '#', and card i uses entry i, e.g. AD_param01
								                    	// "u0#u1" with two cards stores u0 in pref_urlf00
								                    	// and u1 in pref_urlf01.
								                    	try {
									                    	String[] arrayParamUrlF = xmlHelper.getValue(elementSection, "AD_param01").split("\\#", -1);
									                    	String[] arrayParamUrlR = xmlHelper.getValue(elementSection, "AD_param02").split("\\#", -1);
									                    	String[] arrayParamConfig = xmlHelper.getValue(elementSection, "AD_param03").split("\\#", -1);
										                    // The loop count comes from AD_CRD_num, not from the
										                    // number of '#' entries; a count that fails to parse
										                    // throws into the outer empty catch and skips every
										                    // card.
										                    for (int i=0; i < Integer.parseInt(xmlHelper.getValue(element, "AD_CRD_num")); i++ ){
										                    	try {
											                        // A card with no matching entry throws out of bounds
											                        // and is skipped, so its key keeps its previous
											                        // value.
											                        this.editor.putString("pref_urlf"+ String.format("%02d", i), arrayParamUrlF[i]);
											                    } catch (Exception e) {									        	
														    	}
										                    	
										                    	try {
											                        this.editor.putString("pref_urlr"+ String.format("%02d", i), arrayParamUrlR[i]);
											                    } catch (Exception e) {
														    	}
										                    	
										                    	try {
												                    	// An empty per-card config sets only the two flags
												                    	// to "S"; a non-empty one is split on '|' and read
												                    	// field by field like the single-card AD_param03.
												                    	if (arrayParamConfig[i].equals("")) {
												                    		this.editor.putString("pref_cardretro"+ String.format("%02d", i), "S");
										                            		this.editor.putString("pref_clientevirtuale"+ String.format("%02d", i), "S");
												                    	} else {
												                    		String[] parameters2 = arrayParamConfig[i].split("\\|", -1);
													                        try {
													                        	this.editor.putString("pref_cardretro"+ String.format("%02d", i), (parameters2[0].equals("S") || parameters2[0].equals("")) ? "S" :"N");
											                                	this.editor.putString("pref_clientevirtuale"+ String.format("%02d", i), (parameters2[0].equals("S") || parameters2[0].equals("")) ? "S" :"N");
											                                } catch (Exception e) {
										                                        this.editor.putString("pref_cardretro"+ String.format("%02d", i),"S");
										                                        this.editor.putString("pref_clientevirtuale"+ String.format("%02d", i),"S");
										                                    }
								                                            
											                                try {					                                        
												                                this.editor.putString("pref_cardmostraid"+ String.format("%02d", i), parameters2[1].equals("S") ? "S" :"N");
											                                } catch (Exception ex) {
				                                                                this.editor.putString("pref_cardmostraid"+ String.format("%02d", i),"N");
									                                        }
											                                
										
											                                try {
											                                	this.editor.putString("pref_cardtipocod"+ String.format("%02d", i), parameters2[2]);
											                                	this.editor.putString("pref_cardvaloricod"+ String.format("%02d", i), parameters2[3]);										                                	
											                                } catch (Exception ex) {
					                                                        	this.editor.putString("pref_cardtipocod"+ String.format("%02d", i),"");
					                                                        	this.editor.putString("pref_cardvaloricod"+ String.format("%02d", i),"");
						                                                    }
											                    		}
										                    		} catch (Exception ex) { }
												                    
										                    }
								                    	} catch (Exception e) {
								                    	}
								                    }								                    							                      							                       
								                } else if (xmlHelper.getValue(elementSection, "AD_codice").equals("CONTACTS")) {
								                    // CONTACTS stores its first five parameters as logo
								                    // and four description lines.
								                    this.editor.putString("pref_aziendalogo",xmlHelper.getValue(elementSection, "AD_param01"));
								                    this.editor.putString("pref_contactsdescr1",xmlHelper.getValue(elementSection, "AD_param02"));
								                    this.editor.putString("pref_contactsdescr2",xmlHelper.getValue(elementSection, "AD_param03"));
								                    this.editor.putString("pref_contactsdescr3",xmlHelper.getValue(elementSection, "AD_param04"));
								                    this.editor.putString("pref_contactsdescr4",xmlHelper.getValue(elementSection, "AD_param05"));		                
								                } else if (xmlHelper.getValue(elementSection, "AD_codice").equals("CREDITS")) {
								                    this.editor.putString("pref_infologo",xmlHelper.getValue(elementSection, "AD_param01"));
								                    this.editor.putString("pref_infodescr1",xmlHelper.getValue(elementSection, "AD_param02"));
								                    this.editor.putString("pref_infodescr2",xmlHelper.getValue(elementSection, "AD_param03"));
								                    this.editor.putString("pref_infodescr3",xmlHelper.getValue(elementSection, "AD_param04"));		                
								                } else if (xmlHelper.getValue(elementSection, "AD_codice").equals("GAME")) {
								                	// GAME uses the same nine-field pipe layout as the
								                	// card-addition parameter, stored under
								                	// game-suffixed keys; an empty AD_param01 writes
								                	// nothing.
								                	if (!xmlHelper.getValue(elementSection, "AD_param01").equals("")) {
									                	arrayParam = xmlHelper.getValue(elementSection, "AD_param01").split("\\|", -1);		
									                	if (arrayParam.length > 0) {
										                	for (index = 0; index < arrayParam.length; index++) {
											                	if (index == 0) {
											                		this.editor.putString("pref_supportogame", arrayParam[index]);
											                    } else if (index == 1) {
											                        this.editor.putString("pref_tipoopegame", arrayParam[index]);	
											                    } else if (index == 2) {
											                        this.editor.putString("pref_tipoformatogame", arrayParam[index]);
											                    } else if (index == 3) {
											                        this.editor.putString("pref_formatogame", arrayParam[index]);                        
											                    } else if (index == 4) {
											                        this.editor.putString("pref_minlengame", arrayParam[index]);                        
											                    } else if (index == 5) {
											                        this.editor.putString("pref_maxlengame", arrayParam[index]);
											                    } else if (index == 6) {
											                        this.editor.putString("pref_messaggio01game", arrayParam[index]);
											                    } else if (index == 7) {
											                        this.editor.putString("pref_messaggio02game", arrayParam[index]);
											                    } else if (index == 8) {
											                        this.editor.putString("pref_messaggiohelpgame", arrayParam[index]);
											                    }   
											                }						                							                	
									                	}
								                	}
								                } else if (xmlHelper.getValue(elementSection, "AD_codice").equals("MOVREG")) {
								                	// MOVREG follows the same nine-field pipe layout,
								                	// stored under movreg-suffixed keys.
								                	if (!xmlHelper.getValue(elementSection, "AD_param01").equals("")) {
									                	arrayParam = xmlHelper.getValue(elementSection, "AD_param01").split("\\|", -1);
									                	if (arrayParam.length > 0) {			                	
										                	for (index = 0; index < arrayParam.length; index++) {			                	
											                	if (index == 0) {
											                		this.editor.putString("pref_supportomovreg", arrayParam[index]);
											                    } else if (index == 1) {
											                        this.editor.putString("pref_tipoopemovreg", arrayParam[index]);	
											                    } else if (index == 2) {
											                        this.editor.putString("pref_tipoformatomovreg", arrayParam[index]);
											                    } else if (index == 3) {
											                        this.editor.putString("pref_formatomovreg", arrayParam[index]);                        
											                    } else if (index == 4) {
											                        this.editor.putString("pref_minlenmovreg", arrayParam[index]);                        
											                    } else if (index == 5) {
											                        this.editor.putString("pref_maxlenmovreg", arrayParam[index]);
											                    } else if (index == 6) {
											                        this.editor.putString("pref_messaggio01movreg", arrayParam[index]);
											                    } else if (index == 7) {
											                        this.editor.putString("pref_messaggio02movreg", arrayParam[index]);
											                    } else if (index == 8) {
											                        this.editor.putString("pref_messaggiohelpmovreg", arrayParam[index]);
											                    }   
											                }						                							                	
									                	}
								                	}
								                } else if (xmlHelper.getValue(elementSection, "AD_codice").equals("PDVLIST")) {
								                	// Each list-type code stores only its AD_param01, as
								                	// a title.
								                	this.editor.putString("pref_pdvtitledett", xmlHelper.getValue(elementSection, "AD_param01"));
								                } else if (xmlHelper.getValue(elementSection, "AD_codice").equals("PDVLIST01")) {
								                	this.editor.putString("pref_pdvtitledett01", xmlHelper.getValue(elementSection, "AD_param01"));
								                } else if (xmlHelper.getValue(elementSection, "AD_codice").equals("PDVLIST02")) {
								                	this.editor.putString("pref_pdvtitledett02", xmlHelper.getValue(elementSection, "AD_param01"));
								                } else if (xmlHelper.getValue(elementSection, "AD_codice").equals("PDILIST")) {
								                	this.editor.putString("pref_pdititledett", xmlHelper.getValue(elementSection, "AD_param01"));
								                } else if (xmlHelper.getValue(elementSection, "AD_codice").equals("MAPPERS")) {
								                	this.editor.putString("pref_pdvperstitledett", xmlHelper.getValue(elementSection, "AD_param01"));
								                }
									    		// A header record is added whenever AD_sezcodice
									    		// differs from the previous item's; e.g. section
									    		// codes A, A, B give header A, item, item, header B,
									    		// item. A code that reappears after another section
									    		// gets a second header.
									    		if (lastSectionCode.equals(xmlHelper.getValue(elementSection, "AD_sezcodice")) == false) {
									    			// The header carries only the section code, title
									    			// and AD_offline, with empty strings elsewhere and
									    			// "S" as the last argument.
									    			currentSection = new CardRecord(xmlHelper.getValue(elementSection, "AD_sezcodice"), xmlHelper.getValue(elementSection, "AD_seztitolo"), "", "", "", "", "", xmlHelper.getValue(elementSection, "AD_offline"), "", "", "", "", "", "", "S");		    			
									    			sections.add(currentSection);		
									    		}
									    		// The seventh argument is the icon path after its
									    		// last '/', e.g. "img/icons/card.png" gives
									    		// "card.png"; a path with no '/' gives lastIndexOf
									    		// -1, so substring(0) keeps the whole string.
									    		currentSection = new CardRecord(xmlHelper.getValue(elementSection, "AD_sezcodice"), xmlHelper.getValue(elementSection, "AD_seztitolo"), xmlHelper.getValue(elementSection, "AD_codice"), xmlHelper.getValue(elementSection, "AD_titolo1"), xmlHelper.getValue(elementSection, "AD_titolo2"), xmlHelper.getValue(elementSection, "AD_icona"), xmlHelper.getValue(elementSection, "AD_icona").substring((xmlHelper.getValue(elementSection, "AD_icona").lastIndexOf('/')+1)), xmlHelper.getValue(elementSection, "AD_offline"), xmlHelper.getValue(elementSection, "AD_param01"), xmlHelper.getValue(elementSection, "AD_param02"), xmlHelper.getValue(elementSection, "AD_param03"), xmlHelper.getValue(elementSection, "AD_param04"), xmlHelper.getValue(elementSection, "AD_param05"), xmlHelper.getValue(elementSection, "AD_param06"), "N");	
									    		sections.add(currentSection);
									    		// Updated after every item so the header test
									    		// compares against the immediately preceding item.
									    		lastSectionCode = xmlHelper.getValue(elementSection, "AD_sezcodice"); 
							                }		                
							        	}
							        }
						        }
					        }
					    } catch (Exception e) {			        
					    }
					    // commit() writes all collected changes synchronously; if the constructor
					    // throws before here, none of this parse's puts are saved.
					    this.editor.commit();					    
					} else {				
						// Rejected application data: nothing is written and AD_descr is kept for
						// getDescription.
						description = xmlHelper.getValue(element, "AD_descr");				
					}	
				} 
			} else {				
				// Builds HD_descr, a newline, the lbl_errhd resource text, the absolute status
				// padded with zeros to four digits, then ")". Example: HD_stato "-12" becomes 12,
				// formatted as "  12", then spaces replaced give "0012". A non-numeric HD_stato
				// makes parseInt throw out of the constructor.
				errorMessage = xmlHelper.getValue(element, "HD_descr")+ "\n " + activity.getString(activity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", activity.getApplicationContext().getPackageName())) + String.format("%4s", String.format("%4s", Math.abs(Integer.parseInt(xmlHelper.getValue(element, "HD_stato")))).replace(' ', '0')) +")";
			}
		}	
	}

	
	/**
	 * Empty unless HostData reported a status other than "0".
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
	
	
	/**
	 * Stores value only when it is non-empty; a null value throws NullPointerException on equals,
	 * which the catch swallows, as it also does when the editor was never created. Writes here are
	 * saved only by the constructor's commit, so calls after construction are not committed by
	 * this class.
	 */
	public void putPreference(String key, String value){
        try {
            if (!value.equals("") && value != null) {
                this.editor.putString(key, value);
            } 
        } catch (Exception e) { }     
	}
	

	/**
	 * Empty unless HostData passed while AD_stato was not "0".
	 */
	public String getDescription() {
		return description;
	}
	

	/**
	 * Returns the internal list itself, so changes made by the caller show in later calls; it is
	 * empty if the config was rejected or had no menu items.
	 */
	public ArrayList<CardRecord> getSections() {
		return sections;
	}
	
	
}
