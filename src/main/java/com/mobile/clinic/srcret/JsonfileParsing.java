/*
 * Gathers the JSON files of a run's folder and writes them, together with the arrays and result
 * text passed in, as five report files in the output folder. Entries are read in name order, so
 * the reports come out sorted.
 */
package com.mobile.clinic.srcret;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JsonfileParsing {

	// Writes a run's report files into filePath2 from the run's arrays and the files JsonIndividual left in the SR folder
	public void jsonFileCreationForApp(String requestId, String filePath2, JSONArray response, JSONArray launch,
			String result, String apiUrl, String filePath1, String path) {
		JSONArray usecases = new JSONArray();
		JSONArray transactions = new JSONArray();
		try {
			// filePath1 must be an existing folder: otherwise listFiles returns null and
			// Arrays.sort throws NullPointerException, which is not caught here.
			File[] listFolder = new File(filePath1).listFiles();
			// Name order fixes the output order, e.g. App-Launch before UC1 and UC1_T01 before
			// UC1_T02.
			Arrays.sort(listFolder);
			for (File file : listFolder) {
				// NFTmobile is the output folder and is skipped. Every other subfolder adds its
				// .json files as transactions, while files such as .png are ignored.
				if (file.isDirectory() && !file.getName().equals("NFTmobile")) {
					File[] listFiles = file.listFiles();
					Arrays.sort(listFiles);
					for (File filejson : listFiles) {
						if (filejson.getName().endsWith(".json")) {
							try (FileReader reader = new FileReader(filejson)) {
								transactions.add(new JSONParser().parse(reader));
							}
						}
					}
				} else if (file.getName().endsWith(".json")) {
					try (FileReader reader = new FileReader(file)) {
						usecases.add(new JSONParser().parse(reader));
					}
				}
			}
			// filePath2 is used as a prefix, so it must end in a separator. result is written
			// verbatim, while the arrays are serialized.
			write(filePath2 + "response.json", response.toJSONString());
			write(filePath2 + "launch.json", launch.toJSONString());
			write(filePath2 + "Result.json", result);
			write(filePath2 + "ios_final.json", usecases.toJSONString());
			write(filePath2 + "individual.json", transactions.toJSONString());
		} catch (IOException | ParseException e) {
			e.printStackTrace();
		}
	}

	private void write(String path, String content) throws IOException {
		// false overwrites any existing file instead of appending to it.
		FileWriter fileWriter = new FileWriter(path, false);
		fileWriter.write(content);
		fileWriter.close();
	}
}
