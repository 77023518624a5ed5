/*
 * Builds a performance report as JSON from result files in a directory, and sends a saved JSON
 * file to an HTTP endpoint. createjsonforapi reads ios_final.json, response.json, Result.json and
 * methodleveldetail.json from one directory. It works out memory and CPU summaries and
 * per-use-case response times, then writes apidatapush.json to that same directory. pushapi posts
 * any JSON-object file and returns the status code. main only calls pushapi, so the file it names
 * must already exist, for example from an earlier createjsonforapi run.
 */
package com.zentelin.standaloneapp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class pushData {
	public static void main(String[] args) throws IOException {
		pushData da = new pushData();
		Properties template = new Properties();
		// This relative path is resolved against the process working directory.
		try (FileInputStream in = new FileInputStream("config/template.properties")) {
			template.load(in);
		}
		da.pushapi(template.getProperty("apiurl"),
				"/Users/sampleuser/Documents/iOS_MobileClinicData/pettstore/SR0352/NFTmobile/apidatapush.json");

	}

	/**
	 * path is joined to file names by plain concatenation, so it must end with a separator; for
	 * example "/data/" gives "/data/ios_final.json".
	 */
	public static void createjsonforapi(String devicetype, String requestid, String networktype, String location,
			String packagename, String deviceos, String devicename, String path) {

		JSONObject hits = new JSONObject();
		hits.put("DeviceType", devicetype);
		hits.put("RequestId", requestid);
		hits.put("Networktype", networktype);
		hits.put("Location", location);
		hits.put("packagename", packagename);
		hits.put("DeviceOS", deviceos);
		hits.put("DeviceName", devicename);
		Date date = new Date();
		System.out.println(new Timestamp(date.getTime()));
		hits.put("TimeStamp", (new Timestamp(date.getTime())).toString());

		float memory;

		// These baselines stay 0 when no use case name contains App-Launch, and memory readings
		// are then used unshifted.
		float initMemtemp = 0;
		float initcputemp = 0;
		float avgcputemp = 0;
		float maxcputemp = 0;
		float maxMemtemp = 0;

		int count_memory = 0;
		float sum_memory = 0;

		int count_cpu = 0;
		float sum_cpu = 0;

		try (FileReader reader = new FileReader(path + "ios_final.json")) {
			JSONParser parse = new JSONParser();
			JSONArray overall = (JSONArray) parse.parse(reader);
			// baseline readings are taken from the first App-Launch use case
			for (int i = 0; i < overall.size(); i++) {
				JSONObject parsed = (JSONObject) overall.get(i);
				String usecasename = parsed.get("UsecaseName").toString();
				if (!usecasename.contains("App-Launch"))
					continue;

				JSONObject data = (JSONObject) parsed.get("MemoryUsed");
				initMemtemp = Float.parseFloat(data.get("1s").toString());
				data = (JSONObject) parsed.get("CPU");
				initcputemp = Float.parseFloat(data.get("1s").toString());
				break;
			}
			for (int i = 0; i < overall.size(); i++) {
				JSONObject parsed = (JSONObject) overall.get(i);

				JSONObject data = (JSONObject) parsed.get("MemoryUsed");
				Set<String> keys = data.keySet();
				// Sample keys must run "1s" to "Ns" without gaps, because j only counts 1..size.
				// With keys 1s, 2s and 4s, reading "3s" returns null and toString throws.
				for (int j = 1; j <= keys.size(); j++) {
					float temp = Float.parseFloat(data.get(j + "s").toString());
					// Only memory is shifted by the launch baseline; CPU samples are used as read.
					temp = temp - initMemtemp;
					sum_memory += temp;
					// Both maxima start at 0, so a reported maximum is never negative even when
					// every delta is below the baseline.
					if (temp > maxMemtemp)
						maxMemtemp = temp;
					count_memory++;
				}

				data = (JSONObject) parsed.get("CPU");
				keys = data.keySet();
				for (int j = 1; j <= keys.size(); j++) {
					float temp = Float.parseFloat(data.get(j + "s").toString());
					sum_cpu += temp;
					if (temp > maxcputemp)
						maxcputemp = temp;
					count_cpu++;
				}

			}
			// Locale.ROOT keeps '.' as the decimal separator, so Float.parseFloat can read the
			// formatted text back. df keeps two decimals (12.3456 becomes 12.35) and df1 keeps
			// none (511.6 becomes 512).
			DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
			DecimalFormat df1 = new DecimalFormat("#", DecimalFormatSymbols.getInstance(Locale.ROOT));
			memory = sum_memory / count_memory;
			// The average is scaled by 1024, so an average delta of 0.5 is stored as 512.
			memory = memory * 1024;
			System.out.println("Average memory:" + memory);
			System.out.println("MAx memory:" + maxMemtemp);
			JSONObject overallobj = new JSONObject();
			JSONArray overallarr = new JSONArray();
			avgcputemp = sum_cpu / count_cpu;

			String temp;

			temp = df1.format(memory);
			overallobj.put("app_averagememory", Float.parseFloat(temp));
			maxMemtemp = maxMemtemp * 1024;
			temp = df1.format(maxMemtemp);
			// Integer.parseInt works here because df1 emits no fraction digits.
			overallobj.put("app_maxmemory", Integer.parseInt(temp));

			temp = df.format(avgcputemp);
			overallobj.put("app_averagecpu", Float.parseFloat(temp));
			temp = df.format(maxcputemp);
			overallobj.put("app_maxcpu", Float.parseFloat(temp));

			overallarr.add(overallobj);

			hits.put("Overallsummary", overallarr);

			JSONArray usecase = new JSONArray();

			for (int i = 0; i < overall.size(); i++) {
				JSONObject parsed = (JSONObject) overall.get(i);
				JSONObject usecse = new JSONObject();
				usecse.put("usecasename", parsed.get("UsecaseName").toString());
				JSONArray array1;
				// response.json is read again for every use case.
				try (FileReader responsereader = new FileReader(path + "response.json")) {
					array1 = (JSONArray) parse.parse(responsereader);
				}
				JSONObject udt = new JSONObject();
				for (int k = 0; k < array1.size(); k++) {
					JSONObject methodobj = (JSONObject) array1.get(k);
					methodobj = (JSONObject) methodobj.get("_source");
					// Matching uses contains, so a use case "Login" also picks up "Login-Submit".
					// Entries are keyed by the response's own name, so a repeated name keeps the
					// last value.
					if (methodobj.get("usecasename").toString().contains(parsed.get("UsecaseName").toString())) {
						udt.put(methodobj.get("usecasename").toString(),
								Integer.parseInt(methodobj.get("responsetime").toString()));
					}
				}

				usecse.put("pageresponses", udt);

				usecase.add(usecse);

			}
			hits.put("usecasedetails", usecase);

			JSONArray array1;
			try (FileReader resultreader = new FileReader(path + "Result.json")) {
				array1 = (JSONArray) parse.parse(resultreader);
			}
			hits.put("networkdetails", array1);

			try (FileReader methodreader = new FileReader(path + "methodleveldetail.json")) {
				array1 = (JSONArray) parse.parse(methodreader);
			}
			hits.put("methodresponsetime", array1);

			JSONObject finalobj = new JSONObject();

			// The written file wraps the report under a "hits" key, while the console prints only
			// the inner object.
			finalobj.put("hits", hits);
			

			System.out.print(hits.toJSONString());
			File file = new File(path + "apidatapush.json");
			// FileWriter replaces any existing apidatapush.json.
			try (BufferedWriter bw = new BufferedWriter(new FileWriter(file.getAbsoluteFile()))) {
				bw.write(finalobj.toString());
			}
		} catch (IOException | ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the server's status code, or 400 when reading, parsing or sending throws. A 400
	 * returned here therefore looks the same as a 400 from the server.
	 */
	public int pushapi(String apiUrl, String filepath) {
		JSONParser parse = new JSONParser();
		try (FileReader reader = new FileReader(filepath); DefaultHttpClient httpClient = new DefaultHttpClient()) {
			// The file must hold a top-level JSON object; an array would fail this cast with an
			// uncaught ClassCastException.
			JSONObject overall = (JSONObject) parse.parse(reader);

			HttpPost postRequest = new HttpPost(apiUrl);

			// The parsed object is serialized again, so the posted body does not keep the file's
			// original formatting or key order.
			StringEntity input = new StringEntity(overall.toJSONString());
			input.setContentType("application/json");
			postRequest.setEntity(input);

			HttpResponse response = httpClient.execute(postRequest);

			return response.getStatusLine().getStatusCode();
		} catch (IOException | ParseException e) {
			e.printStackTrace();
		}
		return 400;

	}

}
