/*
 * Stand-in for JettyServer.jar, the metrics server that the phone reports to, which can't be had here.
 * It samples this machine's CPU percent and memory (used, free, and swap used as the compressed figure, in MB)
 * every second, keeps the series since it started, and rewrites SRData/Usecase.json of its working folder each
 * second, atomically. At start it removes the
 * last Usecase.json and makes SRData/Usecase/ empty. Built as JettyServer.jar at the root by `mvn package`.
 */
import java.lang.management.ManagementFactory;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.sun.management.OperatingSystemMXBean;

public class JettyServer {

	public static void main(String[] args) throws Exception {
		OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		Path dir = Paths.get("SRData");
		Path clicks = dir.resolve("Usecase");
		Files.createDirectories(clicks);
		Files.deleteIfExists(dir.resolve("Usecase.json"));
		try (DirectoryStream<Path> old = Files.newDirectoryStream(clicks)) {
			for (Path click : old) {
				Files.delete(click);
			}
		}
		String[] series = { "CPU", "MemoryUsed", "MemoryFree", "MemoryCompressed" };
		String[] figures = { "cpu", "memoryused", "memoryfree", "memorycompressed" };
		double mb = 1024 * 1024;
		List<double[]> samples = new ArrayList<double[]>();
		while (true) {
			Thread.sleep(1000);
			double cpu = os.getCpuLoad() * 100;
			samples.add(new double[] { cpu >= 0 ? cpu : 0, (os.getTotalMemorySize() - os.getFreeMemorySize()) / mb,
					os.getFreeMemorySize() / mb, (os.getTotalSwapSpaceSize() - os.getFreeSwapSpaceSize()) / mb });
			StringBuilder json = new StringBuilder("{\"totalduration\":" + samples.size());
			for (int k = 0; k < series.length; k++) {
				double sum = 0, max = 0;
				json.append(",\"").append(series[k]).append("\":{");
				for (int s = 0; s < samples.size(); s++) {
					double value = samples.get(s)[k];
					sum += value;
					max = s == 0 ? value : Math.max(max, value);
					json.append(s == 0 ? "" : ",").append('"').append(s + 1).append("s\":").append(decimal(value));
				}
				json.append("},\"average").append(figures[k]).append("\":").append(decimal(sum / samples.size()));
				json.append(",\"max").append(figures[k]).append("\":").append(decimal(max));
			}
			Path tmp = dir.resolve("Usecase.json.tmp");
			Files.writeString(tmp, json.append('}'));
			Files.move(tmp, dir.resolve("Usecase.json"), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	static String decimal(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}
}
