// Stand-in for Tencent X5's QbSdk (not served by any registry): the host has no X5 core, and the stand-in WebView hands every
// page on to the platform's android.webkit.WebView, which is always there. So init reports success (onCoreInitFinished, then
// onViewInitFinished(true)), posted on the main looper so callers can register their listeners first, and canLoadX5 is true.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(true);
        });
    }

    public static boolean canLoadX5(Context context) {
        return true;
    }

    /** X5 would fetch its core over mobile data too; the host downloads no core. */
    public static void setDownloadWithoutWifi(boolean allowed) {
    }

    /** Removes a downloaded X5 core; the host has none. */
    public static void reset(Context context) {
    }

    /** Removes X5's core files; the host has none. */
    public static void clear(Context context) {
    }

    /** Clears the platform's web storage and, if asked, its cookies. */
    public static void clearAllWebViewCache(Context context, boolean isClearCookie) {
        // Only storage and, on request, cookies are cleared here; WebView page caches are left
        // alone.
        WebStorage.getInstance().deleteAllData();
        if (isClearCookie) {
            CookieManager.getInstance().removeAllCookies(null);
        }
    }
}
