/*
 * Builds an SR folder with use-case JSON at the top, transaction JSON in subfolders, an old report
 * under NFTmobile and stray .properties and .png files. It then checks that jsonFileCreationForApp
 * picks exactly the expected JSON files, in name order, and writes the values passed to it
 * unchanged.
 */
package com.mobile.clinic.srcret;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JsonfileParsingTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void reportListsExactlyTheUsecaseAndTransactionFiles() throws Exception {
		File sr = tmp.newFolder("SR0042");
		// NFTmobile/old.json must not appear in any output, because NFTmobile is the output
		// folder.
		for (String file : new String[] { "App-Launch.json", "UC1.json", "App-Launch/App-Launch.json", "UC1/UC1_T01.json",
				"UC1/UC1_T02.json", "NFTmobile/old.json" }) {
			new File(sr, file).getParentFile().mkdirs();
			// Each file stores its base name under both keys, e.g. "UC1/UC1_T02.json" gives
			// UC1_T02, so both output lists can be read back by name.
			String name = file.substring(file.lastIndexOf('/') + 1).replace(".json", "");
			Files.writeString(new File(sr, file).toPath(), "{\"pagename\":\"" + name + "\",\"UsecaseName\":\"" + name + "\"}");
		}
		Files.writeString(new File(sr, "SR0042.properties").toPath(), "requestID=SR0042");
		Files.writeString(new File(sr, "UC1/a.png").toPath(), "png");
		// A subfolder holding no JSON files must add nothing.
		new File(sr, "UC1_T01").mkdir();
		Files.writeString(new File(sr, "UC1_T01/b.png").toPath(), "png");
		String nft = sr + "/NFTmobile/";

		// The result text must come back in Result.json exactly as passed.
		new JsonfileParsing().jsonFileCreationForApp("SR0042", nft, new JSONArray(), new JSONArray(), "[{\"UC1\":[]}]", null,
				sr.getPath(), tmp.getRoot() + "/");

		assertEquals("[App-Launch, UC1]", names(nft + "ios_final.json", "UsecaseName"));
		assertEquals("[App-Launch, UC1_T01, UC1_T02]", names(nft + "individual.json", "pagename"));
		assertEquals("[{\"UC1\":[]}]", Files.readString(new File(nft + "Result.json").toPath()));
		assertEquals("[]", Files.readString(new File(nft + "launch.json").toPath()));
	}

	/**
	 * Lists the value of key from each entry of a written array, e.g. "[App-Launch, UC1]".
	 */
	static String names(String file, String key) throws Exception {
		JSONArray array = (JSONArray) new JSONParser().parse(new FileReader(file));
		return array.stream().map(o -> ((java.util.Map<?, ?>) o).get(key)).toList().toString();
	}
}
