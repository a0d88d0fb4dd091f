package it.nbf.piazzahr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * What the screen tests share: a fresh backend and app state, running the requests to their end,
 * following the screen a screen starts, and reading what a screen shows.
 */
final class Screens {

    /** The backend from its data file, and an app with nothing stored. */
    static void freshStart() {
        // The preferences are cleared as well, so the stored login and registration_id of an
        // earlier test are gone.
        Backend.start();
        Backend.reset();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    /**
     * The keys MainActivity signs in with at start.
     */
    static void storeLogin(String login, String password) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_login", login).putString("pref_password", password).commit();
    }

    /** Runs the main looper until the condition holds (requests run on background threads). */
    static void waitUntil(BooleanSupplier condition) {
        // Each round runs the main looper's queued tasks, checks the condition, then sleeps 50 ms
        // to let background requests progress. It gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup runs the screen through create, start and resume, so it is showing when returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen that from starts, checks it is the expected one and launches it. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = nextStarted(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return launch(expected, next);
    }

    static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes each intent, so every call returns the following one.
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    /**
     * Opens the screen's slide menu with its menu button and taps the last entry with that title
     * (a section may carry it first): the intent the menu sends.
     */
    static Intent fromMenu(Activity screen, int menuButton, int slideMenu, String title) {
        screen.findViewById(menuButton).performClick();
        // The list is the second child of the slide menu's first child, as the menu layout places
        // it.
        ListView entries = (ListView) ((ViewGroup) ((ViewGroup) screen.findViewById(slideMenu)).getChildAt(0)).getChildAt(1);
        // The search runs from the end so an entry wins over an earlier section with the same
        // title. The title must exist, or the index runs below zero.
        int position = entries.getCount() - 1;
        while (!title.equals(((TextView) entries.getAdapter().getView(position, null, entries)).getText().toString()))
            position--;
        entries.performItemClick(null, position, position);
        return nextStarted(screen);
    }

    /** Logs mario.rossi in and taps the entry with that title in Home's slide menu. */
    static Intent fromHomeMenu(String title) {
        return fromHomeMenu("mario.rossi", "Mario2024", title);
    }

    static Intent fromHomeMenu(String login, String password, String title) {
        storeLogin(login, password);
        HomeActivity home = follow(launch(MainActivity.class, new Intent()), HomeActivity.class);
        return fromMenu(home, R.id.home_menuButton, R.id.home_slideMenu, title);
    }

    /** Opens the scanner with the intent a screen sent, shows the camera one frame drawn with code, and gives its result. */
    /** A member of the backend's data (which Backend keeps private), to change for one test. */
    static <T> T backendData(String member) {
        return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(Backend.class, "data"), member);
    }

    /** The backend's definition of the form field code, shared by sign-up and profile. */
    static Map<String, String> formField(String code) {
        // get() throws when no field has that code. The returned map is the element held in the
        // list, so a put changes the backend's definition.
        return Screens.<List<Map<String, String>>>backendData("fields").stream().filter(f -> f.get("codice").equals(code)).findFirst().get();
    }

    static Intent scan(Intent intent, String code, BarcodeFormat format) throws Exception {
        // Camera 0 is registered so the scanner can open a camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        BarcodeScanActivity scanner = launch(BarcodeScanActivity.class, intent);
        SurfaceView surface = (SurfaceView) ((ViewGroup) scanner.findViewById(R.id.firePreview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        // The fake holder never creates a surface itself, so the scanner is told by hand and
        // starts the camera.
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scanner, "cameraSource"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A preview frame holds the luminance plane plus half as much chroma: 640×480 gives 307200
        // + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Only luminance is drawn, 0 for dark modules and 255 for light. A null code leaves an
        // all-zero frame.
        if (code != null) {
            BitMatrix matrix = new MultiFormatWriter().encode(code, format, size.width, size.height);
            for (int y = 0; y < size.height; y++)
                for (int x = 0; x < size.width; x++)
                    frame[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
        }
        ((ShadowCamera) Shadow.extract(camera)).invokePreviewCallback(frame);
        // Runs what the scanner posted after decoding. The result is null when the scanner did not
        // finish.
        shadowOf(Looper.getMainLooper()).idle();
        return scanner.isFinishing() ? shadowOf(scanner).getResultIntent() : null;
    }

    /** The text of every shown TextView (buttons included), one line each. */
    static String visibleText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // A view that is not visible is skipped along with all its children. Empty texts add no
        // line.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text);
    }
}
