/*
 * Targets API level 24 and is built from a ComplicationManager.
 */
package app.wear.complication;

import android.annotation.TargetApi;

@TargetApi(24)
public class ComplicationManagerCompat {

    public ComplicationManagerCompat(ComplicationManager manager) {

    }
}
