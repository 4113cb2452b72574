package com.evvirio.free;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvirio.free.server.ApiServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** The tests' helpers: the API server replacement on a free port with the setting pointed at it, and waiting as a device's main thread runs. */
public final class TestSupport {

	private TestSupport() {
	}

	public static ApiServer startServer() {
		try {
			ApiServer api = new ApiServer(0).start();
			api.setAsProxy();
			return api;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
