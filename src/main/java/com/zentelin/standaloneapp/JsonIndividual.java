/*
 * Splits recorded performance samples (a CPU series and three memory series) into per-step slices
 * and writes each slice's average and maximum as JSON. Both methods read a whole-run file
 * SRData/Usecase.json and cumulative per-click files SRData/Usecase/Click_NN.json under SRpath. In
 * each file, every series maps keys "1s", "2s", … to numbers, and a later file holds more samples
 * than an earlier one. A slice is the samples of the later file past the earlier file's count,
 * renumbered from "1s". DeltaFind pairs consecutive click files in sorted order, while
 * DeltaFindnew walks use cases and their pages with a click counter that carries from one use case
 * to the next. Both finish by copying Click_01.json's fields into App-Launch records, and all
 * output goes under filepath+SrNo.
 */
package com.zentelin.standaloneapp;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Holds only static methods and no fields, so calls share nothing in memory; they interact only
 * through the files on disk they read and write.
 */
public class JsonIndividual {

	/**
	 * Writes a first-slice summary, then one page record per consecutive pair of click files, then
	 * the App-Launch records. It throws IOException when a source file is missing, ParseException
	 * on malformed JSON, and ClassCastException if a file's top level is not an object. pageNames
	 * and UsecaseNames must have at least two entries and at least as many as the click-file count
	 * minus one.
	 */
	public static void DeltaFind(ArrayList<String> pageNames,String SrNo,ArrayList<String> UsecaseNames,String SRpath,String filepath) throws IOException, ParseException
	{
		// Click_01 is the baseline: its sample count per series marks where the first slice begins
		// in the whole-run file.
		String childpath_new=SRpath+"SRData/Usecase/"+"Click_01.json";
		
		String parentpath_new=SRpath+"SRData/Usecase.json";
		
		FileReader fr_new = new FileReader(parentpath_new);
		FileReader fr1_new = new FileReader(childpath_new);
		
		JSONParser parser_new = new JSONParser();
		
		Object object_new = parser_new.parse(fr_new);
		Object childobj_new = parser_new.parse(fr1_new);
		// Both files are parsed completely before the readers close, so the rest of the method
		// works only on the in-memory objects.
		fr_new.close(); fr1_new.close();
		
		JSONObject ParentObj_new = (JSONObject)object_new;	
		JSONObject ChildObj_new = (JSONObject)childobj_new;
		
		JSONObject UniqueObj_new = new JSONObject();
		JSONObject uniqCPU_new = new JSONObject();
		JSONObject uniqMemComprss_new = new JSONObject();
		JSONObject uniqMemFree_new = new JSONObject();
		JSONObject uniqMemUsed_new = new JSONObject();
		
		// A missing series gives null here, and the size() call below then throws
		// NullPointerException.
		JSONObject CPUObject_new = (JSONObject) ParentObj_new.get("CPU");
		JSONObject ChildCPUobj_new = (JSONObject) ChildObj_new.get("CPU");
		JSONObject MemComprssObj_new = (JSONObject) ParentObj_new.get("MemoryCompressed");
		JSONObject ChildMemComprssObj_new = (JSONObject) ChildObj_new.get("MemoryCompressed");
		JSONObject MemFreeObj_new = (JSONObject) ParentObj_new.get("MemoryFree");
		JSONObject ChildMemFreeObj_new = (JSONObject) ChildObj_new.get("MemoryFree");
		JSONObject MemUsedObj_new = (JSONObject) ParentObj_new.get("MemoryUsed");
		JSONObject ChildMemUsedObj_new = (JSONObject) ChildObj_new.get("MemoryUsed");

		
		//CPU Calculation starts
		
		
		//Calculate Max CPU value and average CPU
		
				
				int maxcpulength_new = CPUObject_new.size();
				// The child's samples are the first child.size() keys of the parent, so the slice
				// starts one past them. Example: child CPU has 10 entries and parent has 25, so j
				// runs 11..25, which is 15 samples. The end index assumes the parent's keys run
				// without gaps from "1s".
				int mincpulength_new = ChildCPUobj_new.size()+1;
				double cpuSum_new = 0;
				double cpuAvg_new = 0;
				double cpuMax_new = 0;
				List<Double> cpuListMax_new = new ArrayList<Double>();
				
				int count_new=0;
				for(int j=mincpulength_new;j<=maxcpulength_new;j++)
				{
					// Renumbers from "1s": with j=11 and mincpulength_new=11, 11-(11-1)=1 gives
					// "1s"; with j=25 it gives "15s".
					uniqCPU_new.put(j-(mincpulength_new-1)+"s", CPUObject_new.get(j+"s"));
					// Parsing the text form accepts values stored as whole or decimal numbers
					// alike. A key missing inside the range returns null, and toString then throws
					// NullPointerException.
					cpuSum_new=cpuSum_new+Double.parseDouble(CPUObject_new.get(j+"s").toString());
					count_new++;
					cpuListMax_new.add(Double.parseDouble(CPUObject_new.get(j+"s").toString()));
				}
				// When the range is empty, count_new is 0 and the double division yields NaN
				// rather than throwing.
				cpuAvg_new = cpuSum_new/count_new;
				
				
				// Collections.max throws NoSuchElementException on an empty list, so an empty
				// slice stops the method before any file is written.
				cpuMax_new = Collections.max(cpuListMax_new);
				
				
				//CPU Calculation ends
				
				//Memory Compressed Calculation starts
				
				count_new=0;
				// Memory compressed uses the same slicing rule with its own sizes; count_new was
				// reset just above so the CPU count does not leak into this average.
				int maxmemcmprrslength_new = MemComprssObj_new.size();
				int minChildMemComprss_new = ChildMemComprssObj_new.size()+1;

				double memCompSum_new=0;
				double memCompAvg_new=0;
				double memCompMax_new=0;
				List<Double> memCompListMax_new = new ArrayList<Double>();
					
				for(int j=minChildMemComprss_new;j<=maxmemcmprrslength_new;j++)
				{
					// Same renumbering as for CPU: parent key j becomes key j-(min-1), so slices
					// of every series start at "1s".
					uniqMemComprss_new.put(j-(minChildMemComprss_new-1)+"s", MemComprssObj_new.get(j+"s"));
					memCompSum_new=memCompSum_new+Double.parseDouble(MemComprssObj_new.get(j+"s").toString());
					count_new++;
					memCompListMax_new.add(Double.parseDouble(MemComprssObj_new.get(j+"s").toString()));
		
				}
				memCompAvg_new = memCompSum_new/count_new;

				memCompMax_new = Collections.max(memCompListMax_new);
				
				
				
				
				//Memory Compressed Calculation ends
				
				//Memory Free Calculation starts
				
				count_new=0;
				// Each series takes its own child and parent sizes, so series with different
				// sample counts are sliced independently.
				int maxmemfreelength_new = MemFreeObj_new.size();
				int minChildMemfree_new = ChildMemFreeObj_new.size()+1;
				
				double memFreeSum_new=0;
				double memFreeAvg_new=0;
				double memFreeMax_new=0;
				List<Double> memFreeListMax_new = new ArrayList<Double>();
					
				for(int j=minChildMemfree_new;j<=maxmemfreelength_new;j++)
				{
					uniqMemFree_new.put(j-(minChildMemfree_new-1)+"s", MemFreeObj_new.get(j+"s"));
					memFreeSum_new=memFreeSum_new+Double.parseDouble(MemFreeObj_new.get(j+"s").toString());
					count_new++;
					memFreeListMax_new.add(Double.parseDouble(MemFreeObj_new.get(j+"s").toString()));
					
				}
				// As with CPU, an empty free-memory slice gives NaN here, and the max below then
				// throws.
				memFreeAvg_new = memFreeSum_new/count_new;

				memFreeMax_new = Collections.max(memFreeListMax_new);
						
				
				
				//Memory Free calculation ends
				
				//Memory Used calculation starts
				
				count_new=0;
				int maxmemusedlength_new = MemUsedObj_new.size();
				// Memory used follows the same bounds rule: one past the child's count up to the
				// parent's count.
				int minChildMemused_new = ChildMemUsedObj_new.size()+1;
				double memUsedSum_new=0;
				double memUsedAvg_new=0;
				double memUsedMax_new=0;
				List<Double> memUsedListMax_new = new ArrayList<Double>();
					
				for(int j=minChildMemused_new;j<=maxmemusedlength_new;j++)
				{
					uniqMemUsed_new.put(j-(minChildMemused_new-1)+"s", MemUsedObj_new.get(j+"s"));
					memUsedSum_new=memUsedSum_new+Double.parseDouble(MemUsedObj_new.get(j+"s").toString());
					count_new++;
					memUsedListMax_new.add(Double.parseDouble(MemUsedObj_new.get(j+"s").toString()));
					
				}
				memUsedAvg_new = memUsedSum_new /count_new;

				memUsedMax_new = Collections.max(memUsedListMax_new);
		
				//Memory Used calculation ends
				
				
				UniqueObj_new.put("srNumber", SrNo);
				// Takes the second entry of each list; the output file name below uses the same
				// UsecaseNames entry.
				UniqueObj_new.put("pagename", pageNames.get(1));
				// totalduration is copied from the whole-run file, not computed from the slice.
				UniqueObj_new.put("totalduration", ParentObj_new.get("totalduration"));
				UniqueObj_new.put("UsecaseName", UsecaseNames.get(1));
				UniqueObj_new.put("averagememorycompressed", memCompAvg_new);
				UniqueObj_new.put("averagememoryfree", memFreeAvg_new);
				UniqueObj_new.put("averagememoryused", memUsedAvg_new);
				UniqueObj_new.put("maxmemorycompressed", memCompMax_new);
				UniqueObj_new.put("maxmemoryused", memUsedMax_new);
				UniqueObj_new.put("maxmemoryfree", memFreeMax_new);
				UniqueObj_new.put("maxcpu", cpuMax_new);
				UniqueObj_new.put("averagecpu", cpuAvg_new);
				UniqueObj_new.put("CPU", uniqCPU_new);
				UniqueObj_new.put("MemoryCompressed", uniqMemComprss_new);
				UniqueObj_new.put("MemoryFree", uniqMemFree_new);
				UniqueObj_new.put("MemoryUsed", uniqMemUsed_new);
				
				System.out.println("uniqArrayuniqArray  "+UniqueObj_new);

				// mkdir creates only the last directory level, so filepath must already exist. If
				// the directory cannot be made, createNewFile below throws IOException.
				File eachclick_new =  new File(filepath+SrNo+"/");
				if(!eachclick_new.exists()) { eachclick_new.mkdir(); }
				File file_new = new File(filepath+SrNo+"/"+UsecaseNames.get(1)+".json");
			
				// createNewFile returns false for an existing file; FileWriter then truncates it,
				// so a rerun replaces the earlier output.
				file_new.createNewFile();
				FileWriter fileWriter_new = new FileWriter(file_new);
				fileWriter_new.write(UniqueObj_new.toJSONString());
				fileWriter_new.flush();
				fileWriter_new.close();
		
		
		// Lists every click file to build the ordered chain of snapshots used for the per-page
		// slices.
		final File folder = new File(SRpath+"SRData/Usecase/");
		File [] filesList = folder.listFiles();
		// Arrays.sort on File compares pathnames as strings, so the two-digit zero padding is what
		// puts Click_02 before Click_10. If the folder is missing, listFiles returns null and the
		// sort throws NullPointerException.
		Arrays.sort(filesList);
		ArrayList<String> fileNames = new ArrayList<String>();
		int listsize = filesList.length;
		for (int j=0; j< listsize ; j++){
			// Only regular files are kept, and .DS_Store and any name containing ".properties" are
			// dropped so they don't join the pairing.
			if (filesList[j].isFile() && !(filesList[j].getName().equals(".DS_Store"))&& !(filesList[j].getName().contains(".properties")))
					{
				fileNames.add(filesList[j].getAbsolutePath());
				
					}
			
				
	}
	
	// k stays equal to i+1, so each pass pairs a file with the next one in sorted order. With 4
	// files, i runs 0..2, giving 3 page records; a single file gives none.
	int k=1;
	for (int i=0; i< fileNames.size() &&  k <= fileNames.size()-1;i++)
	{
		// The earlier snapshot acts as the baseline (child) and the later one as the source of
		// samples (parent).
		String childpath = fileNames.get(i);
		String parentpath=fileNames.get(k);
	
		
		FileReader fr = new FileReader(parentpath);
		FileReader fr1 = new FileReader(childpath);
		
		JSONParser parser = new JSONParser();
		
		Object object = parser.parse(fr);
		Object childobj = parser.parse(fr1);
		fr.close(); fr1.close();

		JSONObject ParentObj = (JSONObject)object;	
		JSONObject ChildObj = (JSONObject)childobj;
		
		JSONObject UniqueObj = new JSONObject();
		JSONObject uniqCPU = new JSONObject();
		JSONObject uniqMemComprss = new JSONObject();
		JSONObject uniqMemFree = new JSONObject();
		JSONObject uniqMemUsed = new JSONObject();
		
		JSONObject CPUObject = (JSONObject) ParentObj.get("CPU");
		JSONObject ChildCPUobj = (JSONObject) ChildObj.get("CPU");
		JSONObject MemComprssObj = (JSONObject) ParentObj.get("MemoryCompressed");
		JSONObject ChildMemComprssObj = (JSONObject) ChildObj.get("MemoryCompressed");
		JSONObject MemFreeObj = (JSONObject) ParentObj.get("MemoryFree");
		JSONObject ChildMemFreeObj = (JSONObject) ChildObj.get("MemoryFree");
		JSONObject MemUsedObj = (JSONObject) ParentObj.get("MemoryUsed");
		JSONObject ChildMemUsedObj = (JSONObject) ChildObj.get("MemoryUsed");

		
		//CPU Calculation starts
		
		
		//Calculate Max CPU value and average CPU
		
				
				int maxcpulength = CPUObject.size();
				// Same bounds as the first block: this page's samples are those past the earlier
				// click's count, up to the later click's count.
				int mincpulength = ChildCPUobj.size()+1;
				double cpuSum = 0;
				double cpuAvg = 0;
				double cpuMax = 0;
				List<Double> cpuListMax = new ArrayList<Double>();
				
				int count=0;
				for(int j=mincpulength;j<=maxcpulength;j++)
				{
					uniqCPU.put(j-(mincpulength-1)+"s", CPUObject.get(j+"s"));
					cpuSum=cpuSum+Double.parseDouble(CPUObject.get(j+"s").toString());
					count++;
					cpuListMax.add(Double.parseDouble(CPUObject.get(j+"s").toString()));
				}
				// Average over this page's slice only; an empty slice yields NaN and the max below
				// throws NoSuchElementException.
				cpuAvg = cpuSum/count;
				
				
				cpuMax = Collections.max(cpuListMax);
				
				
				//CPU Calculation ends
				
				//Memory Compressed Calculation starts
				
				count=0;
				int maxmemcmprrslength = MemComprssObj.size();
				int minChildMemComprss = ChildMemComprssObj.size()+1;

				double memCompSum=0;
				double memCompAvg=0;
				double memCompMax=0;
				List<Double> memCompListMax = new ArrayList<Double>();
					
				for(int j=minChildMemComprss;j<=maxmemcmprrslength;j++)
				{
					// Keys are renumbered from "1s" per page, so page records don't carry the
					// run-wide sample position.
					uniqMemComprss.put(j-(minChildMemComprss-1)+"s", MemComprssObj.get(j+"s"));
					memCompSum=memCompSum+Double.parseDouble(MemComprssObj.get(j+"s").toString());
					count++;
					memCompListMax.add(Double.parseDouble(MemComprssObj.get(j+"s").toString()));
		
				}
				memCompAvg = memCompSum/count;

				memCompMax = Collections.max(memCompListMax);
				
				
				
				
				//Memory Compressed Calculation ends
				
				//Memory Free Calculation starts
				
				count=0;
				int maxmemfreelength = MemFreeObj.size();
				int minChildMemfree = ChildMemFreeObj.size()+1;
				
				double memFreeSum=0;
				double memFreeAvg=0;
				double memFreeMax=0;
				List<Double> memFreeListMax = new ArrayList<Double>();
					
				for(int j=minChildMemfree;j<=maxmemfreelength;j++)
				{
					uniqMemFree.put(j-(minChildMemfree-1)+"s", MemFreeObj.get(j+"s"));
					memFreeSum=memFreeSum+Double.parseDouble(MemFreeObj.get(j+"s").toString());
					count++;
					memFreeListMax.add(Double.parseDouble(MemFreeObj.get(j+"s").toString()));
					
				}
				// Free-memory average for the page, with the same empty-slice behaviour as the
				// other series.
				memFreeAvg = memFreeSum/count;

				memFreeMax = Collections.max(memFreeListMax);
						
				
				
				//Memory Free calculation ends
				
				//Memory Used calculation starts
				
				count=0;
				int maxmemusedlength = MemUsedObj.size();
				int minChildMemused = ChildMemUsedObj.size()+1;
				double memUsedSum=0;
				double memUsedAvg=0;
				double memUsedMax=0;
				List<Double> memUsedListMax = new ArrayList<Double>();
					
				for(int j=minChildMemused;j<=maxmemusedlength;j++)
				{
					// Memory-used samples from the later click file, renumbered the same way.
					uniqMemUsed.put(j-(minChildMemused-1)+"s", MemUsedObj.get(j+"s"));
					memUsedSum=memUsedSum+Double.parseDouble(MemUsedObj.get(j+"s").toString());
					count++;
					memUsedListMax.add(Double.parseDouble(MemUsedObj.get(j+"s").toString()));
					
				}
				memUsedAvg = memUsedSum/count;

				memUsedMax = Collections.max(memUsedListMax);
		
				//Memory Used calculation ends
				
				
				UniqueObj.put("srNumber", SrNo);
				// Index i pairs the i-th sorted file pair with the i-th entries of pageNames and
				// UsecaseNames.
				UniqueObj.put("pagename", pageNames.get(i));
				// totalduration comes from the later click file of the pair.
				UniqueObj.put("totalduration", ParentObj.get("totalduration"));
				UniqueObj.put("UsecaseName", UsecaseNames.get(i));
				UniqueObj.put("averagememorycompressed", memCompAvg);
				UniqueObj.put("averagememoryfree", memFreeAvg);
				UniqueObj.put("averagememoryused", memUsedAvg);
				UniqueObj.put("maxmemorycompressed", memCompMax);
				UniqueObj.put("maxmemoryused", memUsedMax);
				UniqueObj.put("maxmemoryfree", memFreeMax);
				UniqueObj.put("maxcpu", cpuMax);
				UniqueObj.put("averagecpu", cpuAvg);
				UniqueObj.put("CPU", uniqCPU);
				UniqueObj.put("MemoryCompressed", uniqMemComprss);
				UniqueObj.put("MemoryFree", uniqMemFree);
				UniqueObj.put("MemoryUsed", uniqMemUsed);
				
				System.out.println("uniqArrayuniqArray  "+UniqueObj);

				// One directory per use case name, nested under the SrNo directory made earlier,
				// holding one file per page.
				File eachclick =  new File(filepath+SrNo+"/"+UsecaseNames.get(i));
				if(!eachclick.exists()) { eachclick.mkdir(); }
				File file = new File(filepath+SrNo+"/"+UsecaseNames.get(i)+"/"+pageNames.get(i)+".json");
			
				file.createNewFile();
				FileWriter fileWriter = new FileWriter(file);
				fileWriter.write(UniqueObj.toJSONString());
				fileWriter.flush();
				fileWriter.close();
				
				// Advancing k together with i keeps k equal to i+1 for the next pair.
				k++;
	}
	
	
	// The first click snapshot is read again here and reused unchanged as the App-Launch record.
	final File srFolder3 = new File(SRpath+"SRData/Usecase/"+"Click_01.json");
	FileReader fr3 = new FileReader(srFolder3);
	JSONParser parser3 = new JSONParser();
	Object object3 = parser3.parse(fr3);
	fr3.close();
	JSONObject ParentObj3 = (JSONObject)object3;
	
	JSONObject UniqueObj3 = new JSONObject();
	UniqueObj3.put("srNumber",SrNo );
	// Values are copied as they stand rather than computed; a key absent from Click_01.json is
	// stored as null.
	UniqueObj3.put("totalduration", ParentObj3.get("totalduration"));
	UniqueObj3.put("averagememorycompressed", ParentObj3.get("averagememorycompressed"));
	UniqueObj3.put("averagememoryfree", ParentObj3.get("averagememoryfree"));
	UniqueObj3.put("CPU",ParentObj3.get("CPU"));
	UniqueObj3.put("maxmemorycompressed", ParentObj3.get("maxmemorycompressed"));
	UniqueObj3.put("maxcpu", ParentObj3.get("maxcpu"));
	UniqueObj3.put("maxmemoryused", ParentObj3.get("maxmemoryused"));
	UniqueObj3.put("MemoryCompressed", ParentObj3.get("MemoryCompressed"));
	// Fixed name used for both the use case and the page of the launch record.
	UniqueObj3.put("UsecaseName", "App-Launch");
	UniqueObj3.put("pagename", "App-Launch");
	UniqueObj3.put("MemoryFree", ParentObj3.get("MemoryFree"));
	UniqueObj3.put("averagememoryused", ParentObj3.get("averagememoryused"));
	UniqueObj3.put("maxmemoryfree", ParentObj3.get("maxmemoryfree"));
	UniqueObj3.put("averagecpu", ParentObj3.get("averagecpu"));
	UniqueObj3.put("MemoryUsed", ParentObj3.get("MemoryUsed"));
	
	System.out.println("uniqArrayuniqArray  "+UniqueObj3);

	// The launch directory mirrors the use-case layout, so App-Launch gets both a summary file and
	// a page file.
	File eachclick3 =  new File(filepath+SrNo+"/"+"App-Launch"+"/");
	if(!eachclick3.exists()) { eachclick3.mkdir(); }
	// file4 is the use-case-level summary and file5 is the page inside the App-Launch directory;
	// both receive identical content.
	File file4 = new File(filepath+SrNo+"/"+"App-Launch"+".json");
	File file5 = new File(filepath+SrNo+"/"+"App-Launch"+"/"+"App-Launch"+".json");
	
	file4.createNewFile();
	FileWriter fileWriter3 = new FileWriter(file4);
	fileWriter3.write(UniqueObj3.toJSONString());
	fileWriter3.flush();
	fileWriter3.close();
	
	// The second write repeats the same JSON text into the page-level file.
	file5.createNewFile();
	FileWriter fileWriter5 = new FileWriter(file5);
	fileWriter5.write(UniqueObj3.toJSONString());
	fileWriter5.flush();
	fileWriter5.close();
	
	
	}

/**
 * For each entry of map1 (a use case name mapped to its page names), writes one use-case summary
 * and one record per page, then the App-Launch records. Click files are consumed in numbering
 * order, starting at Click_01, one per page across all use cases in the map's iteration order. The
 * page lists must be ordered to match that numbering after sorting, and the Click file numbered
 * one past the last page must exist.
 */
public static void DeltaFindnew(Map<String,ArrayList<String>> map1,String SrNo,String SRpath,String filepath) throws IOException, ParseException
{
	// Shared across every use case and never reset, so each page takes the next click number.
	// Example: use cases with 3 and 2 pages use Click_01..03 and Click_04..05.
	int transactionprocessed = 1;

	Set<String> keyset = map1.keySet();
	Iterator<String> keySetIterator = keyset.iterator();
	while(keySetIterator.hasNext()){
	String usecasename = keySetIterator.next();
	System.out.println("usecasename:"+usecasename);
	ArrayList<String> pnames = map1.get(usecasename);
	// sort(null) orders the names naturally and sorts the caller's list in place. Page i of this
	// use case is paired with click number transactionprocessed+i, so the sorted order must match
	// the click order.
	pnames.sort(null);
	System.out.println("Tran:"+pnames.toString());

// %02d pads to two digits, so 1 becomes "01"; numbers of 100 and above are written in full.
String temp="Click_"+String.format("%02d", transactionprocessed);


	// The end file is the click following this use case's last page. Example:
	// transactionprocessed=1 and 3 pages give Click_04.
	String end="Click_"+String.format("%02d", transactionprocessed+pnames.size());
	String childpath_new=SRpath+"SRData/Usecase/"+temp+".json";
	System.out.println("Childpath:"+childpath_new);
	
	String parentpath_new=SRpath+"SRData/Usecase.json";
	System.out.println("parentpath_new:"+parentpath_new);
	String endpath_new=SRpath+"SRData/Usecase/"+end+".json";
	System.out.println("endpath_new:"+endpath_new);

	FileReader fr_new = new FileReader(parentpath_new);
	FileReader fr1_new = new FileReader(childpath_new);
	// The end file is opened even when the map has one use case, so it must exist, or
	// FileNotFoundException is thrown.
	FileReader fr2_new = new FileReader(endpath_new);

	JSONParser parser_new = new JSONParser();

	Object object_new = parser_new.parse(fr_new);
	Object childobj_new = parser_new.parse(fr1_new);
	Object endobj_new = parser_new.parse(fr2_new);
	fr_new.close(); fr1_new.close(); fr2_new.close();

	JSONObject ParentObj_new = (JSONObject)object_new;	
	JSONObject ChildObj_new = (JSONObject)childobj_new;
	JSONObject EndObj_new = (JSONObject)endobj_new;

	JSONObject UniqueObj_new = new JSONObject();
	JSONObject uniqCPU_new = new JSONObject();
	JSONObject uniqMemComprss_new = new JSONObject();
	JSONObject uniqMemFree_new = new JSONObject();
	JSONObject uniqMemUsed_new = new JSONObject();

	JSONObject CPUObject_new = (JSONObject) ParentObj_new.get("CPU");
	JSONObject ChildCPUobj_new = (JSONObject) ChildObj_new.get("CPU");
	JSONObject EndCPUObject_new = (JSONObject) EndObj_new.get("CPU");
	JSONObject MemComprssObj_new = (JSONObject) ParentObj_new.get("MemoryCompressed");
	JSONObject ChildMemComprssObj_new = (JSONObject) ChildObj_new.get("MemoryCompressed");
	JSONObject EndMemComprssObj_new = (JSONObject) EndObj_new.get("MemoryCompressed");
	JSONObject MemFreeObj_new = (JSONObject) ParentObj_new.get("MemoryFree");
	JSONObject ChildMemFreeObj_new = (JSONObject) ChildObj_new.get("MemoryFree");
	JSONObject EndMemFreeObj_new = (JSONObject) EndObj_new.get("MemoryFree");
	JSONObject MemUsedObj_new = (JSONObject) ParentObj_new.get("MemoryUsed");
	JSONObject ChildMemUsedObj_new = (JSONObject) ChildObj_new.get("MemoryUsed");
	JSONObject EndMemUsedObj_new = (JSONObject) EndObj_new.get("MemoryUsed");
	//CPU Calculation starts
	int sizefinal;

	//Calculate Max CPU value and average CPU
	
	// With a single use case the whole parent file is used, otherwise the range ends at the next use case's first click
	if(keyset.size()==1)
	sizefinal=CPUObject_new.size();
	else
	sizefinal=EndCPUObject_new.size();
	int maxcpulength_new = sizefinal;
	// Example with several use cases: Click_01 has 10 CPU samples and Click_04 has 40, so the use
	// case covers whole-run keys 11s..40s, written as 1s..30s.
	int mincpulength_new = ChildCPUobj_new.size()+1;
	double cpuSum_new = 0;
	double cpuAvg_new = 0;
	double cpuMax_new = 0;
	List<Double> cpuListMax_new = new ArrayList<Double>();

	int count_new=0;
	// Samples always come from the whole-run file; the child and end files supply only the bounds.
	for(int j=mincpulength_new;j<=maxcpulength_new;j++)
	{
		uniqCPU_new.put(j-(mincpulength_new-1)+"s", CPUObject_new.get(j+"s"));
		cpuSum_new=cpuSum_new+Double.parseDouble(CPUObject_new.get(j+"s").toString());
		count_new++;
		cpuListMax_new.add(Double.parseDouble(CPUObject_new.get(j+"s").toString()));
	}
	// An empty range (end count not above start count) gives NaN here, and the max below throws
	// NoSuchElementException.
	cpuAvg_new = cpuSum_new/count_new;


	cpuMax_new = Collections.max(cpuListMax_new);


	//CPU Calculation ends

	//Memory Compressed Calculation starts

	sizefinal=0;
	// The same single-versus-several choice is repeated for each series because every series has
	// its own sample count.
	if(keyset.size()==1)
	sizefinal=MemComprssObj_new.size();
	else
	sizefinal=EndMemComprssObj_new.size();
	
	count_new=0;
	int maxmemcmprrslength_new = sizefinal;
	int minChildMemComprss_new = ChildMemComprssObj_new.size()+1;

	double memCompSum_new=0;
	double memCompAvg_new=0;
	double memCompMax_new=0;
	List<Double> memCompListMax_new = new ArrayList<Double>();

	for(int j=minChildMemComprss_new;j<=maxmemcmprrslength_new;j++)
	{
		// Memory compressed slice for the whole use case, renumbered from "1s".
		uniqMemComprss_new.put(j-(minChildMemComprss_new-1)+"s", MemComprssObj_new.get(j+"s"));
		memCompSum_new=memCompSum_new+Double.parseDouble(MemComprssObj_new.get(j+"s").toString());
		count_new++;
		memCompListMax_new.add(Double.parseDouble(MemComprssObj_new.get(j+"s").toString()));

	}
	memCompAvg_new = memCompSum_new/count_new;

	memCompMax_new = Collections.max(memCompListMax_new);




	//Memory Compressed Calculation ends

	//Memory Free Calculation starts

sizefinal=0;
	if(keyset.size()==1)
	sizefinal=MemFreeObj_new.size();
	else
	sizefinal=EndMemFreeObj_new.size();
	count_new=0;
	// Free-memory upper bound, from the end click file or, for a single use case, the whole-run
	// file.
	int maxmemfreelength_new = sizefinal;
	int minChildMemfree_new = ChildMemFreeObj_new.size()+1;

	double memFreeSum_new=0;
	double memFreeAvg_new=0;
	double memFreeMax_new=0;
	List<Double> memFreeListMax_new = new ArrayList<Double>();

	for(int j=minChildMemfree_new;j<=maxmemfreelength_new;j++)
	{
		uniqMemFree_new.put(j-(minChildMemfree_new-1)+"s", MemFreeObj_new.get(j+"s"));
		memFreeSum_new=memFreeSum_new+Double.parseDouble(MemFreeObj_new.get(j+"s").toString());
		count_new++;
		memFreeListMax_new.add(Double.parseDouble(MemFreeObj_new.get(j+"s").toString()));

	}
	memFreeAvg_new = memFreeSum_new/count_new;

	memFreeMax_new = Collections.max(memFreeListMax_new);



	//Memory Free calculation ends

	//Memory Used calculation starts

sizefinal=0;
	if(keyset.size()==1)
	sizefinal=MemUsedObj_new.size();
	else
	sizefinal=EndMemUsedObj_new.size();
	count_new=0;
	// Memory-used upper bound, chosen by the same rule as the other series.
	int maxmemusedlength_new = sizefinal;
	int minChildMemused_new = ChildMemUsedObj_new.size()+1;

	double memUsedSum_new=0;
	double memUsedAvg_new=0;
	double memUsedMax_new=0;
	List<Double> memUsedListMax_new = new ArrayList<Double>();

	for(int j=minChildMemused_new;j<=maxmemusedlength_new;j++)
	{
		uniqMemUsed_new.put(j-(minChildMemused_new-1)+"s", MemUsedObj_new.get(j+"s"));
		memUsedSum_new=memUsedSum_new+Double.parseDouble(MemUsedObj_new.get(j+"s").toString());
		count_new++;
		memUsedListMax_new.add(Double.parseDouble(MemUsedObj_new.get(j+"s").toString()));

	}
	memUsedAvg_new = memUsedSum_new /count_new;

	memUsedMax_new = Collections.max(memUsedListMax_new);

	//Memory Used calculation ends


	UniqueObj_new.put("srNumber", SrNo);
	// The summary is labelled with the first page name after sorting, so the list needs at least
	// one entry or get(0) throws IndexOutOfBoundsException.
	UniqueObj_new.put("pagename", pnames.get(0));
	// Unlike the page records, the use-case summary takes totalduration from the whole-run file.
	UniqueObj_new.put("totalduration", ParentObj_new.get("totalduration"));
	UniqueObj_new.put("UsecaseName", usecasename);
	UniqueObj_new.put("averagememorycompressed", memCompAvg_new);
	UniqueObj_new.put("averagememoryfree", memFreeAvg_new);
	UniqueObj_new.put("averagememoryused", memUsedAvg_new);
	UniqueObj_new.put("maxmemorycompressed", memCompMax_new);
	UniqueObj_new.put("maxmemoryused", memUsedMax_new);
	UniqueObj_new.put("maxmemoryfree", memFreeMax_new);
	UniqueObj_new.put("maxcpu", cpuMax_new);
	UniqueObj_new.put("averagecpu", cpuAvg_new);
	UniqueObj_new.put("CPU", uniqCPU_new);
	UniqueObj_new.put("MemoryCompressed", uniqMemComprss_new);
	UniqueObj_new.put("MemoryFree", uniqMemFree_new);
	UniqueObj_new.put("MemoryUsed", uniqMemUsed_new);

	System.out.println("uniqArrayuniqArray  "+UniqueObj_new);

	File eachclick_new =  new File(filepath+SrNo+"/");
	if(!eachclick_new.exists()) { eachclick_new.mkdir(); }
	// Use-case summary file sits directly under the SrNo directory; the pages go into a directory
	// of the same name.
	File file_new = new File(filepath+SrNo+"/"+usecasename+".json");

	file_new.createNewFile();
	FileWriter fileWriter_new = new FileWriter(file_new);
	fileWriter_new.write(UniqueObj_new.toJSONString());
	fileWriter_new.flush();
	fileWriter_new.close();
	
	
	// Produces one record per page, each from a pair of consecutive click files.
	for (int i=0; i< pnames.size() ;i++)
	{
	// Example: transactionprocessed=3 pairs Click_03 (baseline) with Click_04 (samples).
	String chd="Click_"+String.format("%02d", transactionprocessed);
	String ppth="Click_"+String.format("%02d", transactionprocessed+1);
	String childpath = SRpath+"SRData/Usecase/"+chd+".json";
	String parentpath= SRpath+"SRData/Usecase/"+ppth+".json";


	FileReader fr = new FileReader(parentpath);
	FileReader fr1 = new FileReader(childpath);

	JSONParser parser = new JSONParser();

	Object object = parser.parse(fr);
	Object childobj = parser.parse(fr1);
	fr.close(); fr1.close();

	JSONObject ParentObj = (JSONObject)object;	
	JSONObject ChildObj = (JSONObject)childobj;

	JSONObject UniqueObj = new JSONObject();
	JSONObject uniqCPU = new JSONObject();
	JSONObject uniqMemComprss = new JSONObject();
	JSONObject uniqMemFree = new JSONObject();
	JSONObject uniqMemUsed = new JSONObject();

	JSONObject CPUObject = (JSONObject) ParentObj.get("CPU");
	JSONObject ChildCPUobj = (JSONObject) ChildObj.get("CPU");
	JSONObject MemComprssObj = (JSONObject) ParentObj.get("MemoryCompressed");
	JSONObject ChildMemComprssObj = (JSONObject) ChildObj.get("MemoryCompressed");
	JSONObject MemFreeObj = (JSONObject) ParentObj.get("MemoryFree");
	JSONObject ChildMemFreeObj = (JSONObject) ChildObj.get("MemoryFree");
	JSONObject MemUsedObj = (JSONObject) ParentObj.get("MemoryUsed");
	JSONObject ChildMemUsedObj = (JSONObject) ChildObj.get("MemoryUsed");

	//CPU Calculation starts


	//Calculate Max CPU value and average CPU


	int maxcpulength = CPUObject.size();
	// Page slice bounds: one past the earlier click's count, up to the later click's count.
	int mincpulength = ChildCPUobj.size()+1;
	double cpuSum = 0;
	double cpuAvg = 0;
	double cpuMax = 0;
	List<Double> cpuListMax = new ArrayList<Double>();

	int count=0;
	for(int j=mincpulength;j<=maxcpulength;j++)
	{
		uniqCPU.put(j-(mincpulength-1)+"s", CPUObject.get(j+"s"));
		cpuSum=cpuSum+Double.parseDouble(CPUObject.get(j+"s").toString());
		count++;
		cpuListMax.add(Double.parseDouble(CPUObject.get(j+"s").toString()));
	}
	// Per-page CPU average; an empty slice gives NaN here and then an exception at the max.
	cpuAvg = cpuSum/count;


	cpuMax = Collections.max(cpuListMax);


	//CPU Calculation ends

	//Memory Compressed Calculation starts

	count=0;
	int maxmemcmprrslength = MemComprssObj.size();
	int minChildMemComprss = ChildMemComprssObj.size()+1;

	double memCompSum=0;
	double memCompAvg=0;
	double memCompMax=0;
	List<Double> memCompListMax = new ArrayList<Double>();

	for(int j=minChildMemComprss;j<=maxmemcmprrslength;j++)
	{
		// Compressed-memory slice for the page, renumbered from "1s".
		uniqMemComprss.put(j-(minChildMemComprss-1)+"s", MemComprssObj.get(j+"s"));
		memCompSum=memCompSum+Double.parseDouble(MemComprssObj.get(j+"s").toString());
		count++;
		memCompListMax.add(Double.parseDouble(MemComprssObj.get(j+"s").toString()));

	}
	memCompAvg = memCompSum/count;

	memCompMax = Collections.max(memCompListMax);




	//Memory Compressed Calculation ends

	//Memory Free Calculation starts

	count=0;
	int maxmemfreelength = MemFreeObj.size();
	int minChildMemfree = ChildMemFreeObj.size()+1;

	double memFreeSum=0;
	double memFreeAvg=0;
	double memFreeMax=0;
	List<Double> memFreeListMax = new ArrayList<Double>();

	for(int j=minChildMemfree;j<=maxmemfreelength;j++)
	{
		// Free-memory slice for the page, taken from the later click file.
		uniqMemFree.put(j-(minChildMemfree-1)+"s", MemFreeObj.get(j+"s"));
		memFreeSum=memFreeSum+Double.parseDouble(MemFreeObj.get(j+"s").toString());
		count++;
		memFreeListMax.add(Double.parseDouble(MemFreeObj.get(j+"s").toString()));

	}
	memFreeAvg = memFreeSum/count;

	memFreeMax = Collections.max(memFreeListMax);



	//Memory Free calculation ends

	//Memory Used calculation starts

	count=0;
	int maxmemusedlength = MemUsedObj.size();
	int minChildMemused = ChildMemUsedObj.size()+1;
	double memUsedSum=0;
	double memUsedAvg=0;
	double memUsedMax=0;
	List<Double> memUsedListMax = new ArrayList<Double>();

	for(int j=minChildMemused;j<=maxmemusedlength;j++)
	{
		// Used-memory slice for the page, with keys renumbered from "1s".
		uniqMemUsed.put(j-(minChildMemused-1)+"s", MemUsedObj.get(j+"s"));
		memUsedSum=memUsedSum+Double.parseDouble(MemUsedObj.get(j+"s").toString());
		count++;
		memUsedListMax.add(Double.parseDouble(MemUsedObj.get(j+"s").toString()));

	}
	memUsedAvg = memUsedSum/count;

	memUsedMax = Collections.max(memUsedListMax);

	//Memory Used calculation ends


	UniqueObj.put("srNumber", SrNo);
	// The i-th sorted page name labels the pair Click_(start+i) and Click_(start+i+1).
	UniqueObj.put("pagename", pnames.get(i));
	// Page duration comes from the later click file of the pair.
	UniqueObj.put("totalduration", ParentObj.get("totalduration"));
	UniqueObj.put("UsecaseName", usecasename);
	UniqueObj.put("averagememorycompressed", memCompAvg);
	UniqueObj.put("averagememoryfree", memFreeAvg);
	UniqueObj.put("averagememoryused", memUsedAvg);
	UniqueObj.put("maxmemorycompressed", memCompMax);
	UniqueObj.put("maxmemoryused", memUsedMax);
	UniqueObj.put("maxmemoryfree", memFreeMax);
	UniqueObj.put("maxcpu", cpuMax);
	UniqueObj.put("averagecpu", cpuAvg);
	UniqueObj.put("CPU", uniqCPU);
	UniqueObj.put("MemoryCompressed", uniqMemComprss);
	UniqueObj.put("MemoryFree", uniqMemFree);
	UniqueObj.put("MemoryUsed", uniqMemUsed);

	System.out.println("uniqArrayuniqArray  "+UniqueObj);

	// Directory named after the use case; it lives inside the SrNo directory created for the
	// summary above.
	File eachclick =  new File(filepath+SrNo+"/"+usecasename);
	if(!eachclick.exists()) { eachclick.mkdir(); }
	File file = new File(filepath+SrNo+"/"+usecasename+"/"+pnames.get(i)+".json");

	file.createNewFile();
	FileWriter fileWriter = new FileWriter(file);
	fileWriter.write(UniqueObj.toJSONString());
	fileWriter.flush();
	fileWriter.close();
	
	// After the loop, the counter has advanced by the page count, so the next use case starts at
	// this one's end click file.
	transactionprocessed+=1;
	}
	
	}

// Runs once after all use cases and writes the same App-Launch copy of Click_01.json as DeltaFind.
final File srFolder3 = new File(SRpath+"SRData/Usecase/"+"Click_01.json");
FileReader fr3 = new FileReader(srFolder3);
JSONParser parser3 = new JSONParser();
Object object3 = parser3.parse(fr3);
fr3.close();
JSONObject ParentObj3 = (JSONObject)object3;

JSONObject UniqueObj3 = new JSONObject();
UniqueObj3.put("srNumber",SrNo );
// Fields are copied unchanged from Click_01.json; any key it lacks is stored as null.
UniqueObj3.put("totalduration", ParentObj3.get("totalduration"));
UniqueObj3.put("averagememorycompressed", ParentObj3.get("averagememorycompressed"));
UniqueObj3.put("averagememoryfree", ParentObj3.get("averagememoryfree"));
UniqueObj3.put("CPU",ParentObj3.get("CPU"));
UniqueObj3.put("maxmemorycompressed", ParentObj3.get("maxmemorycompressed"));
UniqueObj3.put("maxcpu", ParentObj3.get("maxcpu"));
UniqueObj3.put("maxmemoryused", ParentObj3.get("maxmemoryused"));
UniqueObj3.put("MemoryCompressed", ParentObj3.get("MemoryCompressed"));
UniqueObj3.put("UsecaseName", "App-Launch");
UniqueObj3.put("pagename", "App-Launch");
UniqueObj3.put("MemoryFree", ParentObj3.get("MemoryFree"));
UniqueObj3.put("averagememoryused", ParentObj3.get("averagememoryused"));
UniqueObj3.put("maxmemoryfree", ParentObj3.get("maxmemoryfree"));
UniqueObj3.put("averagecpu", ParentObj3.get("averagecpu"));
UniqueObj3.put("MemoryUsed", ParentObj3.get("MemoryUsed"));

System.out.println("uniqArrayuniqArray  "+UniqueObj3);

File eachclick3 =  new File(filepath+SrNo+"/"+"App-Launch"+"/");
if(!eachclick3.exists()) { eachclick3.mkdir(); }
// Summary file at the SrNo level; file5 below is the page-level copy inside the App-Launch
// directory.
File file4 = new File(filepath+SrNo+"/"+"App-Launch"+".json");
File file5 = new File(filepath+SrNo+"/"+"App-Launch"+"/"+"App-Launch"+".json");

file4.createNewFile();
FileWriter fileWriter3 = new FileWriter(file4);
fileWriter3.write(UniqueObj3.toJSONString());
fileWriter3.flush();
fileWriter3.close();

// Same JSON written a second time, so both layout levels hold the launch record.
file5.createNewFile();
FileWriter fileWriter5 = new FileWriter(file5);
fileWriter5.write(UniqueObj3.toJSONString());
fileWriter5.flush();
fileWriter5.close();


}
}
