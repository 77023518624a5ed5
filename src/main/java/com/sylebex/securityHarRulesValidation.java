/*
 * Scans the HTTP responses in a HAR capture for a fixed set of header and cookie findings and
 * returns them as a JSON array of violation objects. harValidation clears the shared static map
 * and reads dumppath plus the transaction name plus .har. For each entry it appends the request
 * URL under a rule key whenever the response trips that rule. Each key present then becomes one
 * violation carrying fixed text, severity Low, the transaction name and the collected URLs.
 */
package com.sylebex;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class securityHarRulesValidation {
	public static void main(String[] args) {
		harValidation("SampleTelco_PostpaidDgl_T06_SubscribeDataBundle");
	}
	/**
	 * Directory prefix joined to the transaction name with no separator, so it must be set, ending
	 * in one, before harValidation runs.
	 */
	public static String dumppath;
	/**
	 * Maps each rule key to its finding text: the first hit stores Identified URL's: and the URL,
	 * and each later hit appends a newline and its URL, so two hits read Identified
	 * URL's:\nu1\nu2. A URL is appended again every time it repeats.
	 */
	static HashMap<String, String> map=new HashMap<String, String>();

	public static JSONArray harValidation(String tranname) {
		
		map.clear();
		JSONArray securityViolation= new JSONArray();
		File harFile=new File(dumppath+tranname+".har");
		// When the file does not exist, nothing is printed and the empty array is returned.
		if(harFile.exists())
		{

		try (FileReader reader = new FileReader(harFile)) {
			JSONParser parser = new JSONParser();
		JSONObject log=	(JSONObject) parser.parse(reader);
		log=(JSONObject) log.get("log");
		JSONArray entries=(JSONArray) log.get("entries");
		if(entries.size()!=0) {

			for(int i=0;i<entries.size();i++) {
				// The variable first holds the whole entry so its request can be read, and is then
				// reused for the response object.
				JSONObject response=(JSONObject) entries.get(i);
				JSONObject request=(JSONObject) response.get("request");
				response=(JSONObject) response.get("response");
				String requrl=(String) request.get("url");
				JSONArray headers=(JSONArray) response.get("headers");
				JSONArray cookies=(JSONArray) response.get("cookies");
				// Header checks, including HSTS, run only when the response lists at least one
				// header, so an empty header list is never reported as missing HSTS.
				if(headers.size()>0) {
					int hstscheck=0;
					for(int j=0;j<headers.size();j++) {
						JSONObject tmp=(JSONObject) headers.get(j);
						String headername=(String) tmp.get("name");
						String headerValue=(String) tmp.get("value");
						// Upper-casing the name makes the match case-insensitive. Each handled
						// case ends in continue, which skips the banner check below, while default
						// falls through to it.
						switch(headername.toUpperCase()) {
						// Validation for overly permissive header
						case "ACCESS-CONTROL-ALLOW-ORIGIN":
							// Only the literal wildcard is reported; a specific origin passes.
							if(headerValue.equals("*")) {
								if (map.containsKey("ACCESS-CONTROL-ALLOW-ORIGIN")) {
									String temp=map.get("ACCESS-CONTROL-ALLOW-ORIGIN");
									temp=temp.concat("\n"+requrl);
									map.replace("ACCESS-CONTROL-ALLOW-ORIGIN",temp );
								}else {
									map.put	("ACCESS-CONTROL-ALLOW-ORIGIN", "Identified URL's:\n"+requrl);
								}
							}
							continue;

						// Recorded whatever its value, since the header's presence alone is the
						// finding.
						case "X-POWERED-BY":
							if (map.containsKey("X-POWERED-BY")) {
								String temp=map.get("X-POWERED-BY");
								temp=temp.concat("\n"+requrl);
								map.replace("X-POWERED-BY",temp );
							}else {
								map.put	("X-POWERED-BY", "Identified URL's:\n"+requrl);
							}
							continue;
						case "CACHE-CONTROL":
							// A lowercase substring test: a value with neither no-cache nor
							// no-store, such as max-age=600, is recorded, while private, no-store
							// passes.
							if(headerValue.toLowerCase().contains("no-cache")||headerValue.toLowerCase().contains("no-store")) {
								continue;
							}
							else{
								if (map.containsKey("CACHE-CONTROL")) {
									String temp=map.get("CACHE-CONTROL");
									temp=temp.concat("\n"+requrl);
									map.replace("CACHE-CONTROL",temp );
								}else {
									map.put	("CACHE-CONTROL", "Identified URL's:\n"+requrl);
								}
							}
							
							continue;
						case "STRICT-TRANSPORT-SECURITY":
								
								// Marks this response as carrying HSTS; the flag resets for each
								// entry and is checked after the header loop.
								hstscheck=1;
							
							continue;
						default:
						
						}
						// Banner check only runs for headers not handled above
						headerValue= headerValue.toUpperCase();
						// Substring match on the upper-cased value, so nginx/1.2 in any unhandled
						// header counts as NGINX.
						if(headerValue.contains("APACHE")||headerValue.contains("PHP")||headerValue.contains("MICROSOFT")||headerValue.contains("SUN")||headerValue.contains("ASP.NET")||headerValue.contains("NGINX")) {
							if (map.containsKey("BANNER-DISCLOSURE")) {
								String temp=map.get("BANNER-DISCLOSURE");
								temp=temp.concat("\n"+requrl);
								map.replace("BANNER-DISCLOSURE",temp );
							}else {
								map.put	("BANNER-DISCLOSURE", "Identified URL's:\n"+requrl);
							}
							
						}
						
					}

					// No Strict-Transport-Security header was seen in this response, so its URL is
					// recorded.
					if(hstscheck==0) {

						if (map.containsKey("STRICT-TRANSPORT-SECURITY")) {
							String temp=map.get("STRICT-TRANSPORT-SECURITY");
							temp=temp.concat("\n"+requrl);
							map.replace("STRICT-TRANSPORT-SECURITY",temp );
						}else {
							map.put	("STRICT-TRANSPORT-SECURITY", "Identified URL's:\n"+requrl);
						}
					}
				}
				if(cookies.size()>0) {
					for(int ci=0;ci<cookies.size();ci++) {
						JSONObject cookie=(JSONObject) cookies.get(ci);
						System.out.println(cookie.toJSONString());
						// Boolean.TRUE.equals treats a missing or non-boolean flag as false, so a
						// cookie is recorded unless both secure and httpOnly are true.
						boolean secureflag=Boolean.TRUE.equals(cookie.get("secure"));
						boolean httpflag=Boolean.TRUE.equals(cookie.get("httpOnly"));
						if(!(secureflag&&httpflag)) {
							// Each cookie needs a name, since toString on a missing one throws
							// NullPointerException, which the catch below does not cover.
							String text=("SecureFlag value:"+secureflag+" HTTPFlag value:"+httpflag+ " CookieName:"+cookie.get("name").toString()+ " URL:"+requrl);
							if (map.containsKey("COOKIECHECK")) {
								String temp=map.get("COOKIECHECK");
								temp=temp.concat("\n"+text);
								map.replace("COOKIECHECK",temp );
							}else {
								// Unlike the header rules, cookie findings carry no Identified
								// URL's prefix; each line names its own flags, cookie and URL.
								map.put	("COOKIECHECK", text);
							}

						}
					}
				}
			}
		}

		// Violations are added in a fixed order, whatever order the rules fired in: CORS, cache,
		// HSTS, banner, cookie, X-Powered-By.
		if (!map.isEmpty()) {
			if(map.containsKey("ACCESS-CONTROL-ALLOW-ORIGIN")) {
				JSONObject violation= new JSONObject();
				violation.put("vulnerabilityname", "Overly Permissive Cross Domain Policy");
				violation.put("description", "Cross-Origin Resource Sharing(CORS) is a Mechanism that allows web sites to request resources from external sites, avoiding the need to duplicate them");
				violation.put("stepstoreproduce", "1. Open the mobile application and intercept with a proxy interceptor \n2.The Access-Control-Allow-Origin header in the response has the value *");
				violation.put("comments",map.get("ACCESS-CONTROL-ALLOW-ORIGIN"));
				violation.put("severity","Low");
				violation.put("tname",tranname);
				securityViolation.add(violation);
			}

			if(map.containsKey("CACHE-CONTROL")) {
				JSONObject violation= new JSONObject();
				violation.put("vulnerabilityname", "Cacheable HTTPS Responses");
				violation.put("description", "Cache Control is an HTTP header used to specify caching policies in both client requests and server responses. Policies include how a resource is cached and stored, where it's cached and its maximum age before expiring");
				violation.put("stepstoreproduce", "1. Open the mobile application and intercept with a proxy interceptor \n2.Cache-Control header is observed in response");
				violation.put("comments", map.get("CACHE-CONTROL"));
				violation.put("severity","Low");
				violation.put("tname",tranname);
				securityViolation.add(violation);
			}

			if(map.containsKey("STRICT-TRANSPORT-SECURITY")) {
				JSONObject violation= new JSONObject();
				violation.put("vulnerabilityname", "Missing HSTS Header");
				violation.put("description", "This attack is performed by rewriting HTTPS link as HTTP, so that if a targeted user follows a link to the site from an HTTP page, their browser never attempts to use an encrypted connection");
				violation.put("stepstoreproduce", "1. Open the mobile application and intercept with a proxy interceptor \n2.Check on header section to view missing header");
				violation.put("comments", map.get("STRICT-TRANSPORT-SECURITY"));
				violation.put("severity","Low");
				violation.put("tname",tranname);
				securityViolation.add(violation);
			}

			if(map.containsKey("BANNER-DISCLOSURE")) {
				JSONObject violation= new JSONObject();
				violation.put("vulnerabilityname", "Server Banner Disclosure");
				violation.put("description", "Server details such as server name, version and technology used are displayed in the response");
				violation.put("stepstoreproduce", "1. Open the mobile application and intercept with a proxy interceptor \n2.Server name and version is observed in the response");
				violation.put("comments", map.get("BANNER-DISCLOSURE"));
				violation.put("severity","Low");
				violation.put("tname",tranname);
				securityViolation.add(violation);
			}
			
			if(map.containsKey("COOKIECHECK")) {
				JSONObject violation= new JSONObject();
				violation.put("vulnerabilityname", "Secure and HttpOnly not set");
				violation.put("description", "Missing secure tag for sensitive cookies that will help protect the cookie from being passed over unencrypted requests. /nMissing HttpOnly for sensitive cookies - This attribute is used to help prevent attacks such as cross-site scripting, since it does not allow the cookie to be accessed via client side script");
				violation.put("stepstoreproduce", "1. Open the mobile application and intercept with a proxy interceptor \n2.Check on cookie to find out cookies which are not set with HttpOnly and Secure flag");
				violation.put("comments", map.get("COOKIECHECK"));
				violation.put("severity","Low");
				violation.put("tname",tranname);
				securityViolation.add(violation);
			}
			
			if(map.containsKey("X-POWERED-BY")) {
				JSONObject violation= new JSONObject();
				violation.put("vulnerabilityname", "X-POWERED-BY");
				violation.put("description", "X-POWERED-BY header muist be disaabled. Attackers can use this header(which is enabled by default) to detect apps running PHP and the launch specifically targetted attacks");
				violation.put("stepstoreproduce", "1. Open the mobile application and intercept with a proxy interceptor \n2.Check on headers to observe X-POWERED-BY header");
				violation.put("comments", map.get("X-POWERED-BY"));
				violation.put("severity","Low");
				violation.put("tname",tranname);
				securityViolation.add(violation);
			}

		}



		System.out.println(securityViolation.toString());
		}catch(IOException | ParseException e) {
			e.printStackTrace();
		}

		}
		return securityViolation;
	}
}
