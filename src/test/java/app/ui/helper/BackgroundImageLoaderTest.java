/*
 * Checks BackgroundImageLoader in three steps: it downloads the image named by the "background"
 * preference and caches it in a file; it returns null for a source it cannot fetch while
 * "previous_bg" keeps the cached source; and a new loader later reads the cache with the network
 * down.
 */
package app.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.preference.PreferenceManager;

import com.norvolix.knowledgeAll.ServerState;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundImageLoaderTest {
    private static final String BG = "https://examplesite.example/dl/bg5.jpg?c=1";

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void backgroundIsDownloadedCachedAndLaterReadFromTheCacheWithoutNetwork() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("background", BG).commit();
        BackgroundImageLoader loader = new BackgroundImageLoader(RuntimeEnvironment.getApplication());
        // loadBackground returns the decoded bitmap synchronously; the image served for this
        // source is 64 pixels wide.
        Bitmap downloaded = loader.loadBackground();
        assertEquals(64, downloaded.getWidth());
        assertTrue(loader.cacheFile.length() > 0);
        // A successful load also writes "theme_dark_light", which is "1" for this image.
        assertEquals("1", prefs.getString("theme_dark_light", null));

        // A source the network cannot give: nothing, and the cached source stays recorded.
        prefs.edit().putString("background", "https://examplesite.example/dl/missing.jpg").commit();
        // The failure gives null, not the bitmap loaded before.
        assertNull(loader.loadBackground());
        assertEquals(BG, prefs.getString("previous_bg", null));

        // Back to the cached source with the network down (the proxy points at a closed port).
        prefs.edit().putString("background", BG).commit();
        // A new loader has nothing held in memory, so the bitmap can only come from the cache
        // file. ServerState.offline runs the supplier with the network down and returns its
        // result.
        Bitmap cached = ServerState.offline(() -> new BackgroundImageLoader(RuntimeEnvironment.getApplication()).loadBackground());
        assertEquals(64, cached.getWidth());
        // A delta of 4 on the green channel allows for JPEG rounding in the cached copy, even at
        // quality 100.
        assertEquals(Color.green(downloaded.getPixel(10, 10)), Color.green(cached.getPixel(10, 10)), 4); // JPEG q100
    }
}
