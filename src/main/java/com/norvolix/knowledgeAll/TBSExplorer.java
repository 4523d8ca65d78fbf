/*
 * Runs a watch browser activity on the X5 WebView. onCreate inflates the layout and treats an
 * inflate or unsupported-operation failure as a missing X5 core, finishing with result 0x5a.
 * initWebView then wires progress, title, icon, full-screen and download callbacks, applies
 * settings and loads the intent's URL or homeUrl. Links in the bwqsh scheme go to the Scheme
 * activity, and file and content URLs go through loadWithPermission, which parks the target in
 * fileToLoad until storage permission arrives. currentUrl, pageTitle and siteIcon collect page
 * state that toDetails passes to BrowserDetails, whose result code onActivityResult turns into
 * back, reload, forward or a new load.
 */
package com.norvolix.knowledgeAll;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.wear.widget.SwipeDismissFrameLayout;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.norvolix.install.wearableshell.XProgressBar;
import com.norvolix.knowledgeAll.utils.BrowserDetails;
import com.norvolix.knowledgeAll.utils.Download;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.utils.TbsLog;

public class TBSExplorer extends WearableActivity {

    public WebView webView;
    /**
     * Loaded when the launching intent carries no data URL.
     */
    public static String homeUrl = "https://w.portal.example/";
    public String dataUrl;
    /**
     * Last known page address. It is set by loadWithPermission and on page start and finish;
     * toDetails sends it and result code 2 reloads it.
     */
    public String currentUrl;
    /**
     * Held while a permission request is pending, so onRequestPermissionsResult can retry the same
     * file.
     */
    public String fileToLoad;
    public ValueCallback<Uri> filePathCallback;
    /**
     * Set from the "test" extra. A test launch only checks that the X5 layout inflates, then
     * finishes without a toast or WebView setup.
     */
    public boolean testMode = false;
   public String pageTitle;
   public Bitmap siteIcon;
    public SharedPreferences prefs;
    public XProgressBar progressBar;
    /**
     * Fixed desktop browser identity, used when the "browser_UA" preference is anything other than
     * "0".
     */
    public String userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
            "(KHTML, like Gecko) Chrome/81.0.4044.138 Safari/537.36 Edg/81.0.416.72";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setEnterTransition(new Slide(Gravity.END));
        getWindow().setReturnTransition(new Slide(Gravity.END));
        testMode = getIntent().getBooleanExtra("test",false);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // 开启硬件加速
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Inflating the layout is where a missing X5 core shows up, as either exception. Both
        // catch branches finish and return before any WebView setup, so webView stays null.
        try{
            setContentView(R.layout.activity_t_b_s_explorer);
            SwipeDismissFrameLayout swipeLayout = findViewById(R.id.tbs_swipe);
            // Swiping away hides the layout and then finishes through the slide return transition
            // set above.
            swipeLayout.addCallback(new SwipeDismissFrameLayout.Callback() {
                @Override
                public void onDismissed(SwipeDismissFrameLayout layout) {
                    layout.setVisibility(View.GONE);
                    finishAfterTransition();
                }
            });
        } catch (UnsupportedOperationException e) {
            if (!testMode)
                MyApp.toast(this, "请安装x5内核后使用该功能", true);
                setResult(0x5a);
            finish();
            return;
        } catch (InflateException e){
            if (!testMode)
                MyApp.toast(this, "请安装x5内核后使用该功能", true);
            setResult(0x5a);
            finish();
            return;
        }
        // In test mode, reaching this line means inflation succeeded, so the activity closes
        // without loading anything. setAmbientEnabled still runs after either branch.
        if(testMode)
            finish();
        else
        initWebView();

        setAmbientEnabled();
    }
    /**
     * Loads the URL only when both storage permissions are already granted. Otherwise it stores
     * the URL in fileToLoad and asks for camera, storage and audio together under request code
     * 3332; the load is retried from onRequestPermissionsResult. currentUrl is set before loading,
     * so it holds the file even before onPageStarted.
     */
    public final void loadWithPermission(String file) {
        if (ContextCompat.checkSelfPermission(this,"android.permission.WRITE_EXTERNAL_STORAGE")
        == PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(this,"android.permission.READ_EXTERNAL_STORAGE")
                ==PackageManager.PERMISSION_GRANTED) {
            Log.e("hello","!");
            currentUrl = file;
            System.out.println(file);
            webView.loadUrl(file);
        }
        else {
            String[] permissions = new String[]{Manifest.permission.CAMERA
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.READ_EXTERNAL_STORAGE
                    , Manifest.permission.RECORD_AUDIO};
            fileToLoad = file;
            androidx.core.app.ActivityCompat.requestPermissions(this, permissions, 3332);
            Log.e("hello","?");
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The length guard keeps an empty or short result from indexing past its end. Camera and
        // audio answers are ignored, so refusing them still lets the file load.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Storage is asked for second and third, after the camera.
        if (requestCode == 3332 && grantResults.length > 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED)
            loadWithPermission(fileToLoad);
    }
    /**
     * Must run after setContentView, since it looks up the WebView and progress bar from the
     * inflated layout. It reads the intent data once into dataUrl and then chooses between a
     * hand-off to Scheme, permission-gated file loading, a direct load and homeUrl.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void initWebView(){
        webView = findViewById(R.id.WebViewBTS);
        dataUrl = getIntent().getDataString();
        progressBar = findViewById(R.id.pb_x5);
        // The bar starts hidden and empty. onPageStarted shows it, onProgressChanged fills it, and
        // onPageFinished hides and resets it.
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView,url);
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
                progressBar.invalidate();
                // Takes the URL the engine reports on finish, so the details screen and reload use
                // the address the page ended up at.
                currentUrl = url;
                MyApp.tellMe("x5内核"+webView.getTitle()+" "+url,TBSExplorer.this);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView,url,bitmap);
                progressBar.setVisibility(View.VISIBLE);
                currentUrl = TBSExplorer.this.webView.getUrl();
            }
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                Log.e("tbs",errorCode+"  "+description+"  "+failingUrl);
                // A bwqsh link the engine cannot load arrives here as an error. It is rerouted to
                // Scheme and this browser closes, matching how a bwqsh data URL is handled at
                // launch.
                if(failingUrl.contains("bwqsh:")){
                    Intent intent = new Intent(TBSExplorer.this,Scheme.class);
                    intent.setData(Uri.parse(failingUrl));
                    startActivity(intent);
                    finishAfterTransition();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning false lets the WebView load every link itself; bwqsh links are only
                // caught afterwards in onReceivedError.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView,progress);
                progressBar.setProgress(progress);//pb_x5
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsAlert(null, url, message, jsResult);
            }

            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsConfirm(webView, url, message, jsResult);
            }

            @Override
            public void onReceivedIcon(WebView webView, Bitmap icon) {
                super.onReceivedIcon(webView, icon);
                // Kept for toDetails, and cleared in onActivityResult when returning from the
                // details screen.
                siteIcon = icon;
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                pageTitle = title;
            }

            // customView and originalLayout keep both sides of the swap, so onHideCustomView can
            // put the normal layout back into the same parent.
            public View customView;
            public IX5WebChromeClient.CustomViewCallback customViewCallback;
            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                // Replaces the web_filechooser container with the full-screen view, such as
                // full-screen video, in the same parent. The removed container is kept in
                // originalLayout.
                FrameLayout normalView = findViewById(R.id.web_filechooser);
                ViewGroup viewGroup = (ViewGroup) normalView.getParent();
                viewGroup.removeView(normalView);
                viewGroup.addView(view);
                customView = view;
                originalLayout = normalView;
                customViewCallback = callback;
            }

            public View originalLayout;
            @Override
            public void onHideCustomView() {
                // The engine's callback is told first and then dropped, so it is notified only
                // once per shown view.
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
                // Swaps back by removing customView from its current parent and re-adding
                // originalLayout there.
                if (customView != null) {
                    ViewGroup viewGroup = (ViewGroup) customView.getParent();
                    viewGroup.removeView(customView);
                    viewGroup.addView(originalLayout);
                }
            }
        });
        // Every download the page starts asks for confirmation. Confirming hands only the URL to
        // Download; the agent, content disposition, MIME type and length are logged but not passed
        // on. Pressing cancel and dismissing the dialog both show the same toast.
        webView.setDownloadListener((url, agent, contentDisposition, mimeType, contentLength) -> {
            Log.d("download","url: "+url+"arg1:"+agent+"arg2:"+contentDisposition+"arg3:"+mimeType+"arg4:"+contentLength);
            new AlertDialog.Builder(this)
                    .setTitle("是否下载？")
                    .setPositiveButton("确定", (dialogInterface, i) -> {
                        Intent intent = new Intent(this,Download.class);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    })
                    .setNegativeButton("取消", (dialogInterface, i) ->{
                        MyApp.toast(this,"已取消");
                    } )
                    .setOnCancelListener((dialog)->{
                        MyApp.toast(this,"已取消");
                    }).show();

        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);           // file问件权限
        // file URLs may open, but script in a file page may not read other files or other origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);//将图片调整到适合webView的大小
        webSettings.setSupportMultipleWindows(false);// 是否可多开
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(prefs.getBoolean("x5_js",true));
        webSettings.setGeolocationEnabled(true);
        // Removes the cache size limit. The cache, database and geolocation stores each live in
        // their own private app directory.
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setAppCachePath(this.getDir("appcache", MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(this.getDir("databases", MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(this.getDir("geolocation", MODE_PRIVATE)
                .getPath());

        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Any value other than "0" selects the fixed desktop string; otherwise the engine's
        // default string is kept. In both cases " bwqsh/" plus the app version name is appended.
        if (!prefs.getString("browser_UA","0").equals("0"))
            webSettings.setUserAgentString(userAgent+
                    " bwqsh/" + MyApp.getAppVersionName(this));
        else
            webSettings.setUserAgentString(webSettings.getUserAgentString()+ " bwqsh/" +
                    MyApp.getAppVersionName(this));
        // setDayOrNight takes true for day, so the "x5_night" preference is inverted; pages show
        // in day mode unless that preference is set.
        webView.setDayOrNight(!prefs.getBoolean("x5_night",false));
        // Measures only how long the load calls take to return. The page itself loads
        // asynchronously, so the logged cost excludes it.
        long timeStart = System.currentTimeMillis();
        if (dataUrl!=null) {
            // A launch with a bwqsh URL is forwarded to Scheme with the original Uri. This
            // activity closes without loading anything, and the cookie sync below is skipped.
            if(dataUrl.startsWith("bwqsh://")){
                Intent intent = new Intent(this,Scheme.class);
                intent.setData(getIntent().getData());
                startActivity(intent);
                finishAfterTransition();
                return;
            }
            // The debug page only hides imageButton and shows a toast; it still loads through the
            // checks below.
            if(dataUrl.contains("debugx5.qq.com")){
                findViewById(R.id.imageButton).setVisibility(View.GONE);
                MyApp.toast(this,"内核调试模式");
            }
            // This is a prefix test, so any data string beginning with "file" or "content" takes
            // the permission path.
            if(dataUrl.startsWith("file")||dataUrl.startsWith("content")) {
                MyApp.toast(this,"文件浏览模式");
                System.out.println(dataUrl);
                loadWithPermission(dataUrl);
            }else
                webView.loadUrl(dataUrl);
        }
        else webView.loadUrl(homeUrl);
        TbsLog.d("time-cost", "cost time: " + (System.currentTimeMillis() - timeStart));
        // Creates the cookie sync manager and pushes cookies once, at the end of setup.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }
    /**
     * Handles a new URL delivered to the running activity. It is ignored before initWebView has
     * set webView or when the intent has no data. A Uri with no scheme closes the browser; file
     * and content go through permission checks, bwqsh goes to Scheme, and anything else loads in
     * place.
     */
    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        if (intent == null ||webView == null)
            return;
        if (intent.getData()==null)
            return;
        String scheme = intent.getData().getScheme();
        MyApp.printLog(0,scheme);
        if(scheme==null)
            finishAfterTransition();
        else if(scheme.equals("file")||scheme.equals("content")) {
                loadWithPermission(intent.getDataString());
        }
        else if(scheme.equals("bwqsh")){
            Intent schemeIntent = new Intent(this,Scheme.class);
            schemeIntent.setData(intent.getData());
            startActivity(schemeIntent);
            finishAfterTransition();
        }else
            webView.loadUrl(intent.getData().toString());
    }


    /**
     * Destroys the WebView before the superclass teardown. webView is null when onCreate finished
     * early or ran in test mode.
     */
    @Override
    public void onDestroy() {
        if(webView!=null)
            webView.destroy();
        super.onDestroy();
    }
    /**
     * Under request 7338 from BrowserDetails: 1 goes back, 2 reloads currentUrl, 3 goes forward
     * and 4 loads the Uri returned in data. Any other code only clears siteIcon. For other
     * requests, RESULT_OK with request 0 passes the picked Uri, or null when no data came back,
     * and RESULT_CANCELED passes null. Both clear filePathCallback, so a chooser is answered once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TbsLog.d("TAG", "onActivityResult, requestCode:" + requestCode + ",resultCode:" + resultCode);
        // 详情页返回的浏览操作
        if (requestCode == 7338) {
            siteIcon = null;
            switch (resultCode) {
                case 1:
                    webView.goBack();
                    break;
                case 2:
                    webView.loadUrl(currentUrl);
                    break;
                case 3:
                    webView.goForward();
                    break;
                case 4:
                    webView.loadUrl(data.getDataString());
            }
        }
            else if (resultCode == Activity.RESULT_OK) {

                if (requestCode == 0) {
                    if(filePathCallback==null)
                        return;
                    Uri uri = data == null ? null : data.getData();
                    filePathCallback.onReceiveValue(uri);
                    filePathCallback = null;
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }

    }
    /**
     * Ambient changes only pass to the superclass; setAmbientEnabled in onCreate opts the activity
     * in.
     */
    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);
    }
    @Override
    public void onExitAmbient() {
        super.onExitAmbient();
    }

    /**
     * Called from a view in the layout. It sends currentUrl, pageTitle and the last received icon,
     * which may be null, to BrowserDetails with a scene transition. It then waits for a result
     * under 7338, which onActivityResult handles.
     */
    public void toDetails(View view) {
        Intent intent = new Intent(this, BrowserDetails.class);
        intent.putExtra("url",currentUrl);
        intent.putExtra("title",pageTitle);
        intent.putExtra("icon",siteIcon);
        startActivityForResult(intent,7338,
                ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }
}
