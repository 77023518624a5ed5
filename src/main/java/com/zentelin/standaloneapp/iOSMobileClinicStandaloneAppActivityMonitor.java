/*
 * Runs one measured session against an iOS app, starting with startExecution, which loads
 * clinicconfig.properties and a per-request properties file into static fields, marks the request,
 * configures the activity collectors and starts the Charles proxy. The app launch and each
 * transaction are then bracketed by a start and a stop call. Each pair takes before ("b") and
 * after ("a") screenshots, opens and closes a proxy capture, downloads a HAR and records a
 * response time, reduced by deviation, into static JSON arrays. stopUsecase files the collected
 * transaction names under the usecase in the shared map. stopExecution or stopExecutionMem then
 * writes the report JSON files under filePath2. The Mem variants take an iteration counter and
 * flag, and skip proxy capture on repeat iterations.
 */
package com.zentelin.standaloneapp;

import MibeVex.CharlesPing;
import MibeVex.dirAndScreenshot;
import MibeVex.formatJsons;

import com.zentelin.collector.ActivityCollector;
import com.mobile.clinic.db.DBConnection;
import com.mobile.clinic.srcret.JsonfileParsing;
import com.mobile.clinic.srcret.SRDetails;
import com.sylebex.securityHarRulesValidation;
import com.sylebex.securityIPAValidation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class iOSMobileClinicStandaloneAppActivityMonitor {
	/**
	 * Current usecase name, set by startUsecase and appended to UsecaseNames once for every
	 * transaction stopped while it is current.
	 */
	String Usecase;
	/**
	 * Paths and device settings, static and so shared by every instance; those read from
	 * properties are filled by startExecution, which must run before the launch and transaction
	 * methods.
	 */
	public static String appiumUrl, packageName, launcherActivity, folderPath, apiUrl, phoneID, cmdPath, dmpPath,
					 udeviceid, platformVersion,charlspath,deviceName,platformName,appiumVersion,requestId,
					 filePath,filePath1,filePath2,apipath,automationName,scrnpath;
	static String host;
	static JSONArray value;

	/**
	 * Subtracted from every time passed to stopAppLaunch, stopTransaction and stopTransactionMem;
	 * e.g. a measured 3500 with deviation 500 is recorded as 3000.
	 */
	public static long deviation;
	public static int count = 0;
	static long launch_time=0;
	static Process process;
	/**
	 * SSpath is the directory of the per-request properties file and the root of every screenshot
	 * folder; SRpath is the root of SRData, where Usecase.json is moved from.
	 */
	static String SSpath,Location,SRpath,JettyPath,pushapi,apiurl;
	// Creating object of SRDetails class
	static SRDetails srdel = new SRDetails();
	// Creating array list object
	ArrayList<String> pages = new ArrayList<>();
	/**
	 * Accumulates one launch record per LaunchTime_StopforApp call; launch1 refers to this same
	 * array after stopAppLaunch.
	 */
	static JSONArray launcharray = new JSONArray();
	/**
	 * Numbers the moved Usecase.json files per instance: the first stop gives Click_01, the second
	 * Click_02.
	 */
	int click = 0;
	/**
	 * Holds the chip description under the key "iPhone"; removed and refilled on each launch.
	 */
	static JSONObject processor = new JSONObject();
	static JSONObject appdetails = new JSONObject();
	static JSONArray launch1 = null;
	static JSONObject launchtime;
	/**
	 * Entries of the form {"_source":{responsetime,usecasename}}, written to response.json and
	 * emptied by prepareReport.
	 */
	static JSONArray responsearray = new JSONArray();
	static Process p1;
	static ArrayList<String> UsecaseNames = new ArrayList<String>();
	/**
	 * Usecase name to sorted transaction names; read by prepareReport, securityRules and
	 * DeltaFindnew, and given one App-Launch entry by stopAppLaunch.
	 */
	static Map<String, ArrayList<String>> map = new HashMap<>();
	/**
	 * Transaction name to the result of apiAnalysisData.getdata, later merged into the report by
	 * updateResponse.
	 */
	static Map<String, String> apimap = new HashMap<>();
	/**
	 * Usecase-level collector; transaction-level figures go through actCollect, declared further
	 * down.
	 */
	static ActivityCollector usecaseCollect = new ActivityCollector();

	static int cores;

	static String securityrequired;
	static String ipalocation;

	/**
	 * Opens Terminal.app running Jetty.sh from JettyPath, which startExecution sets, so it must
	 * run first; p1 holds the handle of the open command.
	 */
	public void startJettyServer() {
		String str[] = {"open","-a","/Applications/Utilities/Terminal.app",JettyPath + "./Jetty.sh"};
		try {
			p1 = Runtime.getRuntime().exec(str);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists running JVMs with jps -lv and force-kills each one whose line contains "Jetty". The
	 * first token of the line is the process id, and each kill is awaited before reading on;
	 * stderr is merged into the same stream, so error lines are scanned too.
	 */
	public void stopJettyServer() {
		Process process = null;
		Process process1 = null;

		String str[] = {"/usr/bin/jps","-lv"};
		try {
			ProcessBuilder pb = new ProcessBuilder(str);
			pb.redirectErrorStream(true);
			process = pb.start();
			BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = input.readLine()) != null) {
				if(line.contains("Jetty")) {
					StringTokenizer st = new StringTokenizer(line);
					String i = st.nextToken();
					System.out.println(i);

					String str1[] = {"kill","-9",i};

					pb = new ProcessBuilder(str1);
					pb.redirectErrorStream(true);
					process1 = pb.start();
					process1.waitFor();
				}


			} 
			input.close();
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Depth-first: children are deleted before their directory because File.delete only removes
	 * empty directories; the message prints whether or not the delete succeeded.
	 */
	public static void recursiveDelete(File file) {
		//to end the recursive loop
		if (!file.exists())
			return;
		
		//if directory, go inside and call recursively
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				//call recursively
				recursiveDelete(f);
			}
		}
		//call delete to delete files and empty directory
		file.delete();
		System.out.println("Deleted file/folder: "+file.getAbsolutePath());
	}

	/**
	 * Counts srrequesttable rows with status 'Completed'; a COUNT query yields exactly one row,
	 * and 0 is returned if the query throws.
	 */
	public static int checker() {

		DBConnection db = new DBConnection();
		int check = 0;

		String query = "SELECT COUNT(*) as count FROM `mobileclinic`.`srrequesttable` where status = 'Completed'";
		try (Connection cn = db.getConnection();
			PreparedStatement preparedStatement = cn.prepareStatement(query);
			ResultSet rs = preparedStatement.executeQuery()) {

			rs.next();
			check = rs.getInt(1);

		}catch(SQLException e){
			e.printStackTrace();
		}
		return check;
	}

	/**
	 * Returns true after setup and false on an I/O error or interrupt. A missing responseTimeDev
	 * or cores key makes the number parsing throw, which this catch does not handle, so it reaches
	 * the caller.
	 */
	public Boolean startExecution(String appname, String packagename) {
		try {
			//Trigger the SR
			// **********************************************************************************************************************************
			//Reading configMobileClinic file and Store the dta to variables

			Properties properties1 = new Properties();
			FileInputStream propertyfile1 = new FileInputStream("clinicconfig.properties");
			properties1.load(propertyfile1);
			propertyfile1.close();

			// Working with Charles Connection
			// *******************************************************************************************************************************
			deviation = Long.parseLong(properties1.getProperty("responseTimeDev"));
			// Builds the per-request properties file from the template for this app and returns
			// its path; status is the request state used below to decide whether this is a fresh
			// run.
			String filename = srdel.saveTemplateForApp("clinicconfig.properties",properties1.getProperty("templatePath"),appname,packagename);
			String status = srdel.getSRRequesttotrigger();
			// **********************************************************************************************************************************
			Properties properties = new Properties();
			// Keeps the directory with its trailing slash: "/a/b/req.properties" gives p=4 and
			// SSpath "/a/b/"; a name with no slash gives p=-1 and an empty SSpath.
			int p = filename.lastIndexOf("/");
			SSpath = filename.substring(0, Math.min(filename.length(), p+1));
			System.out.println("directory:"+ SSpath);
			FileInputStream propertyfile = new FileInputStream( filename);
			properties.load(propertyfile);
			propertyfile.close();

			packageName = properties.getProperty("packageName");
			folderPath = properties.getProperty("folderPath");
			udeviceid = properties.getProperty("udeviceid");

			platformVersion = properties.getProperty("platformVersion");
			deviceName = properties.getProperty("deviceName");

			platformName = properties.getProperty("platformName");
			appiumVersion = properties.getProperty("appiumVersion");
			requestId = properties.getProperty("requestID");
			filePath1 = properties.getProperty("filePath1");
			filePath2 = properties.getProperty("filePath2");
			apipath = properties.getProperty("apipath");
			automationName = properties.getProperty("automationName");
			Location = properties.getProperty("Location");
			host = properties.getProperty("host");
			// These assign static fields of the proxy and screenshot helpers, so every later
			// capture uses paths from this request's file.
			CharlesPing.apppath = properties.getProperty("charlesAppPath");
			CharlesPing.path= properties.getProperty("charlesWorkingPath");
			dirAndScreenshot.path = properties.getProperty("idevicescreenshotPath");
			SRpath = properties.getProperty("SRPath");
			JettyPath = properties.getProperty("JettyPath");
			pushapi= properties.getProperty("pushapi");
			apiurl= properties.getProperty("apiurl");

			phoneID = properties.getProperty("phoneUDID");
			cmdPath = properties.getProperty("commandPath");
			dmpPath = properties.getProperty("dumpPath");

			cores = Integer.parseInt(properties.getProperty("cores"));

			// If condition to update the status only if the run is fresh
			if(!status.equalsIgnoreCase("InProgress") || status.equalsIgnoreCase("")) {
				srdel.updateSRRequest(requestId);

				//Updating the Status as COMPLETED
				srdel.updateSRRequestasCompleted(requestId);
			}

			// Both collectors receive the same command path, dump path, device, request and core
			// count.
			actCollect.setValues(cmdPath, dmpPath, phoneID,requestId,cores);
			usecaseCollect.setValues(cmdPath, dmpPath, phoneID,requestId,cores);

		//Charles Started
		// **********************************************************************************************************************************
		// Connecting charles
		CharlesPing.startCharles();
		
		//Clear Baseline
		actCollect.runBase();


		// securityrequired is read by stopExecution with toUpperCase, so stopExecution depends on
		// this method having run.
		securityrequired=properties.getProperty("securitytesting");
		ipalocation=properties.getProperty("ipafielocation");

		// Pauses 22 seconds in total before returning to the caller.
		Thread.sleep(20000);
		// **********************************************************************************************************************************
		Thread.sleep(2000);
		return true;
		}catch (IOException | InterruptedException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Takes the "b" screenshot, then opens and clears a Charles session so the capture holds only
	 * launch traffic, then starts the App-Launch collector transaction.
	 */
	public void startAppLaunch() {
		String path = SSpath+"App-Launch" + "/";
		
		//Capture Start Screenshot
				try {
					dirAndScreenshot.takescreenshot(path,"b");
					CharlesPing.Startconnection();
					CharlesPing.ClearCharles();
					actCollect.startTransaction("App-Launch");
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	}

	/**
	 * The adjusted time is recorded twice: as the launch time and as a response entry named
	 * App-Launch. The rest runs in order: move Usecase.json, "a" screenshot, stop capture, HAR
	 * download, final JSON, API data, and a map entry App-Launch→[App-Launch].
	 */
	public void stopAppLaunch(long time) {
		String path = SSpath+"App-Launch" + "/";
		time = time - deviation;
		launch1 = LaunchTime_StopforApp(time);
		responseTime_Stop("App-Launch", time);
		actCollect.stopTransaction();
		
		// Capture and analyse the charles data
		// ********************************************************************************************************************************
		try {
			// Files.move throws if Usecase.json is absent, which skips everything after it in this
			// block; %02d pads, so 7 becomes "07" and 123 stays "123".
			fileMove(SRpath+"SRData/Usecase.json",SRpath+"SRData/Usecase/Click_"+String.format("%02d", ++click)+".json");
			dirAndScreenshot.takescreenshot(path,"a");
			CharlesPing.Stopconnection();
			downloadName = CharlesPing.downloadhar(count,"App-Launch");
			CharlesPing.finalJson("App-Launch");
			apimap.put("App-Launch",apiAnalysisData.getdata(apipath));
			ArrayList<String> temp = new ArrayList<>();
			temp.add("App-Launch");
			map.put("App-Launch",temp);
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
		// ********************************************************************************************************************************
	}

	public void startUsecase(String usecase) {
		Usecase = usecase;
		usecaseCollect.startUsecase(usecase);
	}


	static String downloadName = "";
	static String resultjson = null;

	/**
	 * Order: open and clear the capture, take the "b" screenshot, start the collector transaction,
	 * then pause 1 second.
	 */
	public void startTransaction(String tname) {

		try {
			CharlesPing.Startconnection();
			CharlesPing.ClearCharles();


			String path = SSpath + tname + "/";
			// Screenshot capturing method
			// ***********************************************************************************************

				dirAndScreenshot.takescreenshot(path, "b");

			// **********************************************************************************************

			actCollect.startTransaction(tname);

			Thread.sleep(1000);

		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens a new capture only when sts is false or on the first iteration (ctr 1); later
	 * iterations with sts true reuse it, and no collector transaction is started here.
	 */
	public void startTransactionMem(String tname, int ctr, boolean sts) {
		try {
			//Charles Connection Started
               if (!sts || ctr == 1) {
				   CharlesPing.Startconnection();
				   CharlesPing.ClearCharles();
               }
			String path = SSpath + tname + "/";
			// Screenshot capturing method
			// ***********************************************************************************************

				dirAndScreenshot.takescreenshot(path, "b");

			// **********************************************************************************************
			Thread.sleep(2000);

		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the response time, stops the collector, closes the capture, downloads the HAR and
	 * takes the "a" screenshot. It then queues tname in pages for stopUsecase; unlike the Mem
	 * variant it moves no Usecase.json and adds nothing to apimap.
	 */
	public void stopTransaction(String tname, long time) {
		String path = SSpath + tname + "/";

		time = time-deviation;
		responseTime_Stop(tname, time);

		actCollect.stopTransaction();

		try {

			//Capture and analyse the charles data
			// ********************************************************************************************************************************
			CharlesPing.Stopconnection();
			downloadName = CharlesPing.downloadhar(count,tname);
				

			dirAndScreenshot.takescreenshot(path,"a");

			pages.add(tname);
			UsecaseNames.add(Usecase);
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}


	/**
	 * click and the Usecase.json move happen on every call, whereas the response time, HAR and API
	 * data are gathered under the same condition as startTransactionMem. A failed move skips the
	 * screenshot and the pages entry.
	 */
	public void stopTransactionMem(String tname, long time, int ctr, boolean sts) {
		String path = SSpath + tname + "/";

		time = time-deviation;
		click++;
		String temp = "Click_" + String.format("%02d", click);
		try {
			fileMove(SRpath+"SRData/Usecase.json",SRpath+"SRData/Usecase/"+temp+".json");
			if(!sts || ctr == 1) {
				responseTime_Stop(tname, time);

				//Capture and analyse the charles data
				// ********************************************************************************************************************************
				CharlesPing.Stopconnection();
				downloadName = CharlesPing.downloadhar(count,tname);
				apimap.put(tname,apiAnalysisData.getdata(apipath));
			}

			dirAndScreenshot.takescreenshot(path,"a");
			Thread.sleep(2000);
			pages.add(tname);
			UsecaseNames.add(Usecase);
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the queued transaction names and sorts them in natural String order, where
	 * "UC1_T02","UC1_T01" become "UC1_T01","UC1_T02" and "T10" sorts before "T2". The list is
	 * stored under the usecase, replacing any earlier entry of that name, and pages is cleared for
	 * the next usecase before a 10-second pause.
	 */
	public void stopUsecase(String usecase) {
		CharlesPing.finalJson(usecase);
		usecaseCollect.stopUsecase();
		ArrayList<String> temp = new ArrayList<>();

		for (Iterator itr=pages.iterator(); itr.hasNext();)
		{
			temp.add(itr.next().toString());
		}
		temp.sort(null);
		System.out.println("tran names:"+temp.toString());

		map.put(usecase,temp);
		System.out.println("Map:"+map.toString());
		pages.clear();
		try {
			Thread.sleep(10000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Same filing as stopUsecase without the pause; the final proxy JSON is built only under the
	 * same first-iteration condition as the captures.
	 */
	public void stopUsecaseMem(String usecase, int ctr, boolean sts) {
		usecaseCollect.stopUsecase();
		if (!sts || ctr == 1) {
			CharlesPing.finalJson(usecase);
		}
		ArrayList<String> temp = new ArrayList<>();

		for (Iterator itr=pages.iterator(); itr.hasNext();)
		{
			temp.add(itr.next().toString());
		}
		temp.sort(null);
		System.out.println("tran names:"+temp.toString());

		map.put(usecase,temp);
		System.out.println("Map:"+map.toString());
		pages.clear();
	}

	/**
	 * Stops the proxy, gathers the usecase JSON into resultjson, writes the report, validates it,
	 * and runs securityRules when securitytesting equals "true" in any case.
	 */
	public void stopExecution() {

		CharlesPing.stopCharles();


		// Generate JsonFile
		// ********************************************************************************************************************************
		String SRPath = filePath1;
		String SR = SRPath.substring(SRPath.lastIndexOf("/") + 1);

		resultjson = CharlesPing.Json_Usecase();
		prepareReport();

		//Json Validation

		formatJsons.validateresults(SSpath);

		if(securityrequired.toUpperCase().equals("TRUE")) {
			securityRules();
		}
	}

	/**
	 * Removes App-Launch from the shared map before DeltaFindnew, so only usecases reach it and
	 * any later reader of map no longer sees App-Launch. It then builds the report file, merges
	 * apimap into it and prepares the push data; the push happens only when pushapi is exactly
	 * "true", case-sensitive.
	 */
	public void stopExecutionMem(int ctr, boolean sts) {
		// Generate JsonFile
		// ********************************************************************************************************************************
		String SRPath = filePath1;
		String fileName = SRPath.substring(SRPath.lastIndexOf("/") + 1);
		CharlesPing.stopCharles();   
		resultjson = CharlesPing.Json_Usecase();
		//Generate Int Json
		JsonIndividual jsonObj = new JsonIndividual();
		String path = "";
		try {
			 // Directory of filePath1 with its trailing slash, e.g. "/x/y/SR0521" becomes "/x/y/".
			 path = filePath1.substring(0, SRPath.lastIndexOf("/") + 1);
			 System.out.println("before sending Map:"+map.toString());
			System.out.println("fileName:"+fileName);
			System.out.println("MemoryiOSMobileClinicStandaloneApp.SRpath"+SRpath);
			System.out.println("path"+path);
			map.remove("App-Launch");
			jsonObj.DeltaFindnew(map,fileName,SRpath,path);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		JsonfileParsing jsparsing = new JsonfileParsing();



		jsparsing.jsonFileCreationForApp(requestId,filePath2, responsearray, launch1,resultjson,apiUrl,filePath1,path);
		formatJsons.validateresults(SSpath);
		apiAnalysisData.updateResponse(filePath2,apimap);
		pushData da = new  pushData();
		da.createjsonforapi("iOS",requestId,"WIFI",Location,packageName,platformName,deviceName,filePath2 );

		if(pushapi.equals("true")){
			da.pushapi(apiurl,filePath2 + "apidatapush.json");
		}

	}

	/**
	 * Filled by prepareReport and cleared after writing, so a later report starts empty.
	 */
	static JSONArray usecaseArray = new JSONArray();
	static JSONArray tranArray = new JSONArray();
	static ActivityCollector actCollect = new ActivityCollector();


	/**
	 * findbaseline runs before any usecase or transaction data is read. For each map entry one
	 * usecase record is added, and one object {usecase:[{transaction:data},...]} in the map's
	 * sorted name order. stopAppLaunch must have run, since launch1 is written here.
	 */
	public static void prepareReport() {

		actCollect.findbaseline();

		Set<Map.Entry<String, ArrayList<String>>> mapSet = map.entrySet();
		Iterator<Map.Entry<String, ArrayList<String>>> itr = mapSet.iterator();

		while (itr.hasNext()) {

			Map.Entry<String, ArrayList<String>> entry = itr.next();

			usecaseArray.add(actCollect.usecaseJsonData(entry.getKey()));
			ArrayList<String> trannames = entry.getValue();

			JSONObject usecaseObject = new JSONObject();
			JSONArray tarray = new JSONArray();
			for (int i = 0; i < trannames.size(); i++) {
				JSONObject transaction = new JSONObject();
				transaction.put(trannames.get(i),actCollect.TransactionJsonData(trannames.get(i)));
				tarray.add(transaction);
			}

			usecaseObject.put(entry.getKey(),tarray);
			tranArray.add(usecaseObject);
		}


		//Files print
		try {

			// Writes five files under filePath2: response, launch, usecase details, transaction
			// data and Result.
			FileWriter fw = new FileWriter(new File(filePath2 + "response.json"));
			fw.write(responsearray.toJSONString());
			fw.flush();
			fw.close();

			fw = new FileWriter(new File(filePath2 + "launch.json"));
			fw.write(launch1.toJSONString());
			fw.flush();
			fw.close();


			fw = new FileWriter(new File(filePath2 + "usecasedetails.json"));
			fw.write(usecaseArray.toJSONString());
			fw.flush();
			fw.close();

			fw = new FileWriter(new File(filePath2 + "TransactionData.json"));
			fw.write(tranArray.toJSONString());
			fw.flush();
			fw.close();


			fw = new FileWriter(new File(filePath2 + "Result.json"));
			fw.write(resultjson);
			fw.flush();
			fw.close();

			responsearray.clear();
			// launch1 is the same array as launcharray, so this also empties launcharray.
			launch1.clear();
			usecaseArray.clear();
			tranArray.clear();
			resultjson = "";

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches deviceName against the fixed table ignoring case, e.g. "IPHONE 7" gets the quad-core
	 * entry; an unmatched name leaves Processordetails null. App size is the IPA file length in
	 * bytes divided by 1024 twice and rounded, so 52,428,800 bytes gives 50; a missing file has
	 * length 0 and gives 0.
	 */
	public static JSONArray LaunchTime_StopforApp(long t) {

		launch_time = t;

		//Device detail updated here

		Map<String, String> device = new HashMap<String, String>();
		device.put("devicename", deviceName);
		System.out.println("---------------"+device);

		Map<String, String> cpu = new HashMap<String, String>();
		cpu.put("iphone 6", "1.1-1.5 GHz dual-core Typhoon");
		cpu.put("iphone 6 Plus", "1.1-1.5 GHz dual-core Typhoon");
		cpu.put("iphone 6S", "1.85 GHz dual-core Twister");
		cpu.put("iphone 6S Plus", "1.85 GHz dual-core Twister");
		cpu.put("iphone 7", "2.34 GHz quad-core (2x Hurricane + 2x Zephyr");
		cpu.put("iphone 7 Plus", "2.34 GHz quad-core (2x Hurricane + 2x Zephyr");
		cpu.put("iphone 8", "2.4 GHz hexa-core (2x Monsoon + 4x Mistral");
		cpu.put("iphone 8 Plus", "2.4 GHz hexa-core (2x Monsoon + 4x Mistral");
		cpu.put("iphone X", "2.4 GHz hexa-core (2x Monsoon + 4x Mistral");

		processor.remove("iPhone");
		// device holds the one deviceName entry, so the outer loop runs once.
		for (Map.Entry<String, String> checkphone : device.entrySet()) {

			for (Map.Entry<String, String> findkey : cpu.entrySet()) {

				if (checkphone.getValue().equalsIgnoreCase(findkey.getKey())) {
					processor.put("iPhone", findkey.getValue());
				}

			}
		}		      
		if (processor.get("iPhone") == null) {
			System.out.println("***Unable to find processor details***");
		}

		System.out.println("*************"+processor.get("iPhone"));
		File appsize=new File(ipalocation);
		double size = appsize.length();
		double kb = size / 1024;
		double mb = kb / 1024;
		System.out.println("appsize"+Math.round(mb)+"MB");
		appdetails.put("Appdetails",Math.round(mb));
		System.out.println("appsize"+appdetails);

		launchtime = new JSONObject();
		launchtime.put("launchtime", launch_time);
		launchtime.put("deviceName", deviceName);
		launchtime.put("platformName", "iOS");
		launchtime.put("appsize",appdetails);
		launchtime.put("platformVersion", platformVersion);
		launchtime.put("Processordetails", processor.get("iPhone"));
		launchtime.put("packagename", packageName);

		launcharray.add(launchtime);
		return launcharray;
	}

	/**
	 * Appends one wrapped entry and returns the shared array itself.
	 */
	public static JSONArray responseTime_Stop(String element, long time) {

		JSONObject response = new JSONObject();
		response.put("responsetime", time);
		response.put("usecasename", element);
		JSONObject temp = new JSONObject();
		temp.put("_source", response);
		responsearray.add(temp);
		return responsearray;
	}


	/**
	 * Without REPLACE_EXISTING, Files.move throws if the target already exists or the source is
	 * missing; the exception goes to the caller.
	 */
	public static void fileMove(String scrspath, String newPath) throws IOException {

		//Move file to new directory
		Path temp = Files.move(Paths.get(scrspath),Paths.get(newPath));

		if(temp != null)
		{
			System.out.println("File renamed and moved successfully");
		}
		else
		{
			System.out.println("Failed to move the file");
		}
	}

	/**
	 * Overwrites any existing target because of REPLACE_EXISTING.
	 */
	public static void harCopy(String scrspath, String newPath) throws IOException {

		//Copy file to new location
		Path temp = Files.copy(Paths.get(scrspath),Paths.get(newPath),StandardCopyOption.REPLACE_EXISTING);

		if(temp != null)
		{
			System.out.println("har File renamed and moved successfully");
		}
		else
		{
			System.out.println("Failed to move the file");
		}
	}

	/**
	 * Sets a fixed proxy path, map, report paths and IPA location, then runs securityRules alone,
	 * without startExecution, so cmdPath is still null here.
	 */
	public static void main (String[] args) throws InterruptedException {

		CharlesPing.path = "/Users/tester/Documents/Charles_ProxyData";
		ArrayList<String> trannames = new ArrayList<>();
		trannames.add("App-Launch")	;
		map.put("App-Launch",trannames);
		trannames = new ArrayList<>();
		trannames.add("UC1_T01_Product")	;
		map.put("UC1",trannames);

		filePath1="/Users/tester/Documents/iOS_MobileClinicData/amazon/SR0521";
		filePath2=filePath1+"/NFTmobile/";
		ipalocation="/Users/tester/Desktop/mobileapp/SelfcareApp.iOS.ipa";
		securityRules();

	}

	/**
	 * For every transaction name in map, copies dump/<name>.har into filePath1/har when it exists
	 * and stores its validation result under the name. IPA validation runs only if the IPA file
	 * exists, else an empty array is used. All findings are tallied by severity into IssueSummary,
	 * and everything is written to Security.json under filePath2.
	 */
	public static void securityRules() {
		Set<Map.Entry<String, ArrayList<String>>> mapSet = map.entrySet();
		Iterator<Map.Entry<String, ArrayList<String>>> itr = mapSet.iterator();

		securityHarRulesValidation.dumppath = CharlesPing.path+"/"+"dump"+"/";

		//To have har files of tranasaction page
		File directory = new File(filePath1+"/har");  // dir path to create

		if (!directory.exists()) { // create if not exist
			// mkdir creates only the last level, so filePath1 must already exist.
			directory.mkdir();
		}
		JSONObject Harresult = new JSONObject();
		JSONObject securityResult = new JSONObject();

		System.out.println("security"+map.toString());
		while (itr.hasNext()) {
			Map.Entry<String, ArrayList<String>> tranmap = itr.next();
			ArrayList<String> trannames = tranmap.getValue();
			System.out.println("tran"+tranmap.toString());
			for (int i = 0; i < trannames.size(); i++) {
				File check = new File(securityHarRulesValidation.dumppath+trannames.get(i)+".har");
				if(check.exists()){
					try {
						harCopy(securityHarRulesValidation.dumppath+trannames.get(i)+".har",filePath1+"/har/"+trannames.get(i)+".har");
						Harresult.put(trannames.get(i),securityHarRulesValidation.harValidation(trannames.get(i)));
						System.out.println("Har result: "+Harresult.toJSONString());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			System.out.println("has next"+itr.hasNext());
		}

		securityResult.put("HarValidation",Harresult);

		File ipaloc = new File(ipalocation);
		JSONArray ipaarray = new JSONArray();
		if(ipaloc.exists()){
			securityIPAValidation.setValues(cmdPath,ipalocation,filePath1);
			ipaarray = securityIPAValidation.ipaValidation();
		}
		securityResult.put("IPAValidation",ipaarray);


		//IssueSummary

		JSONObject harjson = (JSONObject) securityResult.get("HarValidation");
		int high =0;
		int medium=0;
		int low=0;
		int informative=0;

		for (int i = 0; i < ipaarray.size(); i++) {

			JSONObject obj = (JSONObject) ipaarray.get(i);

			// Severity is compared in upper case, and values outside the four cases are not
			// counted; e.g. IPA findings HIGH and low plus one HAR finding High give HIGH 2, LOW
			// 1.
			switch (obj.get("severity").toString().toUpperCase()) {
				case "HIGH":
					high++;
					break;
				case "MEDIUM":
					medium++;
					break;
				case "LOW":
					low++;
					break;
				case "INFORMATIVE":
					informative++;
					break;
			}
		}


		// Each HAR validation result is read as a JSONArray of objects carrying a severity field.
		Iterator<Map.Entry<String,JSONArray>> haritr = harjson.entrySet().iterator();
		while (haritr.hasNext()) {
			Map.Entry<String,JSONArray> headerval = haritr.next();
			JSONArray hararray = headerval.getValue();

			for (int i = 0; i < hararray.size(); i++) {

				JSONObject obj = (JSONObject) hararray.get(i);
				switch (obj.get("severity").toString().toUpperCase()) {
					case "HIGH":
						high++;
						break;
					case "MEDIUM":
						medium++;
						break;
					case "LOW":
						low++;
						break;
					case "INFORMATIVE":
						informative++;
						break;
				}
			}
		}
		JSONObject issuesummary = new JSONObject();
		issuesummary.put("HIGH",high);
		issuesummary.put("MEDIUM",medium);
		issuesummary.put("LOW",low);
		issuesummary.put("INFORMATIVE",informative);

		securityResult.put("IssueSummary",issuesummary);

		try {

			FileWriter fw = new FileWriter(new File(filePath2 + "Security.json"));
			fw.write(securityResult.toJSONString());
			fw.flush();
			fw.close();
		} catch(IOException e){
			e.printStackTrace();
		}
	}

}
