/*
 * Writes a small NFTmobile folder by hand and checks the clinic JSON that
 * PrepareJson.createjsoniOSforclinic builds from it. The checks cover the usecase figures, the
 * transaction figures, the SLA verdict and the Zipped.zip contents. The same input is then rerun
 * with a looser response-time limit, and once more under a German default locale.
 */
package com.zentelin.standaloneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.zip.ZipFile;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PrepareJsonTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	void write(File nft, String name, String json) throws Exception {
		Files.writeString(new File(nft, name).toPath(), json);
	}

	@Test
	public void clinicJsonHasTheFiguresAndTheSlaVerdict() throws Exception {
		File nft = tmp.newFolder("SR0300", "NFTmobile");
		// UC1's memory 120, 150 and 130 over App-Launch's 100 gives 20, 50 and 30, so maxmemory is
		// 50.0 and averagememory is 33.33; its CPU 30, 50 and 10 gives an average of 30.0 and a
		// max of 50.0.
		write(nft, "ios_final.json", "[{\"UsecaseName\":\"App-Launch\",\"CPU\":{\"1s\":10,\"2s\":20},\"MemoryUsed\":{\"1s\":100,\"2s\":110}},"
				+ "{\"UsecaseName\":\"UC1\",\"CPU\":{\"1s\":30,\"2s\":50,\"3s\":10},\"MemoryUsed\":{\"1s\":120,\"2s\":150,\"3s\":130}}]");
		write(nft, "individual.json", "[{\"pagename\":\"UC1_T01\",\"CPU\":{\"1s\":5,\"2s\":40},\"MemoryUsed\":{\"1s\":105,\"2s\":140}},"
				+ "{\"pagename\":\"UC1_T02\",\"CPU\":{\"1s\":1},\"MemoryUsed\":{\"1s\":90,\"2s\":95}}]");
		write(nft, "launch.json", "[]");
		write(nft, "response.json", "[{\"_source\":{\"usecasename\":\"UC1_T01\",\"responsetime\":3000}}]");
		write(nft, "Result.json", "[{\"UC1\":[{\"UC1_T01\":{\"NetworkDetails\":[{\"URL\":\"http://a\"}],\"Recommendation\":[\"r\"]}}]}]");
		write(nft, "userjson.json", "{\"DeviceType\":\"iOS\",\"PackageName\":\"com.a\",\"responsetimemax\":2000}");
		new File(nft.getParentFile(), "UC1_T01").mkdir();
		// A stub screenshot tool writes a png into the transaction's folder; the zip is expected
		// to hold it as a.jpg.
		new ProcessBuilder("stubs/bin/idevicescreenshot", nft.getParent() + "/UC1_T01/a.png").start().waitFor();

		new PrepareJson().createjsoniOSforclinic("SR0300", nft.getPath());

		File mongo = new File(nft.getParentFile(), "Zip/mongojson.json");
		JSONObject clinic = (JSONObject) Runs.json(mongo);
		// The 3000 ms response is above the 2000 ms responsetimemax, so the run fails the SLA.
		assertEquals("Fail", clinic.get("SLAMet"));
		assertEquals("com.a", clinic.get("PackageName"));
		JSONObject uc1 = (JSONObject) ((JSONArray) clinic.get("Usecases")).get(1);
		assertEquals(30.0, uc1.get("averagecpu"));
		assertEquals(50.0, uc1.get("maxcpu"));
		assertEquals(50.0, uc1.get("maxmemory"));
		assertEquals(33.33, uc1.get("averagememory"));
		JSONObject transaction = (JSONObject) ((JSONArray) uc1.get("Transactions")).get(0);
		assertEquals(3000L, transaction.get("ResponseTime"));
		assertEquals(40.0, transaction.get("cpumax"));
		// T01's memory rises from 105 to 140, an increase of 35.
		assertEquals(35.0, transaction.get("memoryincrease"));
		// memory that stays below the launch baseline has not increased
		assertEquals(0.0, ((JSONObject) ((JSONArray) uc1.get("Transactions")).get(1)).get("memoryincrease"));
		// The Recommendation from Result.json is carried into the transaction.
		assertEquals("[\"r\"]", transaction.get("Recommendation").toString());
		try (ZipFile zip = new ZipFile(new File(nft.getParentFile(), "Zipped.zip"))) {
			assertTrue(zip.getEntry("Zip/UC1_T01/a.jpg") != null && zip.getEntry("Zip/mongojson.json") != null);
		}

		// A limit equal to the 3000 ms response passes.
		write(nft, "userjson.json", "{\"responsetimemax\":3000}");
		new PrepareJson().createjsoniOSforclinic("SR0300", nft.getPath());
		assertEquals("Pass", ((JSONObject) Runs.json(mongo)).get("SLAMet"));

		// figures are written the same under a locale with a decimal comma
		Locale.setDefault(Locale.GERMANY);
		new PrepareJson().createjsoniOSforclinic("SR0300", nft.getPath());
		// The locale is restored before the read so that the assertion and later tests run under
		// ROOT.
		Locale.setDefault(Locale.ROOT);
		assertEquals(33.33, ((JSONObject) ((JSONArray) ((JSONObject) Runs.json(mongo)).get("Usecases")).get(1)).get("averagememory"));
	}
}
