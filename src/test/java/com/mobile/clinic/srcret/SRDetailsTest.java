/*
 * Runs saveTemplateForApp and the status updates against the real database, using the project's
 * clinicconfig.properties and config/template.properties. It needs both files and leaves a new
 * request row and folder behind. The test expects checker's value to rise by one only when the
 * request is marked Completed.
 */
package com.mobile.clinic.srcret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Test;

import com.zentelin.standaloneapp.iOSMobileClinicStandaloneAppV1_withoutapi;

public class SRDetailsTest {

	@Test
	public void savedTemplateNamesTheSRFoldersAndTheUpdatesCompleteIt() throws Exception {
		SRDetails srdel = new SRDetails();
		// Read before the request is added, as the reference for the checks after each update.
		int completed = iOSMobileClinicStandaloneAppV1_withoutapi.checker();
		String filename = srdel.saveTemplateForApp("clinicconfig.properties", "config/template.properties", "DbApp", "com.db.app");
		Properties properties = new Properties();
		properties.load(new FileInputStream(filename));
		String sr = properties.getProperty("requestID");
		assertTrue(sr.matches("SR\\d{4}"));
		// These paths assume folderPath is "clinicdata/" in the config file and commandPath is
		// "commands/" in the template.
		assertEquals("clinicdata/DbApp/" + sr + "/" + sr + ".properties", filename);
		assertEquals("clinicdata/DbApp/" + sr, properties.getProperty("filePath1"));
		assertEquals("clinicdata/DbApp/" + sr + "/NFTmobile/", properties.getProperty("filePath2"));
		assertEquals("com.db.app", properties.getProperty("packageName"));
		assertEquals("commands/", properties.getProperty("commandPath"));
		assertTrue(new File(properties.getProperty("filePath2")).isDirectory());
		// The new request is the newest row, so getSRRequesttotrigger shows its status after each
		// step.
		assertEquals("New", srdel.getSRRequesttotrigger());
		srdel.updateSRRequest(sr);
		assertEquals("InProgress", srdel.getSRRequesttotrigger());
		assertEquals(completed, iOSMobileClinicStandaloneAppV1_withoutapi.checker());
		srdel.updateSRRequestasCompleted(sr);
		assertEquals("Completed", srdel.getSRRequesttotrigger());
		assertEquals(completed + 1, iOSMobileClinicStandaloneAppV1_withoutapi.checker());
	}
}
