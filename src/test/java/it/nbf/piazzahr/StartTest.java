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
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Screens.freshStart();
    }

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

        HomeActivity home = follow(follow(login, MainActivity.class), HomeActivity.class);
        waitUntil(() -> visibleText(home).contains("Settimana del fresco"));
        assertEquals("HOME", home.getIntent().getStringExtra("HOSTCALLID"));
    }

    @Test
    public void wrongPasswordComesBackToTheLoginWithTheBackendsMessage() {
        storeLogin("mario.rossi", "sbagliata");
        LoginActivity login = follow(launch(MainActivity.class, new Intent()), LoginActivity.class);
        assertTrue(visibleText(login).contains("Login o password errati"));
    }

    @Test
    public void anEmptyFieldIsRefusedOnTheSpot() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_txtLogin)).setText("mario.rossi");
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
        news.performItemClick(null, shown - 1, shown - 1);
        waitUntil(() -> visibleText(home).contains("Punti doppi sul biologico"));
    }
}
