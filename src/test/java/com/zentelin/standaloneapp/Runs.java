package com.zentelin.standaloneapp;

import java.io.File;
import java.io.FileReader;
import java.util.Arrays;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

// What the whole-run tests share: the metrics server's start, the newest SR folder, and the run's files
class Runs {

	// starts the metrics server with the clinic class's startJettyServer and waits for its first sample
	static void startMetrics(Runnable startJettyServer) throws InterruptedException {
		// A stale sample from an earlier run would end the wait at once.
		new File("SRData/Usecase.json").delete();
		startJettyServer.run();
		// Waits up to 100 times at 200 ms, about 20 s, and returns without error if no sample
		// came.
		for (int i = 0; i < 100 && !new File("SRData/Usecase.json").exists(); i++) {
			Thread.sleep(200);
		}
	}

	static File newestSR(String appname) {
		File[] srs = new File("clinicdata/" + appname).listFiles(File::isDirectory);
		// Names are "SR" plus four digits, so string order is number order.
		Arrays.sort(srs);
		return srs[srs.length - 1];
	}

	static Object json(File file) throws Exception {
		return new JSONParser().parse(new FileReader(file));
	}

	// the run's individual.json entry of a page
	static JSONObject page(File nft, String pagename) throws Exception {
		for (Object item : (JSONArray) json(new File(nft, "individual.json"))) {
			if (pagename.equals(((JSONObject) item).get("pagename"))) {
				return (JSONObject) item;
			}
		}
		// null when no entry has that pagename.
		return null;
	}

	static double average(JSONObject series) {
		// An empty series throws, since its average has no value.
		return series.values().stream().mapToDouble(v -> ((Number) v).doubleValue()).average().getAsDouble();
	}
}
