/*
 * Drives the wearable shell's connect flow on Robolectric against the stub server, which is
 * started once per class. The first test writes a small stored zip to the Download folder and
 * opens ConnectActivity with its name. It waits for key generation, follows the connect button
 * into AdbShell, and checks the server's install record and the shell output. The second test
 * points the stub server at a data folder whose config denies use, expects the screen to close,
 * and then restores the stub.data property for later tests.
 */
package com.norvolix.install.wearableshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.ServerState;

import common.wear.app.core.AdbKeys;
import common.wear.app.core.ui.LoadingDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void keysMadeThenConnectInstallsAndShowsShellOutput() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download", "1_.apk");
        apk.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Level 0 keeps the entry stored, so the file is the 10000 zero bytes plus zip
            // headers, and its length is what the install record's size must equal.
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[10000]);
        }
        // The extra carries only the file name; the folder is the Download folder written above.
        Intent fromUpdate = new Intent(RuntimeEnvironment.getApplication(), ConnectActivity.class).putExtra("tic", "1_.apk");
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class, fromUpdate).setup().get();
        // setup() has already run the start-up callbacks, so the key dialog is the latest dialog
        // shown.
        Dialog keys = ShadowDialog.getLatestDialog();
        assertTrue(keys instanceof LoadingDialog);
        ServerState.waitFor(() -> !keys.isShowing());
        assertNotNull(AdbKeys.loadKeyPair(connect.getFilesDir()));

        connect.findViewById(R.id.connect).performClick();
        // Connect starts AdbShell for a result, so the intent is read from the for-result list,
        // not the plain started list.
        Intent shell = shadowOf(connect).getNextStartedActivityForResult().intent;
        assertEquals(AdbShell.class.getName(), shell.getComponent().getClassName());
        assertEquals("localhost", shell.getStringExtra("IP"));
        assertEquals(5555, shell.getIntExtra("Port", 0));
        AdbShell adb = Robolectric.buildActivity(AdbShell.class, shell).setup().get();
        ServerState.waitFor(() -> adb.output.getText().toString().contains("Success"));
        List<JSONObject> installs = ServerState.list("adb_installs");
        // The newest record is this install's; any earlier records in the list are ignored.
        JSONObject installed = installs.get(installs.size() - 1);
        assertEquals(String.valueOf(apk.length()), installed.getString("size"));
        assertEquals("classes.dex", installed.getString("entries"));

        adb.command.setText("ls /data/app");
        adb.findViewById(R.id.adb_send).performClick();
        // The echoed command is awaited first, so the listing checked next is this command's
        // output.
        ServerState.waitFor(() -> adb.output.getText().toString().contains("$ ls /data/app\n"));
        ServerState.waitFor(() -> adb.output.getText().toString().contains(installed.getString("file")));
    }

    @Test
    public void remoteDenyClosesTheScreen() throws Exception {
        Path data = Files.createTempDirectory("stub-data");
        Files.writeString(data.resolve("config.properties"), "allowUse=deny\n");
        // System.setProperty returns the previous value, null when unset, and the finally block
        // puts it back.
        String before = System.setProperty("stub.data", data.toString());
        try {
            ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
            ServerState.waitFor(connect::isFinishing);
        } finally {
            if (before == null) System.clearProperty("stub.data");
            else System.setProperty("stub.data", before);
        }
    }
}
