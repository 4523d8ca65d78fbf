// Stand-in for the Cockroach crash handler's Cockroach (served by no registry the project reaches): install() keeps the app
// alive after uncaught exceptions and reports them to the ExceptionHandler.
//  - It sets the default uncaught-exception handler. An exception from any other thread gives
//    onUncaughtExceptionHappened(thread, e); that thread ends, the process does not.
//  - It posts, at the front of the main queue, a task that runs Looper.loop() again inside try/catch, so on a device an
//    exception from any later main-thread message is caught there and the main looper goes on.
//  - A main-thread exception (caught there, or handed to the default handler with the main thread) gives onEnterSafeMode()
//    the first time, then onUncaughtExceptionHappened(main thread, e), then onMayBeBlackScreen(e) if it came out of an
//    Activity lifecycle call (an Instrumentation.callActivityOn* frame), else onBandageExceptionHappened(e).
//  Under Robolectric the main looper is not looped by the app: in PAUSED mode the test thread runs queued tasks itself, so the
//  task sees no Looper.loop frame on its stack and steps back (a main-thread exception reaches the test as usual). A test shows
//  the main-thread path by handing the exception to Thread.getDefaultUncaughtExceptionHandler() with
//  Looper.getMainLooper().getThread(), which is what the platform does when the main thread's loop throws.
package com.wanjian.cockroach;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class Cockroach {

    public static void install(Context context, ExceptionHandler handler) {
        Guard guard = new Guard(handler);
        Thread.setDefaultUncaughtExceptionHandler(guard);
        new Handler(Looper.getMainLooper()).postAtFrontOfQueue(guard);
    }

    private static final class Guard implements Thread.UncaughtExceptionHandler, Runnable {
        private final ExceptionHandler handler;
        private boolean safeMode;

        Guard(ExceptionHandler handler) {
            this.handler = handler;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            if (thread == Looper.getMainLooper().getThread()) {
                onMainThread(e);
            } else {
                handler.onUncaughtExceptionHappened(thread, e);
            }
        }

        /** Loops the main looper inside try/catch, if it is really looping (a Looper.loop frame below this task). */
        @Override
        public void run() {
            if (!hasFrame(new Throwable(), "android.os.Looper", "loop")) {
                return;
            }
            while (true) {
                try {
                    Looper.loop();
                    return;
                } catch (Throwable e) {
                    onMainThread(e);
                }
            }
        }

        private void onMainThread(Throwable e) {
            if (!safeMode) {
                safeMode = true;
                handler.onEnterSafeMode();
            }
            handler.onUncaughtExceptionHappened(Looper.getMainLooper().getThread(), e);
            if (hasFrame(e, "android.app.Instrumentation", "callActivityOn")) {
                handler.onMayBeBlackScreen(e);
            } else {
                handler.onBandageExceptionHappened(e);
            }
        }

        private static boolean hasFrame(Throwable t, String className, String methodPrefix) {
            for (StackTraceElement frame : t.getStackTrace()) {
                if (frame.getClassName().equals(className) && frame.getMethodName().startsWith(methodPrefix)) {
                    return true;
                }
            }
            return false;
        }
    }
}
