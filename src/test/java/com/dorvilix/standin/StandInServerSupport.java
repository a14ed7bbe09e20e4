package com.dorvilix.standin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInfo;

/**
 * Starts the stand-in server in-process on a free port before a test class and stops it after.
 * A test class changes the options through its own static block, before this runs.
 */
public abstract class StandInServerSupport {

	protected static String[] options = {};
	protected static StandInServer server;
	protected static String url;

	@BeforeAll
	static void startServer(TestInfo test) throws Exception {
		// Runs the test class's static block, which may set the options.
		Class.forName(test.getTestClass().get().getName(), true, test.getTestClass().get().getClassLoader());
		server = StandInServer.start(options);
		url = server.getUrl();
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	/** Waits until the condition holds; fails after a minute. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}
}
