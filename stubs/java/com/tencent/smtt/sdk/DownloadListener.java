// Stand-in for Tencent X5's DownloadListener (not served by any registry): the platform's android.webkit.DownloadListener.
package com.tencent.smtt.sdk;

public interface DownloadListener extends android.webkit.DownloadListener {
}
