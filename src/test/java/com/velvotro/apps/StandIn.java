package com.velvotro.apps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in of stubs/ for a test, and waits for the app's replies. */
final class StandIn {

	static Process start() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process server = new ProcessBuilder(java, "stubs/server/AppServer.java").redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		assertTrue(String.valueOf(line), line != null && line.contains("listening"));
		return server;
	}

	static void stop(Process server) throws InterruptedException {
		server.destroy();
		server.waitFor();
	}

	// Runs the main looper until done holds, for ten seconds at most.
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}
}
