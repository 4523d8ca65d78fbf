/*
 * Fetches a background bitmap from the URL held in the "background" preference, caches it as a
 * JPEG in the app data directory, and records which URL is cached so the next call can decode the
 * file instead of downloading again. loadBackground drives the flow: it either returns
 * loadCachedBitmap or calls downloadAndCache, which calls download and then writes cacheFile. The
 * preferences "preload" and "previous_bg" and the cacheFile form the shared state, and both
 * preferences are written only after a successful download.
 */
package app.ui.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class BackgroundImageLoader {

    public Context context;

    /**
     * Fixed file in the app data directory; each successful download overwrites it, so only one
     * background is kept at a time.
     */
    public File cacheFile;

    public BackgroundImageLoader(Context context) {
        this.context = context;
        cacheFile = new File(context.getDataDir(), "examplesite.jpg");
    }

    public Bitmap loadBackground() {
        Bitmap bitmap;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String bgFile = sharedPreferences.getString("background", "https://examplesite.example/dl/bg4.jpg");

        // SKIP downloading if the source of background is the same as previous one
        boolean preloaded = sharedPreferences.getBoolean("preload", false);
        String prevSource = sharedPreferences.getString("previous_bg", "");
        // The cache is reused only when an earlier download succeeded and the configured URL
        // equals the one recorded then. Changing the preference to another URL forces a download
        // on the next call. If the flag is set but the file is gone, this returns null.
        if (preloaded && prevSource.equals(bgFile)) {
            return loadCachedBitmap();
        }

        bitmap = downloadAndCache(bgFile);

        // 设置主题色模式
        String bgMode = Uri.parse(bgFile).getQueryParameter("c");
        // A URL ending in ?c=1 stores "1"; without a c parameter the mode falls back to "0". This
        // runs even when the download failed.
        if (bgMode == null) bgMode = "0";
        sharedPreferences.edit().putString("theme_dark_light", bgMode).apply();
        // Recorded only on success, so a failed download is tried again on the next call instead
        // of being answered from the cache.
        if (bitmap != null) {
            sharedPreferences.edit().putString("previous_bg", bgFile).putBoolean("preload", true).apply();
        }
        return bitmap;
    }

    public final Bitmap loadCachedBitmap() {
        // Returns null when nothing has been cached yet; decodeFile also yields null for a file it
        // cannot decode.
        if (cacheFile.exists()) {
            return BitmapFactory.decodeFile(cacheFile.getPath());
        }
        return null;
    }

    public final Bitmap downloadAndCache(String bgFile) {
        Bitmap bitmap = download(bgFile);
        try {
            if (bitmap != null) {
                // Re-encodes the decoded bitmap at JPEG quality 100 rather than copying the
                // downloaded bytes. A write error is printed and the bitmap is still returned to
                // the caller.
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(cacheFile));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public final Bitmap download(String bgFile) {
        Bitmap bitmap = null;
        try {
            // Replaces the process-wide default socket factory for every later HttpsURLConnection
            // with one from a TLS context built on the platform default key and trust managers.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

            URL url = new URL(bgFile);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // Any network or TLS error leaves the result null, and BitmapFactory also returns null
            // for a stream that is not an image; callers treat null as a failed download.
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //创建一个信任所有证书的trustManager
    public static TrustManager trustAllManager = new X509TrustManager() {
        @SuppressLint("TrustAllX509TrustManager")
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @SuppressLint("TrustAllX509TrustManager")
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };
}
