/*
 * Builds a small .ipa zip holding an Info.plist that requests location access and allows arbitrary
 * loads, plus a 64-byte binary. It then expects ipaValidation to return three findings in a fixed
 * order, to unpack into the SR folder under lower-case names, and to write a report.json equal to
 * its result. The checks run the scripts under commands/, so those must exist.
 */
package com.sylebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class securityIPAValidationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void ipaChecksRunThroughTheScripts() throws Exception {
		File ipa = tmp.newFile("Demo.ipa");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(ipa))) {
			zip.putNextEntry(new ZipEntry("Payload/Demo.app/Info.plist"));
			zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
					+ "<key>NSLocationWhenInUseUsageDescription</key><string>Finds stores nearby</string>"
					+ "<key>NSAppTransportSecurity</key><dict><key>NSAllowsArbitraryLoads</key><true/></dict></dict></plist>").getBytes());
			zip.putNextEntry(new ZipEntry("Payload/Demo.app/Demo"));
			// An all-zero binary, which the test expects to be reported as not encrypted.
			zip.write(new byte[64]);
		}
		File sr = tmp.newFolder("SR0003");
		securityIPAValidation.setValues("commands/", ipa.getPath(), sr.getPath());

		JSONArray found = securityIPAValidation.ipaValidation();

		Map<?, ?> permission = (Map<?, ?>) found.get(0);
		assertEquals("Unneccesary Permission Requested by Application", permission.get("vulnerabilityname"));
		assertTrue(permission.get("comments").toString().startsWith("NSLocationWhenInUseUsageDescription : Finds stores nearby"));
		assertEquals("Exception in application Transport security", ((Map<?, ?>) found.get(1)).get("vulnerabilityname"));
		assertEquals("Binary is not encrypted", ((Map<?, ?>) found.get(2)).get("vulnerabilityname"));
		assertEquals(3, found.size());
		// The checked path is lower case (payload, info.plist), although the zip entries are
		// capitalized.
		assertTrue(new File(sr, "payload/Demo.app/info.plist").exists());
		assertEquals(found, new JSONParser().parse(new FileReader(new File(sr, "report.json"))));
		// A second run into the same folder must still give three findings, not more.
		assertEquals(3, securityIPAValidation.ipaValidation().size());
	}
}
