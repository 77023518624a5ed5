package com.zentelin.standaloneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

public class iOSMobileClinicStandaloneAppTest {

	@Test
	public void wholeRunSplitsTheMetricsByClick() throws Exception {
		iOSMobileClinicStandaloneApp clinic = new iOSMobileClinicStandaloneApp();
		int completed = MemoryiOSMobileClinicStandaloneApp.checker();
		clinic.startExecution("PlainApp", "com.plain.app");
		assertEquals(completed + 1, MemoryiOSMobileClinicStandaloneApp.checker());
		Runs.startMetrics(clinic::startJettyServer);
		clinic.startAppLaunch();
		clinic.stopAppLaunch(1500);
		clinic.startUsecase("UC1");
		for (String t : new String[] { "UC1_T01_Login", "UC1_T02_Home" }) {
			clinic.startTransaction(t);
			clinic.stopTransaction(t, 800);
		}
		clinic.stopUsecase("UC1");
		clinic.stopExecution();
		clinic.stopJettyServer();

		File sr = Runs.newestSR("PlainApp");
		File nft = new File(sr, "NFTmobile");
		JSONObject first = (JSONObject) Runs.json(new File("SRData/Usecase/Click_01.json"));
		JSONObject second = (JSONObject) Runs.json(new File("SRData/Usecase/Click_02.json"));
		JSONObject login = Runs.page(nft, "UC1_T01_Login");
		JSONObject cpu = (JSONObject) login.get("CPU");
		assertEquals(((JSONObject) second.get("CPU")).size() - ((JSONObject) first.get("CPU")).size(), cpu.size());
		assertEquals(Runs.average(cpu), (Double) login.get("averagecpu"), 1e-9);
		assertEquals(3, ((JSONArray) Runs.json(new File(nft, "individual.json"))).size());
		assertEquals(2, ((JSONArray) Runs.json(new File(nft, "ios_final.json"))).size());
		assertTrue(Runs.json(new File(nft, "response.json")).toString().contains("\"responsetime\":800"));
		assertTrue(new File(sr, "UC1_T02_Home/a.png").exists());
	}
}
