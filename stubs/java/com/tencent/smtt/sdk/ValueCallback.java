// Stand-in for Tencent X5's ValueCallback (not served by any registry): the platform's android.webkit.ValueCallback.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
