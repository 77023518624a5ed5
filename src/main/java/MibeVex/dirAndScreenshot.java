package MibeVex;

import java.io.File;
import java.io.IOException;

public class dirAndScreenshot {

	// folder that holds idevicescreenshot (template key idevicescreenshotPath)
	public static String path;

	public static void makedir(String dir) {
		new File(dir).mkdirs();
	}

	// Saves the phone's screen as <dir><name>.png
	public static void takescreenshot(String dir, String name) throws IOException, InterruptedException {
		makedir(dir);
		// dir and path are joined as they stand, so both need a trailing separator.
		String[] cmd = { path + "idevicescreenshot", dir + name + ".png" };
		Runtime.getRuntime().exec(cmd).waitFor();
	}
}
