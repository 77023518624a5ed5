/*
 * Checks that the Jetty metrics server can be started and stopped twice. The first time it is
 * started by startJetty.main on a daemon thread and ended by check; the second time an
 * iOSMobileClinicStandaloneApp instance starts and stops it. After every step the test waits on
 * the jps listing through await before asserting.
 */
package com.zentelin.standaloneapp;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

public class JettyTest {

	/**
	 * Lists the running JVMs with jps -l and reports whether any of them ends in JettyServer.jar,
	 * so jps must be on the PATH.
	 */
	static boolean jettyRunning() throws Exception {
		Process jps = new ProcessBuilder("jps", "-l").start();
		return new BufferedReader(new InputStreamReader(jps.getInputStream())).lines().anyMatch(l -> l.endsWith("JettyServer.jar"));
	}

	static boolean await(boolean running) throws Exception {
		// Polls at most 50 times, 200 ms apart (about 10 seconds), then checks once more so the
		// result is the state at the end.
		for (int i = 0; i < 50 && jettyRunning() != running; i++) {
			Thread.sleep(200);
		}
		return jettyRunning() == running;
	}

	@Test
	public void runningMetricsServerIsEnded() throws Exception {
		Thread minute = new Thread(() -> startJetty.main(new String[0]));
		// Daemon, so a server thread that never returns does not keep the test JVM alive.
		minute.setDaemon(true);
		minute.start();
		assertTrue(await(true));
		new check().start();
		assertTrue(await(false));

		iOSMobileClinicStandaloneApp.JettyPath = "./";
		iOSMobileClinicStandaloneApp clinic = new iOSMobileClinicStandaloneApp();
		clinic.startJettyServer();
		assertTrue(await(true));
		clinic.stopJettyServer();
		assertTrue(await(false));
	}
}
