// Stand-in for the Wear OS shared library's WearableActivityController (com.google.android.wearable, not served by
// any registry), which androidx.wear's AmbientModeSupport drives: a plain host that never enters ambient mode itself.
package com.google.android.wearable.compat;

import android.app.Activity;
import android.os.Bundle;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class WearableActivityController {

    /** What the system calls on ambient changes; AmbientModeSupport hands them on to the activity's callback. */
    public abstract static class AmbientCallback {
        public void onEnterAmbient(Bundle ambientDetails) {
        }

        public void onUpdateAmbient() {
        }

        public void onExitAmbient() {
        }

        public void onInvalidateAmbientOffload() {
        }
    }

    /**
     * The callback is dropped, so none of its methods is ever called from here.
     */
    public WearableActivityController(String tag, Activity activity, AmbientCallback callback) {
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void setAmbientEnabled() {
    }

    public void setAmbientOffloadEnabled(boolean enabled) {
    }

    public void setAutoResumeEnabled(boolean enabled) {
    }

    public boolean isAmbient() {
        return false;
    }

    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    }
}
