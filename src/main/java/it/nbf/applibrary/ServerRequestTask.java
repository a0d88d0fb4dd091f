package it.nbf.applibrary;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;

/**
 * ServerRequestTask. Background task that posts a request to the host and hands the parsed XML response back to the caller.
 * 
 */
public class ServerRequestTask extends AsyncTask<String, Void, Boolean>
{
	// constructors and auxiliary methods
	
	/**
	* Private method to store the push notification identifier in the application preferences.
	* 
	* @param  context The current context.
	* @param  regId The push notification identifier string.
	*/
	private void storeRegistration(Context context, String regId)
	{
		// The preferences field is set by every setup method, so the context parameter is not
		// needed here.
		final SharedPreferences p = preferences;
		
		SharedPreferences.Editor editor = p.edit();
		
		editor.putString("registration_id", regId);
		editor.putString("appVersion", appVersion);
		// expires one week from now
		editor.putLong("onServerExpirationTimeMs", System.currentTimeMillis() + 604800000L);
		
		// commit() writes synchronously; this runs on the background thread from sendRequest, so
		// blocking is acceptable.
		editor.commit();
	}
	
	/**
	* Setup of object variables and default values. Account for caller object used (BaseActivity).
	* 
	* @param  messageOwner The calling object (BaseActivity).
	* @param  operation The operation id to send as parameter in the request to the framework.
	*/
	private void setupForOwner(BaseActivity messageOwner, String operation)
	{
		// Every constructor path ends in one of the three setup methods, so preferences, the
		// dialog, url and operation are always set before execute().
		preferences = PreferenceManager.getDefaultSharedPreferences(messageOwner);
		owner = messageOwner;
		progressDialog = new ProgressDialog(messageOwner);
		url = "https://hostapp.example:9443/hostapp.op";
		this.operation = operation;
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	
	/**
	* Setup of object variables and default values. Account for caller object used (BaseActivity).
	* 
	* @param  messageOwner The calling object (BaseActivity).
	* @param  operation The operation id to send as parameter in the request to the framework.
	* @param 	optionalParam optional parameter to append to the request.
	*/
	private void setupWithParam(BaseActivity messageOwner, String operation, String optionalParam)
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(messageOwner);
		owner = messageOwner;
		progressDialog = new ProgressDialog(messageOwner);
		url = "https://hostapp.example:9443/hostapp.op";
		this.operation = operation;
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);		
		
		// Only this constructor sets registrationId; with any other, a PUSHREG request keeps the
		// empty default and fails before sending.
		registrationId = optionalParam;
	}
	
	/**
	* Setup of object variables and default values. Account for caller object used (BaseActivity2).
	* 
	* @param  messageOwner The calling object (BaseActivity2).
	* @param  operation The operation id to send as parameter in the request to the framework.
	*/
	private void setupForActivity(BaseActivity2 messageOwner, String operation)
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(messageOwner);
		activity = messageOwner;
		progressDialog = new ProgressDialog(messageOwner);
		url = "https://hostapp.example:9443/hostapp.op";
		this.operation = operation;
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// usingActivity selects which of owner or activity is used everywhere below; only the
		// field matching this flag is non-null.
		usingActivity = true;
	}
	
	public ServerRequestTask(BaseActivity messageOwner, String operation)
	{
		setupForOwner(messageOwner, operation);
	}

	public ServerRequestTask(BaseActivity messageOwner, String operation, String optionalParam)
	{
		setupWithParam(messageOwner, operation, optionalParam);
	}
	
	public ServerRequestTask(BaseActivity messageOwner, String operation, List<RequestParam> params)
	{
		// extraParams is assigned before setup, but setup does not touch it, so the order is not
		// significant.
		extraParams = params;
		setupForOwner(messageOwner, operation);
	}
	
	public ServerRequestTask(BaseActivity messageOwner, String operation, List<RequestParam> params, Boolean showProgress)
	{
		extraParams = params;
		setupForOwner(messageOwner, operation);
		// Assigned after setup; the setup methods do not reset showDialog, so the order does not
		// matter either way.
		showDialog = showProgress;
	}
	
	public ServerRequestTask(BaseActivity2 messageOwner, String operation)
	{
		setupForActivity(messageOwner, operation);
	}
	
	public ServerRequestTask(BaseActivity2 messageOwner, String operation, List<RequestParam> params)
	{
		extraParams = params;
		setupForActivity(messageOwner, operation);
	}

	/**
	 * This is parameter for reusable dialog.
	 * use of this parameter:
	 * - if show progress is true[default behaviour] the dialog is closed after result of the AsyncTask is retrieved;
	 *   to change mode call keepProgressDialog()***/
	private BaseActivity owner;
	private BaseActivity2 activity;
	private List<RequestParam> extraParams;
	private ProgressDialog progressDialog;
	private SharedPreferences preferences;
	private String loadingMessage, errorMessage = "", url, operation, appVersion, notificationData, registrationId = "", requestBody = "";
	/**
	 * showProgress is never changed after this point, so onPreExecute always attempts the dialog;
	 * showDialog only controls whether handleResult dismisses it.
	 */
	private Boolean usingActivity = false, success = false, showProgress = true, showDialog = true, resultOk = false, delayBeforeRequest = true;
	private Document document;
	private Context context;

	
	// inherited AsyncTask methods
	
	@Override
	protected Boolean doInBackground(String... params)
	{return sendRequest(params);}

	@Override
	protected void onPreExecute()
	{
		if (showProgress)
		{
				// PUSHREG runs without any visible dialog, so handleResult finds it not showing
				// and skips the dismiss.
				if (!operation.equals("PUSHREG"))
				{
					// caricamento dei dati...
					if (usingActivity)
					{
						if (operation.equals("RICHIEDIPREMIO"))
							loadingMessage = activity.getResources().getString(R.string.str_richiesta);
						else if (operation.equals("CONCORSOGIOCA"))
							loadingMessage = activity.getResources().getString(R.string.str_dialog_giocata);
						else if (operation.equals("SIGNUPREG"))
							loadingMessage = activity.getResources().getString(R.string.str_registrazione);
						else
							loadingMessage = activity.getResources().getString(R.string.str_dialog_caricamento);
					}
					else
					{
						if (operation.equals("RICHIEDIPREMIO"))
							loadingMessage = owner.getResources().getString(R.string.str_richiesta);
						else if (operation.equals("CONCORSOGIOCA"))
							loadingMessage = owner.getResources().getString(R.string.str_dialog_giocata);
						else if (operation.equals("SIGNUPREG"))
							loadingMessage = owner.getResources().getString(R.string.str_registrazione);
						else
							loadingMessage = owner.getResources().getString(R.string.str_dialog_caricamento);
					}
					
					progressDialog.setCancelable(false);
					// show() must come before setContentView and findViewById, because the
					// dialog's views exist only once it is shown.
					progressDialog.show();
		        	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        	progressDialog.setContentView(R.layout.activity_dialog);
		        	TextView txtDescr = progressDialog.findViewById(R.id.dialog_txtDescr);
		        	txtDescr.setText(loadingMessage);
		        	LinearLayout innerPBtemplate = progressDialog.findViewById(R.id.dialog_layoutProgressBar);
		        	ProgressBar innerPB = null;
		      		LinearLayout.LayoutParams lp;
		        	// The default arguments differ per branch: a missing pref_ais10 matches the
		        	// first branch as "0", and "1" gives the same normal spinner.
		        	if (preferences.getString("pref_ais10", "0").equals("0"))
		      		{
		        		if (!usingActivity)
		        		{
		        			innerPB = new ProgressBar(owner, null, android.R.attr.progressBarStyle);
		        			lp = new LinearLayout.LayoutParams(
						    		    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        		}
		        		else
		        		{
		        			innerPB = new ProgressBar(activity, null, android.R.attr.progressBarStyle);
		        			lp = new LinearLayout.LayoutParams(
						    		    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        		}
		      		}
		        	else if (preferences.getString("pref_ais10", "1").equals("1"))
		        	{
		        		if (!usingActivity)
		        		{
		        			innerPB = new ProgressBar(owner, null, android.R.attr.progressBarStyle);
		        			lp = new LinearLayout.LayoutParams(
						    		    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        		}
		        		else
		        		{
		        			innerPB = new ProgressBar(activity, null, android.R.attr.progressBarStyle);
		        			lp = new LinearLayout.LayoutParams(
						    		    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        		}
		        	}
		      		else if (preferences.getString("pref_ais10", "").equals("2"))
		        	{
		        		if (!usingActivity)
		        		{
		        			innerPB = new ProgressBar(owner, null, android.R.attr.progressBarStyleLarge);
		        			lp = new LinearLayout.LayoutParams(
						    		    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        		}
		        		else
		        		{
		        			innerPB = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
		        			lp = new LinearLayout.LayoutParams(
						    		    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        		}
		        	}
		        	else
		        		return;
		        	// Reached only when pref_ais10 is "0", "1" or "2"; any other value returns
		        	// early, leaving the dialog shown with no progress bar.
		        	innerPB.setLayoutParams(lp);
		        	innerPB.setPadding(0, 0, 0, 10);
		        	innerPBtemplate.addView(innerPB);
				}
		}
	}

	@Override
	protected void onPostExecute(Boolean result)
	{handleResult(result);}
	
	/**
	 * method that performs the request to the framework and handles the result as AsyncTask<params, progress, result>.
	 * operation resumes in the followings steps:
	 * 1 - Background thread waits 1 second if delayBeforeRequest is set.
	 * 2 - Stored username, password and device data are read from the preferences.
	 * 3 - Build HttpURLConnection and POST request with user credentials.
	 * 4 - For PUSHREG the push key is stored with an expiry timestamp.
	 * 5 - Response parse into XML document.
	 * 6 - XML document used in onPostExecute to handle framework result specific to the request. */
	protected Boolean sendRequest(String... params)
	{
	    // The one-second pause runs on the background thread, so it delays the request without
	    // blocking the UI.
	    if (delayBeforeRequest)
	    {
	    		try
	    		{
	    			Thread.sleep(1000);
	    		}
	    		catch (Exception ex)
	    		{ex.getLocalizedMessage();}
	    	}
	    	// resultOk is reset on every run; handleResult reads this field, not the Boolean
	    	// returned here.
	    	resultOk = false; 
		// Initialize variables and open connection
	    	context = usingActivity ? activity.getApplicationContext() : owner.getApplicationContext();
	    	Resources res = null;
	    	if (usingActivity)
	    		res = activity.getResources();
	    	else
	    		res = owner.getResources();
	    	loadingMessage = res.getString(R.string.alert_caricamentodati);
		try
		{
			URL hostUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)hostUrl.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			conn.setDoInput(true);
			// Redirects are not followed, so a 3xx reply reaches getInputStream and the XML parse
			// as it is.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
			conn.setRequestProperty("charset", "utf-8");
			conn.setRequestProperty("User-Agent", preferences.getString("s_useragent", ""));
		    conn.setRequestProperty("API-Key", preferences.getString("s_apikey", ""));
			conn.setUseCaches(false);
			// Populate request parameters
			requestBody = "ope=" + operation + "&user=" + URLEncoder.encode(preferences.getString("pref_login", ""), "utf-8") +
				"&pwd=" 	+ URLEncoder.encode(preferences.getString("pref_password", preferences.getString("pref_pwd", "")), "utf-8") +
				"&dispid=" 		+ preferences.getString("s_dispid", "") +
				"&appid="   + preferences.getString("s_appid", "") +
				"&appvers=" + preferences.getString("s_appvers", "") +
				"&os=" 	+ preferences.getString("s_os", "") +
				"&osnome=" + preferences.getString("s_osnome", "") +
				"&osvers=" + preferences.getString("s_osvers", "") +
				"&dispmarca=" + preferences.getString("s_dispmarca", "") +
				"&dispcpu=" + preferences.getString("s_dispcpu", "") +
				"&dispserial=" + preferences.getString("s_dispserial", "") +
				"&dispfprint=" + preferences.getString("s_dispfprint", "") +
				"&dispmodello=" + URLEncoder.encode(preferences.getString("s_dispmodello", ""), "utf-8") +
				"&dispnome=" + URLEncoder.encode(preferences.getString("s_dispnome", ""), "utf-8") +
				"&displingua=" + preferences.getString("s_displingua", "") +
				"&dispscreen=" + preferences.getString("s_screen", "") +
				"&dispres=" + preferences.getString("s_screenres", "") +
				"&denv=" + preferences.getString("s_enviro", "") +
				"&lat=" + preferences.getString("s_lat", "") +
				"&lon=" + preferences.getString("s_lon", "");

			// The language falls back to the device locale; on any exception the request still
			// carries a language, IT.
			try
			{requestBody += "&lingua=" + preferences.getString("pref_lang", Locale.getDefault().getLanguage()).toUpperCase();}
			catch (Exception ex) {requestBody += "&lingua=IT";}
			// Manages push key registration
			if (operation.equals("PUSHREG"))
			{
		    		notificationData = preferences.getString("s_xml_notification", "");
		    		try
		    		{  
		    			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		              	appVersion = packageInfo.versionName;
			    	} catch (PackageManager.NameNotFoundException e) {}
		    		try
				{
					if (registrationId.equals(""))
					{
						if (usingActivity)
							errorMessage = activity.getResources().getString(R.string.lbl_erroreopepushreg);
						else
							errorMessage = owner.getResources().getString(R.string.lbl_erroreopepushreg);
						success = false;
					}
					else
					{
						// The registration is stored before sending, so the local expiry is set
						// even if the request later fails.
						storeRegistration(context, registrationId);
						requestBody += "&v01=GCM&v02=" + registrationId;
						success = true;
					}
				}
				catch(Exception ex)
				{
					if (usingActivity)
						errorMessage = activity.getResources().getString(R.string.lbl_erroreopepushreg);
					else
						errorMessage = owner.getResources().getString(R.string.lbl_erroreopepushreg);
					success = false;
				}
			}
			else
				success = true;
			// Manages aggiunta parametri
			try
			{
				// extraParams.equals(null) throws when the list is null; the empty catch below
				// absorbs it, so no extra parameters are added.
				if (!extraParams.equals(null) && extraParams.size() > 0)
				{
					for (RequestParam param : extraParams)
						requestBody += "&" + param.getName() + "=" + URLEncoder.encode(param.getValue(), "utf-8");
				}
			}
			catch(Exception ex) {}
			
			// success is false only for a PUSHREG without a registration id; then nothing is sent
			// and errorMessage keeps the PUSHREG text.
			if (success)
			{
				// Send request and Read server response
				DataOutputStream dataOutputStream = new DataOutputStream(conn.getOutputStream());
				dataOutputStream.writeBytes(requestBody);
				dataOutputStream.flush();
				dataOutputStream.close();
				//execute and get answer
				InputStream in = conn.getInputStream();
				XmlHelper xmlHelper = new XmlHelper();
				// A null document counts as a connection error, so callers get resultOk false and
				// no document.
				document = xmlHelper.parseDocument(in);
				//check data received
				if (document == null)
				{
					resultOk = false;
					if (usingActivity)
						errorMessage = activity.getResources().getString(R.string.str_dialog_connessione);
					else
						errorMessage = owner.getResources().getString(R.string.str_dialog_connessione);
				}
				else
				{
					resultOk = true;
					errorMessage = "";
				}
				//disconnect
				conn.disconnect();
			}
			else
			{
				resultOk = false;
				// Keeps an error message already set earlier, such as the PUSHREG one, and only
				// otherwise uses the generic connection text.
				if (errorMessage.equals(""))
					if (usingActivity)
						errorMessage = activity.getResources().getString(R.string.str_dialog_connessione);
					else
						errorMessage = owner.getResources().getString(R.string.str_dialog_connessione);
			}
		}
		catch (MalformedURLException ex)
		{
			resultOk = false;
			if (usingActivity)
				errorMessage = activity.getResources().getString(R.string.str_dialog_connessione);
			else
				errorMessage = owner.getResources().getString(R.string.str_dialog_connessione);
		}
		catch (IOException ex)
		{
			resultOk = false;
			if (usingActivity)
				errorMessage = activity.getResources().getString(R.string.str_dialog_connessione);
			else
				errorMessage = owner.getResources().getString(R.string.str_dialog_connessione);
		}
		catch (Exception ex)
		{
			resultOk = false;
			if (usingActivity)
				errorMessage = activity.getResources().getString(R.string.str_dialog_connessione);
			else
				errorMessage = owner.getResources().getString(R.string.str_dialog_connessione);
		}
		// Always returns true; the real outcome is carried by resultOk and errorMessage.
		return true;
	}
	
	/**
	 * Call this before execute() so the callback receives the still-open dialog and the caller
	 * closes it later.
	 */
	public void keepProgressDialog()
	{showDialog = false;}
	
	/** method that handles the callback to the BaseActivity or BaseActivity2 depending on the case. */
	protected void handleResult(Boolean result)
	{
		// The dialog is closed here only if showDialog is set; otherwise it is passed to
		// onDocumentLoadedWithDialog still open.
		if (progressDialog.isShowing() && showDialog)
		{
			// chiudo la dialog di progress
	    		try {progressDialog.dismiss();}
			catch (Exception ex) {}
		}
		if (!usingActivity)
		{
			if (showDialog)
		    		owner.onDocumentLoaded(resultOk, document, operation, errorMessage);
		    	else
		    	{
		    		owner.onDocumentLoadedWithDialog(resultOk, document, operation, errorMessage, progressDialog);
		    	}
		}
		else
			activity.handleDocument(resultOk, document, operation, errorMessage);
	}

	public void dismissDialog()
	{
		try
		{
			progressDialog.dismiss();
		}
		catch (Exception ex)
		{
			
		}
	}
}
