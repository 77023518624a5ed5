/*
 * Builds a JSON summary of an iOS test run from the JSON files in a run directory and then
 * packages it. It computes CPU and memory averages and peaks for each use case, and CPU and memory
 * increases for each of its transactions. It adds response times, network details and a Pass/Fail
 * SLA flag, and writes the result as mongojson.json into a sibling "Zip" directory. zipfile then
 * copies converted screenshots and patched HAR files from the other sibling directories into Zip
 * and zips it into Zipped.zip. The destinationpath field carries the Zip directory between the two
 * methods, so createjsoniOSforclinic must run first.
 */
package com.zentelin.standaloneapp;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class PrepareJson {
	/**
	 * Holds the Zip directory path; createjsoniOSforclinic sets it just before calling zipfile,
	 * which reads it and returns "failure" while it is still the initial empty value.
	 */
	String destinationpath = "";

	public static void main(String[] args) {
		PrepareJson pj = new PrepareJson();
		pj.createjsoniOSforclinic("SR0352", "/Users/appuser/Documents/iOS_MobileClinicData/pettstore/SR0352/NFTmobile");
	}

	/**
	 * Produces no output at all unless the five required JSON files are present; read and parse
	 * errors are printed and end the run.
	 */
	@SuppressWarnings("unchecked")
	public void createjsoniOSforclinic(String SRnumber, String path) {
		// Becomes true once any matched transaction's response time exceeds resptimeval, and then
		// decides SLAMet.
		boolean stcheck = false;
		// Default threshold, replaced by userjson's responsetimemax when that key is present.
		long resptimeval = 5000;
		String temp;
		Calendar now = Calendar.getInstance();
		TimeZone timeZone = now.getTimeZone();
		JSONParser parser = new JSONParser();
		JSONObject ot = new JSONObject();
		if (new File(path + "/ios_final.json").exists() && new File(path + "/individual.json").exists() && new File(path + "/launch.json").exists()
				&& new File(path + "/response.json").exists() && new File(path + "/Result.json").exists()) {
			float initmemory = 0, initcpu = 0;
			try (FileReader iosreader = new FileReader(path + "/ios_final.json"); FileReader indvreader = new FileReader(path + "/individual.json");
					FileReader lnhreader = new FileReader(path + "/launch.json"); FileReader rspreader = new FileReader(path + "/response.json");
					FileReader rstreader = new FileReader(path + "/Result.json")) {

				// Device metadata comes from the optional userjson.json; without it, fixed sample
				// values are used.
				if (new File(path + "/userjson.json").exists()) {
					JSONObject usrjsn;
					try (FileReader usrreader = new FileReader(path + "/userjson.json")) {
						usrjsn = (JSONObject) parser.parse(usrreader);
					}

					ot.put("DeviceType", (String) usrjsn.get("DeviceType"));
					ot.put("AppSize", (String) usrjsn.get("Appsize"));
					ot.put("PackageName", (String) usrjsn.get("PackageName"));
					ot.put("DeviceName", (String) usrjsn.get("DeviceName"));
					ot.put("DeviceOS", (String) usrjsn.get("DeviceOS"));
					ot.put("Ram", (String) usrjsn.get("Ram"));
					ot.put("Cores", usrjsn.get("Cores"));
					ot.put("TimeZone", timeZone.getDisplayName());
					ot.put("NetworkBandwidth", (String) usrjsn.get("NetworkBandwidth"));
				if(	usrjsn.get("responsetimemax")!=null)
				{
					// json-simple returns whole numbers as Long, so this cast needs an integer in
					// the file.
					resptimeval= (long) usrjsn.get("responsetimemax");
				}
				} else {
					ot.put("DeviceType", "iOS");
					ot.put("AppSize", 25.0);
					ot.put("PackageName", "com.package.sample");
					ot.put("DeviceName", "Iphone");
					ot.put("DeviceOS", "ios 11");
					ot.put("Ram", "4 GB");
					ot.put("Cores", "8");
					ot.put("TimeZone", timeZone.getDisplayName());
					ot.put("NetworkBandwidth", "default");
				}

				JSONParser parse = new JSONParser();
				JSONArray iosfinal = (JSONArray) parse.parse(iosreader);
				JSONArray indvjsn = (JSONArray) parse.parse(indvreader);
				JSONArray lnhjsn = (JSONArray) parse.parse(lnhreader);
				JSONArray rspjsn = (JSONArray) parse.parse(rspreader);
				JSONArray rstjsn = (JSONArray) parse.parse(rstreader);
				// The baseline is the "1s" sample of the first use case whose name contains
				// "App-Launch"; later memory figures are measured against it.
				for (int i = 0; i < iosfinal.size(); i++) {
					JSONObject parsed = (JSONObject) iosfinal.get(i);
					if (parsed.get("UsecaseName").toString().contains("App-Launch")) {
						JSONObject data = (JSONObject) parsed.get("MemoryUsed");
						initmemory = Float.parseFloat(data.get("1s").toString());
						data = (JSONObject) parsed.get("CPU");
						initcpu = Float.parseFloat(data.get("1s").toString());
						break;
					}
				}
				// Runs when no launch use case was found, or when its first memory sample was 0.
				// The first entry's "1s" memory sample is then used instead.
				if (initmemory == 0) {

					JSONObject parsed = (JSONObject) iosfinal.get(0);
					parsed = (JSONObject) parsed.get("MemoryUsed");
					initmemory = Float.parseFloat(parsed.get("1s").toString());
					initcpu = Float.parseFloat(parsed.get("1s").toString());
				}

				JSONArray usecasearray = new JSONArray();
				for (int usecaseIndex = 0; usecaseIndex < iosfinal.size(); usecaseIndex++) {
					JSONObject tmp = (JSONObject) iosfinal.get(usecaseIndex);
					JSONObject UsecaseObject = new JSONObject();
					String Usecasename = (String) tmp.get("UsecaseName");
					UsecaseObject.put("UsecaseName", Usecasename);
					float maxcpu = 0, maxmemory = 0, avgmemory = 0, avgcpu = 0, val = 0;
					int memcount = 0, cpucount = 0;

					// "#.##" keeps at most two decimals, so 3.14159 becomes "3.14". Locale.ROOT
					// keeps '.' as the separator, so Float.parseFloat can read the text back.
					DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));

					JSONObject cpuused = (JSONObject) tmp.get("CPU");
					JSONObject memused = (JSONObject) tmp.get("MemoryUsed");

					Set<String> keys = cpuused.keySet();

					// Reads keys "1s" to "Ns" by building each name, so the samples must be
					// numbered without gaps. For {"1s":10,"2s":30,"3s":20}, the average is 20 and
					// the maximum is 30.
					for (int cpuIndex = 1; cpuIndex <= keys.size(); cpuIndex++) {
						val = Float.parseFloat(cpuused.get(cpuIndex + "s").toString());
						avgcpu = avgcpu + val;
						if (val > maxcpu) {
							maxcpu = val;
						}
						cpucount++;
					}

					// The raw CPU samples are stored unchanged, unlike memorydetails, which is
					// rebased.
					UsecaseObject.put("cpudetails", cpuused);
					avgcpu = (avgcpu / cpucount);

					temp = df.format(avgcpu);
					UsecaseObject.put("averagecpu", Float.parseFloat(temp));
					temp = df.format(maxcpu);
					UsecaseObject.put("maxcpu", Float.parseFloat(temp));

					keys = memused.keySet();
					JSONObject cptmem = new JSONObject();
					for (int memIndex = 1; memIndex <= keys.size(); memIndex++) {
						// memory relative to the launch baseline
						val = Float.parseFloat(memused.get(memIndex + "s").toString()) - initmemory;
						temp = df.format(val);
						// With a baseline of 200, a sample of 250.5 is stored as 50.5.
						cptmem.put(memIndex + "s", Float.parseFloat(temp));

						avgmemory = avgmemory + val;
						// maxmemory starts at 0, so it stays 0 when every sample is below the
						// baseline, while the average may be negative.
						if (val > maxmemory) {
							maxmemory = val;
						}
						memcount++;
					}
					UsecaseObject.put("memorydetails", cptmem);
					temp = df.format(maxmemory);
					UsecaseObject.put("maxmemory", Float.parseFloat(temp));
					avgmemory = (avgmemory / memcount);
					temp = df.format(avgmemory);
					UsecaseObject.put("averagememory", Float.parseFloat(temp));

					JSONArray Transactionarray = new JSONArray();

					// A transaction belongs to this use case when its pagename starts with the use
					// case name. A transaction can therefore fall under several use cases whose
					// names are prefixes of one another.
					for (int transactionIndex = 0; transactionIndex < indvjsn.size(); transactionIndex++) {

						JSONObject TransactionObject = new JSONObject();
						JSONObject transaction = (JSONObject) indvjsn.get(transactionIndex);
						String transactionname = (String) transaction.get("pagename");

						if (transactionname.startsWith(Usecasename)) {
							TransactionObject.put("TransactionName", transactionname);

							float tranmaxcpu = 0, tranmaxmemory = 0, inccpu = 0, incmem = 0;
							JSONObject trancpuused = (JSONObject) transaction.get("CPU");
							JSONObject tranmemused = (JSONObject) transaction.get("MemoryUsed");

							keys = trancpuused.keySet();

							for (int tranCpuIndex = 1; tranCpuIndex <= keys.size(); tranCpuIndex++) {

								val = Float.parseFloat(trancpuused.get(tranCpuIndex + "s").toString());
								if (val > tranmaxcpu) {
									tranmaxcpu = val;
								}
							}
							// The increase is the peak minus the first sample, floored at 0. With
							// 1s=15 and a peak of 40, the result is 25.
							inccpu = Float.parseFloat(trancpuused.get("1s").toString());
							if (tranmaxcpu - inccpu <= 0) {
								inccpu = 0;
							} else {
								inccpu = tranmaxcpu - inccpu;
							}
							temp = df.format(inccpu);
							TransactionObject.put("cpuincrease", Float.parseFloat(temp));

							temp = df.format(tranmaxcpu);
							TransactionObject.put("cpumax", Float.parseFloat(temp));

						keys = tranmemused.keySet();

							for (int tranMemIndex = 1; tranMemIndex <= keys.size(); tranMemIndex++) {

								val = Float.parseFloat(tranmemused.get(tranMemIndex + "s").toString()) - initmemory;
								if (val > tranmaxmemory) {
									tranmaxmemory = val;
								}
							}
							// The first sample is rebased and floored at 0 before being subtracted
							// from the rebased peak. With a baseline of 200, 1s=210 and a rebased
							// peak of 60, the increase is 50.
							incmem = Math.max(0, Float.parseFloat(tranmemused.get("1s").toString()) - initmemory);
							if (tranmaxmemory - incmem <= 0) {
								incmem = 0;
							} else {
								incmem = tranmaxmemory - incmem;
							}
							temp = df.format(incmem);
							TransactionObject.put("memoryincrease", Float.parseFloat(temp));
							temp = df.format(tranmaxmemory);
							TransactionObject.put("memorymax", Float.parseFloat(temp));

							// Only the first response entry whose usecasename equals the
							// transaction name is used. The Long cast needs an integer
							// responsetime.
							for (int rspIndex = 0; rspIndex < rspjsn.size(); rspIndex++) {
								JSONObject rsptrn = (JSONObject) rspjsn.get(rspIndex);
								rsptrn = (JSONObject) rsptrn.get("_source");
								if (rsptrn.get("usecasename").toString().equals(transactionname)) {
									TransactionObject.put("ResponseTime", rsptrn.get("responsetime"));
									// A single slow transaction is enough to fail the whole
									// report.
									if ((Long) rsptrn.get("responsetime") > resptimeval) {
										stcheck = true;
									}

									break;
								}
							}

							// Result.json is an array of objects keyed by use case name. Each
							// holds an array of objects keyed by transaction name, and a later
							// match overwrites earlier details.
							for (int rstIndex = 0; rstIndex < rstjsn.size(); rstIndex++) {
								JSONObject rsptrn = (JSONObject) rstjsn.get(rstIndex);

								if (rsptrn.containsKey(Usecasename)) {
									JSONArray netarr = (JSONArray) rsptrn.get(Usecasename);
									for (int netIndex = 0; netIndex < netarr.size(); netIndex++) {
										JSONObject netobj = (JSONObject) netarr.get(netIndex);
										if (netobj.containsKey(transactionname)) {
											netobj = (JSONObject) netobj.get(transactionname);
											TransactionObject.put("NetworkDetails", netobj.get("NetworkDetails"));
											TransactionObject.put("Recommendation", netobj.get("Recommendation"));

										}
									}

								}
							}
							Transactionarray.add(TransactionObject);
						}
					}
					UsecaseObject.put("Transactions", Transactionarray);
					usecasearray.add(UsecaseObject);
				}
				ot.put("Usecases", usecasearray);
				if (stcheck) {
					ot.put("SLAMet", "Fail");
				} else {
					ot.put("SLAMet", "Pass");
				}
				// The date text follows the JVM's default locale and time zone.
				ot.put("CreationDate", now.getTime().toLocaleString());
				System.out.println(ot.toJSONString());
				 // The Zip directory sits beside the run directory, so "/a/b/NFTmobile" gives
				 // "/a/b/Zip". A path without '/' gives the relative "Zip".
				 String destname = path.substring(0, path.lastIndexOf("/") + 1) + "Zip";
			    File destDir = new File(destname);
			    if (!destDir.exists()) {
			        // mkdir creates only the last path level; on failure nothing is written.
			        Boolean chk = destDir.mkdir();
			        if (!chk) {
			            System.out.println("Folder creation unsuccessful");
			            return;
			        }
			        System.out.println("Folder created successfully");
			    }
			    destinationpath=destname;
				try (FileWriter writer = new FileWriter(new File(destinationpath + "/mongojson.json"))) {
					writer.write(ot.toJSONString());
					writer.flush();
				}
				System.out.println(destname);
				zipfile();
			} catch (IOException | ParseException e) {
				e.printStackTrace();
			}
		}
	}

	  /**
	   * Returns "success" after writing Zipped.zip. It returns "failure" when destinationpath is
	   * unset, when mongojson.json is missing or when zipping throws.
	   */
	  public  String zipfile()
	  {
	    File fileToZip;
	    if (destinationpath!="" && new File(destinationpath+"/mongojson.json").exists())
	    {
	    	// basepath is the parent of Zip, which is the same directory that holds the run
	    	// directory.
	    	String basepath=destinationpath.substring(0, destinationpath.lastIndexOf("/"));
	    	File rootDir = new File(basepath);
	    	File [] fileList = rootDir.listFiles();
	    	for(File subDir : fileList)
	    	{
	    		// Every sibling directory is processed except those whose names contain one of
	    		// these substrings, which excludes Zip itself and the run directory.
	    		if(subDir.isDirectory() && !(subDir.getName().contains("AppLanuch") || subDir.getName().contains("NFTmobile")|| subDir.getName().contains("Zip") ||  subDir.getName().contains("screenshotdump")))
	    		{
	    			// Mirrors the sibling directory's name inside Zip, so its converted files are
	    			// zipped with the report.
	    			File zipDestDir = new File(destinationpath+"/"+subDir.getName());
	    			zipDestDir.mkdir();
	    			for(File entry : subDir.listFiles())
	    			{
	    				System.out.println(entry.getName());
	    				// JPEG has no alpha channel, so the image is redrawn on an RGB canvas with
	    				// a white background, and transparent pixels turn white.
	    				if(entry.getName().contains(".png"))
	    				{
	    					   try {
	    				            
	    				        	BufferedImage bufferedImage = ImageIO.read(new File(entry.getAbsolutePath()));
	    				            BufferedImage newBufferedImage = new BufferedImage(bufferedImage.getWidth(),
	    				                    bufferedImage.getHeight(), BufferedImage.TYPE_INT_RGB);
	    				            newBufferedImage.createGraphics().drawImage(bufferedImage, 0, 0, Color.WHITE, null);
	    				            // The extension is swapped, so "home.png" is written as
	    				            // "home.jpg".
	    				            ImageIO.write(newBufferedImage, "jpg", new File(zipDestDir.getAbsolutePath()+"/"+entry.getName().substring(0,entry.getName().lastIndexOf("."))+".jpg"));

	    				        } catch (IOException e) {
	    				        	e.printStackTrace();
	    				        }
	    					
	    					
	    				}
	    				else if(entry.getName().contains(".har"))
	    				{
	    					   try {
	    					           // replace null fields and add missing timing entries in the HAR
	    				        	String contents = new String(Files.readAllBytes(Paths.get(entry.getAbsolutePath())));
	    					           // These are regex replacements applied across the whole
	    					           // text, and each null value becomes an empty string.
	    					           contents = contents.replaceAll("\"redirectURL\":null", "\"redirectURL\":\"\"");
	    					           contents = contents.replaceAll("\"statusText\":null", "\"statusText\":\"\"");
	    					           contents = contents.replaceAll("\"mimeType\":null", "\"mimeType\":\"\"");
	    					           // Inserts blocked and _blocked_queueing at the start of
	    					           // every timings object.
	    					           contents = contents.replaceAll("\"timings\":\\{", "\"timings\":\\{\"blocked\":0,\"_blocked_queueing\":0,");
	    					          Files.write(Paths.get(zipDestDir.getAbsolutePath()+"/"+entry.getName().substring(0,entry.getName().lastIndexOf("."))+".har"), contents.getBytes());
	    				        }
	    					   catch (IOException e) {
	    				        	e.printStackTrace();
	    				        }
	    					
	    				}
	    				
	    			}
	    			// delete removes only an empty directory, so the mirror survives whenever a
	    			// file was written into it.
	    			zipDestDir.delete();
	    		}
	    	}
	    	// zip the destination directory into Zipped.zip under basepath
	        try (FileOutputStream fos = new FileOutputStream(basepath + "/Zipped.zip");
	            ZipOutputStream zipOut = new ZipOutputStream(fos)) {
	        	// Entry names start with the Zip directory's own name, such as
	        	// "Zip/mongojson.json".
	        	fileToZip = new File(destinationpath);
	        	zipFile(fileToZip, fileToZip.getName(), zipOut);
	        } catch (IOException e) {
	            e.printStackTrace();
	            // An I/O error leaves Zipped.zip incomplete.
	            return "failure";
 	        }
	    	

	       
	        return "success";
	    }
	    return "failure";

	    
	  }
	  /**
	   * Walks the tree recursively and skips hidden files and directories. Each directory gets an
	   * entry ending in "/" before its children are added.
	   */
	  private void zipFile(File fileToZip, String fileName, ZipOutputStream zipOut) throws IOException {
		    if (fileToZip.isHidden()) {
		        return;
		    }
		    if (fileToZip.isDirectory()) {
		        if (fileName.endsWith("/")) {
		            zipOut.putNextEntry(new ZipEntry(fileName));
		            zipOut.closeEntry();
		        } else {
		            zipOut.putNextEntry(new ZipEntry(fileName + "/"));
		            zipOut.closeEntry();
		        }
		        File[] children = fileToZip.listFiles();
		        for (File childFile : children) {
		            zipFile(childFile, fileName + "/" + childFile.getName(), zipOut);
		        }
		        return;
		    }
		    try (FileInputStream fis = new FileInputStream(fileToZip)) {
		    ZipEntry zipEntry = new ZipEntry(fileName);
		    zipOut.putNextEntry(zipEntry);
		    byte[] bytes = new byte[1024];
		    int length;
		    // read returns -1 at end of stream; a read of 0 bytes writes nothing and the loop
		    // continues.
		    while ((length = fis.read(bytes)) >= 0) {
		        zipOut.write(bytes, 0, length);
		    }
		    }
		}
}
