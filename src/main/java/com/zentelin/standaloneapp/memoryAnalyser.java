package com.zentelin.standaloneapp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class memoryAnalyser {
	public static void main(String[] args) {
		
		memoryAnalyser ms = new memoryAnalyser();
		ms.memoryAnalyze("/Users/demouser/Documents/iOS_MobileClinicData/petstore/SR0359/NFTmobile/ios_final.json");
	}
	/**
	 * Reads the use case readings at path, reports memory per iteration relative to the launch
	 * start, and writes memoryanalyse.json in the same folder.
	 */
	public void memoryAnalyze(String path)
	{
		float cur = 0.0f;
		float prev = 0.0f;
		float initial = 0.0f;
		ArrayList<Float> inc = new ArrayList<Float>(); //Used to store the increment values of memory between 
                                                       //each iteration
		java.text.DecimalFormat format = new java.text.DecimalFormat("##.00", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.ROOT));
		JSONObject memoryanalyse = new JSONObject();
		String result = "";
		try (FileReader reader = new FileReader(path))
		{
			JSONParser parse = new JSONParser();
			//Reading the iOS memory json file
			JSONArray entries = (JSONArray) parse.parse(reader);
			JSONObject parsed = new JSONObject(); //This JsonObject is used to hold the parsed values of the start and end values for all the iterations and launch
			int processed = 1; //Used to zoom into a specific iteration
			// Each pass scans every entry for the next expected IterationN; processed can advance
			// several times in one pass when the entries are in order.
			out:while(processed <= entries.size()-1)
			 {
				int found = processed;
				for(int i = 0; i < entries.size(); i++)
				{
					JSONObject obj = (JSONObject)entries.get(i);
					String keyword = "Iteration" + Integer.toString(processed);
					if(obj.get("UsecaseName").toString().contains(keyword))
					{
						obj = (JSONObject)obj.get("MemoryUsed");
					    Set<?> key = obj. keySet();				
						JSONObject tem = new JSONObject(); //This JsonObject holds the start and end value for each iteration
						//Checks the starting and ending value across the iteration and calculates the difference
						float f = Float.parseFloat(obj.get("1s").toString());
						// The last reading is keyed by the number of keys, so readings must be
						// named 1s to Ns with no gaps; 30 keys gives 30s.
						float endvalue = Float.parseFloat(obj.get(key.size() + "s").toString());
						tem.put("Start Value",format.format(f - initial));
						tem.put("End Value",format.format(endvalue - initial));
						tem.put("values", obj);
						parsed.put(keyword, tem);
						processed++;
					}
					else if(obj.get("UsecaseName").toString().contains("App-Launch"))
					{
						obj = (JSONObject)obj.get("MemoryUsed");
					    Set<?> key = obj. keySet();				
						JSONObject tem = new JSONObject();
						//Checks the starting and ending value for the app launch
						float f = Float.parseFloat(obj.get("1s").toString());
						// Values are offset by this, so the launch Start Value is always 0.00.
						initial = f; //Sets the initial value of memory that the app takes during its launch
						float endvalue = Float.parseFloat(obj.get(key.size() + "s").toString());
						tem.put("Start Value",format.format(f - initial));
						tem.put("End Value",format.format(endvalue - initial));
						tem.put("values", obj);
						parsed.put("App-Launch", tem);
					}
				}
				// Stops once a full pass found no further iteration.
				if(processed>entries.size() || processed==found) //ends when a pass finds no next iteration
				{
					break out;
				}
			}
			// Index 0 is the launch and index i is Iteration i, so parsed must hold App-Launch and
			// Iteration1 to N without gaps.
			for(int i = 0; i < parsed.size(); i++)
			{
				obj:{
					JSONObject work;
					if(i == 0) //To hold the details of the app launch
					{ 
						work = (JSONObject)parsed.get("App-Launch");						
						result = result +  "<li>Around "+work.get("End Value")+"MB of memory was used by the app at end of launch.</li><br><br>";
						memoryanalyse.put("values", addData((JSONObject)work.get("values"), (JSONObject)memoryanalyse.get("values")));
					}
					else
					{
						String keyword = "Iteration" + Integer.toString(i);
						work = (JSONObject)parsed.get(keyword);
						result = result + "<li>Memory used by the app at start of " + keyword + " was around " + work.get("Start Value")+"MB and "+work.get("End Value")+
								"MB of memory was used at end of " + keyword +".</li><br><br>";
						// End Value is formatted text; the ROOT locale keeps '.' as separator so
						// it parses back.
						cur = Float.parseFloat(work.get("End Value").toString());
						// prev is 0 only before the first iteration, so Iteration1 is not compared
						// with anything.
						if(prev != 0.0f)
						{
							float diff = cur - prev;
							if(diff > 0)
							{
								result = result + "<li>There was an increase of "+format.format(diff)+"MB between " + keyword + " and Iteration"+ (i-1)+
										".</li><br><br>";
								inc.add(diff);
							}
						}
						prev = cur;
						memoryanalyse.put("values", addData((JSONObject)work.get("values"), (JSONObject)memoryanalyse.get("values")));
					}
				}; 
			}
			//Identifies an increase in the memory value and decides if it is a major increase that can
			//potentially indicate a memory leak
			float sum = 0.0f;
			float avg = 0.0f;
			for(int j = 0; j < inc.size(); j++)
			{
				if(inc.get(j) > 0.0f)
				{
					sum = sum + inc.get(j);
				}
			}
			// Only positive steps are averaged: steps of 12 and 14 MB give 13 and trigger the
			// warning. With no increase this is 0/0, NaN, which fails the check below.
			avg = sum/inc.size();
			if(avg > 10.0f) //Only checks if the average increase in memory is higher than 10MB
			{
				result = result + "<li>Average increase of memory around "+ format.format(avg) +"MB between each iteration was observed. As there is a significant amount of memory increase "
						+ "in each iteration the app needs to be profiled for memory leaks.</li><br><br>";
			}
			else
			{
				result = result + "<li>There was no significant increase in memory was observed between iterations."
						+ "</li><br><br>";
			}
			memoryanalyse.put("Analysis", result);
			System.out.println(memoryanalyse.toJSONString());
	        //Writing into memoryanalyse.json file
	        try (FileWriter fw = new FileWriter(new File(path.substring(0, path.lastIndexOf("/") + 1)+"memoryanalyse.json"))) {
				fw.write(memoryanalyse.toJSONString());
				fw.flush();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e) 
		{
			e.printStackTrace();
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
	}
	//Function used while calculating the complete value of the launch or iterations
	public JSONObject addData(JSONObject inp, JSONObject out)
	{
		// The first call keeps inp itself, so later calls append into that same object.
		if(out == null)
		{
			out = inp;
			return out;
		}
		Set<?> key = out. keySet();
		// New readings continue the numbering: with 30 keys in out and 20 in inp, inp 1s to 20s
		// become 31s to 50s.
		int k = key.size();
		key = inp.keySet();
		for(int i = 1; i <= key.size(); i++)
		{
			k++;
			out.put(k + "s", inp.get(i+""+ "s"));
		}	
		return out;
	}
}
