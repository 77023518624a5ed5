/*
 * Runs ActivityParser captures into trace files and turns them into per-second CPU and memory
 * figures. setValues must come first. runBase writes a baseline trace, findbaseline averages its
 * memory column, and each start and stop pair runs one capture on a background thread. jsonData
 * then reads that name's numbered trace chunks and reports CPU divided by cores and memory less
 * the baseline, with averages and maxima. parser and thread hold only the latest capture, so stop
 * always acts on the most recent start.
 */
package com.zentelin.collector;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

public class ActivityCollector {

	/**
	 * cmdPath and dmpPath are used as prefixes and must end in a separator; trace files are named
	 * dmpPath + requestId + "_" + name plus a suffix.
	 */
	String cmdPath, dmpPath, phoneID, requestId;
	int cores;
	/**
	 * Average baseline memory, set by findbaseline; it is 0 until then.
	 */
	double baseline;
	ActivityParser parser;
	Thread thread;

	public void setValues(String cmdPath, String dmpPath, String phoneID, String requestId, int cores) {
		this.cmdPath = cmdPath;
		this.dmpPath = dmpPath;
		this.phoneID = phoneID;
		this.requestId = requestId;
		this.cores = cores;
	}

	// Records the baseline trace before the app is driven
	public void runBase() {
		// Runs on the calling thread, so it returns only when the baseline capture has ended.
		new ActivityParser(false, cmdPath, dmpPath, "baseline", phoneID, "activity.sh", requestId, true).run();
	}

	public void startTransaction(String name) {
		start(name);
	}

	public void stopTransaction() {
		stop();
	}

	public void startUsecase(String name) {
		start(name);
	}

	public void stopUsecase() {
		stop();
	}

	void start(String name) {
		// Each start creates a fresh parser and thread; use cases and transactions share this path
		// and differ only in the report key.
		parser = new ActivityParser(true, cmdPath, dmpPath, name, phoneID, "activity.sh", requestId, false);
		thread = new Thread(parser);
		thread.start();
	}

	// Ends the capture that is running (SIGINT to the pid that pid.sh gave) and waits for the parser
	void stop() {
		parser.setInfinity(false);
		try {
			// A pid of 0 or less means none was obtained. Then no signal is sent, and join waits
			// for the parser to end by itself.
			if (parser.pid > 0) {
				Runtime.getRuntime().exec(new String[] { "kill", "-INT", String.valueOf(parser.pid) }).waitFor();
			}
			// join blocks until the capture thread ends, so its trace files are complete before
			// jsonData reads them.
			thread.join();
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void findbaseline() {
		double sum = 0;
		List<String[]> samples = samples(dmpPath + requestId + "_baseline.trace");
		for (String[] sample : samples) {
			sum += Double.parseDouble(sample[1]);
		}
		// Column 1 is memory, e.g. samples "5 100" and "7 300" give (100 + 300) / 2 = 200. An
		// empty or missing trace gives 0 / 0 = NaN, which then carries into every memory value.
		baseline = sum / samples.size();
	}

	public JSONObject usecaseJsonData(String name) {
		return jsonData(name, "UsecaseName");
	}

	public JSONObject TransactionJsonData(String name) {
		return jsonData(name, "pagename");
	}

	// Per-second CPU (divided by cores) and memory (less the baseline) of the name's traces, chunk 1, 2, ... in order
	JSONObject jsonData(String name, String key) {
		JSONObject cpu = new JSONObject();
		JSONObject memory = new JSONObject();
		double cpuSum = 0, cpuMax = 0, memSum = 0, memMax = 0;
		int second = 0;
		// Chunks are read from _1 upward and reading stops at the first missing number. The second
		// counter keeps running across chunks.
		for (int i = 1; new File(dmpPath + requestId + "_" + name + "_" + i + ".trace").exists(); i++) {
			for (String[] sample : samples(dmpPath + requestId + "_" + name + "_" + i + ".trace")) {
				second++;
				// e.g. 40 percent on 4 cores gives 10.0.
				double c = Double.parseDouble(sample[0]) / cores;
				double m = Double.parseDouble(sample[1]) - baseline;
				cpu.put(second + "s", c);
				memory.put(second + "s", m);
				cpuSum += c;
				memSum += m;
				// The first sample seeds each maximum, so a memory value below the baseline, which
				// is negative, still gives the right maximum.
				cpuMax = second == 1 ? c : Math.max(cpuMax, c);
				memMax = second == 1 ? m : Math.max(memMax, m);
			}
		}
		JSONObject data = new JSONObject();
		data.put(key, name);
		data.put("CPU", cpu);
		data.put("MemoryUsed", memory);
		// With no samples, second stays 0, the averages are NaN and the maxima stay 0.
		data.put("averagecpu", cpuSum / second);
		data.put("maxcpu", cpuMax);
		data.put("averagememoryused", memSum / second);
		data.put("maxmemoryused", memMax);
		return data;
	}

	// A trace's lines: CPU percent and memory in MB
	List<String[]> samples(String trace) {
		List<String[]> samples = new ArrayList<String[]>();
		try {
			for (String line : Files.readAllLines(Paths.get(trace))) {
				// Blank lines are skipped; a missing file is printed and gives an empty list.
				if (!line.isBlank()) {
					samples.add(line.trim().split(" "));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return samples;
	}
}
