/*
 * Test helper that reads and adds records in the stub server's named state lists over HTTP, and
 * that lets the main looper run while a test waits for a condition. list, add and find all go
 * through http, which starts the stub server first and then requests /_state/<name> on stub.local.
 * offline changes https.proxyPort only while its step runs. waitForThreadsToEnd builds on waitFor.
 */
package com.norvolix.knowledgeAll;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stub.server.StubServer;

/** Test helper: the stub server's state lists over HTTP (through the proxy), and a bounded wait. */
public final class ServerState {
    private ServerState() {
    }

    /** The records of one state list, e.g. "logs". */
    public static List<JSONObject> list(String name) {
        // A GET with an empty query gets no "?", so the request is plain /_state/<name>; the body
        // is parsed as a JSON array of objects.
        return JSON.parseArray(http("GET", name, ""), JSONObject.class);
    }

    /** Adds one record, given as a URL-encoded query ("id=x&text=y"). */
    public static void add(String name, String query) {
        // The response body is read and dropped, so this returns only after the server has
        // answered.
        http("POST", name, query);
    }

    /** The first record of the list whose field equals value, or null. */
    public static JSONObject find(String name, String field, String value) {
        // value must not be null, since equals is called on it; a record without the field gives
        // null from getString and never matches.
        for (JSONObject r : list(name)) {
            if (value.equals(r.getString(field))) return r;
        }
        return null;
    }

    /** Runs the main looper and waits (up to 10 s) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // The condition is checked before each round, so at most 200 rounds of 50 ms (about 10 s)
        // are spent, and none if it already holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle lets main-thread work posted during the last sleep count before the final
        // check fails the test.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached in 10 s", condition.getAsBoolean());
    }

    /** The step's result, got with the network down (the proxy points at a closed port). */
    public static <T> T offline(Callable<T> step) throws Exception {
        // The old port is put back in finally, so later steps reach the server again even when the
        // step throws.
        String port = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", "1");
        try {
            return step.call();
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }

    /** Waits (up to 10 s) until no thread that matches and was not among `before` is left. */
    public static void waitForThreadsToEnd(Set<Thread> before, Predicate<Thread> started) {
        // A thread counts only if it is live now, was not in the earlier snapshot and matches the
        // predicate.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> !before.contains(t) && started.test(t)));
    }

    private static String http(String method, String name, String query) {
        // The server is started before every request, so the helpers work in a class that never
        // called StubServer.start itself.
        StubServer.start();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://stub.local/_state/" + name
                    + (query.isEmpty() ? "" : "?" + query)).openConnection();
            c.setRequestMethod(method);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Checked I/O failures become AssertionErrors, so callers fail the test without
            // declaring IOException.
            throw new AssertionError(e);
        }
    }
}
