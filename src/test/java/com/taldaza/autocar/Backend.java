package com.taldaza.autocar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;

/** Test helper: one backend stand-in per test JVM, reached through the JVM's proxy setting. */
public final class Backend {
	private static BackendServer server;

	public static synchronized BackendServer start() {
		if (server == null) {
			server = BackendServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		return server;
	}

	/** Runs the main looper, with background work in between, for about the given time. */
	public static void idle(long millis) throws InterruptedException {
		long end = System.nanoTime() + millis * 1000000L;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(20);
		} while (System.nanoTime() < end);
	}

	/** Runs the main looper until the activity starts another one (or 5 s pass); returns its intent. */
	public static Intent waitForStart(Activity activity) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null)
				return next;
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(20);
		}
		return null;
	}
}
