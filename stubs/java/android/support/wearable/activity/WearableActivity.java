// Stand-in for the Wear OS support library's WearableActivity (not served by any registry): an Activity whose ambient callbacks the host (here: a test) calls.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

public class WearableActivity extends Activity {

    /** On a watch this asks the system for ambient callbacks; a plain host never sends them. */
    public void setAmbientEnabled() {
    }

    public void onEnterAmbient(Bundle ambientDetails) {
    }

    public void onExitAmbient() {
    }
}
