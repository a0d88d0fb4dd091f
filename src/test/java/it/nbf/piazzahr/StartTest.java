/*
 * Robolectric tests that drive the app's screens against the local backend. Each test starts from
 * Screens.freshStart, which setUp runs before it. A test then launches an activity, follows the
 * activity it starts with Screens.follow, and waits with waitUntil until the expected text is on
 * screen. Credentials are either typed into the login form or saved beforehand with storeLogin, so
 * that MainActivity moves on by itself. The slideshow tests launch Home directly, with its
 * PARAM01/PARAM02 extras filled in.
 */
package it.nbf.piazzahr;

import static it.nbf.piazzahr.Screens.follow;
import static it.nbf.piazzahr.Screens.launch;
import static it.nbf.piazzahr.Screens.storeLogin;
import static it.nbf.piazzahr.Screens.visibleText;
import static it.nbf.piazzahr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Screens.freshStart();
    }

    /**
     * Saves valid credentials so that MainActivity goes on to Home without the form. It returns
     * only once the news text "Settimana del fresco" is visible, so callers get a Home whose list
     * has already loaded.
     */
    private HomeActivity home() {
        storeLogin("mario.rossi", "Mario2024");
        HomeActivity home = follow(launch(MainActivity.class, new Intent()), HomeActivity.class);
        waitUntil(() -> visibleText(home).contains("Settimana del fresco"));
        return home;
    }

    @Test
    public void loginThroughTheFormReachesHomeWithTheBackendsNews() {
        LoginActivity login = follow(launch(MainActivity.class, new Intent()), LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_txtLogin)).setText("mario.rossi");
        ((EditText) login.findViewById(R.id.login_txtPassword)).setText("Mario2024");
        login.findViewById(R.id.login_btnAccedi).performClick();

        // After the click, LoginActivity hands back to MainActivity, which then opens Home, so
        // both hops are followed in turn.
        HomeActivity home = follow(follow(login, MainActivity.class), HomeActivity.class);
        waitUntil(() -> visibleText(home).contains("Settimana del fresco"));
        assertEquals("HOME", home.getIntent().getStringExtra("HOSTCALLID"));
    }

    @Test
    public void wrongPasswordComesBackToTheLoginWithTheBackendsMessage() {
        // With the wrong password saved, MainActivity is expected to land on the login screen
        // showing the backend's refusal text.
        storeLogin("mario.rossi", "sbagliata");
        LoginActivity login = follow(launch(MainActivity.class, new Intent()), LoginActivity.class);
        assertTrue(visibleText(login).contains("Login o password errati"));
    }

    @Test
    public void anEmptyFieldIsRefusedOnTheSpot() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_txtLogin)).setText("mario.rossi");
        // Only the login field is filled, so the click is expected to be refused locally: the
        // message appears and no activity is started.
        login.findViewById(R.id.login_btnAccedi).performClick();
        assertTrue(visibleText(login).contains(login.getString(R.string.lbl_completaloginpwd)));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aMenuTapOpensItsScreen() {
        HomeActivity home = home();
        Intent next = Screens.fromMenu(home, R.id.home_menuButton, R.id.home_slideMenu, "Movimenti");
        assertEquals(MovimentoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("MOVLIST", next.getStringExtra("HOSTCALLID"));
    }

    @Test
    public void theLoadMoreRowBringsTheNextBlock() {
        HomeActivity home = home();
        ListView news = (ListView) home.findViewById(R.id.lst_news);
        int shown = news.getAdapter().getCount();
        // Clicks the list's last row, at position count - 1 (with 6 rows, position 5), then waits
        // for the text that this row is expected to load.
        news.performItemClick(null, shown - 1, shown - 1);
        waitUntil(() -> visibleText(home).contains("Punti doppi sul biologico"));
    }

    /** Home's intent with a slideshow of two images that turn every duration seconds. */
    private static Intent slideshow(String duration) {
        storeLogin("mario.rossi", "Mario2024");
        // The third '|' field of PARAM01 is the slide duration; PARAM02 holds the two image URLs,
        // also joined with '|'.
        return new Intent().putExtra("PARAM01", "M|S|" + duration + "|S").putExtra("PARAM02",
                "https://hostapp.example:9443/img/slide_benvenuto.png|https://hostapp.example:9443/img/slide_volantino.png");
    }

    @Test
    public void aZeroSlideDurationTakesTheDefault() {
        HomeActivity home = launch(HomeActivity.class, slideshow("0"));
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_viewPager);
        waitUntil(() -> pager.getAdapter() != null);
        // Once the pager has an adapter, a duration of "0" must have been replaced by "5" in the
        // default preferences under pref_durationslide.
        assertEquals("5", PreferenceManager.getDefaultSharedPreferences(home).getString("pref_durationslide", ""));
    }

    @Test
    public void aClosedHomeStopsItsSlideshow() throws InterruptedException {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, slideshow("1")).setup();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.home_viewPager);
        // With a one-second duration, the pager moves from item 0 to item 1 on its own, which
        // shows the slideshow is running before the activity is torn down.
        waitUntil(() -> pager.getCurrentItem() == 1);
        controller.pause().stop().destroy();
        // After destroy, the looper is drained and the current item recorded. The test then lets
        // 1.5 s of real time pass, longer than one slide interval, and drains again; an unchanged
        // item shows that no further turn ran.
        shadowOf(Looper.getMainLooper()).idle();
        int shown = pager.getCurrentItem();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, pager.getCurrentItem());
    }
}
