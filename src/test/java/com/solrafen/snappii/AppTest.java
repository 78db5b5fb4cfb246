/*
 * Base for the app tests: before each test it makes sure a local server listens on port 18080
 * serving stubs/www, then clears what it received and all sticky bus events; after each test it
 * tears down the activity and clears sticky events again. Helpers start the activity, run the main
 * looper, edit the bundled config, and read or tap views on screen. The server field is static, so
 * once started it is reused by later tests in the same process.
 */
package com.solrafen.snappii;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrafen.snappii.stubs.LocalServer;
import com.solrafen.snappii.ui.activities.TabBottomAppActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as the host does, with the local servers of stubs/ on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTest {
    protected static LocalServer server;
    protected ActivityController<TabBottomAppActivity> controller;

    @Before
    public void startServer() throws Exception {
        // The port may still be held by another test run on this machine: wait for it.
        for (int i = 0; server == null; i++) {
            try {
                server = new LocalServer(18080, new File("stubs/www"));
                server.start();
            } catch (java.net.BindException e) {
                // After 300 failed binds, about five minutes of one-second waits, the bind error
                // is passed on.
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        // Requests left from an earlier test are dropped so each test sees only its own.
        server.getReceived().clear();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void closeApp() {
        // controller is still null when the test never started an activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Loads the bundled config with each pair of strings replaced.
     */
    protected static void loadConfig(String... replacements) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("src/main/assets/config.json")), StandardCharsets.UTF_8);
        // Replacements come in pairs, target then replacement, applied in order to the whole text,
        // so a later pair can match text an earlier one inserted; an odd count fails with an index
        // out of bounds.
        for (int i = 0; i < replacements.length; i += 2) {
            json = json.replace(replacements[i], replacements[i + 1]);
        }
        // The edited text is handed to the application as a stream in place of the bundled file.
        SnappiiApplication.getInstance().loadConfig(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    protected TabBottomAppActivity start() {
        // setup() takes the activity through create, start and resume before the looper is idled.
        controller = Robolectric.buildActivity(TabBottomAppActivity.class).setup();
        settle();
        return controller.get();
    }

    /**
     * Runs the main looper until the condition holds (or 10 s pass).
     */
    public static boolean waitFor(BooleanSupplier condition) {
        // At most 100 rounds, each idling the looper, checking, then sleeping 20 ms, so the sleeps
        // add up to 2 s; a condition already true returns after one idle, and an interrupt ends
        // the wait with false.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts of the shown text views under the view, in order.
     */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        // A view that is not visible hides its whole subtree, so nothing under it is collected;
        // empty texts are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return result;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    /**
     * Taps the shown text view with this text (a tab, a button).
     */
    public static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // This search matches any view whose text contains the given text, ignoring case, so each
        // hit is checked to be shown and to equal the text exactly; hits are cast to TextView.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && text.contentEquals(((TextView) view).getText())) {
                view.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("No view with text " + text);
    }

    /**
     * Taps the view's centre as a finger does: touches dispatched through its window.
     */
    public static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre is in window coordinates, as dispatch from the root view expects: a 100x40
        // view at (20, 300) is touched at (70, 320).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is stamped 50 ms after the down, a short tap rather than a long press.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * The first shown view of this class under the view.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        // isShown needs the view and every ancestor visible and attached, so a hidden branch ends
        // the search; children are searched depth first, in order.
        if (!view.isShown()) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
