/*
 * Checks how BrowserLauncher chooses a screen from its mode argument and the "X5", "X5Initial" and
 * "browser_absolute" preferences. Each launch idles the main looper, then pops the started intent
 * and reduces it to a class name or an action.
 */
package app.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.norvolix.knowledgeAll.MainParser;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.TBSExplorer;
import com.norvolix.knowledgeAll.utils.OpenOnPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserLauncherTest {
    static final String URL = "https://w.portal.example/";

    /** Launches as the callers do (an Activity, a mode or none); the screen opened, or null. */
    static Intent launch(Activity from, Integer mode) {
        // The constructor does the launch; the two-argument form is the one callers use when they
        // give no mode.
        if (mode == null) new BrowserLauncher(URL, from);
        else new BrowserLauncher(URL, from, mode);
        // Idling the main looper runs posted work, such as a start or a toast, before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when no screen was started.
        return shadowOf(from).getNextStartedActivity();
    }

    static String screen(Intent intent) {
        // An explicit intent gives its target class name; an implicit one, with no component,
        // gives its action.
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void modesAndPrefsChooseTheBrowser() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = MyApp.getSharedPreferences(from);
        assertEquals(MainParser.class.getName(), screen(launch(from, null)));
        // Mode 1 carries the URL as the intent data.
        assertEquals(URL, launch(from, 1).getDataString());
        assertEquals(OpenOnPhone.class.getName(), screen(launch(from, 4)));
        // Mode 5 starts a plain view intent and shows a toast.
        assertEquals(Intent.ACTION_VIEW, screen(launch(from, 5)));
        assertTrue(ShadowToast.showedToast("请选择"));
        assertEquals(Intent.ACTION_VIEW, screen(launch(from, 0))); // a mode outside 1 to 5
        // Mode 2 needs the X5 core. While "X5Initial" is unset nothing starts, and a toast points
        // to the settings.
        assertNull(launch(from, 2)); // the X5 core is not set up yet
        assertTrue(ShadowToast.showedToast("需要安装x5内核，见设置->内核选择"));

        prefs.edit().putBoolean("X5", true).putBoolean("X5Initial", true).commit();
        // With both X5 flags set, the default mode and mode 2 both open TBSExplorer, while mode 1
        // still opens MainParser.
        assertEquals(TBSExplorer.class.getName(), screen(launch(from, null)));
        assertEquals(TBSExplorer.class.getName(), screen(launch(from, 2)));
        assertEquals(MainParser.class.getName(), screen(launch(from, 1)));
        // With "browser_absolute" false, mode 1 starts a view intent for the URL instead of
        // MainParser.
        prefs.edit().putBoolean("browser_absolute", false).commit();
        Intent view = launch(from, 1);
        assertEquals(Intent.ACTION_VIEW, screen(view));
        assertEquals(URL, view.getDataString());
    }
}
