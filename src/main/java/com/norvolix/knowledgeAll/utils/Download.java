/*
 * Downloads the URL given as this activity's intent data into the external Download folder,
 * showing progress on an XProgressBar. Afterwards it either offers to install an APK through
 * Update or finishes. onStart builds a timestamped file name and hands it to DownloadHelper.
 * DownloadThread checks storage permissions and then either schedules PermissionRetryTask or
 * enqueues an OkHttp call, whose DownloadCallback streams the body to disk. The outcome is passed
 * through a one-element boolean array shared by the thread and callback, then reported through the
 * helper's listener. The listener is read only when the result is delivered, not when the download
 * starts.
 */
package com.norvolix.knowledgeAll.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.wearable.activity.WearableActivity;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class Download extends WearableActivity {
    /**
     * Also marks that a download has begun, because onStart runs every time the activity becomes
     * visible again.
     */
    public String downUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        setContentView(R.layout.activity_download);
    }

    @Override
    public void onStart() {
        super.onStart();
        // a screen that comes back (the watch's display off and on again) keeps its one download
        if (downUrl != null) return;
        XProgressBar progressBar = findViewById(R.id.XProgressBar2);
        // The full data URI as a string; with no data the activity finishes straight away.
        downUrl = getIntent().getDataString();
        //设置粗细
        progressBar.setBorderOutWidth(5);
        //设置进度小圆点颜色
        progressBar.setSmallCircleColor(getColor(R.color.transparent));
        if (downUrl != null) {
            Uri pathUri = Uri.parse(downUrl);
            String path = pathUri.getPath();
            String fileName;
            // The millisecond prefix keeps repeated downloads of the same name from clashing. For
            // example, path "/files/app.apk" gives "<millis>_app.apk", and a path ending in "/"
            // gives "<millis>_". An opaque URI has no path, so it gets the ".unKnown" suffix.
            if (path == null) fileName = System.currentTimeMillis() + ".unKnown";  //不让其为空就行
            else fileName = System.currentTimeMillis() + "_" + path.substring(path.lastIndexOf("/") + 1);
            DownloadHelper downloadHelper = new DownloadHelper();
            downloadHelper.startDownload(fileName, progressBar, downUrl, this);
            // Success on an APK asks whether to install. Every other outcome, including failure,
            // closes the activity.
            downloadHelper.setListener(success -> {
                if (success) {
                    // getPath excludes the query, so ".../app.apk?v=2" still counts as an
                    // installer.
                    if (path != null && path.endsWith(".apk")) {
                        runOnUiThread(() -> {
                            // The dismiss listener also runs after "安装", because pressing a dialog
                            // button dismisses it, so this activity finishes either way.
                            new AlertDialog.Builder(this)
                                    .setTitle("是否安装？")
                                    .setMessage("检测到您下载的是安装包")
                                    .setPositiveButton("安装", (dialog1, which) -> {
                                        Intent intent = new Intent(this, Update.class);
                                        // Only the bare file name is passed, not the Download
                                        // folder path.
                                        intent.putExtra("name", fileName);
                                        intent.putExtra("install", true);
                                        startActivity(intent);
                                    })
                                    .setOnDismissListener((dialog1) -> finish())
                                    .show();
                        });
                    } else finish();
                } else finish();
            });
        } else finish();
    }

    /**
     * Starts one download per call and reports its outcome once through the listener set on this
     * helper.
     */
    public static class DownloadHelper {
        public DownloadListener listener;

        public void startDownload(String fileName, XProgressBar progressBar, String url, Context context) {
            // An array so that the inner thread and callback classes can flip the shared result,
            // which stays false unless the whole body is written.
            final boolean[] success = {false};
            progressBar.setVisibility(View.VISIBLE);
            DownloadThread downloadThread = new DownloadThread(this, context, url, progressBar, fileName, success);
            try {
                downloadThread.start();
                // join waits only for run(), which either enqueues the call or schedules the retry
                // and then returns. The transfer itself runs on OkHttp's thread, so this method
                // returns before any bytes arrive.
                downloadThread.join();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

        public void setListener(DownloadListener downloadListener) {
            listener = downloadListener;
        }

        public interface DownloadListener {
            void onResult(boolean success);
        }

        private class DownloadThread extends Thread {
            private final DownloadHelper helper;
            private final Context context;
            private final String url;
            private final XProgressBar bar;
            private final String fileName;
            private final boolean[] success;

            DownloadThread(DownloadHelper helper, Context context, String url, XProgressBar bar, String fileName, boolean[] success) {
                this.helper = helper;
                this.context = context;
                this.url = url;
                this.bar = bar;
                this.fileName = fileName;
                this.success = success;
            }

            @Override
            public void run() {
                super.run();
                // Both read and write storage permission must be granted. If either is missing,
                // nothing is requested from the network.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    new Handler(Looper.getMainLooper()).post(() -> MyApp.toast(context, "请给予权限并重新下载"));
                    // After 500 ms the retry task requests the permissions; no download happens on
                    // this pass.
                    new Timer().schedule(new PermissionRetryTask(this), 500);
                } else {
                    final long startTime = System.currentTimeMillis();
                    Log.i("download", "startTime=" + startTime);
                    OkHttpClient okHttpClient = new OkHttpClient();  //new client
                    Request.Builder builder = new Request.Builder();
                    builder.url(url);  //指定访问的服务器地址
                    builder.addHeader("Connection", "close");  //不能开启keep-alive
                    okHttpClient.newCall(builder.build())  //new request置于请求队列中
                            .enqueue(new DownloadCallback(this, startTime));  //设置回调
                }
            }

            private class PermissionRetryTask extends TimerTask {
                private final DownloadThread thread;

                PermissionRetryTask(DownloadThread thread) {
                    this.thread = thread;
                }

                @Override
                public void run() {
                    // The cast requires the context to be an Activity. The activity is finished
                    // right after the request, so the user must start the download again, as the
                    // toast says.
                    androidx.core.app.ActivityCompat.requestPermissions((Activity) thread.context,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            3332);
                    ((Activity) thread.context).finish();
                }
            }

            private class DownloadCallback implements Callback {
                private final DownloadThread thread;
                private final long startTime;

                DownloadCallback(DownloadThread thread, long startTime) {
                    this.thread = thread;
                    this.startTime = startTime;
                }

                @Override
                public void onResponse(Call call, Response response) {
                    InputStream is = null;
                    FileOutputStream fos = null;
                    byte[] buff = new byte[2048];
                    int len;
                    // Files go directly under the external storage root's Download folder.
                    String filePathName = Environment
                            .getExternalStorageDirectory().getAbsolutePath() + "/Download";
                    final XProgressBar bar = thread.bar;
                    try {
                        // an error status (not found, server error) is no file: it fails the download
                        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                        is = Objects.requireNonNull(response.body()).byteStream();
                        // contentLength is the declared body size, and progress below is computed
                        // against it.
                        long total = Objects.requireNonNull(response.body()).contentLength();
                        long sum = 0;
                        File dir = new File(filePathName);
                        // mkdir creates only this last folder level, and its result is not
                        // checked.
                        if (!dir.exists()) dir.mkdir();
                        File file = new File(filePathName, thread.fileName);
                        String fileName = file.getName();
                        System.out.println(fileName);
                        // createNewFile's result is ignored, because FileOutputStream creates or
                        // truncates the file anyway.
                        file.createNewFile();
                        fos = new FileOutputStream(file);
                        while ((len = is.read(buff)) != -1) {
                            fos.write(buff, 0, len);
                            sum += len;
                            // The progress is a whole percentage. For example, 1024 of 4096 bytes
                            // gives (int)(0.25 × 100) = 25.
                            int progress = (int) (sum * 1.0f / total * 100);
                            // Posted because this loop runs on OkHttp's worker thread and the bar
                            // may only be changed from its own thread.
                            bar.post(() -> bar.setProgress(progress));
                        }
                        fos.flush();
                        // Set only after every chunk has been written and flushed, so an exception
                        // in the middle of the stream leaves the result false.
                        thread.success[0] = true;
                        Log.e("download", "download success");
                        Log.e("download", "totalTime=" + (System.currentTimeMillis() - startTime));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure here, including a bad status or a missing body, shows the
                        // toast and still falls through to the finally block.
                        final Context context = thread.context;
                        ((Activity) context).runOnUiThread(() -> MyApp.toast(context, "下载失败，请重试"));
                        Log.e("download", "download failed : " + e.getMessage());
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // Hides the bar and reports the result on both the success and the failure
                        // path of onResponse.
                        bar.post(() -> bar.setVisibility(View.GONE));
                        notifyResult();
                    }
                }

                /**
                 * Success is reported on the UI thread after a toast. Failure calls the listener
                 * directly on OkHttp's callback thread.
                 */
                private void notifyResult() {
                    if (thread.success[0]) {
                        Context context = thread.context;
                        ((Activity) context).runOnUiThread(() -> {
                            MyApp.toast(context, "下载成功！");
                            DownloadListener downloadListener = thread.helper.listener;
                            if (downloadListener != null)
                                downloadListener.onResult(true);
                        });
                    } else {
                        DownloadListener downloadListener = thread.helper.listener;
                        if (downloadListener != null)
                            downloadListener.onResult(false);
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.i("download", "download failed");
                    // onFailure runs when no response is received at all; it passes 2 to the bar
                    // and reports false on the UI thread.
                    thread.bar.setSuccess(2);
                    Context context = thread.context;
                    ((Activity) context).runOnUiThread(() -> {
                        MyApp.toast(context, "下载失败，请重试");
                        DownloadListener downloadListener = thread.helper.listener;
                        if (downloadListener != null)
                            downloadListener.onResult(false);
                    });
                }
            }
        }
    }
}
