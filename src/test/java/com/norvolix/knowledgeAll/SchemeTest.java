/*
 * Opens the Scheme activity with bwqsh: links and checks each command. dict passes its query on;
 * signed set, show, intent, install and clearall act; links with a bad or missing sign are refused
 * with AuthFailed in the on-screen log. signed adds a salt and a sign computed the way Scheme
 * verifies them, open launches a link through the full activity setup, and log reads back the
 * lines the screen wrote. exit needs no sign and kills the process.
 */
package com.norvolix.knowledgeAll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvolix.knowledgeAll.translate.Dict;
import com.norvolix.knowledgeAll.utils.CheckUpdateActivity;
import com.norvolix.knowledgeAll.utils.Update;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

import translate.baidu.Md5Util;

@RunWith(RobolectricTestRunner.class)
public class SchemeTest {
    private static Scheme open(String link) {
        return Robolectric.buildActivity(Scheme.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    /** The link with salt and sign added by the rule Scheme checks (host, sorted values, salt, key). */
    private static String signed(String link) {
        // Only the query values enter the sign, not their names; they are sorted in String order,
        // and getHost leaves out the port. For the show command with x=1, the signed text is
        // "show" + "1" + salt + key, passed through Md5Util.md5. The link then gains
        // "&salt=…&sign=…" because it already has a query.
        Uri uri = Uri.parse(link);
        List<String> values = new ArrayList<>();
        for (String name : uri.getQueryParameterNames()) values.add(uri.getQueryParameter(name));
        values.sort(String::compareTo);
        String salt = String.valueOf(System.currentTimeMillis());
        String sign = Md5Util.md5(uri.getHost() + String.join("", values) + salt + "YOUR_SIGN_SECRET");
        return link + (uri.getQuery() == null ? "?" : "&") + "salt=" + salt + "&sign=" + sign;
    }

    private static String log(Scheme scheme) {
        StringBuilder text = new StringBuilder();
        ViewGroup log = scheme.findViewById(R.id.scheme_log);
        // Assumes every child of scheme_log is a TextView; each one becomes one line.
        for (int i = 0; i < log.getChildCount(); i++) text.append(((TextView) log.getChildAt(i)).getText()).append('\n');
        return text.toString();
    }

    private static SharedPreferences prefs() {
        return MyApp.getSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void dictOpensDictWithTheQuery() {
        Scheme scheme = open("bwqsh://dict?query=苹果");
        Intent dict = shadowOf(scheme).getNextStartedActivity();
        assertEquals(Dict.class.getName(), dict.getComponent().getClassName());
        assertEquals("苹果", dict.getStringExtra("from"));
        assertTrue(scheme.isFinishing());
    }

    @Test
    public void signedCommandsWorkAndBadSignsAreRefused() {
        // The digit before each name picks the stored type, as the checks below show: 0size
        // becomes the int 3, 1night the boolean true and 2name a string.
        Scheme set = open(signed("bwqsh://set:9003?1night=true&2name=松鼠&0size=3"));
        assertEquals(View.VISIBLE, set.findViewById(R.id.scheme_root).getVisibility());
        assertFalse(set.isFinishing());
        assertTrue(prefs().getBoolean("night", false));
        assertEquals("松鼠", prefs().getString("name", null));
        assertEquals(3, prefs().getInt("size", 0));

        Scheme show = open(signed("bwqsh://show:9003?x=1"));
        // The log is also the assertion message, so a failure prints what the screen wrote.
        assertTrue(log(show), log(show).contains("name=松鼠"));

        String good = signed("bwqsh://set:9003?2name=wrong");
        // Swaps the sign's last character for 0, or for 1 if it already was 0, so the sign always
        // changes while the rest of the link stays intact.
        Scheme forged = open(good.substring(0, good.length() - 1) + (good.endsWith("0") ? "1" : "0"));
        // Carries a salt but no sign.
        Scheme unsigned = open("bwqsh://set:9003?2name=wrong&salt=" + System.currentTimeMillis());
        assertTrue(log(forged).contains("AuthFailed"));
        assertTrue(log(unsigned).contains("AuthFailed"));
        // The earlier set value survives both refusals.
        assertEquals("松鼠", prefs().getString("name", null));

        Scheme intent = open(signed("bwqsh://intent?class=" + CheckUpdateActivity.class.getName()));
        assertEquals(CheckUpdateActivity.class.getName(), shadowOf(intent).getNextStartedActivity().getComponent().getClassName());
        Scheme install = open(signed("bwqsh://install?url=https://app-server.example/app/latest/"));
        Intent update = shadowOf(install).getNextStartedActivity();
        assertEquals(Update.class.getName(), update.getComponent().getClassName());
        assertEquals("https://app-server.example/app/latest/", update.getDataString());
        // Without a sign, the same install link starts nothing.
        assertNull(shadowOf(open("bwqsh://install?url=https://app-server.example/app/latest/")).getNextStartedActivity());
    }

    @Test
    public void signedClearallEmptiesPrefsAndExitEndsTheProcess() {
        prefs().edit().putString("name", "x").commit();
        open("bwqsh://clearall");
        assertEquals("x", prefs().getString("name", null)); // unsigned: refused
        open(signed("bwqsh://clearall"));
        assertTrue(prefs().getAll().isEmpty());
        open("bwqsh://exit");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
