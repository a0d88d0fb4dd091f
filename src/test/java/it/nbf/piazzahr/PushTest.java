/*
 * Robolectric tests of push token registration and message display through
 * FirebaseFidelityAppService, each starting with the backend reset and preferences cleared.
 * deliver hands the service an intent carrying a Firebase action. The tests then check the
 * account's token in the backend, the copy kept in preferences under registration_id, or the
 * notification that was posted. A token reaches the backend only when credentials are stored,
 * either when a new token arrives or at login with a token already held.
 */
package it.nbf.piazzahr;

import static it.nbf.piazzahr.Screens.follow;
import static it.nbf.piazzahr.Screens.launch;
import static it.nbf.piazzahr.Screens.storeLogin;
import static it.nbf.piazzahr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        Screens.freshStart();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void deliver(Intent intent) {
        // The service is created, then onStartCommand is called directly with flags 0 and start id
        // 1, so the intent reaches it as a start request would.
        Robolectric.buildService(FirebaseFidelityAppService.class, intent).create().get().onStartCommand(intent, 0, 1);
    }

    @Test
    public void aNewTokenIsRegisteredWithTheBackendForTheStoredAccount() {
        storeLogin("mario.rossi", "Mario2024");
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1"));
        // A new token must be both registered with the backend for the stored login and kept
        // locally.
        assertEquals("fcm-token-1", Backend.account("mario.rossi").pushToken);
        assertEquals("fcm-token-1", prefs().getString("registration_id", ""));
    }

    @Test
    public void withoutCredentialsNoTokenIsSent() {
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1"));
        // Without stored credentials the token is not even kept locally, and none of the three
        // accounts receives one.
        assertFalse(prefs().contains("registration_id"));
        for (String login : new String[] { "mario.rossi", "giulia.bianchi", "luca.verdi" })
            assertEquals("", Backend.account(login).pushToken);
    }

    @Test
    public void theLoginRegistersTheTokenTheAppHolds() {
        storeLogin("luca.verdi", "Luca2024");
        // commit writes synchronously, so MainActivity finds the token on launch.
        prefs().edit().putString("registration_id", "fcm-token-2").commit();
        follow(launch(MainActivity.class, new Intent()), HomeActivity.class);
        // The login request runs in the background, so the test waits for the backend to record
        // the token.
        waitUntil(() -> "fcm-token-2".equals(Backend.account("luca.verdi").pushToken));
    }

    @Test
    public void aMessageIsShownAsANotificationThatOpensTheApp() {
        // The gcm.notification.body extra carries the body the service shows as the notification
        // text.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender")
                .putExtra("gcm.notification.body", "Punti doppi fino a domenica"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Punti doppi fino a domenica", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The saved intent of the notification's pending intent must open MainActivity.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }
}
