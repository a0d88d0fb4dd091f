/*
 * Gathers details about the app, the device, its screen and its last known location, and stores
 * them as strings in the default shared preferences under keys that begin with "s_". The
 * constructor runs every init and set method in a fixed order and then saves all fields in one
 * commit. It does this only when its second argument is the empty string; otherwise the fields
 * keep their empty defaults and nothing is written. Some steps depend on earlier ones: the device
 * id falls back to the installation id, and the environment string includes the app version.
 */
package it.nbf.applibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.net.URLEncoder;
import java.util.Locale;

public class DeviceInfo {
	
	/**
	 * The activity's default shared preferences; initDeviceId reads and writes them, and
	 * saveToPreferences writes them.
	 */
	private SharedPreferences prefs;
	
	private String appId = "";
	private String apiKey = "";
	private String appVersion = "";
	
	private String cpuAbi = "";
	private String fingerprint = "";
	
	private String deviceId = "";
	private String brand = "";
	private String model = "";
	private String deviceName = "";
	private String language = "";
	private String serial = "";
	private String environment = "";
	private String latitude = "";
	private String longitude = ""; 
	
	private String os = "";
	private String xmlNotification = "";
	private String unusedText = "";
	private String osVersion = "";
	private String screenDensity = "";
	private String screenResolution = "";	
	private String userAgent = "";
	private String uuid = "";
	
	/**
	 * Supplies package info, the location service and window metrics to the init methods.
	 */
	private BaseActivity context;
	
	/**
	 * Order matters here. initUuid must run before initDeviceId, which falls back to uuid, and
	 * setAppVersion must run before initEnvironment, which appends appVersion. saveToPreferences
	 * comes last so that it writes the finished values.
	 */
	public DeviceInfo(BaseActivity c, String unusedText, String apiKey_, String appVersion_, String xml_notification_) {
		context = c;
		prefs = PreferenceManager.getDefaultSharedPreferences(c);
		
		if(unusedText.equals("")) {
			setApiKey(apiKey_);
			initAppId();
			setAppVersion(appVersion_);
			initUuid();
			initDeviceId();
			initLanguage();
			initBrand();
			initCpu();
			initSerial();
			initFingerprint();
			initModel();
			initDeviceName();
			initEnvironment();
			setOs();
			initUnusedText();
			initOsVersion();
			initScreenDensity();
			initScreenResolution();
			setUserAgent();
			initLocation();
			setXmlNotification(xml_notification_);
			saveToPreferences();
		}
	}
	
	/**
	 * Writes every collected field in a single commit and overwrites earlier values under the same
	 * keys; commit writes synchronously on the calling thread.
	 */
	private void saveToPreferences() {
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString("s_appid", appId);
		editor.putString("s_appvers", appVersion);
		editor.putString("s_apikey", apiKey);
		editor.putString("s_dispcpu", cpuAbi);
		editor.putString("s_dispfprint", fingerprint);
		editor.putString("s_dispid", deviceId);
		editor.putString("s_displingua", language);
		editor.putString("s_dispmarca", brand);
		editor.putString("s_dispmodello", model);
		editor.putString("s_dispnome", deviceName);
		editor.putString("s_dispserial", serial);
		editor.putString("s_enviro", environment);
		editor.putString("s_lat", latitude);
		editor.putString("s_lon", longitude);
		editor.putString("s_screen", screenDensity);
		editor.putString("s_screenres", screenResolution);
		editor.putString("s_os", os);
		editor.putString("s_osvers", osVersion);
		editor.putString("s_useragent", userAgent);
		editor.putString("s_uuid", uuid);
		editor.putString("s_xml_notification", xmlNotification);
		
		editor.commit();
	}
	
	public void initUuid() {
		uuid = InstallationId.getInstallationId(context);
	}
	
	public void setAppVersion(String appVersion_) {
        // Prefers the installed package's versionName; the passed value is used only if the lookup
        // throws.
        try {
        	appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			appVersion = appVersion_;
		}
	}
	
	public void initEnvironment() {
        // For example, codename "REL", release "10", SDK 29 and app version "2.1" give
        // "ANDROID|REL_10_29|2.1".
        environment = "ANDROID|" + android.os.Build.VERSION.CODENAME + "_" + android.os.Build.VERSION.RELEASE + "_" + android.os.Build.VERSION.SDK_INT + "|" + appVersion;
	}
	
	public void setXmlNotification(String xmlNotification_) {
		xmlNotification = xmlNotification_;
	}
	
	public void initDeviceId() {
		// On first run the key is empty, so the installation id is stored. On later runs the
		// stored value is kept, so deviceId does not follow a new uuid.
		if(prefs.getString("s_dispid", "").equals(""))
        {
			SharedPreferences.Editor editor = prefs.edit();
            editor.putString("s_dispid", uuid);
            editor.commit();
        }	
        
		deviceId = prefs.getString("s_dispid", uuid);
	}
	
	public void setApiKey(String apiKey_) {
		apiKey = apiKey_;
	}
	
	public void initAppId() {
		appId = context.getApplicationContext().getPackageName();
	}
	
	public void setUserAgent() {
		userAgent = "exampleapp";
	}
	
	public void setOs() {
		os = "Android";
	}
	
	public void initUnusedText() {
		unusedText = "";
	}
	
	public void initOsVersion() {
		// URL-encodes the release string with the platform default charset, so any spaces become
		// '+'.
		osVersion = URLEncoder.encode(android.os.Build.VERSION.RELEASE);
	}
	
	public void initBrand() {
		// The case-insensitive comparison avoids repeating the name. Brand "samsung" with
		// manufacturer "Samsung" gives "samsung", while "google" with "LGE" gives "google - LGE",
		// which is encoded as "google+-+LGE".
		brand = URLEncoder.encode(android.os.Build.BRAND.toUpperCase().equals(android.os.Build.MANUFACTURER.toUpperCase()) ? android.os.Build.BRAND : android.os.Build.BRAND + " - " + android.os.Build.MANUFACTURER);
	    // These replacements run on the encoded text and are case-sensitive, so "Unknown" or
	    // "Generic" is kept.
	    brand = brand.replace("-unknown", "");
	    brand = brand.replace("unknown", "");
	    brand = brand.replace("generic", "");	
	}

	public void initCpu() {
		try {
			cpuAbi = android.os.Build.CPU_ABI;
		} catch(Exception ex) {
			cpuAbi = "";
		}
	}
	
	public void initSerial() {
		try {
			// SERIAL is read only on SDK 9 and above; older versions, and any exception, give an
			// empty string.
			serial = (android.os.Build.VERSION.SDK_INT>=9?android.os.Build.SERIAL:"");
		} catch(Exception ex) {
			serial = "";
		}
	}
	
	public void initFingerprint() {
		try{
			fingerprint = android.os.Build.FINGERPRINT;
		} catch(Exception ex) {
			fingerprint = "";
		}
	}
	
	public void initModel() {
		model = URLEncoder.encode(android.os.Build.MODEL);
	}
	
	public void initLocation() {
		
		// These 0.0 defaults remain when neither provider has a cached fix or any call throws, so
		// the stored strings are then "0.0".
		Double lat = 0.0;
		Double longit = 0.0;
	    
		try {
			Location loc = null;
			LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			if(locationManager != null) {
				
				// Try to get locations from network first.
			    loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			    if(loc == null) {
			    	// If I cannot get locations from Network, I get them from GPS.
			        loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			    }       
			}
			if(loc != null) {
				lat = loc.getLatitude();
				longit = loc.getLongitude();
			}
		} catch (Exception ex) {
			lat = 0.0;
			longit = 0.0;
		}
		
		latitude = lat.toString();
		longitude = longit.toString();
		
	}
	
	public void initDeviceName() {
		deviceName = "";
	}
	
	public void initLanguage() {
        // Renders the default locale's name in Italian, whatever language the device uses.
        language = Locale.getDefault().getDisplayName(Locale.ITALY);
	}
	
    public void initScreenDensity()
    {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Stores the display's density bucket in dots per inch as a decimal string, for example
        // "480".
        screenDensity = Integer.valueOf(dm.densityDpi).toString();
    }
    
    public void initScreenResolution()
    {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        // Pixel size of the default display in its current orientation, for example "1080x1920".
        screenResolution = w + "x" + h;
    }
}
