package it.nbf.piazzahr;

import static it.nbf.piazzahr.Screens.follow;
import static it.nbf.piazzahr.Screens.launch;
import static it.nbf.piazzahr.Screens.visibleText;
import static it.nbf.piazzahr.Screens.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, run by the README's start command (not part of the test suite): the backend
 * comes up, MainActivity starts, the login form gets an account of the backend's data
 * (-Dlogin, -Dpassword), and the screen reached is printed and drawn to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Screens.freshStart();
        LoginActivity login = follow(launch(MainActivity.class, new Intent()), LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_txtLogin)).setText(System.getProperty("login", "mario.rossi"));
        ((EditText) login.findViewById(R.id.login_txtPassword)).setText(System.getProperty("password", "Mario2024"));
        login.findViewById(R.id.login_btnAccedi).performClick();

        // The intent MainActivity started after the login is launched by its class name, so the
        // screen shown is whatever the login led to, not one fixed here.
        Intent reached = Screens.nextStarted(follow(login, MainActivity.class));
        Activity screen = launch(Class.forName(reached.getComponent().getClassName()).asSubclass(Activity.class), reached);
        // More than three lines of visible text is the sign that the screen has filled in with
        // loaded content.
        waitUntil(() -> visibleText(screen).split("\n").length > 3);
        // idleFor only moves the looper's clock, so background threads such as image downloads get
        // real time here and between the steps below.
        Thread.sleep(2000);
        // Picasso hands a loaded image on after a short delay, then fades it in: let the looper's
        // clock pass both.
        for (int step = 0; step < 2; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(500);
        }
        waitUntil(() -> true);
        System.out.println("=== " + screen.getClass().getSimpleName() + " ===\n" + visibleText(screen));

        View root = screen.getWindow().getDecorView();
        // createBitmap throws on a width or height of zero, so the decor view must already be laid
        // out.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory; without a target folder the stream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality argument has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/start-screen.png");
    }
}
