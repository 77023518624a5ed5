package com.zentelin.standaloneapp;

import java.io.IOException;

public class startJetty {
	public static void main(String[] args) {
		String javaCmd = "java -jar JettyServer.jar";
		System.out.println("copyingt:");

		try {
			// run the server for one minute, then stop it
			Process p = new ProcessBuilder(javaCmd.split(" ")).inheritIO().start();
			Thread.sleep(60000);
			p.destroy();

		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}

	}
}
