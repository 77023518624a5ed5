/*
 * Drives a measured session against an iOS app and collects its timings, screenshots and captured
 * traffic. startExecution must run first: it reads clinicconfig.properties, has SRDetails write a
 * per-app properties file, copies device and tool paths from that file into static fields, and
 * starts Charles. Callers then bracket the app launch, each use case and each transaction with
 * start and stop calls. These take before and after screenshots, reset or stop the Charles
 * capture, download a HAR, rename the pending Usecase.json to a numbered Click file and record a
 * response time. stopExecution or stopExecutionMem then passes the shared map, launch details and
 * response times to the JSON builders.
 */
package com.zentelin.standaloneapp;

import MibeVex.CharlesPing;
import MibeVex.dirAndScreenshot;
import MibeVex.formatJsons;

import com.mobile.clinic.db.DBConnection;
import com.mobile.clinic.srcret.JsonfileParsing;
import com.mobile.clinic.srcret.SRDetails;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class iOSMobileClinicStandaloneAppV1_withoutapi 
{
	public static String packageName;
	public static String folderPath;
	public static String launcherActivity;

	public static String udeviceid;
	public static String platformVersion;
	public static String deviceName;
	public static String platformName;
	public static String appiumVersion;
	public static String appiumUrl;
	
	public static String charlspath;
	public static String filePath;
	public static String filePath1;	
	public static String apipath;
    public static String filePath2;
	public static String scrnpath;
	public static String apiUrl;
	/**
	 * Holds the output of CharlesPing.Json_Usecase, set during stopExecution and passed on to
	 * jsonFileCreationForApp.
	 */
	static String resultjson=null;
	static String downloadName="";
	static String host;
	static JSONArray value;
	public static String automationName;
	public static String requestId;
	/**
	 * Starts at 0 and is passed to every downloadhar call; nothing in this class changes it.
	 */
	public static int count=0;
	static Process process;
	
	/**
	 * Directory of the per-app properties file, including its trailing slash; each screenshot
	 * folder is this path plus the launch or transaction name.
	 */
	static String SSpath; 
	static String Location;
	static SRDetails srdel= new SRDetails();
	/**
	 * Transaction names recorded since the last stopUsecase; it is per instance, while the map it
	 * feeds is static.
	 */
	ArrayList<String> pages=new ArrayList<String>();
	static JSONArray launcharray=new JSONArray();
	/**
	 * Per-instance counter behind the Click_NN file names; each stop call raises it by one before
	 * the move, so the first file is Click_01.
	 */
	int  click=0;
	static	JSONObject processor=new JSONObject();
	static  JSONObject appdetails=new JSONObject();
	static JSONArray launch1;
    static JSONObject launchtime;
    
    static long launch_time=0;
    
    /**
     * Read from responseTimeDev and subtracted from every measured time, e.g. 3500 with a
     * deviation of 500 is recorded as 3000.
     */
    public static long deviation;
	/**
	 * Static and never cleared here, so it gains one entry for every recorded response time in the
	 * process.
	 */
	static JSONArray responsearray = new JSONArray();
	static ArrayList<String> UsecaseNames = new ArrayList<String>();
	String Usecase;
	static Process p1;
	static String SRpath;
	static String JettyPath;
	static String ipalocation;
	
	/**
	 * Use case name mapped to its sorted transaction names; stopping a use case with a name
	 * already present replaces the earlier list.
	 */
	static Map<String,ArrayList<String>> map=new HashMap<String, ArrayList<String>>();
	/**
	 * Passed to apiAnalysisData.updateResponse in stopExecution; nothing in this class adds
	 * entries to it.
	 */
	static Map<String,String> apimap=new HashMap<String, String>();
	static String pushapi;
	static String apiurl;
	/**
	 * JettyPath is set in startExecution and is joined directly to "./Jetty.sh", so it needs a
	 * trailing slash, e.g. "/opt/jetty/" gives "/opt/jetty/./Jetty.sh". The process handle is kept
	 * in p1.
	 */
	public void startJettyServer()
	{
		String[] command = {"open", "-a", "/Applications/Utilities/Terminal.app",JettyPath+"./Jetty.sh"};

		try {
			p1 = Runtime.getRuntime().exec(command);
			
		} catch (IOException e) {
			e.printStackTrace();

		}
	}
	
	/**
	 * Lists the running JVMs with jps and sends kill -9 to each one whose line contains "Jetty",
	 * waiting for each kill to finish before reading the next line.
	 */
	public void stopJettyServer()
 	{
	    Process process =null; 
		Process process1;
	    String pid="";
 		BufferedReader reader;  	
 		String[] command = {"/usr/bin/jps", "-lv"};
  	
 		try 
 		{	
 		ProcessBuilder builder = new ProcessBuilder(command);	
 		// Merges stderr into stdout, so the single reader drains all of jps's output.
 		builder.redirectErrorStream(true);
 		process =builder.start();		
 		reader = new BufferedReader (new InputStreamReader(process.getInputStream()));
 		String line;
 		while ((line = reader.readLine()) != null)
 		{        
 			if(line.contains("Jetty"))
 			{
 				StringTokenizer st = new StringTokenizer(line);
 				// jps prints the process id as the first token of each line.
 				pid = st.nextToken();			
 				System.out.println(pid);
 				String[] command1 = {"kill", "-9",pid};
 			    ProcessBuilder builder1 = new ProcessBuilder(command1);	
 		 		builder1.redirectErrorStream(true);
 		 		process1 =builder1.start();	
 		 		process1.waitFor();
 			}
 		}
 		reader.close();
		}
 		catch (IOException | InterruptedException e) 
 		
 		{		
 			e.printStackTrace();
 		}        
 	}
	
	/**
	 * Deletes depth first, because a directory can only be deleted once it is empty. A path that
	 * does not exist returns at once, and the result of delete is not checked before printing.
	 */
	public static void recursiveDelete(File file) 
	{
	    //to end the recursive loop
	    if (!file.exists())
	        return;
	      
	    //if directory, go inside and call recursively
	    if (file.isDirectory()) {
	        for (File f : file.listFiles()) 
	        {
	            //call recursively
	            recursiveDelete(f);
	        }
	    }
	    //call delete to delete files and empty directory
	    file.delete();
	    System.out.println("Deleted file/folder: "+file.getAbsolutePath());
	}
	
	/**
	 * Counts requests with status Completed. A failed query is only printed, so the method then
	 * returns 0.
	 */
	public static int checker()
	{
		int check = 0;
   	 	DBConnection db = new DBConnection();
   	 	try (Connection cn = db.getConnection();
   	 		PreparedStatement preparedStatement = cn.prepareStatement("SELECT COUNT(*) as count FROM `mobileclinic`.`srrequesttable` where status = 'Completed'");
   	 		ResultSet rs = preparedStatement.executeQuery())
   	 	{
   	 		// COUNT(*) always yields exactly one row, and next moves the cursor onto it.
   	 		rs.next();
   	 		check = rs.getInt(1);
   	 	}
   	 	catch (SQLException e)
   	 	{
   	 		e.printStackTrace();
   	 	}
   	 	return check;
	}
	
	/**
	 * Configuration is read in two stages: the shared file supplies the deviation, folderPath and
	 * template path, and saveTemplateForApp returns the per-app file that supplies everything
	 * else. IO or interrupt failures return false. A missing or non-numeric responseTimeDev makes
	 * parseLong throw NumberFormatException, which propagates.
	 */
	public Boolean startExecution(String appname,String packagename)
	{
		try 
		{	
			Properties properties1=new Properties();	
			FileInputStream propertyfile1=new FileInputStream("clinicconfig.properties");
			properties1.load(propertyfile1);
			propertyfile1.close();
			
			deviation=Long.parseLong(properties1.getProperty("responseTimeDev"));
			
			srdel.filepath =properties1.getProperty("folderPath");
			String filename = srdel.saveTemplateForApp("clinicconfig.properties", properties1.getProperty("templatePath"),appname,packagename);
			String status = "InProgress";
			
			Properties properties=new Properties();
			// Keeps everything up to the last slash, e.g. "/data/app/cfg.properties" gives
			// "/data/app/". A name without a slash gives an empty SSpath, so folders are resolved
			// against the working directory.
			int p=filename.lastIndexOf("/");
			SSpath=filename.substring(0, Math.min(filename.length(), p+1));
			System.out.println("directory:"+SSpath);
			FileInputStream propertyfile=new FileInputStream(filename);
			properties.load(propertyfile);
			propertyfile.close();
        	  
	       	packageName=properties.getProperty("packageName");
	       	folderPath=properties.getProperty("folderPath");
	       	udeviceid=properties.getProperty("udeviceid");
	       	platformVersion=properties.getProperty("platformVersion");
	       	deviceName=properties.getProperty("deviceName");
	       	platformName=properties.getProperty("platformName");
	       	appiumVersion=properties.getProperty("appiumVersion");	       		       	
	       	requestId=properties.getProperty("requestID");			
			filePath1=properties.getProperty("filePath1");
			filePath2=properties.getProperty("filePath2");
			automationName=properties.getProperty("automationName");
			host=properties.getProperty("host");
			CharlesPing.apppath=properties.getProperty("charlesAppPath");			
			CharlesPing.path=properties.getProperty("charlesWorkingPath");
			dirAndScreenshot.path=properties.getProperty("idevicescreenshotPath");
			SRpath=properties.getProperty("SRPath");
			JettyPath=properties.getProperty("JettyPath");
			ipalocation=properties.getProperty("ipafielocation");
			
			if(status.equalsIgnoreCase("InProgress"))
			{
				status.equalsIgnoreCase("");
			}
			
					
			// Charles is started before the 22 seconds of sleeps, and only then does the method
			// return true.
			CharlesPing.startCharles();
			Thread.sleep(20000);				
		 	Thread.sleep(2000);
		 	
			return true;
		}
		catch (IOException | InterruptedException e) 
		{			
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Takes the "b" screenshot first, then opens and clears the capture, so the recording holds
	 * only launch traffic.
	 */
	public void startAppLaunch()
	{
		String path = SSpath+"App-Launch/";
		
		try {
			dirAndScreenshot.takescreenshot(path,"b");
			CharlesPing.Startconnection();
			CharlesPing.ClearCharles();
			
		} 
		catch (InterruptedException | IOException e) 
		{
			e.printStackTrace();
		} 
	}
	
	/**
	 * The launch time, minus the deviation, is recorded both as launch details and as a response
	 * entry. If Usecase.json is missing or the Click file already exists, Files.move throws, and
	 * the after screenshot, capture stop and HAR download are skipped.
	 */
	public void stopAppLaunch(long time)
	{		

		String path = SSpath+"App-Launch/";	
		long finaltime=(time-deviation);
		launch1=LaunchTime_StopforApp(finaltime);
		
		responseTime_Stop("App-Launch",finaltime);
		click=click+1;
		// Pads to two digits, e.g. click 7 gives "Click_07"; from 100 on, the number simply grows
		// longer.
		String temp="Click_"+String.format("%02d", click);

	
		try 
		{
			
			iOSMobileClinicStandaloneAppV1_withoutapi.fileMove(SRpath+"SRData/Usecase.json",SRpath+"SRData/Usecase/"+temp+".json");
			
			dirAndScreenshot.takescreenshot(path, "a");
		    CharlesPing.Stopconnection();
			downloadName=CharlesPing.downloadhar(count,"App-Launch");
		    CharlesPing.finalJson("App-Launch");			
			
		} 
		catch ( IOException | InterruptedException e) 
		{
			e.printStackTrace();		
		} 
	}
	
	/**
	 * Only stores the name; stopTransaction adds it to UsecaseNames for every transaction it
	 * closes.
	 */
	public void startUsecase(String usecase) 
	{
		
		Usecase=usecase;
	}
	
	public void startTransaction(String tname)
	{
		try 
		{	
			CharlesPing.Startconnection();
			CharlesPing.ClearCharles();
			String path = SSpath+tname+"/";
			dirAndScreenshot.takescreenshot(path, "b");			
			Thread.sleep(2000);
		}
		catch (IOException | InterruptedException e) 
		{
			e.printStackTrace();
		} 
	}
	
	/**
	 * The capture is restarted only when sts is false or ctr is 1. For example, ctr 3 with sts
	 * true takes the screenshot only, so traffic keeps building in the open capture.
	 */
	public void startTransactionMem(String tname,int ctr,boolean sts)
	{
		try 
		{	
			if (sts == false || ctr ==1)
			{
			CharlesPing.Startconnection();
			CharlesPing.ClearCharles();
			}
			String path = SSpath+tname+"/";
			dirAndScreenshot.takescreenshot(path, "b");			
			Thread.sleep(2000);
		}
		catch (IOException | InterruptedException e) 
		{
			e.printStackTrace();
		} 
	}
	
	/**
	 * The response time and click number are recorded before the file move, so a failed move still
	 * uses up both. Here the after screenshot follows the HAR download, while stopAppLaunch takes
	 * it before stopping the capture.
	 */
	public void stopTransaction(String tname,long time) 
	{
		String path = SSpath+tname+"/";	
	
		long finaltime=(time-deviation);
		responseTime_Stop(tname,finaltime);
		click=click+1;
		String temp="Click_"+String.format("%02d", click);
		try
		{
			iOSMobileClinicStandaloneAppV1_withoutapi.fileMove(SRpath+"SRData/Usecase.json",SRpath+"SRData/Usecase/"+temp+".json");
			
			CharlesPing.Stopconnection();
			downloadName=CharlesPing.downloadhar(count,tname);
			dirAndScreenshot.takescreenshot(path, "a");
			Thread.sleep(2000);
			pages.add(tname);
			UsecaseNames.add(Usecase);
		} 
		catch (IOException | InterruptedException e) 
		{
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same condition as startTransactionMem, so the response time and HAR are recorded
	 * only on passes that opened the capture. The click counter and screenshot advance on every
	 * call.
	 */
	public void stopTransactionMem(String tname,long time,int ctr,boolean sts) 
	{
		String path = SSpath+tname+"/";	
	
		long finaltime=(time-deviation);
		click=click+1;
		String temp="Click_"+String.format("%02d", click);
		try
		{
			iOSMobileClinicStandaloneAppV1_withoutapi.fileMove(SRpath+"SRData/Usecase.json",SRpath+"SRData/Usecase/"+temp+".json");
			if (sts == false || ctr ==1)
			{
				responseTime_Stop(tname,finaltime);
				CharlesPing.Stopconnection();
				downloadName=CharlesPing.downloadhar(count,tname);
			}
			dirAndScreenshot.takescreenshot(path, "a");
			Thread.sleep(2000);
			pages.add(tname);
			UsecaseNames.add(Usecase);
		} 
		catch (IOException | InterruptedException e) 
		{
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the pages collected since the last use case, sorts them in natural order, e.g.
	 * [Login, Cart] becomes [Cart, Login], stores them under the use case name and clears pages
	 * for the next use case.
	 */
	public void stopUsecase(String usecase)
	{
		
		CharlesPing.finalJson(usecase);
		
		ArrayList<String> temp=new ArrayList<String>();
		Iterator itr=pages.iterator();
		while(itr.hasNext())
		{
			temp.add(itr.next().toString());
		}
		temp.sort(null);
		System.out.println("tran names:"+temp.toString());
		map.put(usecase, temp);
		System.out.println("Map:"+map.toString());
		pages.clear();
	}
	
	/**
	 * Like stopUsecase, but finalJson runs only under the same sts/ctr condition used for the
	 * capture.
	 */
	public void stopUsecaseMem(String usecase,int ctr,boolean sts)
	{
		if (sts == false || ctr ==1)
		{
			CharlesPing.finalJson(usecase);
		}
		ArrayList<String> temp=new ArrayList<String>();
		Iterator itr=pages.iterator();
		while(itr.hasNext())
		{
			temp.add(itr.next().toString());
		}
		temp.sort(null);
		System.out.println("tran names:"+temp.toString());
		map.put(usecase, temp);
		System.out.println("Map:"+map.toString());
		pages.clear();
	}
	/**
	 * Order matters: Charles is stopped before Json_Usecase reads the results, and the map must
	 * hold every use case before DeltaFindnew runs. filePath1 "/a/b/sr.json" splits into fileName
	 * "sr.json" and path "/a/b/". Parse or IO failures from DeltaFindnew are only printed, and the
	 * later steps still run.
	 */
	public void stopExecution() 
	{		
		
		CharlesPing.stopCharles();
		String SRPath=iOSMobileClinicStandaloneAppV1_withoutapi.filePath1;
		String fileName=SRPath.substring(SRPath.lastIndexOf("/") + 1);
		
		resultjson=CharlesPing.Json_Usecase();
		JsonIndividual kl= new JsonIndividual();
		String path = "";
		try 
		{
			path = iOSMobileClinicStandaloneAppV1_withoutapi.filePath1.substring(0,SRPath.lastIndexOf("/") + 1);
			System.out.println("before sending Map:"+map.toString());
			System.out.println("fileName:"+fileName);
			System.out.println("MemoryiOSMobileClinicStandaloneApp.SRpath"+SRpath);
			System.out.println("path"+path);
			JsonIndividual.DeltaFindnew(map,fileName,SRpath,path);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (org.json.simple.parser.ParseException e) 
		{
			e.printStackTrace();
		}
		JsonfileParsing jsparsing = new JsonfileParsing();
		jsparsing.jsonFileCreationForApp(requestId, iOSMobileClinicStandaloneAppV1_withoutapi.filePath2, responsearray,launch1,resultjson, apiUrl,iOSMobileClinicStandaloneAppV1_withoutapi.filePath1,path);
	
		formatJsons.validateresults(SSpath);
		apiAnalysisData.updateResponse(filePath2, apimap);
	}
	/**
	 * Same sequence as stopExecution, but it validates with validateresultsforold and does not
	 * call apiAnalysisData.updateResponse.
	 */
	public void stopExecutionMem(int ctr,boolean sts) 
	{		
		
		String SRPath=iOSMobileClinicStandaloneAppV1_withoutapi.filePath1;
		String fileName=SRPath.substring(SRPath.lastIndexOf("/") + 1);
		
		CharlesPing.stopCharles();
		resultjson=CharlesPing.Json_Usecase();
		JsonIndividual kl= new JsonIndividual();
		String path = "";
		try 
		{
			path = iOSMobileClinicStandaloneAppV1_withoutapi.filePath1.substring(0,SRPath.lastIndexOf("/") + 1);
			System.out.println("before sending Map:"+map.toString());
			System.out.println("fileName:"+fileName);
			System.out.println("MemoryiOSMobileClinicStandaloneApp.SRpath"+SRpath);
			System.out.println("path"+path);
			JsonIndividual.DeltaFindnew(map,fileName,SRpath,path);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (org.json.simple.parser.ParseException e) 
		{
			e.printStackTrace();
		}
		JsonfileParsing jsparsing = new JsonfileParsing();
		jsparsing.jsonFileCreationForApp(requestId, iOSMobileClinicStandaloneAppV1_withoutapi.filePath2, responsearray,launch1,resultjson, apiUrl,iOSMobileClinicStandaloneAppV1_withoutapi.filePath1,path);
	
		formatJsons.validateresultsforold(SSpath);
	}
	
	
	
	
	/**
	 * Stores the time and looks up deviceName case-insensitively in the model table, so "iPhone 7"
	 * matches "iphone 7". The old "iPhone" key is removed first so a previous device's processor
	 * does not remain. When nothing matches, the value is null and a message is printed.
	 */
	@SuppressWarnings("unchecked")
	public static JSONArray LaunchTime_StopforApp(long time)
	{	
		launch_time=time;
		//To find the hardware configuration
	   Map<String, String> device = new HashMap<String, String>();
	   device.put("devicename",deviceName);
	   System.out.println("---------------"+device);
		 
	   Map<String, String> cpu = new HashMap<String, String>();
	   cpu.put("iphone 6","1.1-1.5 GHz dual-core Typhoon");
	   cpu.put("iphone 6 Plus","1.1-1.5 GHz dual-core Typhoon");
	   cpu.put("iphone 6S","1.85 GHz dual-core Twister");
	   cpu.put("iphone 6S Plus","1.85 GHz dual-core Twister");
	   cpu.put("iphone 7","2.34 GHz quad-core (2x Hurricane + 2x Zephyr");
	   cpu.put("iphone 7 Plus","2.34 GHz quad-core (2x Hurricane + 2x Zephyr");
	   cpu.put("iphone 8","2.4 GHz hexa-core (2x Monsoon + 4x Mistral");
	   cpu.put("iphone 8 Plus","2.4 GHz hexa-core (2x Monsoon + 4x Mistral");
	   cpu.put("iphone X","2.4 GHz hexa-core (2x Monsoon + 4x Mistral");
	   
	   
	   
	   processor.remove("iPhone");
	   for(Map.Entry<String, String> checkphone:device.entrySet() )
		{
			for(Map.Entry<String, String> findkey:cpu.entrySet() )
			{   
			   if(checkphone.getValue().equalsIgnoreCase(findkey.getKey()))
			   {
				processor.put("iPhone",findkey.getValue());
			   }
			}	
		}
	   if(processor.get("iPhone")==null)
	   {
		 System.out.println("***Unable to find processor details***");
	   }

	   System.out.println("*************"+processor.get("iPhone"));
	   
	//To find the app size
	File appsize = new File(ipalocation);
    // get the length of the file
    double size = appsize.length();
    double kb=size/1024;
    double mb=kb/1024;
    System.out.println("appsize"+Math.round(mb)+"MB");
    appdetails.put("Appdetails", Math.round(mb));
    System.out.println("appsize"+appdetails);
	   
	   launchtime = new JSONObject();
	   launchtime.put("launchtime",launch_time);
	   launchtime.put("deviceName",deviceName);
	   launchtime.put("platformName","iOS");
	   launchtime.put("appsize",appdetails);
	   launchtime.put("platformVersion",platformVersion);
	   launchtime.put("Processordetails",processor.get("iPhone"));
	   launchtime.put("packagename",packageName);
	   // launcharray is static, so each call adds an entry and returns every launch recorded so
	   // far.
	   launcharray.add(launchtime);
	   return launcharray;
	}
	/**
	 * Each entry is {"_source": {responsetime, usecasename}} appended to the static responsearray,
	 * and the whole array is returned.
	 */
	@SuppressWarnings("unchecked")
	public static JSONArray responseTime_Stop(String element,long time)
	{ JSONObject response =new JSONObject();
      response.put("responsetime",time);
      response.put("usecasename",element);
      
 	  JSONObject hits =new JSONObject();
 	  hits.put("_source",response);
 	  responsearray.add(hits);
	  return responsearray;
	}
	
	/**
	 * With no copy options, Files.move throws if the source is missing or the target exists. It
	 * returns the target path, so the success message prints whenever no exception is thrown.
	 */
	public static void fileMove(String source,String target) throws IOException 
	{
		//Move the JSON to the Click file
		Path temp =Files.move(Paths.get(source), Paths.get(target));
		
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
	 * Files.copy without options throws FileAlreadyExistsException if the target already exists.
	 */
	public static void harCopy(String source,String target) throws IOException 
	{
		//Copy the HAR file
		@SuppressWarnings("unused")
		File file=new File(source);
		Path temp =Files.copy(Paths.get(source), Paths.get(target));
		
		if(temp != null)
		{
		    System.out.println("har File renamed and moved successfully");
		}
		else
		{
		    System.out.println("Failed to move the file");
		}
	}
	
}
