package MibeVex;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class CharlesPing {

	// the Charles program (template key charlesAppPath) and its working folder (charlesWorkingPath)
	public static String apppath;
	public static String path;
	/**
	 * One {usecase: transactions} object is added per finalJson call and nothing here clears it,
	 * so Json_Usecase returns every use case since the class was loaded.
	 */
	static JSONArray result = new JSONArray();
	/**
	 * Names saved by downloadhar and not yet consumed by finalJson; the order they were added is
	 * the order of transactions in the report.
	 */
	static ArrayList<String> saved = new ArrayList<String>();

	/**
	 * Starts the program at apppath and returns at once without waiting for it or reading its
	 * output; apppath must be set first.
	 */
	public static void startCharles() throws IOException {
		String[] cmd = { apppath, "-headless" };
		Runtime.getRuntime().exec(cmd);
	}

	// Asks Charles' web interface, through the proxy, for one of its pages
	static InputStream control(String page) throws IOException {
		// The control page is requested through the proxy on port 8888, so the proxy must already
		// be running and listening there.
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 8888));
		HttpURLConnection connection = (HttpURLConnection) new URL("http://control.charles/" + page).openConnection(proxy);
		// The caller owns the returned stream and must close it.
		return connection.getInputStream();
	}

	public static void Startconnection() throws IOException {
		// The response body is not needed; opening and closing the stream is enough to send the
		// request.
		control("recording/start").close();
	}

	public static void ClearCharles() throws IOException {
		control("session/clear").close();
	}

	public static void Stopconnection() throws IOException {
		control("recording/stop").close();
	}

	// Saves the recorded session as <path>/dump/<name>.har
	public static String downloadhar(int count, String name) throws IOException {
		// A name saved twice overwrites the earlier export and is also added to saved twice,
		// giving two transactions with the same name.
		File har = new File(path + "/dump/" + name + ".har");
		// Creates path/dump on first use; Files.copy cannot write into a missing folder.
		har.getParentFile().mkdirs();
		try (InputStream in = control("session/export-har")) {
			Files.copy(in, har.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		saved.add(name);
		return har.getName();
	}

	// Adds {usecase: [{transaction: {NetworkDetails, Recommendation}}, ...]} for the transactions saved since the last call
	public static void finalJson(String usecase) {
		JSONArray transactions = new JSONArray();
		for (String name : saved) {
			JSONArray details = new JSONArray();
			JSONArray recommendation = new JSONArray();
			// URL counts are kept per HAR file, so a URL repeated across two transactions is not
			// flagged.
			Map<String, Integer> calls = new HashMap<String, Integer>();
			try (FileReader reader = new FileReader(path + "/dump/" + name + ".har")) {
				JSONObject log = (JSONObject) new JSONParser().parse(reader);
				JSONArray entries = (JSONArray) ((JSONObject) log.get("log")).get("entries");
				for (Object item : entries) {
					JSONObject entry = (JSONObject) item;
					JSONObject request = (JSONObject) entry.get("request");
					JSONObject response = (JSONObject) entry.get("response");
					String url = (String) request.get("url");
					// A missing request, response or content field throws NullPointerException,
					// which is not caught here because only IOException and ParseException are.
					long size = ((Number) ((JSONObject) response.get("content")).get("size")).longValue();
					JSONObject call = new JSONObject();
					call.put("URL", url);
					call.put("Method", request.get("method"));
					call.put("Status", response.get("status"));
					// HAR times are fractional milliseconds and are rounded to the nearest whole
					// one, e.g. 12.6 becomes 13.
					call.put("Time", Math.round(((Number) entry.get("time")).doubleValue()));
					call.put("Size", size);
					details.add(call);
					boolean encoded = false;
					for (Object header : (JSONArray) response.get("headers")) {
						// A Content-Encoding header in any letter case marks the body as encoded;
						// its value is not checked.
						encoded |= "Content-Encoding".equalsIgnoreCase((String) ((JSONObject) header).get("name"));
					}
					// merge returns the updated count: 1 on a URL's first call, 2 on its second,
					// and so on.
					int seen = calls.merge(url, 1, Integer::sum);
					// Compression advice is given once per URL, from its first call, and only
					// above 1024 bytes: 5000 bytes without Content-Encoding qualifies, exactly
					// 1024 does not.
					if (seen == 1 && size > 1024 && !encoded) {
						recommendation.add("Enable compression for " + url + ": " + size + " bytes were sent uncompressed");
					}
					// Testing for exactly 2 gives one repeat message per URL, however many more
					// times it is called.
					if (seen == 2) {
						recommendation.add("Avoid the repeated calls to " + url);
					}
				}
			} catch (IOException | ParseException e) {
				// A missing or unparsable HAR is only printed; its transaction still appears,
				// holding whatever was gathered before the failure.
				e.printStackTrace();
			}
			JSONObject network = new JSONObject();
			network.put("NetworkDetails", details);
			network.put("Recommendation", recommendation);
			JSONObject transaction = new JSONObject();
			transaction.put(name, network);
			transactions.add(transaction);
		}
		// Emptying saved makes the next finalJson start fresh, so each transaction belongs to one
		// use case only.
		saved.clear();
		JSONObject entry = new JSONObject();
		entry.put(usecase, transactions);
		result.add(entry);
	}

	public static String Json_Usecase() {
		return result.toJSONString();
	}

	public static void stopCharles() {
		try {
			// Failures such as the proxy not answering are printed and swallowed.
			control("quit").close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
