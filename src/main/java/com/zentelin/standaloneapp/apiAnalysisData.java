/*
 * Handles method-level timing data for the API analysis. getdata turns apidata.json into a text
 * listing and deletes the file. updateResponse copies per-transaction method details from a map
 * into response.json and rewrites it, then calls createjson, which derives methodleveldetail.json
 * from the updated file.
 */
package com.zentelin.standaloneapp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class apiAnalysisData {

	public static void main(String[] args)
	{
		System.out.println(getdata("/Users/appuser/Documents/iOS_MobileClinicData/apileveldata/"));
	}
	/**
	 * Each line reads "ViewController-Method:   Time". On a read or parse failure the method
	 * returns "data not available" and leaves the file in place; after success the file is
	 * deleted.
	 */
	@SuppressWarnings("unchecked")
	public static String getdata(String path)
	{
		String message="";
		
		JSONArray methods = new JSONArray();
		try (FileReader reader = new FileReader(path+"apidata.json")) {
			JSONParser parse = new JSONParser();

				JSONArray entries = (JSONArray)parse.parse(reader);
				for(int i=0;i<entries.size();i++)
				{
					JSONObject method = new JSONObject();
					JSONObject parsed = (JSONObject)entries.get(i);
					
					method.put("MethodName", parsed.get("ViewController")+"-"+parsed.get("Method"));
					method.put("Time", parsed.get("Time"));
					message=message+parsed.get("ViewController")+"-"+parsed.get("Method")+":   "+parsed.get("Time")+"\n";
					methods.add(method);
				}
				
			
		} catch (IOException | ParseException e) {
			return "data not available";
		}
		File file = new File(path+"apidata.json");
		file.delete();
		System.out.println(methods);
		return message;
	}
	
	/**
	 * Map values containing "data not", such as getdata's failure text, count as missing and
	 * become "Not Available". Each entry is rewrapped holding only its "_source".
	 */
	public static void updateResponse(String path,Map<String,String> apimap)
	{

		JSONParser parse = new JSONParser();
		JSONArray finalarr = new JSONArray();

			JSONArray entries;
			try {
				try (FileReader reader = new FileReader(path+"response.json")) {
					entries = (JSONArray)parse.parse(reader);
				}
				for(int i=0;i<entries.size();i++)
				{
					JSONObject method = new JSONObject();
					JSONObject parsed = (JSONObject)entries.get(i);
					parsed = (JSONObject) parsed.get("_source");
					if(apimap.get(parsed.get("usecasename").toString())!=null && !apimap.get(parsed.get("usecasename").toString()).contains("data not"))
						parsed.put("methoddetail", apimap.get(parsed.get("usecasename").toString()));
					else
						parsed.put("methoddetail", "Not Available");
					method.put("_source", parsed);
					finalarr.add(method);
				}
				File file = new File(path+"response.json");
				FileWriter fw = new FileWriter(file.getAbsoluteFile());
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(finalarr.toString());
				bw.close();
				
				// Runs only after response.json has been rewritten, because createjson reads the
				// methoddetail values added here.
				createjson(path);
			} catch (IOException | ParseException e) {
				e.printStackTrace();
			}
	
	}

	public static void createjson(String path)
	{
		JSONParser parse = new JSONParser();
		JSONArray finalarr = new JSONArray();
		JSONArray entries;
		try (FileReader reader = new FileReader(path+"response.json")) {
			entries = (JSONArray)parse.parse(reader);
			for(int i=0;i<entries.size();i++)
			{
				JSONObject method = new JSONObject();
				JSONObject parsed = (JSONObject)entries.get(i);
				parsed = (JSONObject) parsed.get("_source");
				
				method.put("TransactionName", parsed.get("usecasename").toString());
				// responsetime must be an integer within int range. methoddetail must already be
				// set, as updateResponse does.
				method.put("responsetime", Integer.parseInt(parsed.get("responsetime").toString()));
				method.put("methoddetail", parsed.get("methoddetail").toString());
				finalarr.add(method);
			}
			File file = new File(path+"methodleveldetail.json");
			FileWriter fw = new FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(finalarr.toString());
			bw.close();

		} catch (IOException | ParseException e) {
			e.printStackTrace();
		}
		
	}
	
	
}
