/*
 * Reads one XML file into a string, converts it to JSON with org.json's XML.toJSONObject and
 * prints the result; an IOException is printed, not rethrown.
 */
package com.sylebex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.json.XML;

public class parsingModule {
	public static void main(String[] args) {
		parser();
	}
	
	public static void parser() {
		 try {
			 String content ="";
		    	content = new String(Files.readAllBytes(Paths.get("/Users/exampleuser/Downloads/demotestfire.xml")));
		    	JSONObject obj = XML.toJSONObject(content);
		    	System.out.println(obj.toString());
		 }
		 catch(IOException e) {
			 e.printStackTrace();
		 }
	}
}
