/*
 * Opens BrowserSettings and checks the stored defaults that the browser code reads. It then taps
 * the night-mode line in the preference ListView and checks that the stored value flips. tap finds
 * a line by its preference key.
 */
package com.norvolix.knowledgeAll.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserSettingsTest {
    /** Taps the preference's line in the settings list. */
    private static void tap(ListView list, String key) {
        // Visits every position and clicks each Preference whose key matches; a null view is
        // enough for performItemClick.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) list.performItemClick(null, i, i);
        }
    }

    @Test
    public void showsTheBrowsersPreferencesWithItsDefaultsAndChangesThem() {
        // as BrowserDetails' settings button starts it
        BrowserSettings settings = Robolectric.buildActivity(BrowserSettings.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowserSettings.class)).setup().get();
        // Idling lets the preference screen finish loading and write its defaults before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        // the defaults the browser's code reads (TBSExplorer, BrowserLauncher, SearchActivity)
        assertTrue(prefs.getBoolean("x5_js", false));
        assertFalse(prefs.getBoolean("x5_night", true));
        assertTrue(prefs.getBoolean("browser_absolute", false));
        assertEquals("0", prefs.getString("browser_UA", null));

        ListView list = settings.findViewById(android.R.id.list);
        // Tapping a checkbox preference toggles its stored boolean from false to true.
        tap(list, "x5_night");
        assertTrue(prefs.getBoolean("x5_night", false));
    }
}
