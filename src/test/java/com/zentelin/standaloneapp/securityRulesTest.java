/*
 * Writes two HAR captures into a fixed dump folder, resets the run folder, runs the monitor's main
 * with no arguments, then reads Security.json and checks the per-capture issue lists, the IPA list
 * and the severity totals.
 */
package com.zentelin.standaloneapp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

public class securityRulesTest {

	@Test
	public void securityReportCountsTheIssuesBySeverity() throws Exception {
		String dump = "/Users/tester/Documents/Charles_ProxyData/dump/";
		Files.createDirectories(Paths.get(dump));
		// One entry whose response has an X-Powered-By header and a cookie with secure and
		// httpOnly both false; the test expects three findings from it.
		String entry = "{\"request\":{\"url\":\"http://shop/api\"},\"response\":{\"headers\":[{\"name\":\"X-Powered-By\",\"value\":\"PHP\"}],"
				+ "\"cookies\":[{\"name\":\"sid\",\"secure\":false,\"httpOnly\":false}]}}";
		Files.writeString(Paths.get(dump + "UC1_T01_Product.har"), "{\"log\":{\"entries\":[" + entry + "]}}");
		// A capture with no entries should yield an empty issue list.
		Files.writeString(Paths.get(dump + "App-Launch.har"), "{\"log\":{\"entries\":[]}}");
		File nft = new File("/Users/tester/Documents/iOS_MobileClinicData/amazon/SR0521/NFTmobile");
		iOSMobileClinicStandaloneAppActivityMonitor.recursiveDelete(nft.getParentFile());
		nft.mkdirs();

		iOSMobileClinicStandaloneAppActivityMonitor.main(new String[0]);

		JSONObject security = (JSONObject) Runs.json(new File(nft, "Security.json"));
		JSONObject har = (JSONObject) security.get("HarValidation");
		assertEquals(0, ((JSONArray) har.get("App-Launch")).size());
		assertEquals(3, ((JSONArray) har.get("UC1_T01_Product")).size());
		assertEquals(0, ((JSONArray) security.get("IPAValidation")).size());
		JSONObject summary = (JSONObject) security.get("IssueSummary");
		// Listing the four severities in fixed order gives one comparable string; all three
		// findings must count as LOW.
		assertEquals("[0, 0, 3, 0]", List.of(summary.get("HIGH"), summary.get("MEDIUM"), summary.get("LOW"), summary.get("INFORMATIVE")).toString());
		// The processed capture is expected under har/ beside NFTmobile.
		assertEquals(true, new File(nft.getParent(), "har/UC1_T01_Product.har").exists());
	}
}
