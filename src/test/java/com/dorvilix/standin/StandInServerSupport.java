package com.dorvilix.standin;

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
		// JUnit calls this before the test class is initialized; its static block sets the options.
		Class.forName(test.getTestClass().get().getName(), true, test.getTestClass().get().getClassLoader());
		server = StandInServer.start(options);
		url = server.getUrl();
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}
}
