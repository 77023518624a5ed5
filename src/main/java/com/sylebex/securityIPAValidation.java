/*
 * Scans an iOS .ipa package and builds a JSON list of security findings by running shell scripts
 * and reading what they print. setValues must run first, because the script directory, the .ipa
 * path and the work directory are kept in static fields that every step reads. ipaValidation
 * unzips the package, takes the bundle name from payload/, converts its info.plist to sample.json,
 * and then calls plistparse. plistparse adds findings from the plist keys and from the crypt.sh
 * and otool.sh output to the shared jsarray, then writes that array to report.json. Because all
 * state is static, two scans at once would overwrite each other's fields.
 */
package com.sylebex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class securityIPAValidation {
	
	/**
	 * Bundle directory name such as "Foo.app"; set by ipaValidation and read by every later script
	 * call.
	 */
	static String appfilename ="";
	/**
	 * appfilename without its last four characters, so "Foo.app" becomes "Foo"; passed to the
	 * scripts as the binary name.
	 */
	static String appname = "";
	/**
	 * Directory prefix joined straight to "security/", so it needs a trailing separator:
	 * "/opt/tools/" gives "/opt/tools/security/crypt.sh".
	 */
	static String cmdPath = "";
	static String ipaPath = "";
	static String filePath = "";
	/**
	 * Findings shared by ipaValidation and plistparse; ipaValidation replaces it with a new array
	 * on each run, so earlier results are not carried over.
	 */
	static JSONArray  jsarray=new JSONArray();
	/**
	 * Uses the empty default paths unless setValues has run, so the scripts resolve against the
	 * working directory and "/payload/" resolves from the filesystem root.
	 */
	public static void main(String[] args) throws InterruptedException {
		ipaValidation();
	}
	
	public static void setValues(String cmd, String ipapath, String filepath) {
		cmdPath = cmd;
		ipaPath = ipapath;
		filePath = filepath;
		
	}

	 /**
	  * Steps must run in this order: plistToJSONConverter needs appfilename to locate info.plist,
	  * and plistparse needs the sample.json it writes. Returns the same array that is written to
	  * report.json.
	  */
	 public static JSONArray  ipaValidation() {

	        jsarray=new JSONArray();
	        ipaZipExtracter();
	        // the extracted .app bundle is the first .app entry under payload/
	        File folder = new File(filePath + "/payload/");
		    File[] listOfFiles = folder.listFiles((dir, name) -> name.endsWith(".app"));
		    	// Needs at least one .app entry; listFiles gives no fixed order, so with several
		    	// bundles the one chosen can vary.
		    	appfilename = listOfFiles[0].getName();
		    	appname = appfilename.substring(0, appfilename.length()-4);
		    	System.out.println(appfilename + " "+ appname);
		    	
	        plistToJSONConverter();
	        
	        plistparse();
	        
	        return  jsarray;
	    }
	
	/**
	 * Each vulnerability_set array holds, in order, the name, description, steps to reproduce and
	 * severity; indices 0 to 3 map to the JSON keys of the same meaning.
	 */
	public static void  plistparse() {
		
		String vulnerability_set2[] = {"Binary is not encrypted", "Without this encryption allows an attacker to get a greater understanding of the internal class structure and how the application binary works, and allows them to get the binary in a suitable state for reverse engineering."
				,"1. Tested using .ipa file. \n" + "2. Executed the command. \n" + 
			 "Otool –l -v SampleApp\\ Build | grep crypt \n" + 
				"3. cryptid value was 0 hence the application binary were found to be not encrypted.\n" +
				"" , "Low"};
		
		String vulnerability_set3[] = {"Usage of deprecated cryptographic algorithm and protocols", "The sensitive information in the application is stored in a keychain after encrypting with strong cryptographic algorithm. "
				+ "The usage of deprecated algorithms can lead to vulnerabilities such as Privacy violation, information theft, etc,."
				,"1. Tested using .ipa file \n" +"2. Executed the command \n" + "otool –Iv SampleApp\\ Build | grep -w _CC_MD5 and Otool –Iv SampleApp\\ Build"
						+ " | grep -w _CC_SHA1 \n" + "3. The result shows that MD5 and SHA1 are being used in the application", "Low"};
		
		String vulnerability_set4[] = {"Usage of deprecated API", 
				"APIs like strlen, memcpy, strcpymalloc, _strncpy, _gets, strcpy,"
				+ "  _fopen, etc. have been deprecated as they might lead to memory corruption and should not be used anymore. " 
				,"1. Tested using .ipa file \n" +"2. Executed the command \n" + "i)Otool –Iv SampleApp\\ Build | grep -w _memcpy \n"
				+ "ii) Otool –Iv SampleApp\\ Build | grep -w _strncpy \n"
				+ "iii)Otool –Iv SampleApp\\ Build | grep -w _strcpy \n"
				+ "iv)Otool –Iv SampleApp\\ Build | grep -w _strlen \n"
				+ "3. The result denotes that the deprecated APIs are being used", "Low"};
		
		String vulnerability_set5[] = {"Unneccesary Permission Requested by Application", 
				"An application may request permissions that are not essential for the functionality of " + 
				"the application and may be used maliciously by any other application or service on the device."  ,"1.Tested using .ipa file. \n" + 
					"2. Open info.plist file. \n" +"3.Check for information on permission and their reason. " 
					+"\n" ,"Medium"};
		
		
		
		String vulnerability_set6[] = {"Usage of Insecure random number generator", 
				"The application uses insecure random number generator, if they are being used to generate random numbers for sensitive information." ,
					"1. Tested using .ipa file. \n" + 
					"2. Executed the command. \n" + 
					"i)Otool –Iv SampleApp\\ Build | grep -w _srand \n" +
					"ii)Otool –Iv SampleApp\\ Build | grep -w _rand \n"+
					"3. The result denotes that the insecure random number generators are being used" ,"Low"};
		
		String vulnerability_set15[] = {"Exception in application Transport security", 
				"Allow Arbitrary Loads enabled in Application Transport Security of the application domain. Setting the key to 'YES' will opt-out of ATS and its associated security benefits." ,
				 "1. Extract the zipped .ipa file of MAC mobile application. " + 
						"\n" + "2. Check for info.plist file in the app folder. \n"  +
						"3. It is observed that the value of Allow Arbitrary Loads under App Transport Security attribute is set to 'YES'.\n" 
						,"Medium"};
		
		try (FileReader samplereader = new FileReader(filePath + "/sample.json")) {

			JSONParser parser = new JSONParser();
			
			Object obj = parser.parse(samplereader);

			JSONObject jo = (JSONObject) obj;

			File file = new File(filePath + "/report.json");

			// Does nothing if report.json already exists; the FileWriter below truncates it in
			// either case.
			file.createNewFile();

			FileWriter fw = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fw);

			JSONObject jsobject = new JSONObject();
			JSONObject jsobject1 = new JSONObject();
			String comment = "";

			// collect the permission usage descriptions from info.plist
			for (Object key : jo.keySet()) {

				String str = (String) key;

				boolean isFound = str.indexOf("Usage") != -1;

				if (isFound) {

					comment = comment + str + " : " + jo.get(str) + "\n ";

				}

			}
			System.out.println(comment);
			// The permission finding is added even when no "Usage" key was found, in which case
			// its comments are empty.
			jsobject1.put("vulnerabilityname", vulnerability_set5[0]);
			jsobject1.put("description", vulnerability_set5[1]);
			jsobject1.put("stepstoreproduce", vulnerability_set5[2]);
			jsobject1.put("comments", comment);
			jsobject1.put("severity", vulnerability_set5[3]);
			jsarray.add(jsobject1);
			try {
				// If the plist has no NSAppTransportSecurity dictionary or no
				// NSAllowsArbitraryLoads flag, the null causes an exception that the empty catch
				// absorbs, so only the ATS finding is skipped.
				JSONObject loads = (JSONObject)jo.get("NSAppTransportSecurity");
	            Boolean NSAllowsArbitraryLoads = (Boolean) loads.get("NSAllowsArbitraryLoads");
	            if(NSAllowsArbitraryLoads) {
	            	 System.out.println("NSAllowsArbitraryLoads : YES");
				jsobject.put("vulnerabilityname", vulnerability_set15[0]);
				jsobject.put("description", vulnerability_set15[1]);
				jsobject.put("stepstoreproduce", vulnerability_set15[2]);
				jsobject.put("comments", "");
				jsobject.put("severity", vulnerability_set15[3]);

				jsarray.add(jsobject);
	            }
			          
        } catch(Exception e) {        	
        	
        }

			String comments = "";

			ProcessBuilder processBuilder1 = new ProcessBuilder();

			// crypt.sh gets the bundle path and the binary name; each output line is gathered as
			// evidence.
			processBuilder1.command(cmdPath+"security/"+"crypt.sh", filePath + "/payload/" + appfilename, appname);

			try {

				Process process1 = processBuilder1.start();

				BufferedReader reader1 = new BufferedReader(new InputStreamReader(process1.getInputStream()));

				String line1 = "";

				while ((line1 = reader1.readLine()) != null) {

					comments = comments + line1 + "\n";

				}
				reader1.close();

			} catch (IOException e) {

				e.printStackTrace();

			}

			JSONObject jsobject3 = new JSONObject();

			// The encryption finding is added whether or not crypt.sh printed anything.
			jsobject3.put("vulnerabilityname", vulnerability_set2[0]);
			jsobject3.put("description", vulnerability_set2[1]);
			jsobject3.put("stepstoreproduce", vulnerability_set2[2]);
			jsobject3.put("comments", comments);
			jsobject3.put("severity", vulnerability_set2[3]);

			jsarray.add(jsobject3);

			comments = "";

			// Order matters: indices 0–1 form the hash group, 2–5 the memory API group and 6–7 the
			// random number group, matching the checks at 1, 5 and 7.
			String commands[] = { "_CC_MD5","_CC_SHA1" ,"_memcpy", "_strncpy","_strcpy","_strlen", "_srand" , "_rand" };

			// output is accumulated across symbols and reported per group at indices 1, 5 and 7
			for (int i = 0; i < commands.length; i++) {

				ProcessBuilder processBuilder = new ProcessBuilder();

				// otool.sh gets the bundle path, binary name and symbol; output lines are taken as
				// matches for that symbol.
				processBuilder.command(cmdPath+"security/"+"otool.sh", filePath + "/payload/" + appfilename, appname, commands[i]);

				try {

					Process process = processBuilder.start();

					BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

					String line = "";

					while ((line = reader.readLine()) != null) {

						comments = comments + line + "\n";

					}
					reader.close();

				} catch (IOException e) {

					e.printStackTrace();

				}
				// Empty output leaves comments empty and non-empty output is reset after
				// reporting, so each group's evidence stays separate: output for "_memcpy" alone
				// yields one memory API finding.
				if (i == 1) {

					if (!comments.isEmpty()) {

						JSONObject jsobject2 = new JSONObject();

						jsobject2.put("vulnerabilityname", vulnerability_set3[0]);
						jsobject2.put("description", vulnerability_set3[1]);
						jsobject2.put("stepstoreproduce", vulnerability_set3[2]);
						jsobject2.put("comments", comments);
						jsobject2.put("severity", vulnerability_set3[3]);

						jsarray.add(jsobject2);
						comments = "";
					}
				}

				if (i == 5) {

					if (!comments.isEmpty()) {
						JSONObject jsobject2 = new JSONObject();

						jsobject2.put("vulnerabilityname", vulnerability_set4[0]);
						jsobject2.put("description", vulnerability_set4[1]);
						jsobject2.put("stepstoreproduce", vulnerability_set4[2]);
						jsobject2.put("comments", comments);
						jsobject2.put("severity", vulnerability_set4[3]);

						jsarray.add(jsobject2);

						comments = "";
					}

				}

				if (i == 7) {

					if (!comments.isEmpty()) {
						JSONObject jsobject2 = new JSONObject();

						jsobject2.put("vulnerabilityname", vulnerability_set6[0]);
						jsobject2.put("description", vulnerability_set6[1]);
						jsobject2.put("stepstoreproduce", vulnerability_set6[2]);
						jsobject2.put("comments", comments);
						jsobject2.put("severity", vulnerability_set6[3]);

						jsarray.add(jsobject2);

						comments = "";
					}
				}
			}
			// Written only after all script calls finish; an exception before this point skips the
			// write, and the catch below prints its trace.
			bw.write(jsarray.toJSONString());

			bw.close();

		} catch (Exception e) {

			e.printStackTrace();

		}

	}
	
	public static void plistToJSONConverter() {

		ProcessBuilder processBuilder = new ProcessBuilder();

		// The script gets the output JSON path first and the plist path second, the reverse of the
		// order in which those paths are built in the code.
		processBuilder.command(cmdPath + "security/" + "plistJSONconverter.sh", filePath + "/sample.json",
				filePath + "/payload/" + appfilename + "/info.plist");

		try {

			Process process = processBuilder.start();

			StringBuilder output = new StringBuilder();

			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String line;

			// The loop ends when the script closes standard output, so plistparse reads
			// sample.json only after this point.
			while ((line = reader.readLine()) != null) {

				output.append(line + "\n");

			}

			reader.close();

		} catch (IOException e) {

			e.printStackTrace();

		}

	}
	
	 public static void ipaZipExtracter() {

	        ProcessBuilder processBuilder = new ProcessBuilder();

	        // unzipipa.sh gets the destination directory first and the .ipa path second; payload/
	        // is expected to appear under the destination.
	        processBuilder.command(cmdPath+"security/"+"unzipipa.sh", filePath,  ipaPath);


	        try {

	            Process process = processBuilder.start();

	            StringBuilder output = new StringBuilder();

	            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

	            String line;
	            while ((line = reader.readLine()) != null) {
	            	System.out.println(line);
	                output.append(line + "\n");
	            }
	           // Printed once the output stream ends, whatever exit status the script returns.
	           System.out.println("success");
	            reader.close();

	        } catch (IOException e) {

	            e.printStackTrace();

	        }

	    }
}
