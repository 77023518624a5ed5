/*
 * Checks the HAR report built by CharlesPing.finalJson, the reordering and backup done by
 * formatJsons.validateresultsforold, and that the formatJsons sorters keep entries that share a
 * name. HAR files are written straight into a temporary path/dump and registered in
 * CharlesPing.saved, so no proxy is needed. CharlesPing's state is static, so result still holds
 * the entries added by earlier tests in the same run.
 */
package MibeVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CharlesPingTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One HAR entry taking 12.6 ms, a GET with status 200, one response header called header, and
	 * a body of size bytes.
	 */
	static String call(String url, int size, String header) {
		return "{\"time\":12.6,\"request\":{\"method\":\"GET\",\"url\":\"" + url + "\"},\"response\":{\"status\":200,"
				+ "\"headers\":[{\"name\":\"" + header + "\",\"value\":\"x\"}],\"content\":{\"size\":" + size + "}}}";
	}

	/**
	 * Writes a HAR with the given entries and adds the name to saved, as downloadhar does after an
	 * export.
	 */
	void har(String name, String... calls) throws Exception {
		new File(CharlesPing.path + "/dump").mkdirs();
		Files.writeString(new File(CharlesPing.path + "/dump/" + name + ".har").toPath(),
				"{\"log\":{\"entries\":[" + String.join(",", calls) + "]}}");
		CharlesPing.saved.add(name);
	}

	@Test
	public void finalJsonGivesTheNetworkDetailsAndTheRecommendations() throws Exception {
		CharlesPing.path = tmp.getRoot().getPath();
		// The 5000-byte unencoded body and the repeated /list call should each give one
		// recommendation.
		har("UC1_T01", call("http://a/big", 5000, "Server"), call("http://a/list", 100, "Server"), call("http://a/list", 100, "Server"));
		// The large body is encoded and the small one is exactly 1024 bytes, which is not over the
		// limit, so T02 expects no recommendation.
		har("UC1_T02", call("http://a/zipped", 5000, "Content-Encoding"), call("http://a/small", 1024, "Server"));
		CharlesPing.finalJson("UC1");

		JSONArray result = (JSONArray) new JSONParser().parse(CharlesPing.Json_Usecase());
		JSONArray transactions = (JSONArray) ((JSONObject) result.get(0)).get("UC1");
		JSONObject first = (JSONObject) ((JSONObject) transactions.get(0)).get("UC1_T01");
		JSONObject call = (JSONObject) ((JSONArray) first.get("NetworkDetails")).get(0);
		// json-simple's JSONObject is a HashMap, so the key order here is the map's iteration
		// order. Time 12.6 is rounded to 13, and slashes are escaped as \/.
		assertEquals("{\"Status\":200,\"Size\":5000,\"Time\":13,\"Method\":\"GET\",\"URL\":\"http:\\/\\/a\\/big\"}", call.toJSONString());
		JSONArray recommendation = (JSONArray) first.get("Recommendation");
		assertEquals(2, recommendation.size());
		assertTrue(recommendation.get(0).toString().startsWith("Enable compression for http://a/big"));
		// Compression advice for /big comes first because its call comes before the second /list
		// call.
		assertEquals("Avoid the repeated calls to http://a/list", recommendation.get(1));
		JSONObject second = (JSONObject) ((JSONObject) transactions.get(1)).get("UC1_T02");
		assertEquals(2, ((JSONArray) second.get("NetworkDetails")).size());
		assertEquals(0, ((JSONArray) second.get("Recommendation")).size());
	}

	@Test
	public void validateresultsforoldSortsTheRunsJsonsAndKeepsTheOriginals() throws Exception {
		CharlesPing.path = tmp.getRoot().getPath();
		// Transactions are saved out of order and the use cases are added as UC2 then App-Launch,
		// so sorting has to change the order.
		har("UC2_T02");
		har("UC2_T01");
		CharlesPing.finalJson("UC2");
		// With no calls, the HAR has an empty entries list, which is still enough to name a
		// transaction.
		har("App-Launch");
		CharlesPing.finalJson("App-Launch");
		File nft = tmp.newFolder("SR0007", "NFTmobile");
		Files.writeString(new File(nft, "Result.json").toPath(), CharlesPing.Json_Usecase());
		Files.writeString(new File(nft, "individual.json").toPath(),
				"[{\"pagename\":\"UC2_T02\"},{\"pagename\":\"App-Launch\"},{\"pagename\":\"UC2_T01\"}]");
		Files.writeString(new File(nft, "response.json").toPath(), "[{\"_source\":{\"usecasename\":\"UC2_T02\"}},"
				+ "{\"_source\":{\"usecasename\":\"UC2_T01\"}},{\"_source\":{\"usecasename\":\"App-Launch\"}}]");

		// Expected: App-Launch comes first in Result.json and UC2's transactions are in name
		// order. individual.json and response.json are sorted by name, and the original files are
		// copied into bkpjson. The SR folder is passed with a trailing slash.
		formatJsons.validateresultsforold(nft.getParent() + "/");

		String result = Files.readString(new File(nft, "Result.json").toPath());
		assertTrue(result.matches("\\[\\{\"App-Launch\".*\\{\"UC2\":\\[\\{\"UC2_T01\".*\\{\"UC2_T02\".*"));
		assertEquals("[App-Launch, UC2_T01, UC2_T02]", names(new File(nft, "individual.json"), null));
		assertEquals("[App-Launch, UC2_T01, UC2_T02]", names(new File(nft, "response.json"), "_source"));
		assertEquals(CharlesPing.Json_Usecase(), Files.readString(new File(nft, "bkpjson/Result.json").toPath()));
		assertTrue(Files.readString(new File(nft, "bkpjson/response.json").toPath()).startsWith("[{\"_source\":{\"usecasename\":\"UC2_T02\""));
	}

	@Test
	public void sortingKeepsEntriesThatShareAName() throws Exception {
		// The two entries share a name and differ in one field. JSONArray equality compares lists
		// in order, so the check below needs both entries kept in their original order.
		String responses = "[{\"_source\":{\"usecasename\":\"UC1\",\"responsetime\":2}},{\"_source\":{\"usecasename\":\"UC1\",\"responsetime\":1}}]";
		String pages = "[{\"pagename\":\"UC1_T01\",\"averagecpu\":2},{\"pagename\":\"UC1_T01\",\"averagecpu\":1}]";
		File response = tmp.newFile("response.json");
		Files.writeString(response.toPath(), responses);
		File individual = tmp.newFile("individual.json");
		Files.writeString(individual.toPath(), pages);

		formatJsons.parseResponseJson(response.getPath());
		formatJsons.parseIndividualJson(individual.getPath());

		assertEquals(new JSONParser().parse(responses), new JSONParser().parse(new FileReader(response)));
		assertEquals(new JSONParser().parse(pages), new JSONParser().parse(new FileReader(individual)));
	}

	/**
	 * Gives each entry's pagename, or its usecasename when there is none, read from the inner
	 * object when inner is set, as text like "[A, B]".
	 */
	static String names(File file, String inner) throws Exception {
		JSONArray array = (JSONArray) new JSONParser().parse(new FileReader(file));
		return array.stream().map(o -> {
			JSONObject entry = inner == null ? (JSONObject) o : (JSONObject) ((JSONObject) o).get(inner);
			return entry.containsKey("pagename") ? entry.get("pagename") : entry.get("usecasename");
		}).toList().toString();
	}
}
