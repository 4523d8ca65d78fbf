// Stand-in for Tencent X5's TbsLog (not served by any registry): writes to the platform log.
package com.tencent.smtt.utils;

import android.util.Log;

public class TbsLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
