// Stand-in for the Cockroach crash handler's ExceptionHandler (served by no registry the project reaches): the callbacks that
// Cockroach.install reports to.
package com.wanjian.cockroach;

public abstract class ExceptionHandler {

    /** An exception that nothing caught, on any thread (the main thread included). */
    protected abstract void onUncaughtExceptionHappened(Thread thread, Throwable throwable);

    /** Called once, at the first main-thread exception caught: the app goes on running from then on. */
    protected abstract void onEnterSafeMode();

    /** A main-thread exception was caught and the main looper goes on. */
    protected abstract void onBandageExceptionHappened(Throwable throwable);

    /** A main-thread exception came out of an Activity lifecycle call: that screen may stay blank. */
    protected abstract void onMayBeBlackScreen(Throwable throwable);
}
