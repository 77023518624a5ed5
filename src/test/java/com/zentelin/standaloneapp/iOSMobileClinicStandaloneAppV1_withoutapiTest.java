/*
 * Runs iOSMobileClinicStandaloneAppV1_withoutapi through a launch and two iterations with the
 * boolean flag off. It then checks methodleveldetail.json in the newest NoApiApp SR, and that the
 * memory average of the second transaction matches its series.
 */
package com.zentelin.standaloneapp;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

public class iOSMobileClinicStandaloneAppV1_withoutapiTest {

	@Test
	public void runWithoutApiDataGivesTheMethodLevelDetail() throws Exception {
		iOSMobileClinicStandaloneAppV1_withoutapi clinic = new iOSMobileClinicStandaloneAppV1_withoutapi();
		clinic.startExecution("NoApiApp", "com.noapi.app");
		Runs.startMetrics(clinic::startJettyServer);
		clinic.startAppLaunch();
		clinic.stopAppLaunch(900);
		for (int ctr = 1; ctr <= 2; ctr++) {
			clinic.startUsecase("Iteration" + ctr);
			clinic.startTransactionMem("Iteration" + ctr + "_T01_Cart", ctr, false);
			// A response of 600 + ctr gives each iteration its own time, so the second is 602.
			clinic.stopTransactionMem("Iteration" + ctr + "_T01_Cart", 600 + ctr, ctr, false);
			clinic.stopUsecaseMem("Iteration" + ctr, ctr, false);
		}
		clinic.stopExecution();
		clinic.stopJettyServer();

		File nft = new File(Runs.newestSR("NoApiApp"), "NFTmobile");
		JSONArray methods = (JSONArray) Runs.json(new File(nft, "methodleveldetail.json"));
		// Three entries, with the second iteration's transaction last.
		assertEquals(3, methods.size());
		JSONObject last = (JSONObject) methods.get(2);
		assertEquals("Iteration2_T01_Cart", last.get("TransactionName"));
		assertEquals(602L, last.get("responsetime"));
		// No apidata.json is written in this run, so there is no method detail.
		assertEquals("Not Available", last.get("methoddetail"));
		JSONObject cart = Runs.page(nft, "Iteration2_T01_Cart");
		assertEquals(Runs.average((JSONObject) cart.get("MemoryUsed")), (Double) cart.get("averagememoryused"), 1e-9);
	}
}
