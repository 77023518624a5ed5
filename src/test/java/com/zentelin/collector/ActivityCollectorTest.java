/*
 * Checks that ActivityCollector reads trace chunks in order against a baseline, that a baseline
 * capture ends when its script prints more than a pipe holds, and that a transaction records until
 * stopped. The last test runs the real scripts under commands/.
 */
package com.zentelin.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.simple.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ActivityCollectorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void traceChunksAreReadInOrderLessTheBaseline() throws Exception {
		String dump = tmp.getRoot() + "/";
		// Baseline memory averages (100 + 300) / 2 = 200.
		Files.writeString(new File(dump + "SR0009_baseline.trace").toPath(), "5 100\n7 300\n");
		Files.writeString(new File(dump + "SR0009_UC1_1.trace").toPath(), "40 250\n80 260\n");
		// Chunk 2 starts with a blank line, which must be skipped; its sample becomes second 3.
		Files.writeString(new File(dump + "SR0009_UC1_2.trace").toPath(), "\n20 290\n");
		ActivityCollector collector = new ActivityCollector();
		collector.setValues("commands/", dump, "udid", "SR0009", 4);
		collector.findbaseline();

		JSONObject usecase = collector.usecaseJsonData("UC1");

		assertEquals("UC1", usecase.get("UsecaseName"));
		// CPU on 4 cores is 40/4 = 10, 80/4 = 20 and 20/4 = 5; memory less 200 is 50, 60 and 90.
		assertEquals("{\"3s\":5.0,\"2s\":20.0,\"1s\":10.0}", ((JSONObject) usecase.get("CPU")).toJSONString());
		assertEquals("{\"3s\":90.0,\"2s\":60.0,\"1s\":50.0}", ((JSONObject) usecase.get("MemoryUsed")).toJSONString());
		// The averages are (10 + 20 + 5) / 3 and (50 + 60 + 90) / 3.
		assertEquals(35.0 / 3, (Double) usecase.get("averagecpu"), 1e-9);
		assertEquals(20.0, usecase.get("maxcpu"));
		assertEquals(200.0 / 3, (Double) usecase.get("averagememoryused"), 1e-9);
		assertEquals(90.0, usecase.get("maxmemoryused"));
		assertEquals("UC1", collector.TransactionJsonData("UC1").get("pagename"));
	}

	@Test
	public void baselineEndsWhenTheScriptPrintsMoreThanAPipeHolds() throws Exception {
		String commands = tmp.newFolder("commands") + "/";
		// The script writes 200000 bytes, far more than a typical pipe buffer, so the baseline can
		// only end if its output is drained.
		Files.writeString(new File(commands + "activity.sh").toPath(), "#!/bin/sh\nhead -c 200000 /dev/zero | tr '\\0' x\n");
		Files.writeString(new File(commands + "pid.sh").toPath(), "#!/bin/sh\n");
		new File(commands + "activity.sh").setExecutable(true);
		new File(commands + "pid.sh").setExecutable(true);
		ActivityCollector collector = new ActivityCollector();
		collector.setValues(commands, tmp.getRoot() + "/", "udid", "SR0011", 1);
		// Runs on its own thread with a 15-second join, so a hang fails the assertion instead of
		// blocking the whole suite.
		Thread baseline = new Thread(collector::runBase);
		baseline.start();
		baseline.join(15000);
		assertFalse(baseline.isAlive());
	}

	@Test
	public void captureRecordsTheActivityUntilStopped() throws Exception {
		String dump = tmp.getRoot() + "/";
		ActivityCollector collector = new ActivityCollector();
		collector.setValues("commands/", dump, "udid", "SR0010", 1);
		collector.runBase();
		long start = System.currentTimeMillis();
		collector.startTransaction("T01");
		Thread.sleep(3000);
		collector.stopTransaction();
		// stopTransaction must return soon after the 3-second sleep, well under 4.9 seconds.
		assertTrue(System.currentTimeMillis() - start < 4900);
		collector.findbaseline();
		JSONObject transaction = collector.TransactionJsonData("T01");
		int seconds = ((JSONObject) transaction.get("CPU")).size();
		// There is one CPU entry per second of trace, so 2 to 4 are accepted. The count must also
		// equal the lines of chunk 1, the only chunk expected.
		assertTrue(seconds >= 2 && seconds <= 4);
		assertEquals(Files.readAllLines(new File(dump + "SR0010_T01_1.trace").toPath()).size(), seconds);
	}
}
