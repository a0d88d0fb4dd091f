/*
 * Parses one block of a paged coupon list response. If both statuses are "0", it reads the paging
 * counters and appends a Coupon flagged "S" to the caller's list for each coupon element with a
 * non-empty AD_codice. If the list then holds fewer than the reported total, it appends an empty
 * Coupon flagged "N" to mark that more records exist. The caller's list is changed in place and
 * kept as the result, so passing the same list on each call gathers coupons across blocks.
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

public class CouponListParser {
	private Integer totalRecords = 0;
	private Integer totalBlocks = 0; 
	private Integer currentBlock = 0;
	private Integer recordsPerBlock = 0;
	/**
	 * Defaults to 1, so a failed response asks for the first block; otherwise it becomes
	 * currentBlock + 1.
	 */
	private Integer nextBlock = 1;
	private String description = "";
	private String errorMessage = "";
	private SharedPreferences preferences;
	/**
	 * Replaced by the caller's list once HostData succeeds; otherwise it stays an empty list.
	 */
	private List<Coupon> coupons = new LinkedList<Coupon>();
	
	public CouponListParser(Document document, BaseActivity activity, List<Coupon> coups){
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);

		String m;
		NodeList cn;
		Element elem;
		
		NodeList hd = document.getElementsByTagName("HostData");
		XmlHelper hdNodeHelper = new XmlHelper();
		if (hd.getLength()==1){
			elem = (Element) hd.item(0);
			String stato = hdNodeHelper.getValue(elem, "HD_stato");
			if (stato.equals("0")){
				NodeList ad = document.getElementsByTagName("ApplicationData");
				XmlHelper adNodeHelper = new XmlHelper();
				if (ad.getLength()==1){
					elem = (Element) ad.item(0);
					stato = adNodeHelper.getValue(elem, "AD_stato");
					if (stato.equals("0")){
						// The paging counters go through Integer.parseInt, so each tag must hold a
						// plain integer.
						totalRecords = Integer.parseInt(adNodeHelper.getValue(elem, "AD_numrecordtot"));
						totalBlocks = Integer.parseInt(adNodeHelper.getValue(elem, "AD_numblocchitot"));
						currentBlock = Integer.parseInt(adNodeHelper.getValue(elem, "AD_numblocco"));
						recordsPerBlock = Integer.parseInt(adNodeHelper.getValue(elem, "AD_numrecordblocco"));
						// Example: AD_numblocco 3 gives nextBlock 4.
						nextBlock = currentBlock+1;
						
						cn = elem.getElementsByTagName("AD_ArrayOf_couponlist");
						// Only the first coupon array element is read. An empty or missing array
						// adds no coupons.
						if ((cn.getLength() > 0) && (cn.item(0).hasChildNodes())){
		    				String codice, titolo, sottotitolo, barcode, tipo, prezzointero, prezzoscontato, pubblicita, percsconto, validitaritirodal, validitaritiroal, validitautilizzodal, validitautilizzoal, cap, citta, prov, descr, pdv, immagine, immagini ,url, statocoupon; 
							for(Node n = cn.item(0).getFirstChild(); n != null; n = n.getNextSibling()){
						        // Whitespace text between coupons is skipped.
						        if (n.getNodeType() == Node.ELEMENT_NODE) {
									elem = (Element) n;
									codice = adNodeHelper.getValue(elem, "AD_codice");
									// Elements whose AD_codice is empty are skipped entirely.
									if (!codice.equals("")){
										titolo = adNodeHelper.getValue(elem, "AD_titolo");
										sottotitolo = adNodeHelper.getValue(elem, "AD_sottotitolo");
										barcode = adNodeHelper.getValue(elem, "AD_barcode");
										tipo = adNodeHelper.getValue(elem, "AD_tipo");
										prezzointero = adNodeHelper.getValue(elem, "AD_prezzointero");
										prezzoscontato = adNodeHelper.getValue(elem, "AD_prezzoscontato");
										pubblicita = adNodeHelper.getValue(elem, "AD_pubblicita");
										percsconto = adNodeHelper.getValue(elem, "AD_percsconto");
										validitaritirodal = adNodeHelper.getValue(elem, "AD_validitaritirodal");
										validitaritiroal = adNodeHelper.getValue(elem, "AD_validitaritiroal");
										validitautilizzodal = adNodeHelper.getValue(elem, "AD_validitautilizzodal");
										validitautilizzoal = adNodeHelper.getValue(elem, "AD_validitautilizzoal");
										cap = adNodeHelper.getValue(elem, "AD_cap");
										citta = adNodeHelper.getValue(elem, "AD_citta");
										prov = adNodeHelper.getValue(elem, "AD_prov");
										descr = adNodeHelper.getValue(elem, "AD_descr");
										pdv = adNodeHelper.getValue(elem, "AD_pdv");
										immagine = adNodeHelper.getValue(elem, "AD_immagine");
										immagini = adNodeHelper.getValue(elem, "AD_immagini");
										url = adNodeHelper.getValue(elem, "AD_url");
										statocoupon = adNodeHelper.getValue(elem, "AD_statocoupon");
										// The final "S" flag marks a real coupon, as opposed to
										// the "N" marker below.
										coups.add(new Coupon(codice, titolo, sottotitolo, barcode, tipo, prezzointero, prezzoscontato, pubblicita, percsconto, validitaritirodal, validitaritiroal, validitautilizzodal, validitautilizzoal, cap, citta, prov, descr, pdv, immagine, immagini, url, statocoupon, "S"));
									}
								}
							}
						}
		    			
		    	    	// placeholder entry marking that more records are available
		    	    	if ((coups.size()>0) && (coups.size()<totalRecords))
		    	    		coups.add(new Coupon("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "N"));
					}else{
						description = adNodeHelper.getValue(elem, "AD_descr");
					}
				}
				// Runs whenever HostData succeeded, even when ApplicationData was missing or
				// reported an error. In that case getCoupons returns the caller's list unchanged.
				coupons = coups;
			}else{
				m = hdNodeHelper.getValue(elem, "HD_descr");
				int lbl = activity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", activity.getApplicationContext().getPackageName());
				// Same error text as the other parsers: HD_descr, a newline, lbl_errhd, the
				// absolute status zero-padded to four digits, then ")".
				m += "\n " + activity.getString(lbl) + String.format("%4s", String.format("%4s", Math.abs(Integer.parseInt(hdNodeHelper.getValue(elem, "HD_stato")))).replace(' ', '0')) + ")";
                errorMessage = m;
			}
		}
	}
	
	public String getErrorMessage(){
		return errorMessage; 
	}

	public String getDescription(){
		return description; 
	}
	
	public List<Coupon> getCoupons(){
		return coupons;
	}
	
	public Integer getNextBlock(){
		return nextBlock;
	}

}
