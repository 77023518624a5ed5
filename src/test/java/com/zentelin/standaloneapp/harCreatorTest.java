/*
 * Writes a two-entry HAR to a fixed Check folder and checks the tdh.har that harCreator.parseHar
 * writes beside it. The log version is kept, a null redirectURL becomes an empty string, and a
 * missing blocked timing is filled with 0.
 */
package com.zentelin.standaloneapp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

public class harCreatorTest {

	@Test
	public void harGetsItsBlockedTimingAndAnEmptyRedirect() throws Exception {
		Files.createDirectories(Paths.get("/Users/jdoe/Documents/Check"));
		String har = "/Users/jdoe/Documents/Check/UC1_T03_Product.har";
		Files.writeString(Paths.get(har), "{\"log\":{\"version\":\"1.2\",\"creator\":{\"name\":\"Charles\"},\"entries\":["
				+ "{\"response\":{\"redirectURL\":null},\"timings\":{\"wait\":30}},"
				+ "{\"response\":{\"redirectURL\":\"/next\"},\"timings\":{\"blocked\":4,\"wait\":10}}]}}");

		harCreator.parseHar(har);

		JSONObject log = (JSONObject) ((JSONObject) Runs.json(new File("/Users/jdoe/Documents/Check/tdh.har"))).get("log");
		JSONArray entries = (JSONArray) log.get("entries");
		assertEquals("1.2", log.get("version"));
		// The whole response object is compared, so nothing else is added to it.
		assertEquals("{\"redirectURL\":\"\"}", ((JSONObject) ((JSONObject) entries.get(0)).get("response")).toJSONString());
		assertEquals(0L, ((JSONObject) ((JSONObject) entries.get(0)).get("timings")).get("blocked"));
		// An existing blocked value of 4 is kept as it is.
		assertEquals(4L, ((JSONObject) ((JSONObject) entries.get(1)).get("timings")).get("blocked"));
		assertEquals("/next", ((JSONObject) ((JSONObject) entries.get(1)).get("response")).get("redirectURL"));
	}
}
