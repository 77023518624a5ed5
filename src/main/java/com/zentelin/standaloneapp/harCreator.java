/*
 * Rewrites a HAR file into a reduced copy at a fixed output path. Only the log's version, creator
 * and entries are kept, and each entry's timings gets a blocked value of 0 when it has none.
 */
package com.zentelin.standaloneapp;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class harCreator {

	public static void main(String[] args) {
		parseHar("/Users/jdoe/Documents/Check/UC1_T03_Product.har");
	}

	public static void parseHar(String stharfile) {
		
		String contents = "";
		JSONObject finaljson = new JSONObject(); 
		JSONParser parser = new JSONParser();
		JSONObject json;
		JSONObject logjson = new JSONObject();
		JSONArray array = new JSONArray();
		JSONArray entarray = new JSONArray();
		String resultpath="/Users/jdoe/Documents/Check/tdh.har";
		try {
			// If reading fails, contents stays empty, so the parse below throws and nothing is
			// written.
			contents = new String(Files.readAllBytes(Paths.get(stharfile)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A plain text replacement done before parsing. It matches only this exact spacing, so a
		// null written with spaces around the colon stays null.
		contents = contents.replaceAll("\"redirectURL\":null","\"redirectURL\":\"\"");
		
			try {
				json = (JSONObject) parser.parse(contents);
				json =(JSONObject) json.get("log");
				logjson.put("version", json.get("version"));
				System.out.println("version:"+logjson.get("version"));
				logjson.put("creator", json.get("creator") );
				System.out.println("creator:"+logjson.get("creator"));
				array=(JSONArray)json.get("entries");
				System.out.println("array:"+array.toJSONString());
				for (int i = 0; i < array.size(); i++)
				{
						JSONObject entry =(JSONObject) array.get(i);
						JSONObject timings=(JSONObject) entry.get("timings");
						// A missing key and a JSON null both read as null and become 0. Every
						// entry needs a timings object, or this call throws NullPointerException.
						if(timings.get("blocked")==null) 
						{
							timings.put("blocked", 0);
						}
							entry.remove("timings");
						
						entry.put("timings", timings);
						entarray.add(entry);
				}
				logjson.put("entries", entarray);
				finaljson.put("log", logjson);
				System.out.println("json:"+finaljson);
				// The output file is overwritten rather than appended to.
				try (Writer fileWriter = new FileWriter(resultpath, false)) {
					fileWriter.write(finaljson.toString());
				}
				
				
			} catch (ParseException | IOException e) {
				e.printStackTrace();
			} 
			
		}

}
