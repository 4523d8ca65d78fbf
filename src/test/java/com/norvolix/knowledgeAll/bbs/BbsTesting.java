/*
 * Gathers the helpers shared by the community (bbs) tests: starting and resetting the StubServer,
 * reading its HTTP state endpoints, seeding shared preferences as a signed-in user, and driving
 * Robolectric screens. Screens do network work on their own threads and post back to the main
 * looper, which Robolectric keeps paused, so await alternates looper idling with real sleeps. Text
 * lookups walk the decor view tree and consider only views whose isShown() is true, and texts
 * first forces a layout pass so that later changes are measured.
 */
package com.norvolix.knowledgeAll.bbs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.norvolix.knowledgeAll.MyApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/** The community tests' helpers: the stand-in server, waiting for worker threads, views by text. */
final class BbsTesting {
    /**
     * A private constructor keeps this a static-only holder.
     */
    private BbsTesting() {
    }

    /** Starts the stand-in server and empties its state (the forum's seed data stays). */
    static void startServer() {
        StubServer.start();
        // Only the request matters here; the body that read returns is ignored.
        read("http://stub.local/_reset");
    }

    /**
     * Decodes the whole body as UTF-8 and closes the stream through try-with-resources. An
     * IOException becomes an AssertionError, so the test fails with the cause attached.
     */
    static String read(String url) {
        try (var in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Parses the server's JSON array for one stored list; for example, state("topics").size() == 0
     * proves no topic was saved.
     */
    static JSONArray state(String list) {
        return JSON.parseArray(read("http://stub.local/_state/" + list));
    }

    /**
     * Goes through MyApp's accessor, so the helpers use the same preferences file the screens
     * read.
     */
    static SharedPreferences prefs() {
        return MyApp.getSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Signs the device in as a community user (as MainActivity's checks and a registration leave it). */
    static void signIn(String device, String name, String password) {
        // commit() writes synchronously, so a screen opened right after sees these values. A null
        // name marks the device as unregistered in both the preference and MyApp.init.
        prefs().edit().putBoolean("bbs_open", true).putBoolean("bbs_id_registed", name != null)
                .putString("id", device).putString("bbs_name", name).putString("bbs_pw", password).commit();
        MyApp.init = name != null;
    }

    /** Starts the screen with its caller's intent. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Runs the main looper (its clock too) until the condition holds, waiting for worker threads and
     * the server, 10 s at most.
     */
    static void await(BooleanSupplier condition) {
        // 200 rounds, each 50 ms of looper time and 50 ms of real sleep, give about 10 s of each.
        // The condition is checked after every idle, so one that already holds returns after the
        // first round.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 10 s");
    }

    /** True while a thread that the screen started (an anonymous Thread declared in it) still runs. */
    static boolean working(Class<?> screen) {
        // Matches threads whose class name starts with the screen's name plus '$', meaning nested
        // or anonymous Thread subclasses; a plain java.lang.Thread running a lambda never matches.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().startsWith(screen.getName() + "$"));
    }

    /** The text of the latest toast, once the main looper has shown what was posted. */
    static String toast() {
        // Idling first lets a toast posted from a worker thread reach ShadowToast before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next activity the screen started (waiting for it), with its request code if any. */
    static ShadowActivity.IntentForResult started(Activity activity) {
        // peek leaves the entry in place and get consumes it, so each call returns the next
        // started activity exactly once.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    static Intent startedIntent(Activity activity) {
        return started(activity).intent;
    }

    /** Lets a second pass and draws the screen (drawing moves its drawers and scrollers on). */
    static void frame(Activity activity) {
        // Runs a second of looper time, then draws into a bitmap of the decor's size, so the decor
        // must already be laid out with a nonzero width and height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every shown text of the screen, one a line, after a layout pass (Robolectric's window stays
     * hidden to its root, which lays out only once, so later changes are laid out here).
     */
    static String texts(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // EXACTLY at the current size keeps the window's dimensions fixed while remeasuring its
        // content.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        StringBuilder out = new StringBuilder();
        collect(decor, out);
        return out.toString();
    }

    /** Fails unless the screen shows this text (lines joined by \n). */
    static void assertShows(Activity activity, String part) {
        String shown = texts(activity);
        if (!shown.contains(part)) fail("the screen shows\n" + shown + "\nand not\n" + part);
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view cuts off its whole subtree, since the children are never visited.
        if (!view.isShown()) return;
        // Buttons and EditTexts are TextViews too, so their labels and input are listed as well.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Taps (or long-presses) the shown view with this text, or the row around it that takes the tap. */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) fail("no view shows " + text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        // If no ancestor up to the root has a click listener, the root itself gets the click.
        view.performClick();
    }

    static void longClick(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) fail("no view shows " + text);
        while (!view.isLongClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // Climbs to the nearest long-clickable view, as click does for listeners.
        view.performLongClick();
    }

    /**
     * Depth-first in child order, so the first match wins; contentEquals requires the whole text,
     * so a partial text is never found.
     */
    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
