/*
 * Writes a one-issue XML report where parsingModule.main is expected to read it, captures standard
 * output, and expects the report printed as JSON, with the attribute and the child element
 * becoming keys of the same object.
 */
package com.sylebex;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

public class parsingModuleTest {

	@Test
	public void scanReportXmlIsPrintedAsJson() throws Exception {
		Path xml = Paths.get("/Users/exampleuser/Downloads/demotestfire.xml");
		Files.createDirectories(xml.getParent());
		Files.writeString(xml, "<issues><issue severity=\"High\"><name>XSS</name></issue></issues>");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// System.out is swapped so the printed JSON can be compared; the finally block puts it
		// back even if main throws.
		System.setOut(new PrintStream(out));
		try {
			parsingModule.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		assertEquals("{\"issues\":{\"issue\":{\"severity\":\"High\",\"name\":\"XSS\"}}}", out.toString().trim());
	}
}
