/*
 * Checks pushData. createjsonforapi summarises ios_final.json, response.json and the other NFT
 * files of a folder into apidatapush.json. pushapi then posts that file to a URL, here a JDK
 * HttpServer on a free local port that records the body. The test ends by rebuilding the summary
 * under a German default locale.
 */
package com.zentelin.standaloneapp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class pushDataTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void apiJsonSummarisesTheRunAndIsPosted() throws Exception {
		String path = tmp.getRoot() + "/";
		Files.writeString(new File(path + "ios_final.json").toPath(), "[{\"UsecaseName\":\"App-Launch\",\"CPU\":{\"1s\":10,\"2s\":30},"
				+ "\"MemoryUsed\":{\"1s\":100,\"2s\":101}},{\"UsecaseName\":\"UC1\",\"CPU\":{\"1s\":20},\"MemoryUsed\":{\"1s\":102.5}}]");
		Files.writeString(new File(path + "response.json").toPath(), "[{\"_source\":{\"usecasename\":\"UC1_T01\",\"responsetime\":700}}]");
		Files.writeString(new File(path + "Result.json").toPath(), "[]");
		Files.writeString(new File(path + "methodleveldetail.json").toPath(), "[]");

		pushData.createjsonforapi("iOS", "SR0400", "WIFI", "Chennai", "com.a", "iOS", "iphone X", path);

		JSONObject hits = (JSONObject) ((JSONObject) Runs.json(new File(path + "apidatapush.json"))).get("hits");
		JSONObject summary = (JSONObject) ((JSONArray) hits.get("Overallsummary")).get(0);
		// App-Launch CPU of 10 and 30 gives an average of 20 and a max of 30.
		assertEquals(20.0, summary.get("app_averagecpu"));
		assertEquals(30.0, summary.get("app_maxcpu"));
		// 2560 is 2.5 × 1024, the rise from 100 to 102.5 in the run's memory.
		assertEquals(2560L, summary.get("app_maxmemory"));
		assertEquals(1195.0, summary.get("app_averagememory"));
		JSONObject uc1 = (JSONObject) ((JSONArray) hits.get("usecasedetails")).get(1);
		// pageresponses maps each transaction of the usecase to its response time.
		assertEquals("{\"UC1_T01\":700}", uc1.get("pageresponses").toString());

		// Port 0 lets the system pick a free port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		StringBuilder received = new StringBuilder();
		server.createContext("/app/mobileclinic/postjsontomongo", exchange -> {
			received.append(new String(exchange.getRequestBody().readAllBytes()));
			// A length of -1 sends the 201 with no response body.
			exchange.sendResponseHeaders(201, -1);
			exchange.close();
		});
		server.start();
		// pushapi returns the HTTP status of the post.
		int status = new pushData().pushapi("http://127.0.0.1:" + server.getAddress().getPort() + "/app/mobileclinic/postjsontomongo",
				path + "apidatapush.json");
		server.stop(0);
		assertEquals(201, status);
		// The posted body must be the file's JSON as it was parsed back.
		assertEquals(Runs.json(new File(path + "apidatapush.json")).toString(), received.toString());

		// figures are written the same under a locale with a decimal comma
		Files.writeString(new File(path + "ios_final.json").toPath(), "[{\"UsecaseName\":\"App-Launch\",\"CPU\":{\"1s\":10,\"2s\":31},\"MemoryUsed\":{\"1s\":100}}]");
		Locale.setDefault(Locale.GERMANY);
		pushData.createjsonforapi("iOS", "SR0400", "WIFI", "Chennai", "com.a", "iOS", "iphone X", path);
		Locale.setDefault(Locale.ROOT);
		hits = (JSONObject) ((JSONObject) Runs.json(new File(path + "apidatapush.json"))).get("hits");
		// CPU of 10 and 31 averages 20.5, which must come back as a number and not as text with a
		// comma.
		assertEquals(20.5, ((JSONObject) ((JSONArray) hits.get("Overallsummary")).get(0)).get("app_averagecpu"));
	}
}
