/*
 * Robolectric tests of the TBSExplorer browser activity and its BrowserDetails page. open builds
 * the browser from an intent, and web returns the shadow of its inner WebView. The tests feed
 * engine callbacks by hand through that shadow. details presses the details button, builds the
 * details activity from the requested intent and passes its result back, so one call stands for a
 * full round trip. Other tests cover the download prompt, the X5 debug entry and the storage
 * permission that a local file needs.
 */
package com.norvolix.knowledgeAll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.norvolix.knowledgeAll.utils.BrowserDetails;
import com.norvolix.knowledgeAll.utils.BrowserSettings;
import com.norvolix.knowledgeAll.utils.DebugX5;
import com.norvolix.knowledgeAll.utils.Download;
import com.norvolix.knowledgeAll.utils.QRcodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TBSExplorerTest {

    /** Opens the browser as BrowserLauncher does: the page's address as the intent's data. */
    static TBSExplorer open(Intent intent) {
        // setup runs create, start and resume, so the page load has already been requested when
        // this returns.
        return Robolectric.buildActivity(TBSExplorer.class, intent).setup().get();
    }

    static ShadowWebView web(TBSExplorer browser) {
        // The real web view is the first child of the browser's webView container; its shadow
        // records loads, history, back/forward calls and the clients the browser set.
        return shadowOf((WebView) browser.webView.getChildAt(0));
    }

    /** The browser's details button: the details page, one of its buttons pressed, its result handed back. */
    static BrowserDetails details(TBSExplorer browser, int button) {
        // The press must start the details page for a result with request code 7338. A button of 0
        // presses nothing. The result reaches the browser only if the details page finished, for
        // example after back, forward or refresh.
        browser.findViewById(R.id.imageButton).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(7338, asked.requestCode);
        BrowserDetails details = Robolectric.buildActivity(BrowserDetails.class, asked.intent).setup().get();
        if (button != 0) details.findViewById(button).performClick();
        if (details.isFinishing()) {
            shadowOf(browser).receiveResult(asked.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        }
        return details;
    }

    @Test
    public void loadsThePageAndItsDetailsPageDrivesIt() {
        Rows.freshBookmarks();
        TBSExplorer browser = open(new Intent(RuntimeEnvironment.getApplication(), TBSExplorer.class));
        ShadowWebView web = web(browser);
        assertEquals("https://w.portal.example/", web.getLastLoadedUrl()); // no address: the home page
        WebView engine = (WebView) browser.webView.getChildAt(0); // what the web engine reports
        // No engine runs under Robolectric, so history, page-finished and title callbacks are
        // pushed by hand. currentUrl is taken from the finished page.
        web.pushEntryToHistory("https://w.portal.example/");
        web.getWebViewClient().onPageFinished(engine, "https://w.portal.example/");
        web.getWebChromeClient().onReceivedTitle(engine, "手表主页");
        assertEquals("https://w.portal.example/", browser.currentUrl);

        BrowserDetails page = details(browser, 0);
        assertEquals("手表主页", page.titleView.getText().toString());
        assertEquals("https://w.portal.example/", page.urlEdit.getText().toString());
        // The QR page gets the current address as the "url" extra.
        page.findViewById(R.id.detail_qrcode).performClick();
        Intent qr = shadowOf(page).getNextStartedActivity();
        assertEquals(QRcodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("https://w.portal.example/", qr.getStringExtra("url"));
        page.findViewById(R.id.detail_settings).performClick();
        assertEquals(BrowserSettings.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The star button is disabled after one press, so a second press cannot add a second
        // record.
        page.findViewById(R.id.detail_star).performClick();
        assertFalse(page.findViewById(R.id.detail_star).isEnabled());
        ServerState.waitFor(() -> Rows.newestStar(page) != null);
        // The record joins the type "网页", the title and the address with '|'.
        assertEquals("网页|手表主页|https://w.portal.example/|https://w....", Rows.newestStar(page));

        BrowserDetails typed = details(browser, 0);
        EditText address = typed.findViewById(R.id.detail_url);
        address.setText("https://baike.baidu.com/item/长城/14251");
        // The Go action ends the page with result code 4. The call to details above already
        // returned without a result, so that result is handed back by hand here.
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(4, shadowOf(typed).getResultCode());
        shadowOf(browser).receiveResult(typed.getIntent(), 4, shadowOf(typed).getResultIntent());
        assertEquals("https://baike.baidu.com/item/长城/14251", web.getLastLoadedUrl());
        // A second history entry lets back and forward be pressed; each press must reach the
        // engine exactly once.
        web.pushEntryToHistory("https://baike.baidu.com/item/长城/14251");
        details(browser, R.id.detail_back);
        assertEquals(1, web.getGoBackInvocations());
        details(browser, R.id.detail_forward);
        assertEquals(1, web.getGoForwardInvocations());
        details(browser, R.id.detail_refresh);
        // Only the portal page was ever reported finished, so refresh loads it rather than the
        // typed address.
        assertEquals("https://w.portal.example/", web.getLastLoadedUrl()); // the last finished page again
    }

    @Test
    public void downloadsAskFirstAndTheX5DebugPageOpensWithoutDetails() {
        Uri file = Uri.parse("https://examplesite.example/dl/bg4.jpg");
        TBSExplorer browser = open(new Intent(RuntimeEnvironment.getApplication(), TBSExplorer.class).setData(file));
        assertEquals(file.toString(), web(browser).getLastLoadedUrl());
        // The prompt is answered "cancel" first and "download" second. Each time the listener
        // fires and a fresh dialog asks, and idling runs what the click posted.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            web(browser).getDownloadListener().onDownloadStart(file.toString(), "ua", "", "image/jpeg", 100);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("是否下载？", shadowOf(ask).getTitle().toString());
            ask.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the "download" answer starts an activity, so the next started activity is the
        // Download page with the file as its data.
        assertTrue(ShadowToast.showedToast("已取消"));
        Intent download = shadowOf(browser).getNextStartedActivity();
        assertEquals(Download.class.getName(), download.getComponent().getClassName());
        assertEquals(file, download.getData());

        // DebugX5 finishes at once and starts the browser; opening that intent loads the X5 debug
        // address with the details button hidden.
        Activity debug = Robolectric.buildActivity(DebugX5.class).setup().get();
        assertTrue(debug.isFinishing());
        TBSExplorer x5 = open(shadowOf(debug).getNextStartedActivity());
        assertEquals("http://debugx5.qq.com", web(x5).getLastLoadedUrl());
        assertEquals(View.GONE, x5.findViewById(R.id.imageButton).getVisibility());
        // The debug-mode toast is posted, so it appears only after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("内核调试模式"));
    }

    @Test
    public void aLocalFileLoadsOnceStorageIsAllowed() {
        // A file: address makes the browser ask for storage with request code 3332 instead of
        // loading.
        Uri file = Uri.parse("file:///sdcard/Download/page.html");
        TBSExplorer browser = open(new Intent(RuntimeEnvironment.getApplication(), TBSExplorer.class).setData(file));
        ShadowActivity.PermissionsRequest asked = shadowOf(browser).getLastRequestedPermission();
        assertEquals(3332, asked.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The new int array is all zeros, which is PackageManager.PERMISSION_GRANTED for every
        // permission, so the browser goes on to load the file.
        browser.onRequestPermissionsResult(3332, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals(file.toString(), web(browser).getLastLoadedUrl());
    }
}
