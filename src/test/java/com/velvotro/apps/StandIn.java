package com.velvotro.apps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in of stubs/ for a test, and waits for the app's replies. */
final class StandIn {

	static Process start() throws Exception {
		// Uses the JVM running the tests, whose launcher runs a single .java source file directly.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The path is relative, so tests must run from the project root; stderr is merged so a
		// compile error becomes the line checked below.
		Process server = new ProcessBuilder(java, "stubs/server/AppServer.java").redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		// valueOf shows "null" in the failure message when the process ends before printing
		// anything.
		assertTrue(String.valueOf(line), line != null && line.contains("listening"));
		return server;
	}

	static void stop(Process server) throws InterruptedException {
		server.destroy();
		// Waiting for exit lets port 8765 be bound again by the next test.
		server.waitFor();
	}

	// Answers every request on the stand-in's address with body alone, as a plain error page would.
	static HttpServer plain(String body) throws Exception {
		// Same address and port as AppServer, so only one of the two can run at a time; create
		// throws if the port is taken.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}

	// Runs the main looper until done holds, for ten seconds at most.
	static void await(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms gives the ten seconds; idle() delivers whatever background threads
		// posted to the main looper.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}
}
