/*
 * Holds two whole-run tests. The first runs examples/ClinicRun.java in a separate JVM and checks
 * the newest SampleApp SR: usecase details, recommendations, the security report and the saved
 * HAR. The second runs iOSMobileClinicStandaloneAppActivityMonitor with pushapi on, against a
 * Python stub API on port 8100 that writes requests to a JSONL file. It then compares what the
 * stub stored with apidatapush.json.
 */
package com.zentelin.standaloneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

public class iOSMobileClinicStandaloneAppActivityMonitorTest {

	@Test
	public void exampleRunLeavesTheReportsAndTheSecurityReport() throws Exception {
		// Launches a single source file with the built classes and dependency jars on the
		// classpath; inheritIO puts the run's output in the test log.
		Process run = new ProcessBuilder("java", "-cp", "target/classes:target/lib/*", "examples/ClinicRun.java").inheritIO().start();
		assertEquals(0, run.waitFor());

		File sr = Runs.newestSR("SampleApp");
		File nft = new File(sr, "NFTmobile");
		JSONObject usecase = (JSONObject) ((JSONArray) Runs.json(new File(nft, "usecasedetails.json"))).get(0);
		// averagecpu must equal the mean of the usecase's CPU series.
		assertEquals(Runs.average((JSONObject) usecase.get("CPU")), (Double) usecase.get("averagecpu"), 1e-9);
		String result = Runs.json(new File(nft, "Result.json")).toString();
		// The string form of Result.json escapes slashes, hence the \\/ in the expected text.
		assertTrue(result.contains("Avoid the repeated calls to http:\\/\\/127.0.0.1:"));
		JSONObject security = (JSONObject) Runs.json(new File(nft, "Security.json"));
		assertEquals(3, ((JSONObject) security.get("HarValidation")).size());
		assertEquals(2L, ((JSONObject) security.get("IssueSummary")).get("MEDIUM"));
		assertTrue(new File(sr, "har/UC1_T02_Products.har").exists());
	}

	@Test
	public void memRunPushesItsDataToTheApi() throws Exception {
		File store = new File("target/clinicapi.jsonl");
		store.delete();
		Process api = new ProcessBuilder("python3", "stubs/clinicapi.py", "8100", store.getPath()).start();
		iOSMobileClinicStandaloneAppActivityMonitor clinic = new iOSMobileClinicStandaloneAppActivityMonitor();
		clinic.startExecution("MonitorApp", "com.monitor.app");
		// pushapi is a static string flag, set to the text "true".
		iOSMobileClinicStandaloneAppActivityMonitor.pushapi = "true";
		Runs.startMetrics(clinic::startJettyServer);
		clinic.startAppLaunch();
		clinic.stopAppLaunch(1100);
		for (int ctr = 1; ctr <= 2; ctr++) {
			clinic.startUsecase("Iteration" + ctr);
			clinic.startTransactionMem("Iteration" + ctr + "_T01_Pay", ctr, true);
			clinic.stopTransactionMem("Iteration" + ctr + "_T01_Pay", 500, ctr, true);
			clinic.stopUsecaseMem("Iteration" + ctr, ctr, true);
		}
		clinic.stopExecutionMem(2, true);
		clinic.stopJettyServer();
		// The stub process is ended once the run is over; the store is read afterwards.
		api.destroy();

		File nft = new File(Runs.newestSR("MonitorApp"), "NFTmobile");
		JSONObject pushed = (JSONObject) Runs.json(new File(nft, "apidatapush.json"));
		// The stored line must equal the pushed JSON exactly.
		assertEquals(pushed.toJSONString(), Files.readAllLines(store.toPath()).get(0));
		JSONArray usecases = (JSONArray) ((JSONObject) pushed.get("hits")).get("usecasedetails");
		// The names are sorted, so the check does not depend on the array's order.
		assertEquals("[App-Launch, Iteration1, Iteration2]", usecases.stream().map(u -> ((JSONObject) u).get("usecasename")).sorted().toList().toString());
		JSONObject pay = Runs.page(nft, "Iteration2_T01_Pay");
		assertEquals(Runs.average((JSONObject) pay.get("CPU")), (Double) pay.get("averagecpu"), 1e-9);
	}
}
