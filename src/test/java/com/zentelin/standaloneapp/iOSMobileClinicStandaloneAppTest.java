/*
 * Holds three tests of the iOS clinic classes. The first drives a plain run with one usecase of
 * two transactions and checks that each transaction's metrics span the seconds between its clicks.
 * The second counts MySQL connected threads through DBConnection before and after calling each
 * class's checker. The third points all four classes at a 2 MB temporary ipa and checks the
 * appsize that each LaunchTime_StopforApp reports.
 */
package com.zentelin.standaloneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.function.LongFunction;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

import com.mobile.clinic.db.DBConnection;

public class iOSMobileClinicStandaloneAppTest {

	@Test
	public void wholeRunSplitsTheMetricsByClick() throws Exception {
		iOSMobileClinicStandaloneApp clinic = new iOSMobileClinicStandaloneApp();
		// checker returns a count that startExecution raises by one.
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
		// Each Click file holds all samples up to that click, so the login's CPU series has as
		// many seconds as Click_02 has beyond Click_01.
		assertEquals(((JSONObject) second.get("CPU")).size() - ((JSONObject) first.get("CPU")).size(), cpu.size());
		// averagecpu must equal the mean of the page's CPU series.
		assertEquals(Runs.average(cpu), (Double) login.get("averagecpu"), 1e-9);
		assertEquals(3, ((JSONArray) Runs.json(new File(nft, "individual.json"))).size());
		assertEquals(2, ((JSONArray) Runs.json(new File(nft, "ios_final.json"))).size());
		assertTrue(Runs.json(new File(nft, "response.json")).toString().contains("\"responsetime\":800"));
		// A screenshot is saved in a folder named after the transaction.
		assertTrue(new File(sr, "UC1_T02_Home/a.png").exists());
	}

	static int connections() throws Exception {
		// SHOW STATUS returns name and value rows; column 2 is the count, which includes this
		// connection in both calls.
		try (Connection cn = new DBConnection().getConnection(); ResultSet rs = cn.createStatement().executeQuery("SHOW STATUS LIKE 'Threads_connected'")) {
			rs.next();
			return rs.getInt(2);
		}
	}

	@Test
	public void checkersCloseTheirConnections() throws Exception {
		int before = connections();
		for (int i = 0; i < 3; i++) {
			MemoryiOSMobileClinicStandaloneApp.checker();
			iOSMobileClinicStandaloneAppV1_withoutapi.checker();
			iOSMobileClinicStandaloneAppActivityMonitor.checker();
		}
		// Nine checker calls must leave the number of connected threads unchanged.
		assertEquals(before, connections());
	}

	@Test
	public void launchReportsTheSizeOfTheTestedApp() throws Exception {
		File ipa = File.createTempFile("Tested", ".ipa");
		ipa.deleteOnExit();
		try (RandomAccessFile file = new RandomAccessFile(ipa, "rw")) {
			// setLength makes a 2 MB file, which appsize reports as 2.
			file.setLength(2 * 1024 * 1024);
		}
		// The device name and ipa path are static fields on each of the four classes.
		iOSMobileClinicStandaloneApp.deviceName = MemoryiOSMobileClinicStandaloneApp.deviceName = "iphone X";
		iOSMobileClinicStandaloneAppV1_withoutapi.deviceName = iOSMobileClinicStandaloneAppActivityMonitor.deviceName = "iphone X";
		iOSMobileClinicStandaloneApp.ipalocation = MemoryiOSMobileClinicStandaloneApp.ipalocation = ipa.getPath();
		iOSMobileClinicStandaloneAppV1_withoutapi.ipalocation = iOSMobileClinicStandaloneAppActivityMonitor.ipalocation = ipa.getPath();
		for (LongFunction<JSONArray> launch : new LongFunction[] { iOSMobileClinicStandaloneApp::LaunchTime_StopforApp,
				MemoryiOSMobileClinicStandaloneApp::LaunchTime_StopforApp, iOSMobileClinicStandaloneAppV1_withoutapi::LaunchTime_StopforApp,
				iOSMobileClinicStandaloneAppActivityMonitor::LaunchTime_StopforApp }) {
			// The last entry of each returned array carries appsize.
			JSONArray launches = launch.apply(100);
			assertEquals("{\"Appdetails\":2}", ((JSONObject) launches.get(launches.size() - 1)).get("appsize").toString());
		}
	}
}
