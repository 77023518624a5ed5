/*
 * Feeds HAR files to securityHarRulesValidation.harValidation and checks the rule names and
 * comments it returns. Each check writes name.har into a temporary folder set as dumppath.
 * Findings are reduced to sorted "rule=comment" strings, so the order they come back in does not
 * matter.
 */
package com.sylebex;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.json.simple.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class securityHarRulesValidationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds one HAR entry with only a URL, response headers and cookies, the fields these rules
	 * are expected to read.
	 */
	static String entry(String url, String headers, String cookies) {
		return "{\"request\":{\"url\":\"" + url + "\"},\"response\":{\"headers\":[" + headers + "],\"cookies\":[" + cookies + "]}}";
	}

	static String header(String name, String value) {
		return "{\"name\":\"" + name + "\",\"value\":\"" + value + "\"}";
	}

	String validate(String name, String... entries) throws Exception {
		// dumppath is static and is set on every call, with a trailing slash because the file name
		// is appended to it.
		securityHarRulesValidation.dumppath = tmp.getRoot() + "/";
		Files.writeString(new File(tmp.getRoot(), name + ".har").toPath(), "{\"log\":{\"entries\":[" + String.join(",", entries) + "]}}");
		JSONArray violations = securityHarRulesValidation.harValidation(name);
		return violations.stream().map(v -> ((Map<?, ?>) v).get("vulnerabilityname") + "=" + ((Map<?, ?>) v).get("comments"))
				.sorted().toList().toString();
	}

	@Test
	public void eachRuleNamesTheUrlsThatBreakIt() throws Exception {
		// Every entry except /nohsts carries HSTS, so each entry should break exactly one rule.
		String hsts = header("Strict-Transport-Security", "max-age=31536000");
		// Expected findings: a wildcard CORS origin, an X-Powered-By header, a cacheable max-age,
		// missing HSTS, a Server header and a cookie without HttpOnly, each naming its URL.
		String found = validate("UC1_T01",
				entry("https://a/cors", hsts + "," + header("Access-Control-Allow-Origin", "*"), ""),
				entry("https://a/php", hsts + "," + header("X-Powered-By", "Express"), ""),
				entry("https://a/cache", hsts + "," + header("Cache-Control", "max-age=600"), ""),
				entry("https://a/nohsts", header("Content-Type", "text/html"), ""),
				entry("https://a/banner", hsts + "," + header("Server", "Apache/2.4"), ""),
				entry("https://a/cookie", hsts, "{\"name\":\"sid\",\"secure\":true,\"httpOnly\":false}"));
		assertEquals("[Cacheable HTTPS Responses=Identified URL's:\nhttps://a/cache, "
				+ "Missing HSTS Header=Identified URL's:\nhttps://a/nohsts, "
				+ "Overly Permissive Cross Domain Policy=Identified URL's:\nhttps://a/cors, "
				+ "Secure and HttpOnly not set=SecureFlag value:true HTTPFlag value:false CookieName:sid URL:https://a/cookie, "
				+ "Server Banner Disclosure=Identified URL's:\nhttps://a/banner, "
				+ "X-POWERED-BY=Identified URL's:\nhttps://a/php]", found);
	}

	@Test
	public void cleanHarGivesNoViolation() throws Exception {
		// HSTS, no-store caching, one specific CORS origin and no banner headers should give
		// nothing. An empty HAR, UC1_T03, should also give nothing.
		String clean = String.join(",", header("Strict-Transport-Security", "max-age=1"), header("Cache-Control", "no-store"),
				header("Access-Control-Allow-Origin", "https://a"), header("Content-Type", "application/json"));
		assertEquals("[]", validate("UC1_T02", entry("https://a/ok", clean, "{\"name\":\"sid\",\"secure\":true,\"httpOnly\":true}")));
		assertEquals("[]", validate("UC1_T03"));
	}

	@Test
	public void directiveListsAndCookiesWithoutFlagsAreRead() throws Exception {
		// A comma-separated Cache-Control that includes no-store must not count as cacheable. A
		// cookie with neither flag should report both flags as false.
		String headers = header("Strict-Transport-Security", "max-age=1") + "," + header("Cache-Control", "no-cache, no-store, must-revalidate");
		assertEquals("[Secure and HttpOnly not set=SecureFlag value:false HTTPFlag value:false CookieName:sid URL:https://a/c]",
				validate("UC1_T04", entry("https://a/c", headers, "{\"name\":\"sid\"}")));
	}
}
