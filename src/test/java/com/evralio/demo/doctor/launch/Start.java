/*
 * Reads server settings from a properties file, reuses a server already listening on the
 * configured local port or else starts a StubServer with them, then runs the AppLauncher tests
 * through JUnitCore and exits with their outcome. Only a server started here is stopped
 * afterwards.
 */
package com.evralio.demo.doctor.launch;

import com.evralio.stubserver.StubServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Plain main(): "start the app" under Robolectric, no surefire involved; starts the server stand-in first if none runs. */
public final class Start {
    public static void main(String[] args) throws Exception {
        long t0 = System.nanoTime();
        Properties setting = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/server/server.properties"), StandardCharsets.UTF_8)) { setting.load(in); }
        // A missing port key makes parseInt throw, ending main before any server starts.
        int port = Integer.parseInt(setting.getProperty("port"));
        StubServer server = null;
        // A successful connect means a server already listens, so server stays null and is not
        // stopped later.
        try (Socket s = new Socket("127.0.0.1", port)) {
            System.out.println("--- server stand-in already runs on port " + port);
        } catch (java.io.IOException notRunning) {
            server = StubServer.start(port, setting.getProperty("appId"), setting.getProperty("secretKey"),
                    new File("stubs/server/state/state.json"), new File("stubs/server/data.json"));
            for (String name : setting.stringPropertyNames()) server.setting(name, setting.getProperty(name));
        }
        Result r = JUnitCore.runClasses(AppLauncher.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        if (server != null) server.stop();
        System.out.printf("--- started in %.1f s%n", (System.nanoTime() - t0) / 1e9);
        // Exit code is 0 only when every test passed, otherwise 1.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
