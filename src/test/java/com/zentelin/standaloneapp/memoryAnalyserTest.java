/*
 * Checks memoryAnalyser.memoryAnalyze on ios_final.json files written to a temporary folder,
 * reading the Analysis text from the memoryanalyse.json that it writes beside them. analyse builds
 * an App-Launch entry from 100 to 104 MB and one IterationN entry for each start and end pair, so
 * figures are read relative to 100.
 */
package com.zentelin.standaloneapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.json.simple.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class memoryAnalyserTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// App-Launch from 100 MB, then each iteration from start to end (MB)
	String analyse(int... iterations) throws Exception {
		StringBuilder json = new StringBuilder("[{\"UsecaseName\":\"App-Launch\",\"MemoryUsed\":{\"1s\":100,\"2s\":104}}");
		// Values are taken in pairs, so analyse expects an even count.
		for (int i = 0; i < iterations.length; i += 2) {
			json.append(",{\"UsecaseName\":\"Iteration" + (i / 2 + 1) + "\",\"MemoryUsed\":{\"1s\":" + iterations[i] + ",\"2s\":" + iterations[i + 1] + "}}");
		}
		File iosFinal = tmp.newFile();
		Files.writeString(iosFinal.toPath(), json.append("]"));
		new memoryAnalyser().memoryAnalyze(iosFinal.getPath());
		return ((JSONObject) Runs.json(new File(iosFinal.getParent(), "memoryanalyse.json"))).get("Analysis").toString();
	}

	/**
	 * The timeout turns an analysis that does not stop at the UC1 entry into a failure.
	 */
	@Test(timeout = 20000)
	public void analysisEndsOnAnEntryOutsideTheIterationsAndUnderAnyLocale() throws Exception {
		Locale.setDefault(Locale.GERMANY);
		File iosFinal = tmp.newFile();
		Files.writeString(iosFinal.toPath(), "[{\"UsecaseName\":\"App-Launch\",\"MemoryUsed\":{\"1s\":100}},"
				+ "{\"UsecaseName\":\"Iteration1\",\"MemoryUsed\":{\"1s\":110,\"2s\":130}},{\"UsecaseName\":\"UC1\",\"MemoryUsed\":{\"1s\":1}}]");
		new memoryAnalyser().memoryAnalyze(iosFinal.getPath());
		Locale.setDefault(Locale.ROOT);
		String analysis = ((JSONObject) Runs.json(new File(iosFinal.getParent(), "memoryanalyse.json"))).get("Analysis").toString();
		// 130 − 100 = 30, written with a decimal point even under GERMANY.
		assertTrue(analysis.contains("30.00MB of memory was used at end of Iteration1."));
	}

	@Test
	public void growingIterationsAskForProfiling() throws Exception {
		// Launch ends at 104 − 100 = 4; iterations end at 30, 50 and 75, so the rises are 20 and
		// 25 and their average is 22.5.
		String leak = analyse(110, 130, 135, 150, 155, 175);
		assertTrue(leak.contains("Around 4.00MB of memory was used by the app at end of launch."));
		assertTrue(leak.contains("Memory used by the app at start of Iteration2 was around 35.00MB and 50.00MB of memory was used at end of Iteration2."));
		assertTrue(leak.contains("There was an increase of 20.00MB between Iteration2 and Iteration1."));
		assertTrue(leak.contains("Average increase of memory around 22.50MB between each iteration was observed."));

		// Ends of 30, 32 and 33 give rises of only 2 and 1, and the text reports no average.
		String flat = analyse(110, 130, 131, 132, 132, 133);
		assertFalse(flat.contains("Average increase"));
		assertTrue(flat.contains("There was no significant increase in memory was observed between iterations."));
	}
}
