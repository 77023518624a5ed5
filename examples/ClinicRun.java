/*
 * Example: plays the test script (and the app) for one run of iOSMobileClinicStandaloneAppActivityMonitor.
 * Run from the repository root, after `mvn package`, with the stand-ins first on PATH:
 *   PATH="$PWD/stubs/bin:$PATH" java -cp "target/classes:target/lib/*" examples/ClinicRun.java
 */
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;
import com.zentelin.standaloneapp.iOSMobileClinicStandaloneAppActivityMonitor;

/**
 * Drives one monitored run against a local backend. It writes a small IPA, serves every path with
 * JSON and a session cookie, then calls the monitor's start and stop methods in nested order
 * (execution, server, launch, use case, transactions) around the app's requests. Each reported
 * time is the wall-clock milliseconds between taking start and the matching stop call.
 */
public class ClinicRun {
	static String backend;

	public static void main(String[] args) throws Exception {
		writeIpa("SampleApp.ipa");
		// the app's backend, on 127.0.0.1
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path gets the same reply: JSON echoing the request URI plus a 2048-character
		// filler field. The length is taken from the byte array so the declared size matches.
		server.createContext("/", exchange -> {
			byte[] body = ("{\"path\":\"" + exchange.getRequestURI() + "\",\"items\":\"" + "x".repeat(2048) + "\"}").getBytes();
			exchange.getResponseHeaders().add("Set-Cookie", "session=42; Path=/");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Port 0 lets the system pick a free port, and the URL is built from the bound one, so app
		// must not run before this line.
		backend = "http://127.0.0.1:" + server.getAddress().getPort();

		iOSMobileClinicStandaloneAppActivityMonitor clinic = new iOSMobileClinicStandaloneAppActivityMonitor();
		clinic.startExecution("SampleApp", "com.sample.app");
		clinic.startJettyServer();
		Thread.sleep(3000);
		// The start time is taken after the three-second pause, so that wait is not counted in the
		// launch time.
		long start = System.currentTimeMillis();
		clinic.startAppLaunch();
		app("/config", "/home");
		clinic.stopAppLaunch(System.currentTimeMillis() - start);
		clinic.startUsecase("UC1");
		// Each row holds a transaction name followed by the two paths requested inside it.
		String[][] transactions = { { "UC1_T01_Login", "/login", "/profile" }, { "UC1_T02_Products", "/products", "/products" } };
		for (String[] transaction : transactions) {
			clinic.startTransaction(transaction[0]);
			start = System.currentTimeMillis();
			app(transaction[1], transaction[2]);
			clinic.stopTransaction(transaction[0], System.currentTimeMillis() - start);
		}
		clinic.stopUsecase("UC1");
		clinic.stopExecution();
		clinic.stopJettyServer();
		server.stop(0);
	}

	// the app's requests, through the proxy as the phone sends them
	static void app(String... paths) throws Exception {
		for (String path : paths) {
			// Requests go to the HTTP proxy on local port 8888 rather than straight to the
			// backend.
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 8888));
			HttpURLConnection connection = (HttpURLConnection) new URL(backend + path).openConnection(proxy);
			try (InputStream in = connection.getInputStream()) {
				in.readAllBytes();
			}
			// This pause falls inside the measured span, so each two-path call adds at least 1000
			// ms to its reported time.
			Thread.sleep(500);
		}
	}

	// the app under test: an IPA with an Info.plist and its binary
	static void writeIpa(String file) throws Exception {
		String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
				+ "<key>CFBundleExecutable</key><string>SampleApp</string>"
				+ "<key>NSCameraUsageDescription</key><string>Scans receipts</string>"
				+ "<key>NSAppTransportSecurity</key><dict><key>NSAllowsArbitraryLoads</key><true/></dict></dict></plist>";
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("Payload/SampleApp.app/Info.plist"));
			zip.write(plist.getBytes());
			// The entry name matches CFBundleExecutable in the plist.
			zip.putNextEntry(new ZipEntry("Payload/SampleApp.app/SampleApp"));
			zip.write("_rand _memcpy".getBytes());
		}
	}
}
