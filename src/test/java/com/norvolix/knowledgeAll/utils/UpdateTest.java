/*
 * Tests the update flow against StubServer and the app's preferences. CheckUpdateActivity compares
 * the installed version with the stored "latest_vn". Update downloads the package named by its
 * data URI and hands the saved file to ConnectActivity for installing. Download saves a URL under
 * the Download folder of external storage and then finishes. The server work runs off the main
 * thread, so tests poll with ServerState.waitFor. As the filters and patterns below expect, a
 * saved name is digits, an underscore and the URL's last path segment, which is empty for LATEST
 * because it ends in a slash.
 */
package com.norvolix.knowledgeAll.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.norvolix.install.wearableshell.ConnectActivity;
import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.ServerState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String LATEST = "https://app-server.example/app/latest/";

    @Before
    public void setUp() {
        // Runs before every test, unlike the other classes here, which start the server once per
        // class.
        StubServer.start();
        // Both storage permissions are granted so that the downloads may write to external
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static File downloaded(String name) {
        // With an empty name this is the Download folder itself, which the tests list.
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download", name);
    }

    /** The version in the downloaded package (the served APK is a zip holding version.txt). */
    private static String versionIn(File apk) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) {
            // The package's first entry must be version.txt; readAllBytes then reads only that
            // entry.
            assertEquals("version.txt", zip.getNextEntry().getName());
            // trim drops any trailing newline, so the comparison is with the bare number.
            return new String(zip.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    @Test
    public void versionsShownAndDirectUpdateOpensUpdate() {
        CheckUpdateActivity none = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
        // With no newer version stored, the screen shows a toast and finishes; the check runs in
        // the background, hence the poll.
        ServerState.waitFor(none::isFinishing);
        assertEquals("暂无版本可用", ShadowToast.getTextOfLatestToast());

        // With 130 stored, the latest version shows as "1.3.0" next to the installed "1.2.0";
        // "upload" is set along with it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("latest_vn", 130).putBoolean("upload", true).commit();
        CheckUpdateActivity check = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
        assertEquals("1.2.0", ((TextView) check.findViewById(R.id.update_currentVersionCode)).getText().toString());
        assertEquals("1.3.0", ((TextView) check.findViewById(R.id.update_latestVersionCode)).getText().toString());
        View direct = check.findViewById(R.id.goToUpdate);
        assertEquals(View.VISIBLE, direct.getVisibility());
        direct.performClick();
        // The direct button starts Update with LATEST as its data.
        Intent update = shadowOf(check).getNextStartedActivity();
        assertEquals(Update.class.getName(), update.getComponent().getClassName());
        assertEquals(LATEST, update.getDataString());

        // its first run says which switches to turn on: the HTML is shown as text
        Robolectric.buildActivity(Update.class, update).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("（首次使用）即将弹出开发者选项，\n请开启'adb调试'和'通过WLAN调试'", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateDownloadsApkAndHandsItToInstaller() throws IOException {
        // Setting "first_update" to false skips the first-run path, so the button goes straight to
        // downloading.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_update", false).commit();
        Update update = Robolectric.buildActivity(Update.class,
                new Intent(RuntimeEnvironment.getApplication(), Update.class).setData(android.net.Uri.parse(LATEST)))
                .setup().get();
        update.findViewById(R.id.button).performClick();
        // peek leaves the recorded start in place, so the get on the next line returns that same
        // intent.
        ServerState.waitFor(() -> shadowOf(update).peekNextStartedActivityForResult() != null);
        Intent install = shadowOf(update).getNextStartedActivityForResult().intent;
        assertEquals(ConnectActivity.class.getName(), install.getComponent().getClassName());
        // "tic" carries the saved file's name within the Download folder.
        String name = install.getStringExtra("tic");
        // The name is passed as the failure message, so an unexpected name is shown.
        assertTrue(name, name.matches("\\d+_\\.apk"));
        assertEquals("130", versionIn(downloaded(name)));
        assertEquals("下载成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadAddressWithASlashInItsQueryIsHandedToInstaller() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_update", false).commit();
        Update update = Robolectric.buildActivity(Update.class, new Intent(RuntimeEnvironment.getApplication(),
                Update.class).setData(android.net.Uri.parse(LATEST + "?from=main/menu"))).setup().get();
        update.findViewById(R.id.button).performClick();
        ServerState.waitFor(() -> shadowOf(update).peekNextStartedActivityForResult() != null);
        assertTrue(shadowOf(update).getNextStartedActivityForResult().intent.getStringExtra("tic").matches("\\d+_\\.apk"));
    }

    @Test
    public void watchWithoutDeveloperSettingsIsToldToOpenThemItself() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_update", false).commit();
        // With activity checking on, starting an activity that nothing resolves throws; pressing
        // the third child beside the button then reaches the failure toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Update update = Robolectric.buildActivity(Update.class, new Intent(RuntimeEnvironment.getApplication(),
                Update.class).setData(android.net.Uri.parse(LATEST))).setup().get();
        ((android.view.ViewGroup) update.findViewById(R.id.button).getParent()).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("开启开发者模式失败，请自行开启！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingFileFailsTheDownloadAndOffersNoInstall() {
        Download download = Robolectric.buildActivity(Download.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://app-server.example/app/gone.apk"))).setup().get();
        ServerState.waitFor(download::isFinishing);
        assertEquals("下载失败，请重试", ShadowToast.getTextOfLatestToast());
        // list returns null when the folder does not exist, which also counts as nothing saved.
        String[] saved = downloaded("").list((dir, n) -> n.endsWith("_gone.apk"));
        assertTrue(saved == null || saved.length == 0);
    }

    @Test
    public void downloadBarDrawsItsBorderWidthAndTextSizedToItsCircle() {
        Download download = Robolectric.buildActivity(Download.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://app-server.example/app/gone.apk"))).setup().get();
        XProgressBar bar = download.findViewById(R.id.XProgressBar2);
        // Measuring gives the bar its sizes before onDraw is called directly.
        bar.measure(0, 0);
        float[] drawn = new float[2];
        // This Canvas draws nothing; it records the paint's text size and the arc's stroke width.
        bar.onDraw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn[0] = paint.getTextSize();
            }

            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                drawn[1] = paint.getStrokeWidth();
            }
        });
        // the arc in the border width, the text within the circle
        assertEquals("5.0 true", drawn[1] + " " + (drawn[0] > 0 && drawn[0] < bar.radius));
        // Waits for the failed download to end, so its background work does not outlive the test.
        ServerState.waitFor(download::isFinishing);
    }

    @Test
    public void downloadScreenStoppedAndStartedAgainDownloadsOnce() throws InterruptedException {
        // Counting files rather than naming them keeps files already in the folder from mattering.
        int before = downloaded("").exists() ? downloaded("").list().length : 0;
        Download download = Robolectric.buildActivity(Download.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(LATEST))).setup().pause().stop().start().resume().get();
        ServerState.waitFor(download::isFinishing);
        // Gives a late duplicate download time to write its file before the files are counted.
        Thread.sleep(500);
        assertEquals(before + 1, downloaded("").list().length);
    }

    @Test
    public void downloadSavesTheFileAndCloses() throws IOException {
        Download download = Robolectric.buildActivity(Download.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(LATEST))).setup().get();
        ServerState.waitFor(download::isFinishing);
        // Only a name of exactly digits and an underscore matches, which is how LATEST's file is
        // saved.
        File[] saved = downloaded("").listFiles((dir, n) -> n.matches("\\d+_"));
        assertEquals(1, saved.length);
        assertEquals("130", versionIn(saved[0]));
    }
}
