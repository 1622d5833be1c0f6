package com.fenrara;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrara.stubserver.FenraRaServer;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;

/** Base of the app's tests: one replacement server for the whole run, and the app pointed at it. */
public abstract class AppTest {
	protected static FenraRaServer server;

	@BeforeClass
	public static void startServer() {
		synchronized (AppTest.class) {
			if (server == null) {
				server = FenraRaServer.start(0);
				System.setProperty("fenrara.domain", server.getBaseUrl());
			}
		}
	}

	/** Runs the main looper until the condition holds (Volley answers and worker threads arrive there). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}
}
