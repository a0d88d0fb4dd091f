/*
 * Turns a host response for a single coupon into a CouponDetail, all in the constructor. HostData
 * and then ApplicationData must each occur exactly once. If both statuses are "0" it builds the
 * coupon. A non-zero AD_stato stores AD_descr, and a non-zero HD_stato stores a formatted error
 * message. getCoupon returns null whenever the coupon path was not reached.
 */
package it.nbf.applibrary;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CouponDetailParser {
	private String description = "";
	private String errorMessage = "";
	private SharedPreferences preferences;
	/**
	 * Stays null unless both statuses are "0".
	 */
	private CouponDetail coupon;

	public CouponDetailParser(Document document, BaseActivity activity){
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);

		String m, codice, titolo, sottotitolo, barcode, tipo, prezzointero, prezzoscontato, pubblicita, percsconto, 
			   validitaritirodal, validitaritiroal, validitautilizzodal, validitautilizzoal, cap, citta, prov, descr, 
			   modalitaritiro, modalitautilizzo, condizioni, pdv, categoria, emissione, ragsoc, indirizzo, tel, fax, 
			   email, url, tipologiavalidita, giornivalidita, statocoupon, immagine;
		Element elem;
		
		NodeList hd = document.getElementsByTagName("HostData");
		XmlHelper hdNodeHelper = new XmlHelper();
		// With zero or several HostData elements nothing is set, and every getter keeps its
		// default.
		if (hd.getLength()==1){
			elem = (Element) hd.item(0);
			String stato = hdNodeHelper.getValue(elem, "HD_stato");
			// The status is compared as text, so only exactly "0" counts as success; a value such
			// as "00" takes the error branch.
			if (stato.equals("0")){
				NodeList ad = document.getElementsByTagName("ApplicationData");
				XmlHelper adNodeHelper = new XmlHelper();
				// A missing or repeated ApplicationData leaves both description and coupon unset,
				// with no error message either.
				if (ad.getLength()==1){
					elem = (Element) ad.item(0);
					stato = adNodeHelper.getValue(elem, "AD_stato");
					if (stato.equals("0")){
						codice = adNodeHelper.getValue(elem, "AD_COUP_codice");
						titolo = adNodeHelper.getValue(elem, "AD_COUP_titolo");
						sottotitolo = adNodeHelper.getValue(elem, "AD_COUP_sottotitolo");
						barcode = adNodeHelper.getValue(elem, "AD_COUP_barcode");
						tipo = adNodeHelper.getValue(elem, "AD_COUP_tipo");
						prezzointero = adNodeHelper.getValue(elem, "AD_COUP_prezzointero");
						prezzoscontato = adNodeHelper.getValue(elem, "AD_COUP_prezzoscontato");
						pubblicita = adNodeHelper.getValue(elem, "AD_COUP_pubblicita");
						percsconto = adNodeHelper.getValue(elem, "AD_COUP_percsconto");
						descr = adNodeHelper.getValue(elem, "AD_COUP_descr");
						modalitaritiro = adNodeHelper.getValue(elem, "AD_COUP_modalitaritiro");
						modalitautilizzo = adNodeHelper.getValue(elem, "AD_COUP_modalitautilizzo");
						condizioni = adNodeHelper.getValue(elem, "AD_COUP_condizioni");
						pdv = adNodeHelper.getValue(elem, "AD_COUP_pdv");
						categoria = adNodeHelper.getValue(elem, "AD_COUP_categoria");
						emissione = adNodeHelper.getValue(elem, "AD_COUP_emissione");
						ragsoc = adNodeHelper.getValue(elem, "AD_COUP_ragsoc");
						indirizzo = adNodeHelper.getValue(elem, "AD_COUP_indirizzo");
						cap = adNodeHelper.getValue(elem, "AD_COUP_cap");
						citta = adNodeHelper.getValue(elem, "AD_COUP_citta");
						prov = adNodeHelper.getValue(elem, "AD_COUP_prov");
						tel = adNodeHelper.getValue(elem, "AD_COUP_tel");
						fax = adNodeHelper.getValue(elem, "AD_COUP_fax");
						email = adNodeHelper.getValue(elem, "AD_COUP_email");
						url = adNodeHelper.getValue(elem, "AD_COUP_url");
						validitaritirodal = adNodeHelper.getValue(elem, "AD_COUP_validitaritirodal");
						validitaritiroal = adNodeHelper.getValue(elem, "AD_COUP_validitaritiroal");
						validitautilizzodal = adNodeHelper.getValue(elem, "AD_COUP_validitautilizzodal");
						validitautilizzoal = adNodeHelper.getValue(elem, "AD_COUP_validitautilizzoal");
						tipologiavalidita = adNodeHelper.getValue(elem, "AD_COUP_tipologiavalidita");
						giornivalidita = adNodeHelper.getValue(elem, "AD_COUP_giornivalidita");
						statocoupon = adNodeHelper.getValue(elem, "AD_COUP_statocoupon");
						immagine = adNodeHelper.getValue(elem, "AD_COUP_immagine");
						// Arguments follow CouponDetail's parameter order, which differs from the
						// read order above: descr comes right after percsconto, and the validity
						// dates come near the end. Keep this list in step with that constructor.
						coupon = new CouponDetail(codice, titolo, sottotitolo, barcode, tipo, prezzointero, prezzoscontato, pubblicita, percsconto, descr, modalitaritiro, modalitautilizzo, condizioni, pdv, categoria, emissione, ragsoc, indirizzo, cap, citta, prov, tel, fax, email, url, validitaritirodal, validitaritiroal, validitautilizzodal, validitautilizzoal, tipologiavalidita, giornivalidita, statocoupon, immagine);
					}else{
						description = adNodeHelper.getValue(elem, "AD_descr");
					}
				}
			}else{
				m = hdNodeHelper.getValue(elem, "HD_descr");
				int lbl = activity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", activity.getApplicationContext().getPackageName());
				// Builds "<HD_descr>\n <lbl_errhd><status>)", with the absolute status zero-padded
				// to four digits: HD_stato "-7" gives "0007". lbl_errhd is looked up by name at
				// run time, not through R.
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
	
	public CouponDetail getCoupon(){
		return coupon;
	}
	
}
