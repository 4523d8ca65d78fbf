/*
 * Tests the community cover screen Qaq against the stub server for three account states set up by
 * signIn. A registered account sees its score, the topics and navigation buttons that each start a
 * given screen. Accounts the screen must reject are covered next: the community switched off in
 * preferences, an account the server reports as broken, and a banned account that makes the app
 * exit. Last, a device with no account registers or binds one through RegisterActivity, whose
 * result is fed back so the cover reloads its greeting with the new score.
 */
package com.norvolix.knowledgeAll.bbs;

import static com.norvolix.knowledgeAll.bbs.BbsTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.utils.Notification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QaqTest {
    @Before
    public void server() {
        startServer();
    }

    private static Qaq open() {
        return BbsTesting.open(Qaq.class, new Intent(RuntimeEnvironment.getApplication(), Qaq.class));
    }

    @Test
    public void coverShowsTheAccountAndItsButtonsOpenTheScreens() {
        signIn("device-xiaoming", "xiaoming", "mingpw");
        Qaq qaq = open();
        // The greeting arrives only after the cover is fetched in the background, so it is
        // awaited; the nick and gender preferences checked next are in place once it shows.
        await(() -> texts(qaq).contains("您好！您当前积分为：50"));
        assertShows(qaq, "天空为什么是蓝色的？\n最新提问\n蜜蜂是怎样酿蜜的？");
        assertEquals("xiaoming", ((TextView) qaq.findViewById(R.id.btn_bbs_register)).getText().toString());
        assertEquals("小明", prefs().getString("bbs_nick", ""));
        assertEquals(1, prefs().getInt("bbs_gender", 0));
        // Each row holds a view id, the activity class its click must start, and the extra
        // expected on that intent: an Integer is the list action, a String is a topic id, and null
        // means neither extra is present.
        Object[][] buttons = {{R.id.bbs_button_mine, QList.class, 1}, {R.id.bbs_button_latests, QList.class, 2},
            {R.id.bbs_button_highScores, QList.class, 3}, {R.id.bbs_button_search, SearchActivity.class, null},
            {R.id.bbs_button_privacyTalk, TalkingActivity.class, null}, {R.id.bbs_button_community, Notification.class, null},
            {R.id.bbs_button_account, Account.class, null}, {R.id.bbs_button_topQ, QDetail.class, "1"},
            {R.id.btn_bbs_howToEarn, Helps.class, null}, {R.id.btn_bbs_newTopic, NewTopic.class, null},
            {R.id.btn_bbs_register, Account.class, null}};
        for (Object[] b : buttons) {
            qaq.findViewById((int) b[0]).performClick();
            Intent intent = startedIntent(qaq);
            assertEquals(((Class<?>) b[1]).getName(), intent.getComponent().getClassName());
            // The key is chosen from the expected value's type, so an intent without extras, or
            // without that key, yields null and matches the null rows.
            Object extra = intent.getExtras() == null ? null : intent.getExtras().get(b[2] instanceof String ? "id" : "action");
            assertEquals(b[2], extra);
        }
        Activity account = Robolectric.buildActivity(Account.class, new Intent()).setup().get();
        assertEquals("xiaoming\n小明\n男\n50\n", texts(account));
        Activity helps = Robolectric.buildActivity(Helps.class, new Intent()).setup().get();
        assertShows(helps, "提问要用积分作悬赏");
    }

    @Test
    public void closedCommunityBadScoreAndBanEndTheScreen() {
        signIn("device-broken", "cuowu", "cuowupw");
        // Switching the community off and dropping the stored name puts the screen on its closed
        // notice.
        prefs().edit().putBoolean("bbs_open", false).remove("bbs_name").commit();
        Qaq closed = open();
        assertShows(closed, "社区暂未开放，敬请期待!");
        // Advancing the main looper clock by three seconds runs the delayed finish that follows
        // the notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(closed.isFinishing());

        prefs().edit().putBoolean("bbs_open", true).commit();
        Qaq broken = open();
        await(() -> texts(broken).contains("您的帐号存在问题,请联系管理员"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(broken.isFinishing());
        // The broken account's stored name is cleared on the way out.
        assertNull(prefs().getString("bbs_name", null));

        signIn("device-banned", "taoqi", "taoqipw");
        SecurityManager before = System.getSecurityManager();
        int[] exit = {-1};
        // Allows every permission except exiting: checkExit records the status and throws, which
        // keeps the test JVM alive while letting the test see that the app asked to exit with
        // status 0.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        // The previous security manager is restored in finally, so a failed assertion here cannot
        // leave exits blocked for later tests.
        try {
            Qaq banned = open();
            await(() -> exit[0] == 0);
            assertTrue(prefs().getBoolean("die", false));
            // The banned account never gets the topic list, and the die flag is left set in
            // preferences.
            assertFalse(texts(banned).contains("天空为什么是蓝色的？"));
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void unregisteredUserRegistersOrBindsAnAccount() {
        // A null name and password leave the device unregistered, so a navigation button is
        // refused with a toast and the drawer is opened instead.
        signIn("device-new", null, null);
        Qaq qaq = open();
        await(() -> qaq.drawer != null);
        qaq.findViewById(R.id.bbs_button_mine).performClick();
        assertEquals("请先注册或绑定账户", toast());
        frame(qaq);
        assertTrue(qaq.drawer.isOpened());
        qaq.findViewById(R.id.btn_bbs_register).performClick();
        ShadowActivity.IntentForResult toRegister = started(qaq);
        // Request code 10 is how the cover asks for registration; the same intent is reused below
        // for three RegisterActivity instances.
        assertEquals(10, toRegister.requestCode);

        RegisterActivity taken = BbsTesting.open(RegisterActivity.class, toRegister.intent);
        fill(taken, R.id.edit_re_user, "xiaoming", R.id.edit_re_pw, "pw", R.id.editer_re_nick, "新人");
        click(taken, "提交");
        await(() -> ShadowToast.showedToast("抱歉，用户名已被占用"));

        RegisterActivity register = BbsTesting.open(RegisterActivity.class, toRegister.intent);
        fill(register, R.id.edit_re_user, "newbie", R.id.edit_re_pw, "newpw", R.id.editer_re_nick, "新人");
        ((RadioButton) register.findViewById(R.id.rb_female)).setChecked(true);
        click(register, "提交");
        await(register::isFinishing);
        // A successful registration finishes with result code 10 and keeps the new password; the
        // first server account entry carries gender 2 from the female button and the device id as
        // its id.
        assertEquals(10, shadowOf(register).getResultCode());
        assertShows(register, "注册成功！");
        assertEquals("newpw", prefs().getString("bbs_pw", ""));
        JSONObject account = state("accounts").getJSONObject(0);
        assertEquals("newbie/newpw/新人/2/device-new", account.getString("name") + "/" + account.getString("password")
                + "/" + account.getString("nick") + "/" + account.getString("gender") + "/" + account.getString("id"));
        // Feeding result 10 back to the cover makes it reload, and the new account's score of 20
        // appears in the greeting.
        shadowOf(qaq).receiveResult(toRegister.intent, 10, null);
        await(() -> texts(qaq).contains("您好！您当前积分为：20"));

        RegisterActivity bind = BbsTesting.open(RegisterActivity.class, toRegister.intent);
        ((RadioButton) bind.findViewById(R.id.register_bind)).setChecked(true);
        fill(bind, R.id.edit_bind_user, "xiaohong", R.id.edit_bind_pw, "wrong");
        click(bind, "提交");
        await(() -> ShadowToast.showedToast("用户名或密码错误"));
        fill(bind, R.id.edit_bind_pw, "hongpw");
        click(bind, "提交");
        await(bind::isFinishing);
        assertEquals(11, shadowOf(bind).getResultCode());
        assertEquals("xiaohong", prefs().getString("bbs_name", ""));
        // Binding links the device id to the existing account, so the cover fetched for that
        // device reports the bound user name.
        assertTrue(read("https://bbs.example/app/query/topics/?type=cover&id=device-new").contains("\"user\":\"xiaohong\""));
        await(() -> !working(RegisterActivity.class)); // no request leaves its thread behind
    }

    /**
     * Takes alternating view ids and texts and sets each TextView in turn.
     */
    private static void fill(Activity activity, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) activity.findViewById((int) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }
}
