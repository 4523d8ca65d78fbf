package com.norvolix.knowledgeAll.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.install.wearableshell.AdbShell;
import com.norvolix.knowledgeAll.MainParser;
import com.norvolix.knowledgeAll.MainScreen;
import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.Rows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserToolsLayoutTest {
    @Test
    public void typedAddressPresetSiteAndAdbOpenWhereTheyShould() {
        BrowserToolsLayout tools = Robolectric.buildActivity(BrowserToolsLayout.class).setup().get();
        EditText address = tools.findViewById(R.id.editText_url);
        // With the field empty, the button toasts and starts nothing.
        tools.findViewById(R.id.tools_button).performClick();
        MainScreen.run(() -> ShadowToast.showedToast("不能为空"));
        address.setText("w.portal.example");
        tools.findViewById(R.id.tools_button).performClick();
        Intent page = shadowOf(tools).getNextStartedActivity();
        assertEquals(MainParser.class.getName(), page.getComponent().getClassName());
        assertEquals("http://w.portal.example", page.getDataString());
        // This keyword opens the shell screen instead of a page.
        address.setText("adb");
        tools.findViewById(R.id.tools_button).performClick();
        assertEquals(AdbShell.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());

        RecyclerView sites = tools.findViewById(R.id.recycle_useful);
        // The sites adapter is set after setup, so the wait needs both a non-null adapter and its
        // eight rows.
        MainScreen.run(() -> sites.getAdapter() != null && sites.getAdapter().getItemCount() == 8);
        assertTrue(Rows.texts(sites, R.id.baikeMC).startsWith("百度\n腾讯\n网易163"));
        Rows.tap(sites, 2, R.id.baikeMC);
        // The tap toasts first and starts the page later, so the test waits for both.
        MainScreen.run(() -> ShadowToast.showedToast("请稍后") && shadowOf(tools).peekNextStartedActivity() != null);
        assertEquals("https://www.163.com", shadowOf(tools).getNextStartedActivity().getDataString());
    }
}
