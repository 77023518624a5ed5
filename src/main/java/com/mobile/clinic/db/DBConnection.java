/*
 * Opens a JDBC connection from the dbUrl, dbUser and dbPassword entries of
 * clinicconfig.properties, which is re-read from the working directory on every call.
 */
package com.mobile.clinic.db;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class DBConnection {

	// Connection to the MariaDB named by dbUrl, dbUser and dbPassword in clinicconfig.properties
	public Connection getConnection() {
		try (FileInputStream propertyfile = new FileInputStream("clinicconfig.properties")) {
			Properties properties = new Properties();
			properties.load(propertyfile);
			return DriverManager.getConnection(properties.getProperty("dbUrl"), properties.getProperty("dbUser"),
					properties.getProperty("dbPassword"));
		} catch (IOException | SQLException e) {
			e.printStackTrace();
		}
		// A missing file or failed connect is printed and null is returned, so callers must be
		// ready for null.
		return null;
	}
}
