/*
 * Checks apiAnalysisData on a temporary folder. getdata turns apidata.json into a listing of
 * method times and deletes the file. updateResponse then writes methodleveldetail.json from
 * response.json and a map from transaction to listing.
 */
package com.zentelin.standaloneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class apiAnalysisDataTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void methodTimesGoIntoTheResponsesAndTheMethodLevelDetail() throws Exception {
		String path = tmp.getRoot() + "/";
		Files.writeString(new File(path + "apidata.json").toPath(), "[{\"ViewController\":\"LoginVC\",\"Method\":\"viewDidLoad\",\"Time\":120},"
				+ "{\"ViewController\":\"LoginVC\",\"Method\":\"submit\",\"Time\":45}]");
		// Each entry becomes ViewController-Method, a colon, three spaces, the time and a newline.
		String methods = apiAnalysisData.getdata(path);
		assertEquals("LoginVC-viewDidLoad:   120\nLoginVC-submit:   45\n", methods);
		// The file is consumed, so a second call finds nothing and returns "data not available".
		assertFalse(new File(path + "apidata.json").exists());
		assertEquals("data not available", apiAnalysisData.getdata(path));

		Files.writeString(new File(path + "response.json").toPath(), "[{\"_source\":{\"usecasename\":\"UC1_T01\",\"responsetime\":900}},"
				+ "{\"_source\":{\"usecasename\":\"UC1_T02\",\"responsetime\":300}},{\"_source\":{\"usecasename\":\"UC1_T03\",\"responsetime\":10}}]");
		Map<String, String> apimap = new HashMap<String, String>();
		apimap.put("UC1_T01", methods);
		// Both the "data not available" marker and UC1_T03, which is missing from the map, end up
		// as "Not Available".
		apimap.put("UC1_T02", "data not available");
		apiAnalysisData.updateResponse(path, apimap);

		JSONArray detail = (JSONArray) Runs.json(new File(path + "methodleveldetail.json"));
		JSONObject first = (JSONObject) detail.get(0);
		assertEquals("UC1_T01", first.get("TransactionName"));
		// The response time comes from response.json, not from the map.
		assertEquals(900L, first.get("responsetime"));
		assertEquals(methods, first.get("methoddetail"));
		assertEquals("Not Available", ((JSONObject) detail.get(1)).get("methoddetail"));
		assertEquals("Not Available", ((JSONObject) detail.get(2)).get("methoddetail"));
		// response.json itself also gets a methoddetail on each _source.
		assertEquals("Not Available", ((JSONObject) ((JSONObject) ((JSONArray) Runs.json(new File(path + "response.json"))).get(2)).get("_source")).get("methoddetail"));
	}
}
