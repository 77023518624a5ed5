/*
 * Builds click-metric files in a temporary folder and checks how JsonIndividual.DeltaFind and
 * DeltaFindnew split them into per-transaction and per-usecase result JSON. Before every test,
 * clicks lays out the SRData and app/SR0500 folders and writes the Click files through metrics,
 * whose value at second s is s. result reads an output file back, and assertSeconds compares its
 * sorted CPU series and its averagememoryused.
 */
package com.zentelin.standaloneapp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JsonIndividualTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	String srPath;
	String sr;

	// metrics of n seconds, the value of second s being s (memory: 10*s)
	void metrics(String file, int n) throws Exception {
		StringBuilder cpu = new StringBuilder(), memory = new StringBuilder();
		for (int s = 1; s <= n; s++) {
			// Commas go only between entries, so n=2 gives "1s":1.0,"2s":2.0.
			cpu.append(s == 1 ? "" : ",").append("\"" + s + "s\":" + s + ".0");
			memory.append(s == 1 ? "" : ",").append("\"" + s + "s\":" + 10 * s + ".0");
		}
		String series = "{" + cpu + "}";
		// CPU, MemoryFree and MemoryCompressed share one series; MemoryUsed is ten times it, and
		// maxcpu is n.
		Files.writeString(new File(srPath + "SRData/" + file).toPath(), "{\"totalduration\":" + n + ",\"CPU\":" + series
				+ ",\"MemoryUsed\":{" + memory + "},\"MemoryFree\":" + series + ",\"MemoryCompressed\":" + series + ",\"maxcpu\":" + n + ".0}");
	}

	@Before
	public void clicks() throws Exception {
		srPath = tmp.getRoot() + "/";
		tmp.newFolder("SRData", "Usecase");
		// sr is the app folder, the parent of SR0500, with a trailing slash.
		sr = tmp.newFolder("app", "SR0500").getParent() + "/";
		// The clicks end at seconds 2, 4 and 7 of a 9-second run, so later click files include the
		// earlier seconds.
		metrics("Usecase/Click_01.json", 2);
		metrics("Usecase/Click_02.json", 4);
		metrics("Usecase/Click_03.json", 7);
		metrics("Usecase.json", 9);
	}

	JSONObject result(String file) throws Exception {
		return (JSONObject) Runs.json(new File(sr + "SR0500/" + file));
	}

	void assertSeconds(String file, String cpu, double averagememory) throws Exception {
		JSONObject page = result(file);
		// The TreeMap sorts the keys so the text does not depend on JSONObject order; with keys up
		// to 9s, lexical order matches numeric order.
		assertEquals(cpu, new java.util.TreeMap<>((JSONObject) page.get("CPU")).toString());
		assertEquals(averagememory, page.get("averagememoryused"));
	}

	@Test
	public void deltaFindGivesEachTransactionTheSecondsBetweenItsClicks() throws Exception {
		JsonIndividual.DeltaFind(new ArrayList<>(List.of("UC1_T01", "UC1_T02")), "SR0500", new ArrayList<>(List.of("UC1", "UC1")), srPath, sr);
		// T01 gets seconds 3 and 4, between Click_01's 2 and Click_02's 4; its memory 30 and 40
		// averages 35.
		assertSeconds("UC1/UC1_T01.json", "{1s=3.0, 2s=4.0}", 35.0);
		assertSeconds("UC1/UC1_T02.json", "{1s=5.0, 2s=6.0, 3s=7.0}", 60.0);
		// The usecase runs from second 3 to the end of the run at second 9; its memory 30 to 90
		// averages 60.
		assertSeconds("UC1.json", "{1s=3.0, 2s=4.0, 3s=5.0, 4s=6.0, 5s=7.0, 6s=8.0, 7s=9.0}", 60.0);
		// App-Launch is the first two seconds, so its maxcpu is 2.0.
		assertEquals(2.0, result("App-Launch.json").get("maxcpu"));
		assertEquals(result("App-Launch.json"), result("App-Launch/App-Launch.json"));
	}

	@Test
	public void deltaFindnewEndsEachUsecaseAtItsLastClick() throws Exception {
		Map<String, ArrayList<String>> map = new HashMap<>();
		map.put("UC1", new ArrayList<>(List.of("UC1_T01")));
		map.put("UC2", new ArrayList<>(List.of("UC2_T01")));
		new JsonIndividual().DeltaFindnew(map, "SR0500", srPath, sr);
		// App-Launch ends at Click_01, UC1 runs to Click_02 and UC2 to Click_03, so UC1 covers
		// seconds 3 to 4.
		assertSeconds("UC1.json", "{1s=3.0, 2s=4.0}", 35.0);
		assertSeconds("UC2/UC2_T01.json", "{1s=5.0, 2s=6.0, 3s=7.0}", 60.0);
		assertSeconds("UC2.json", "{1s=5.0, 2s=6.0, 3s=7.0}", 60.0);
		// json-simple parses whole numbers as Long, hence 2L.
		assertEquals(2L, result("App-Launch.json").get("totalduration"));
	}
}
