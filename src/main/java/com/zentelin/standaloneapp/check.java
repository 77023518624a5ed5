/*
 * Kills running Jetty JVMs found through jps. It also turns the JSON result files stored under a
 * service-request folder into one JSON array string, where each file's per-second CPU samples
 * become three-sample averages. extractIndividual walks the folder's subfolders in sorted order
 * and parses each result file. It then rebuilds every result with a regrouped CPU map and a
 * recomputed maxcpu and averagecpu, copying the other fields as they are. start and main stand
 * alone, and start keeps its jps and kill processes in the two static fields.
 */
package com.zentelin.standaloneapp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class check {
	/**
	 * Static, so every instance shares the latest jps and kill processes started by start.
	 */
	static Process process = null;
	static Process process1 = null;

	/**
	 * Only "1s" is put, so the lookup of "2s" on this HashMap-based object returns null and null
	 * is printed.
	 */
	public static void main(String[] args) {
	JSONObject cpu= new JSONObject();
	cpu.put("1s", (double) 0);
		
		
		System.out.println(cpu.get("2s"));
		
	
	}
	

	
	public void start()
	{
		// jps -lv prints one line per JVM that begins with its process id. Error output is merged
		// so the loop reads everything from one stream.
		String[] command = { "/usr/bin/jps", "-lv" };
		try {
		ProcessBuilder builder = new ProcessBuilder(command);
		builder.redirectErrorStream(true);
		process = builder.start();
		BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		while (true) {
		 
		line = r.readLine();
		if (line == null) { break; }
		// Any line mentioning Jetty counts. Its first whitespace-separated token is the pid, which
		// is force-killed and waited on before the next line is read.
		if (line.contains("Jetty")) {
			StringTokenizer st = new StringTokenizer(line);
			 String value = st.nextToken();
			 System.out.println(value);
			 
			 String[] command1 = { "kill", "-9", value };
			 ProcessBuilder builder11 = new ProcessBuilder(command1);
			 builder11.redirectErrorStream(true);
			 process1 = builder11.start();
			 process1.waitFor();
		}
		}
		r.close();
		
	} catch (IOException | InterruptedException e) {
		e.printStackTrace();
	}
	
}	
	/**
	 * Returns a fixed message when the folder is missing. Otherwise it returns a JSON array string
	 * with one rebuilt object per result file. Unparsable file text ends the call with
	 * ParseException.
	 */
	public String extractIndividual(String srNumber) throws IOException, ParseException
	{
		
		System.out.println(srNumber);
		String path="/Users/jdoe/Documents/iOS_MobileClinicData/sampleclient/";
		JSONObject store=new JSONObject();
		JSONArray finalstore=new JSONArray();
		JSONObject finalresult=null;
		//Check if the folder with the SR Number exists or not
		
			File srFolder=new File(path+srNumber+"/");
			if(srFolder.isDirectory() && srFolder.exists())
			{
			//Reading each previous folders in the sr folder
			
			File[] listFolder = srFolder.listFiles();
			
			// File ordering compares path names, so the output entries follow the subfolders'
			// lexicographic name order.
			Arrays.sort(listFolder);
			
			for(File file:listFolder)
			{
				if(file.isDirectory() && !(file.getName().equals("NFTmobile")))
				{
					for(File filejson:file.listFiles())
					{
						if(filejson.isDirectory())
						{
							System.out.println("is a directory");
						}
						else
						{
							// Skips Finder metadata, the .properties file and any name containing
							// .png; every other file must hold one JSON object.
							if(filejson.getName().equals(".DS_Store")||filejson.getName().equals(".properties")||filejson.getName().contains(".png"))
							{
								continue;
							}
							else
							{
								BufferedReader br = new BufferedReader(new FileReader(filejson));
								
								String temp="";
								String tempJson="";
								while((temp=br.readLine())!=null)
								{
									System.out.println(temp);
									tempJson+= temp;
									System.out.println(tempJson+"&&()");
								}
								br.close();
								JSONParser jp = new JSONParser();
								store=(JSONObject)jp.parse(tempJson);
								JSONObject store1=new JSONObject();
								store1.put("Result", store);
								
								finalstore.add(store1);
							}	
						}
					}
					
				}
				else
				{
					System.out.println("Not a Directory");
				}
			}
		}
			else
			{
				return "{\"result\":\"No Such SR Number\"}";
			}
			System.out.println(finalstore);
			
			  JSONArray finaljson= new JSONArray();
			for(int i=0;i<finalstore.size();i++)
				
			{
				
				JSONObject jObj=(JSONObject) finalstore.get(i);
				JSONObject result=(JSONObject) jObj.get("Result");
				
				// Each cast needs the key present with that JSON type. A missing numeric key fails
				// on unboxing with NullPointerException, and a mismatched type throws
				// ClassCastException.
				String srNum = (String) result.get("srNumber");
				long totalDuration =(Long) result.get("totalduration");
				double avgMemCompressed= (Double) result.get("averagememorycompressed");
				double avgMemFree= (Double) result.get("averagememoryfree");
				double maxMemCompressed= (Double) result.get("maxmemorycompressed");
			double maxCpuValue;
			// json-simple yields Long for whole numbers and Double for decimals, hence the two-way
			// type checks here and below.
			if(result.get("maxcpu") instanceof Double) {
		        maxCpuValue= (Double) result.get("maxcpu");
		    }
		 
		    else if(result.get("maxcpu") instanceof Long) {
		        long longValue = (Long) result.get("maxcpu");
		    }
			
				
				
			double maxMemUsed;
			if(result.get("maxmemoryused") instanceof Double) {
		        maxMemUsed= (Double) result.get("maxmemoryused");
		    }
		 
		    else if(result.get("maxmemoryused") instanceof Long) {
		        long longValue = (Long) result.get("maxmemoryused");
		    }
				
				String useCaseNm = (String) result.get("UsecaseName");
				String pageName = (String) result.get("pagename");
				double avgMemUsed= (Double) result.get("averagememoryused");
				double maxMemFree= (Double) result.get("maxmemoryfree");
			double avgCpuValue;
			if(result.get("averagecpu") instanceof Double) {
		        avgCpuValue= (Double) result.get("averagecpu");
		    }
		 
		    else if(result.get("averagecpu") instanceof Long) {
		        long longValue = (Long) result.get("averagecpu");
		    }
			JSONObject cpu = (JSONObject) result.get("CPU");
			JSONObject memComp = (JSONObject) result.get("MemoryCompressed");
			JSONObject memfree = (JSONObject) result.get("MemoryFree");
			JSONObject memUsed = (JSONObject) result.get("MemoryUsed");
			double values=0;
			
			double samp=0;
			double finalCpu=0;
			double maxcpu=0;
			List<Double> myList=new ArrayList<>();
			int tmp=0;
			JSONObject cpugroups = new JSONObject();
			 
			
			// average the per-second CPU samples in groups of three
			for(int cntr=1;cntr<=cpu.size();){

				int cnt=0;
				double sum=0;
				while(cnt<3 && cntr<=cpu.size()){
				
	if(cpu.get(cntr+"s") instanceof Long) {
					
					values = (Long) cpu.get(cntr+"s");
				}
				else if(cpu.get(cntr+"s") instanceof Double) {
					
			        values = (Double) cpu.get(cntr+"s");
			    }
				
				
				sum=sum+values;
				cnt++;
				cntr++;
				}
				tmp=tmp+1;
				samp=sum/cnt;
				finalCpu=finalCpu+samp;
				myList.add(samp);
				cpugroups.put(tmp+"s", samp);
				System.out.println(samp);
			}
			System.out.println(cpugroups);
			System.out.println(tmp);
			System.out.println(finalCpu/tmp);
			// Collections.max throws NoSuchElementException on an empty list, so the CPU map needs
			// at least one sample.
			maxcpu=Collections.max(myList);
			System.out.println(maxcpu);
			 finalresult=new JSONObject();
			
				finalresult.put("srNumber", result.get("srNumber"));
				finalresult.put("totalduration", result.get("totalduration"));
				finalresult.put("averagememorycompressed", result.get("averagememorycompressed"));
				finalresult.put("averagememoryfree", result.get("averagememoryfree"));
				finalresult.put("CPU", cpugroups);
				finalresult.put("maxmemorycompressed", result.get("maxmemorycompressed"));
				finalresult.put("maxcpu", maxcpu);
				if(result.get("maxmemoryused") instanceof Double) {
					finalresult.put("maxmemoryused", result.get("maxmemoryused"));
			    }
			 
			    else if(result.get("maxmemoryused") instanceof Long) {
					finalresult.put("maxmemoryused", result.get("maxmemoryused"));
			    }
				finalresult.put("MemoryCompressed", result.get("MemoryCompressed"));
				finalresult.put("UsecaseName", result.get("UsecaseName"));
				finalresult.put("pagename", result.get("pagename"));
				finalresult.put("MemoryFree", result.get("MemoryFree"));
				finalresult.put("averagememoryused", result.get("averagememoryused"));
				finalresult.put("maxmemoryfree", result.get("maxmemoryfree"));
				// This is the mean of the group means. Samples 2, 4, 6, 8 give groups 4 and 8, so
				// averagecpu is 6 and maxcpu 8, not the plain sample mean of 5.
				finalresult.put("averagecpu", finalCpu/tmp);
				finalresult.put("MemoryUsed", result.get("MemoryUsed"));
			
			
				finaljson.add(finalresult);
				
			}
			return finaljson.toJSONString();

}}
