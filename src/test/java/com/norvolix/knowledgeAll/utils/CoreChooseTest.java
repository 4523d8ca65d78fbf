/*
 * Checks CoreChoose, where the user picks the browser core stored under the X5 preference. Picking
 * X5 stores the flag and asks PostponeActivity for a countdown, and countdown starts that
 * requested screen with the intent CoreChoose sent. Leaving the countdown early reverts the
 * choice; letting it run out toasts and kills the process. The second test forces X5Initial on,
 * then checks that clear resets both flags after its countdown and a clearing overlay.
 */
package com.norvolix.knowledgeAll.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.norvolix.knowledgeAll.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CoreChooseTest {
    /**
     * Instance fields are created for each test; Robolectric gives every test a fresh application
     * and preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** As XiaoSong's menu starts it. */
    private CoreChoose start() {
        return Robolectric.buildActivity(CoreChoose.class, new Intent(app, CoreChoose.class)).setup().get();
    }

    /** Starts the countdown screen that CoreChoose asked for, with the title it gave. */
    private ActivityController<PostponeActivity> countdown(CoreChoose choose, String title) {
        // Pops the last started intent; it must target PostponeActivity and carry the title in
        // extra x.
        Intent intent = shadowOf(choose).getNextStartedActivity();
        assertEquals(PostponeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("x"));
        return Robolectric.buildActivity(PostponeActivity.class, intent).setup();
    }

    @Test
    public void x5WithoutItsCoreAsksToRestartAndCancelGoesBackToTheSystemCore() {
        CoreChoose choose = start();
        RadioGroup cores = choose.findViewById(R.id.rd_core);
        // With no X5 flag stored, the internal core is checked and clear is disabled.
        assertEquals(R.id.core_internal, cores.getCheckedRadioButtonId());
        assertFalse(choose.findViewById(R.id.button_clear).isEnabled());
        String title = "10秒后自动退出，\n请确保设备置于WIFI下\n手动启动应用以继续";

        choose.findViewById(R.id.core_x5).performClick();
        // The flag is stored as soon as X5 is picked, before any countdown.
        assertTrue(prefs.getBoolean("X5", false));
        // Destroying the countdown before it ends acts as cancel: the radio goes back to the
        // internal core and the flag to false.
        countdown(choose, title).destroy();
        assertEquals(R.id.core_internal, cores.getCheckedRadioButtonId());
        assertFalse(prefs.getBoolean("X5", true));

        choose.findViewById(R.id.core_x5).performClick();
        countdown(choose, title);
        // Eleven seconds of looper time run past the 10-second countdown, which toasts, kills the
        // process and keeps the flag true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("正在退出", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(prefs.getBoolean("X5", false));
    }

    @Test
    public void forceEnableMarksTheCoreInstalledAndClearResetsBothAfterTheCountdown() throws Exception {
        start().findViewById(R.id.button_force_enable).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("X5Initial", false));
        assertEquals("您的内核已经成功安装，请尽情享受", ShadowToast.getTextOfLatestToast());

        // commit writes synchronously, so the next start already reads X5 as true.
        prefs.edit().putBoolean("X5", true).commit();
        CoreChoose choose = start();
        assertEquals(R.id.core_x5, ((RadioGroup) choose.findViewById(R.id.rd_core)).getCheckedRadioButtonId());
        choose.findViewById(R.id.button_clear).performClick();
        // The clear countdown is started without a title extra.
        countdown(choose, null);
        // The 5 s countdown, then the clearing thread's overlay, which fades 1 s after it shows.
        for (int i = 0; i < 600 && choose.findViewById(R.id.wearable_support_confirmation_overlay_message) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertFalse(prefs.getBoolean("X5", true));
        assertFalse(prefs.getBoolean("X5Initial", true));
        assertFalse(choose.findViewById(R.id.button_clear).isEnabled());
        assertEquals(R.id.core_internal, ((RadioGroup) choose.findViewById(R.id.rd_core)).getCheckedRadioButtonId());
        assertEquals("清理完成", ((TextView) choose.findViewById(R.id.wearable_support_confirmation_overlay_message)).getText().toString());
    }
}
