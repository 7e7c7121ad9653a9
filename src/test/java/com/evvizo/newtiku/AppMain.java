package com.evvizo.newtiku;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start command: runs the app (AppHost) inside Robolectric, then exits. */
public final class AppMain {
    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(Request.method(AppHost.class, "run"));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println("APP: exit ok=" + result.wasSuccessful() + " in " + result.getRunTime() + " ms");
        // Robolectric keeps a non-daemon main thread alive
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
