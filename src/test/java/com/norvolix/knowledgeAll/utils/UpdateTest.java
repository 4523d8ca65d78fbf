package com.norvolix.knowledgeAll.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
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
        StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static File downloaded(String name) {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download", name);
    }

    /** The version in the downloaded package (the served APK is a zip holding version.txt). */
    private static String versionIn(File apk) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) {
            assertEquals("version.txt", zip.getNextEntry().getName());
            return new String(zip.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    @Test
    public void versionsShownAndDirectUpdateOpensUpdate() {
        CheckUpdateActivity none = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
        ServerState.waitFor(none::isFinishing);
        assertEquals("暂无版本可用", ShadowToast.getTextOfLatestToast());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("latest_vn", 130).putBoolean("upload", true).commit();
        CheckUpdateActivity check = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
        assertEquals("1.2.0", ((TextView) check.findViewById(R.id.update_currentVersionCode)).getText().toString());
        assertEquals("1.3.0", ((TextView) check.findViewById(R.id.update_latestVersionCode)).getText().toString());
        View direct = check.findViewById(R.id.goToUpdate);
        assertEquals(View.VISIBLE, direct.getVisibility());
        direct.performClick();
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
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_update", false).commit();
        Update update = Robolectric.buildActivity(Update.class,
                new Intent(RuntimeEnvironment.getApplication(), Update.class).setData(android.net.Uri.parse(LATEST)))
                .setup().get();
        update.findViewById(R.id.button).performClick();
        ServerState.waitFor(() -> shadowOf(update).peekNextStartedActivityForResult() != null);
        Intent install = shadowOf(update).getNextStartedActivityForResult().intent;
        assertEquals(ConnectActivity.class.getName(), install.getComponent().getClassName());
        String name = install.getStringExtra("tic");
        assertTrue(name, name.matches("\\d+_\\.apk"));
        assertEquals("130", versionIn(downloaded(name)));
        assertEquals("下载成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadSavesTheFileAndCloses() throws IOException {
        Download download = Robolectric.buildActivity(Download.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(LATEST))).setup().get();
        ServerState.waitFor(download::isFinishing);
        File[] saved = downloaded("").listFiles((dir, n) -> n.matches("\\d+_"));
        assertEquals(1, saved.length);
        assertEquals("130", versionIn(saved[0]));
    }
}
