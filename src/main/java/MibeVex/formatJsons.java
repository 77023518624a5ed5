/*
 * Rewrites JSON report files in place so App-Launch entries come first and the rest follow in
 * ascending order of a name field. Each validate method first backs up the files with copyfile and
 * then calls a parse method that overwrites them. Every parse method reads a JSON array with
 * json-simple, maps each name to the list of indices that carry it, and sorts a flat list of the
 * names. It then rebuilds the array by taking one index per sorted name. Errors are printed and
 * swallowed, so a later step still runs after an earlier one fails.
 */
package MibeVex;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class formatJsons {
	/**
	 * Takes a directory that must end with a separator, since validateresultsforold appends
	 * NFTmobile to it directly.
	 */
	public static void main(String args[]) {
	validateresultsforold("/Users/exampleuser/Documents/iOS_MobileClinicData/work/IOS Files 2/SR0012/");
	}

	public static void validateresultsforold(String path) {
		String fullpath=path+"NFTmobile";
		String backuppath=fullpath+"/bkpjson/";
		dirAndScreenshot.makedir(backuppath);
		try {
			// All copies come before any parse call, and copyfile waits for cp to exit, so bkpjson
			// holds the files as they were before any rewrite.
			copyfile(fullpath+"/Result.json", backuppath);
			copyfile(fullpath+"/individual.json", backuppath);
			copyfile(fullpath+"/response.json", backuppath);
			parseResultJson(fullpath+"/Result.json");
			parseIndividualJson(fullpath+"/individual.json");
			parseResponseJson(fullpath+"/response.json");
		
		} catch (InterruptedException e1) {

			e1.printStackTrace();
		}

		
	}

	
	/**
	 * Items named exactly App-Launch are kept first, in their original order, and the match is
	 * case-sensitive, unlike in parseIndividualJson. An item without _source or usecasename throws
	 * NullPointerException, which the broad catch prints before anything is written.
	 */
	public static void parseResponseJson(String path) {
JSONParser parser= new JSONParser();
		
		try (FileReader reader = new FileReader(path)) {
			JSONArray entries= (JSONArray) parser.parse(reader);
			Map<String,ArrayList<Integer>> pagenames= new HashMap<String,ArrayList<Integer>>();
			ArrayList<String> Sort=new ArrayList<String>();
			JSONArray finalrespjson= new JSONArray();
			for(int i=0;i<entries.size();i++) {
				JSONObject temp=(JSONObject) entries.get(i);
				JSONObject temp1=(JSONObject)temp.get("_source");
				String name=(String) temp1.get("usecasename");
				System.out.println("name:"+name);
				if (name.equals("App-Launch")){
					finalrespjson.add(temp);
				}else {
				// Indices for a repeated name queue up in input order, so each duplicate name pops
				// its earliest remaining index after sorting. For example, names B, A, B at 0, 1,
				// 2 give B->[0,2] and A->[1]; the sorted list A, B, B then pops 1, 0, 2.
				pagenames.computeIfAbsent(name, k -> new ArrayList<Integer>()).add(i);
				Sort.add(name);}
			}
			// A null comparator means natural String order, which is case-sensitive, so uppercase
			// ASCII letters sort before lowercase ones.
			Sort.sort(null);
			System.out.println("Sorted:"+ Sort);
			System.out.println("size:"+ Sort.size());
			for(int l=0;l<Sort.size();l++) {
				finalrespjson.add(entries.get(pagenames.get(Sort.get(l)).remove(0)));
				if(l==0) {
					System.out.println("Sortedqqqq:"+ finalrespjson);
				}
			}
			System.out.println("Sorted:"+ Sort);
			System.out.println(finalrespjson);
			// Passing false truncates the file, so the reordered array replaces the original
			// content.
			FileWriter fileWriter = new FileWriter(path,false);
	        fileWriter.write(finalrespjson.toJSONString());
	        fileWriter.close();
			} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	public static void validateresults(String path) {
		String fullpath=path+"NFTmobile";
		String backuppath=fullpath+"/bkpjson/";
		dirAndScreenshot.makedir(backuppath);
		try {
			copyfile(fullpath+"/Result.json", backuppath);
			copyfile(fullpath+"/TransactionData.json", backuppath);
			parseResultJson(fullpath+"/Result.json");
			// TransactionData.json goes through parseResultJson, so it must have the same shape as
			// Result.json.
			parseResultJson(fullpath+"/TransactionData.json");
			
		} catch (InterruptedException e1) {

			e1.printStackTrace();
		}

		
	}
	
	

	/**
	 * Expects an array of single-key objects, each key a usecase name mapped to an array of
	 * single-key page objects. Pages inside each usecase are sorted by their key, while the
	 * usecases themselves keep input order behind the App-Launch object.
	 */
	public static void parseResultJson(String resultpath)   {
		JSONParser parser= new JSONParser();
		
		try (FileReader reader = new FileReader(resultpath)) {
			JSONArray entries= (JSONArray) parser.parse(reader);
			
			JSONObject applaunchobject=new JSONObject();
			JSONArray finaljsonarr= new JSONArray();
			
			JSONArray jsonarr=new JSONArray();
		System.out.println("Entries size:"+entries.size());
		for(int i=0;i<entries.size();i++) {
		JSONObject jsonObject=	(JSONObject) entries.get(i);
		JSONObject usecaseobj= new JSONObject();
		Set<?> key=jsonObject.keySet();
		System.out.println("key:"+key.toString().replaceAll("\\[", "").replaceAll("\\]", ""));
		// With a single key, stripping the brackets from the key set's toString yields the key
		// itself; for example, [Login] becomes Login.
		if(!key.toString().replaceAll("\\[", "").replaceAll("\\]", "").equals("App-Launch")) {
		String usecasename=key.toString().replaceAll("\\[", "").replaceAll("\\]", "");
		JSONArray pages= (JSONArray) jsonObject.get(usecasename);
		
		Map<String,ArrayList<Integer>> pagenames= new HashMap<String,ArrayList<Integer>>();
		 ArrayList<String> Sort=new ArrayList<String>();
		for(int p=0; p<pages.size();p++) {
			JSONObject tnname=(JSONObject) pages.get(p);
			Set<?> key1=tnname.keySet();	
			String name=key1.toString().replaceAll("\\[", "").replaceAll("\\]", "");
			pagenames.computeIfAbsent(name, k -> new ArrayList<Integer>()).add(p);
			Sort.add(name);
		}
		Sort.sort(null);
		System.out.println("Sorted:"+ Sort);
		JSONArray newpages= new JSONArray();
		for(int l=0;l<Sort.size();l++) {
			// Uses the same earliest-index pop as parseResponseJson, so duplicate page names keep
			// their relative order.
			newpages.add(pages.get(pagenames.get(Sort.get(l)).remove(0)));
		}
		usecaseobj.put(usecasename, newpages);
		jsonarr.add(usecaseobj);
		
		} else {
			// Only the last App-Launch object is kept, and if none occurs, the empty object
			// created above still leads the output.
			applaunchobject=(JSONObject) entries.get(i);
		}
		}
		finaljsonarr.add(applaunchobject);
		for(int k=0;k<jsonarr.size();k++) {
			finaljsonarr.add(jsonarr.get(k));
		}
		System.out.println(finaljsonarr);
		FileWriter fileWriter = new FileWriter(resultpath,false);
        fileWriter.write(finaljsonarr.toJSONString());
        fileWriter.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sorts by the pagename field and matches App-Launch without regard to case; all such entries
	 * stay first, in input order. A missing pagename throws NullPointerException, which these
	 * catches do not cover, so it propagates to the caller.
	 */
	public static void parseIndividualJson(String resultpath)   {
		JSONParser parser= new JSONParser();
		
		try (FileReader reader = new FileReader(resultpath)) {
			JSONArray entries= (JSONArray) parser.parse(reader);
			
			JSONArray finaljsonarr= new JSONArray();
			Map<String,ArrayList<Integer>> pagenames= new HashMap<String,ArrayList<Integer>>();
		System.out.println(entries.size());
		ArrayList<String> sortlist= new ArrayList<String>();
		for(int i=0;i<entries.size();i++) {
		JSONObject jsonObject=	(JSONObject) entries.get(i);
		if(jsonObject.get("pagename").toString().equalsIgnoreCase("App-Launch")) {
			finaljsonarr.add(jsonObject);
		} else {
		pagenames.computeIfAbsent(jsonObject.get("pagename").toString(), k -> new ArrayList<Integer>()).add(i);
		sortlist.add(jsonObject.get("pagename").toString());}
		}
		
		sortlist.sort(null);
		for(int l=0;l<sortlist.size();l++) {
			finaljsonarr.add(entries.get(pagenames.get(sortlist.get(l)).remove(0)));
		}
		System.out.println(finaljsonarr);
		FileWriter fileWriter = new FileWriter(resultpath,false);
        fileWriter.write(finaljsonarr.toJSONString());
        fileWriter.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Performs the same reordering as parseIndividualJson, keyed on UsecaseName instead.
	 */
	public static void parseFinalJson(String resultpath){
		JSONParser parser= new JSONParser();
		
		try (FileReader reader = new FileReader(resultpath)) {
			JSONArray entries= (JSONArray) parser.parse(reader);
			
			JSONArray finaljsonarr= new JSONArray();
			Map<String,ArrayList<Integer>> pagenames= new HashMap<String,ArrayList<Integer>>();
		System.out.println(entries.size());
		ArrayList<String> sortlist= new ArrayList<String>();
		for(int i=0;i<entries.size();i++) {
		JSONObject jsonObject=	(JSONObject) entries.get(i);
		if(jsonObject.get("UsecaseName").toString().equalsIgnoreCase("App-Launch")) {
			finaljsonarr.add(jsonObject);
		} else {
		pagenames.computeIfAbsent(jsonObject.get("UsecaseName").toString(), k -> new ArrayList<Integer>()).add(i);
		sortlist.add(jsonObject.get("UsecaseName").toString());}
		}
		
		sortlist.sort(null);
		for(int l=0;l<sortlist.size();l++) {
			finaljsonarr.add(entries.get(pagenames.get(sortlist.get(l)).remove(0)));
		}
		System.out.println(finaljsonarr);
		FileWriter fileWriter = new FileWriter(resultpath,false);
        fileWriter.write(finaljsonarr.toJSONString());
        fileWriter.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs cp as a child process; an IOException from starting it is printed, and the method
	 * returns normally.
	 */
	public static void copyfile(String src,String des) throws InterruptedException {
		Process p1 = null;
		  try
		    {  System.out.println("copyingt:");
		    
			  // Arguments passed separately so paths with spaces stay intact
			  String[] cmd={"cp","-r",src,des};
		        p1 = Runtime.getRuntime().exec(cmd);
		        
		        
		        // Blocks until cp exits, so the copy is complete before the caller rewrites the
		        // source.
		        p1.waitFor();
		    }
		    catch (IOException e)
		    {
		            e.printStackTrace();
		    }
		  return;
	}
	
	public static void parseTransaction() {
		
	}

}
