/*
 * Receives Firebase Cloud Messaging callbacks: a new token is stored in shared preferences and
 * posted to a backend server with device details read from those preferences, and incoming
 * messages become system notifications that open MainActivity. onNewToken sends anything only when
 * both a stored login and a stored password are non-empty. In that case it builds the form body in
 * requestParams, looks up the package version so saveRegistration can store it beside the token,
 * sends the POST and parses the XML reply into doc. onMessageReceived can call showNotification
 * once for a data payload and again for a notification payload, so one message may yield two
 * notifications.
 */
package it.nbf.piazzahr;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.nbf.applibrary.XmlHelper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;

public class FirebaseFidelityAppService extends FirebaseMessagingService {
    /**
     * Reassigned from the default shared preferences at the start of onNewToken and
     * saveRegistration, so neither relies on the other having run first.
     */
    private SharedPreferences preferences;
    /**
     * Form body for the registration POST, rebuilt from scratch on each onNewToken call before
     * anything is appended to it.
     */
    private String requestParams = "";
    /**
     * Holds the parsed XML reply of the last successful registration POST; it stays at its
     * previous value when the request fails.
     */
    private Document doc;
    /**
     * Filled by the package lookup in onNewToken and read by saveRegistration.
     */
    private String appVersionName;

    /**
     * Stores the token with the current appVersionName, which is only set after the package lookup
     * in onNewToken(), so a call before that lookup stores null as the version.
     */
    private void saveRegistration(String idFCM) {
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("registration_id", idFCM);
        editor.putString("appVersion", appVersionName);
        // The expiry is now plus 7 days: 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still
        // fits in an int, so the multiplication does not overflow before the widening add to the
        // long time.
        editor.putLong("onServerExpirationTimeMs",
                System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000);

        // commit writes synchronously and returns only after the values are stored, so they are in
        // place before onNewToken goes on to send the request.
        editor.commit();
    }

    //Genera la notifica sulla barra di notifica
    private void showNotification(String message) {
        Intent mainIntent = new Intent(this, MainActivity.class);
        //Dichiariamo la Main Activity come classe da eseguire, con tutti i precedeti Task eliminati
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0: every notification shares this PendingIntent slot, and each tap can
        // fire it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, mainIntent,
                PendingIntent.FLAG_IMMUTABLE);
        // The cast requires logo_login to be a bitmap drawable; any other drawable type throws
        // ClassCastException here, before any notification is built.
        Bitmap icona = ((BitmapDrawable)getResources().getDrawable(R.drawable.logo_login)).getBitmap();

        NotificationCompat.Builder notificationBuilder;
        //Setta l'icona
        if (getResources().getIdentifier("ic_notification", "drawable", getPackageName()) == 0 ||
                !"S".equals("N")) {
            // Both builders use the channel id "DEFAULT", the same id as the channel created
            // further down for Android O and later.
            notificationBuilder = new NotificationCompat.Builder(this, "DEFAULT")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(icona)
                    .setBadgeIconType(R.drawable.ic_launcher)
                    .setColor(getResources().getColor(R.color.col_logincolor))
                    .setContentTitle(getResources().getString(R.string.lbl_app_name))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Before Android O there are no channels, so the priority set on the builder is
                // what makes the notification prominent; from O on, the channel importance takes
                // its place.
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            }
        } else {
            notificationBuilder = new NotificationCompat.Builder(this, "DEFAULT")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(icona)
                    .setBadgeIconType(R.drawable.ic_notification)
                    .setColor(getResources().getColor(R.color.col_logincolor))
                    .setContentTitle(getResources().getString(R.string.lbl_app_name))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            }
        }

        //Genera la notifica
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //Define the importance level of the notification
        int importance = NotificationManager.IMPORTANCE_HIGH;

        //Build the notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every notification; creating a channel whose id already exists does not
            // change the importance the user may have set for it.
            NotificationChannel notificationChannel = new NotificationChannel("DEFAULT",
                    getString(R.string.lbl_notifiche), importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = notificationBuilder.build();
        // The id is the current time in whole seconds, reduced modulo Integer.MAX_VALUE so it fits
        // in an int. For example, 5,000 ms gives id 5. Two notifications posted within the same
        // second share an id, and the second replaces the first.
        notificationManager.notify((int) (new Date().getTime() / 1000L % Integer.MAX_VALUE), notification);
    }

    // Chiamato con il nuovo token: lo salva e lo registra sul server
    @Override
    public void onNewToken(String refreshedToken) {
        Log.d("FCM_CLOUD", "Refreshed token: " + refreshedToken);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String login = preferences.getString("pref_login", "");
        // The password falls back from pref_password to pref_pwd and then to an empty string; the
        // same chain is used again when the form body is built.
        String pwd = preferences.getString("pref_password", preferences.getString("pref_pwd", ""));

        //Avvio sul Server di REGISTRAZIONE
        String errorTag;
        String errorMsg;

        String urlAddress = "https://app.backend.example:9443/hostapp.op";

        try {
            // Without both a login and a password nothing is sent and the token is not saved,
            // because saveRegistration is only reached inside this block.
            if (!login.equals("") && !pwd.equals("")) {
                URL url = new URL(urlAddress);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Connect and read timeouts are 60,000 ms each, so a stalled server can hold this
                // callback for up to a minute per phase.
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);
                connection.setDoInput(true);
                // Redirects are not followed, so the body parsed below comes from the first
                // response the server returns.
                connection.setInstanceFollowRedirects(false);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                connection.setRequestProperty("charset", "utf-8");
                connection.setRequestProperty("User-Agent", preferences.getString("s_useragent", ""));
                // Both headers come from preferences and are sent as empty strings when those keys
                // are missing.
                connection.setRequestProperty("API-Key", preferences.getString("s_apikey", ""));
                connection.setUseCaches(false);


                // Only user, pwd, device model and device name are URL-encoded; the other values are
                // appended as stored, so a stored value containing & or = changes how the form is parsed.
                requestParams = "ope=PUSHREG"
                        + "&user=" + URLEncoder.encode(preferences.getString("pref_login", ""), "utf-8")
                        + "&pwd=" + URLEncoder.encode(preferences.getString("pref_password", preferences.getString("pref_pwd", "")), "utf-8")
                        + "&dispid=" + preferences.getString("s_dispid", "")
                        + "&appid=" + preferences.getString("s_appid", "")
                        + "&appvers=" + preferences.getString("s_appvers", "")
                        + "&os=" + preferences.getString("s_os", "")
                        + "&osnome=" + preferences.getString("s_osnome", "")
                        + "&osvers=" + preferences.getString("s_osvers", "")
                        + "&dispmarca=" + preferences.getString("s_dispmarca", "")
                        + "&dispcpu=" + preferences.getString("s_dispcpu", "")
                        + "&dispserial=" + preferences.getString("s_dispserial", "")
                        + "&dispfprint=" + preferences.getString("s_dispfprint", "")
                        + "&dispmodello=" + URLEncoder.encode(preferences.getString("s_dispmodello", ""), "utf-8")
                        + "&dispnome=" + URLEncoder.encode(preferences.getString("s_dispnome", ""), "utf-8")
                        + "&displingua=" + preferences.getString("s_displingua", "")
                        + "&dispscreen=" + preferences.getString("s_screen", "")
                        + "&dispres=" + preferences.getString("s_screenres", "")
                        + "&denv=" + preferences.getString("s_enviro", "")
                        + "&lat=" + preferences.getString("s_lat", "")
                        + "&lon=" + preferences.getString("s_lon", "");

                try {
                    // Verifico se c'è la lingua selezionata nelle preferenze
                    requestParams += "&lingua=" + preferences.getString("pref_lang", Locale.getDefault().getLanguage()).toUpperCase();
                } catch (Exception exIdioma) {
                    requestParams += "&lingua=" + "IT";
                }

                //Verifica la Versione Codice
                try {
                    // If the package lookup throws, appVersionName keeps its previous value, which
                    // may be null, and saveRegistration stores that value.
                    appVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                }

                //Verifica l'Id Notifiche / Token di registrazione dell'istanza in esecuzione
                try {
                    //Verifica l'ID di registrazione
                    if (!refreshedToken.equals("")) {
                        //Salvo le preferenze
                        saveRegistration(refreshedToken);
                        requestParams += "&v01=GCM"
                                + "&v02=" + refreshedToken;
                    }
                } catch (Exception exGcm) {
                }

                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(requestParams);
                wr.flush();
                wr.close();

                // HttpURLConnection throws IOException here for an error status. That exception is
                // handled by the IOException branch below, so doc is left unchanged.
                InputStream is = connection.getInputStream();
                doc = new XmlHelper().parseDocument(is);
                connection.disconnect();
            }
        } catch (MalformedURLException exUrl) {
            errorTag = "FCM_CLOUD_MALEXC";
            errorMsg = exUrl.toString();
            Log.d(errorTag, errorMsg);
        } catch (IOException exIO) {
            errorTag = "FCM_CLOUD_IOEXC";
            errorMsg = exIO.toString();
            Log.d(errorTag, errorMsg);
        } catch (Exception e) {
            // The catch-all branch also covers failures while parsing the XML reply. Every branch
            // only logs, so a failed registration is not retried from this method.
            errorTag = "FCM_CLOUD_EXC";
            errorMsg = e.toString();
            Log.d(errorTag, errorMsg);
        }
    }

    //Notifica corretto arrivo da GCM
    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();

        Log.d("FCM_CLOUD", "From: " + from);

        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            Log.d("FCM_CLOUD", "Message data payload: " + message.getData());
            Log.d("FCM_CLOUD", "Message data payload specific: " + message.getData().get("message"));
            // If the data payload has no "message" key, get returns null and the notification is
            // shown with no content text.
            showNotification(message.getData().get("message"));
        }

        // Check if message contains a notification payload.

        if (message.getNotification() != null) {
            Log.d("FCM_CLOUD", "Message Notification Body: " + message.getNotification().getBody());
            // This check runs independently of the data check above, so a message carrying both
            // payloads produces two notifications.
            showNotification(message.getNotification().getBody());
        }
    }
}
