// Stand-in for the Wear OS library's RemoteIntent (not served by any registry): "the phone" keeps the last intent it was handed and reports success.
package com.google.android.wearable.intent;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

public final class RemoteIntent {
    private static Intent lastIntent;

    /** Hands the intent to the paired phone, which accepts it: result code 0 (success). */
    public static void startRemoteActivity(Context context, Intent intent, ResultReceiver resultReceiver) {
        lastIntent = intent;
        if (resultReceiver != null) {
            // Always success, whatever the intent.
            resultReceiver.send(0, null);
        }
    }

    /** The intent the phone received last, or null (what a test reads as the phone's side). */
    public static Intent getLastIntent() {
        return lastIntent;
    }
}
