/*
 * Checks check.extractIndividual, which reads the transaction results of an SR folder under a
 * fixed iOS_MobileClinicData/sampleclient directory. It returns them as a JSON array string, with
 * each CPU series averaged in groups of three seconds. Each test first writes its own SR folder
 * there.
 */
package com.zentelin.standaloneapp;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;

public class checkTest {

	@Test
	public void individualResultsAverageTheCpuInThreeSecondGroups() throws Exception {
		Path page = Paths.get("/Users/jdoe/Documents/iOS_MobileClinicData/sampleclient/SR0100/UC1/UC1_T01.json");
		Files.createDirectories(page.getParent());
		Files.writeString(page, "{\"srNumber\":\"SR0100\",\"totalduration\":6,\"averagememorycompressed\":1.0,\"averagememoryfree\":2.0,"
				+ "\"maxmemorycompressed\":1.0,\"maxcpu\":9.0,\"maxmemoryused\":7.0,\"UsecaseName\":\"UC1\",\"pagename\":\"UC1_T01\","
				+ "\"averagememoryused\":5.0,\"maxmemoryfree\":3.0,\"averagecpu\":4.0,\"CPU\":{\"1s\":1,\"2s\":2.5,\"3s\":3.5,\"4s\":9.0,\"5s\":6,\"6s\":3},"
				+ "\"MemoryUsed\":{\"1s\":5.0},\"MemoryFree\":{\"1s\":2.0},\"MemoryCompressed\":{\"1s\":1.0}}");
		// A png sits beside the page, yet results holds one entry, so only the JSON page is
		// returned.
		Files.writeString(page.resolveSibling("a.png"), "png");

		JSONArray results = (JSONArray) new JSONParser().parse(new check().extractIndividual("SR0100"));

		JSONObject result = (JSONObject) results.get(0);
		assertEquals(1, results.size());
		// Seconds 1 to 3 average (1+2.5+3.5)/3 = 2.333… and seconds 4 to 6 average (9+6+3)/3 =
		// 6.0; the key order is the JSONObject's hash order.
		assertEquals("{\"2s\":6.0,\"1s\":2.3333333333333335}", ((JSONObject) result.get("CPU")).toJSONString());
		// maxcpu is taken from the grouped values, 6.0, not from the raw peak of 9.0.
		assertEquals(6.0, result.get("maxcpu"));
		// averagecpu stays the mean of the six raw samples, 25/6.
		assertEquals(25.0 / 6, (Double) result.get("averagecpu"), 1e-9);
		assertEquals("UC1_T01", result.get("pagename"));
		// An SR folder that does not exist gives this single result object instead of an array.
		assertEquals("{\"result\":\"No Such SR Number\"}", new check().extractIndividual("SR9999"));
	}

	@Test
	public void lastGroupAveragesOnlyTheSamplesLeft() throws Exception {
		Path page = Paths.get("/Users/jdoe/Documents/iOS_MobileClinicData/sampleclient/SR0101/UC1/UC1_T01.json");
		Files.createDirectories(page.getParent());
		Files.writeString(page, "{\"totalduration\":5,\"averagememorycompressed\":1.0,\"averagememoryfree\":2.0,\"maxmemorycompressed\":1.0,"
				+ "\"maxmemoryfree\":3.0,\"averagememoryused\":5.0,\"CPU\":{\"1s\":1,\"2s\":2,\"3s\":3,\"4s\":4,\"5s\":10}}");

		JSONObject result = (JSONObject) ((JSONArray) new JSONParser().parse(new check().extractIndividual("SR0101"))).get(0);

		// With five samples the first group averages (1+2+3)/3 = 2.0 and the last holds only 4 and
		// 10, averaged over two to give 7.0.
		assertEquals("{\"2s\":7.0,\"1s\":2.0}", ((JSONObject) result.get("CPU")).toJSONString());
		assertEquals(7.0, result.get("maxcpu"));
	}
}
