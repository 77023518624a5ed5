/*
 * Drives a full memory run of MemoryiOSMobileClinicStandaloneApp: start of execution, metrics
 * server, app launch, two iterations of one transaction each, then stop. It then takes
 * ios_final.json from the newest MemApp SR folder and passes it through memoryAnalyser and
 * PrepareJson. The checks cover the analysis text, the clinic JSON's average CPU and the zip file.
 */
package com.zentelin.standaloneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

public class MemoryiOSMobileClinicStandaloneAppTest {

	@Test
	public void iterationsGiveTheMemoryAnalysisAndTheClinicJson() throws Exception {
		MemoryiOSMobileClinicStandaloneApp clinic = new MemoryiOSMobileClinicStandaloneApp();
		clinic.startExecution("MemApp", "com.mem.app");
		// The server must be up and sampling before the launch starts, so that the launch has
		// metrics.
		Runs.startMetrics(clinic::startJettyServer);
		clinic.startAppLaunch();
		clinic.stopAppLaunch(1200);
		for (int ctr = 1; ctr <= 2; ctr++) {
			clinic.startUsecase("Iteration" + ctr);
			clinic.startTransactionMem("Iteration" + ctr + "_T01_Search", ctr, true);
			clinic.stopTransactionMem("Iteration" + ctr + "_T01_Search", 700, ctr, true);
			clinic.stopUsecaseMem("Iteration" + ctr, ctr, true);
		}
		clinic.stopExecutionMem(2, true);
		clinic.stopJettyServer();

		File sr = Runs.newestSR("MemApp");
		File nft = new File(sr, "NFTmobile");
		JSONArray usecases = (JSONArray) Runs.json(new File(nft, "ios_final.json"));
		// App-Launch plus the two iterations.
		assertEquals(3, usecases.size());
		// memoryanalyse.json is written beside ios_final.json in NFTmobile.
		new memoryAnalyser().memoryAnalyze(nft + "/ios_final.json");
		JSONObject analysis = (JSONObject) Runs.json(new File(nft, "memoryanalyse.json"));
		assertTrue(analysis.get("Analysis").toString().contains("at end of Iteration2"));
		new PrepareJson().createjsoniOSforclinic(sr.getName(), nft.getPath());
		JSONObject clinicJson = (JSONObject) Runs.json(new File(sr, "Zip/mongojson.json"));
		JSONObject iteration = (JSONObject) ((JSONArray) clinicJson.get("Usecases")).get(1);
		JSONObject cpu = (JSONObject) iteration.get("cpudetails");
		// averagecpu must equal the mean of its own cpudetails to within 0.01.
		assertEquals(Runs.average(cpu), ((Number) iteration.get("averagecpu")).doubleValue(), 0.01);
		assertTrue(new File(sr, "Zipped.zip").exists());
	}
}
