// Stand-in for Tencent X5's IX5WebChromeClient (not served by any registry): only its CustomViewCallback, as the callers use it.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
