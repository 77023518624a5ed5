/*
 * Keeps the request table in step with each run's files. saveTemplateForApp inserts a request with
 * status New, names it from the generated key, creates its folders and writes a filled-in copy of
 * the template there. getSRRequesttotrigger reads the newest request's status, and the two update
 * methods move a request to InProgress and then to Completed. Each method opens and closes its own
 * connection.
 */
package com.mobile.clinic.srcret;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import com.mobile.clinic.db.DBConnection;

public class SRDetails {

	/**
	 * Set from folderPath in the config file by saveTemplateForApp.
	 */
	public String filepath;

	// Records a new request, makes its SR folder and writes <SR folder>/<SR>.properties from the template; returns that file's path
	public String saveTemplateForApp(String configFile, String templatePath, String appname, String packagename) {
		// Stays "" if any step fails, so callers get an empty path instead of an exception.
		String filename = "";
		try (Connection cn = new DBConnection().getConnection()) {
			Properties config = new Properties();
			try (FileInputStream in = new FileInputStream(configFile)) {
				config.load(in);
			}
			filepath = config.getProperty("folderPath");
			// The row is inserted first so the database assigns the numeric id that the SR name is
			// built from.
			PreparedStatement insert = cn.prepareStatement(
					"INSERT INTO `mobileclinic`.`srrequesttable` (appname, packagename, status) VALUES (?, ?, 'New')",
					Statement.RETURN_GENERATED_KEYS);
			insert.setString(1, appname);
			insert.setString(2, packagename);
			insert.executeUpdate();
			ResultSet keys = insert.getGeneratedKeys();
			keys.next();
			// The key is zero-padded to four digits: key 42 gives SR0042, and keys above 9999 just
			// grow longer, e.g. SR12345.
			String requestId = "SR" + String.format("%04d", keys.getInt(1));
			// requestid needs a second statement because it depends on the key, which is only
			// known after the insert.
			PreparedStatement name = cn.prepareStatement("UPDATE `mobileclinic`.`srrequesttable` SET requestid = ? WHERE id = ?");
			name.setString(1, requestId);
			name.setInt(2, keys.getInt(1));
			name.executeUpdate();

			// folderPath is joined without a separator, so it must end in one, e.g. "clinicdata/"
			// + "DbApp" + "/SR0042".
			String filePath1 = filepath + appname + "/" + requestId;
			// One mkdirs call creates both the SR folder and its NFTmobile output folder.
			new File(filePath1 + "/NFTmobile").mkdirs();
			Properties template = new Properties();
			try (FileInputStream in = new FileInputStream(templatePath)) {
				template.load(in);
			}
			// Keys the template already has keep their values; these five are overwritten for this
			// request.
			template.setProperty("packageName", packagename);
			template.setProperty("requestID", requestId);
			template.setProperty("filePath1", filePath1);
			template.setProperty("filePath2", filePath1 + "/NFTmobile/");
			template.setProperty("folderPath", filepath);
			filename = filePath1 + "/" + requestId + ".properties";
			try (FileOutputStream out = new FileOutputStream(filename)) {
				// The SR id becomes the comment line at the top of the file.
				template.store(out, requestId);
			}
		} catch (IOException | SQLException e) {
			e.printStackTrace();
		}
		return filename;
	}

	// Status of the newest request, "" when there is none
	public String getSRRequesttotrigger() {
		try (Connection cn = new DBConnection().getConnection()) {
			// The highest id is the latest insert, and only its status is returned, whichever
			// request the caller has in mind.
			ResultSet rs = cn.prepareStatement("SELECT status FROM `mobileclinic`.`srrequesttable` ORDER BY id DESC LIMIT 1")
					.executeQuery();
			if (rs.next()) {
				return rs.getString(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return "";
	}

	public void updateSRRequest(String requestId) {
		updateStatus(requestId, "InProgress");
	}

	public void updateSRRequestasCompleted(String requestId) {
		updateStatus(requestId, "Completed");
	}

	private void updateStatus(String requestId, String status) {
		try (Connection cn = new DBConnection().getConnection()) {
			// Matches on requestid, so an unknown id updates no rows and reports nothing.
			PreparedStatement update = cn.prepareStatement("UPDATE `mobileclinic`.`srrequesttable` SET status = ? WHERE requestid = ?");
			update.setString(1, status);
			update.setString(2, requestId);
			update.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
