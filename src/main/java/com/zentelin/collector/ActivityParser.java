/*
 * Runs an external shell script as a child process and prints its combined output and error stream
 * to standard output. With base set, the script runs once for a baseline trace. Otherwise it runs
 * repeatedly while the volatile flag stays set. Each run builds a trace path, passes it with
 * phoneId to the script, waits two seconds, then runs pid.sh on that path to update pid.
 */
package com.zentelin.collector;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ActivityParser implements Runnable {
	
	/**
	 * Volatile so that a setInfinity(false) call from another thread is seen by the loop in run.
	 * The flag is only checked between script runs, so a run in progress always finishes first.
	 */
	public volatile boolean infinity = false;
	public String commandPath;
	public String dumpPath;
	public String ucName;
	public String phoneId;
	public String shellName;
	public String requestid;
	/**
	 * Stays 0 until setpid finds a numeric token, and is then overwritten on each later run.
	 */
	public int pid;
	public boolean base =false;

	public static void main(String[] args) {
	}
	
	public boolean isInfinity() {
		return infinity;
	}

	public void setInfinity(boolean infinity) {
		this.infinity = infinity;
	}


	public ActivityParser(boolean inter, String cmdPath, String dmpPath, String ucname,String phoneid,String ssName,String requestid, boolean base) {
		infinity = inter;
		this.commandPath = cmdPath;
		dumpPath = dmpPath;
		ucName = ucname;
		phoneId = phoneid;
		this.shellName= ssName;
		this.requestid = requestid;
		pid=0;	
		this.base = base;
	}

	public void run() {
		long t1 = System.currentTimeMillis();
		int i =1;
		// If infinity is already false when not in baseline mode, no script runs at all; otherwise
		// i counts 1, 2, 3 and so on.
		if(!base){
			while(this.isInfinity()){
				System.out.println("Activity Monitor started");
				runmetrics(i);
				i++;
			}
		}
		else{
			runBaseline();
		}
		
		long t2 = System.currentTimeMillis();
		System.out.println("total time top parser:"+(t2-t1));
		System.out.println("Top Thread Closed");
	}
	public void runBaseline(){
		try { 
			// With dumpPath "/d/" and requestid "r7" this gives "/d/r7_baseline.trace"; no
			// separator is added after dumpPath.
			String message1 = dumpPath + requestid+ "_"+"baseline" +".trace";
			String command[] = { commandPath + "./" + shellName, message1, phoneId };				
			ProcessBuilder pb7 = new ProcessBuilder(command);
			pb7.redirectErrorStream(true);
			Process processtop = pb7.start();
			// The pause gives the script time to start before pid.sh is run on the same trace
			// path.
			Thread.sleep(2000);
			setpid(message1);
			BufferedReader reader =new BufferedReader(new InputStreamReader(processtop.getInputStream()));
			String line="";
			// The output is drained fully before waitFor, so the child does not block on a full
			// pipe.
			while ((line = reader.readLine()) != null)
				System.out.println(line);
			reader.close();
			processtop.waitFor();

		} catch (Exception e) {
			System.out.println("~~~~~~~~~~~~~~~~~~Error in TopParser Thread~~~~~~~~~~~~~~~~~~");
			e.printStackTrace();
			System.out.println("^^^^^^^^^^^^^^^^^^Error in TopParser Thread^^^^^^^^^^^^^^^^^^s");
		}
	}
	public void runmetrics(int i){
		try { 
			// With ucName "login" and i = 3 this gives "/d/r7_login_3.trace".
			String message1 = dumpPath + requestid+ "_"+ ucName +"_"  + i +".trace";
			String command[] = { commandPath + "./" + shellName, message1, phoneId };				
			ProcessBuilder pb7 = new ProcessBuilder(command);
			pb7.redirectErrorStream(true);
			Process processtop = pb7.start();
			Thread.sleep(2000);
			setpid(message1);
			BufferedReader reader =new BufferedReader(new InputStreamReader(processtop.getInputStream()));
			String line="";
			while ((line = reader.readLine()) != null)
				System.out.println(line);
			reader.close();
			processtop.waitFor();

		} catch (Exception e) {
			System.out.println("~~~~~~~~~~~~~~~~~~Error in TopParser Thread~~~~~~~~~~~~~~~~~~");
			e.printStackTrace();
			System.out.println("^^^^^^^^^^^^^^^^^^Error in TopParser Thread^^^^^^^^^^^^^^^^^^s");
		}
	}
	// Runs pid.sh for the given trace file and stores the first numeric token of its output as pid
	public void setpid(String message1){
		try { 
			String shellName ="pid.sh";
			String command[] = { commandPath + "./" + shellName, message1 };				
			ProcessBuilder pb8 = new ProcessBuilder(command);
			pb8.redirectErrorStream(true);
			Process processtop = pb8.start();
			BufferedReader reader =new BufferedReader(new InputStreamReader(processtop.getInputStream()));
			String line =null;
			// Only the first output line of pid.sh is read.
			line = reader.readLine(); 
			reader.close();
			processtop.waitFor();
			if(line!=""&&line!=null){
				System.out.println(line);
				// For the line "user 4312 S", "user" fails the check and pid becomes 4312. If no
				// token parses, pid keeps its previous value.
				String[] check = line.split(" ");
				for(int in=0;in<check.length;in++){
					System.out.println(check[in]);
					if(checkNumeric(check[in])){
						System.out.println(checkNumeric(check[in]));
						this.pid = Integer.parseInt(check[in]);
						break;
					}
				}
			}
		} 
		catch (Exception e) {
			System.out.println("~~~~~~~~~~~~~~~~~~Error in TopParser Thread~~~~~~~~~~~~~~~~~~");
			e.printStackTrace();
			System.out.println("^^^^^^^^^^^^^^^^^^Error in TopParser Thread^^^^^^^^^^^^^^^^^^s");
		}
	}
	/**
	 * Returns true only if Integer.parseInt accepts the whole string, so "-5" passes while "",
	 * "1.5" and values beyond int range fail.
	 */
	public boolean checkNumeric(String chk) {
		
		try {
			Integer.parseInt(chk);
		} 
		catch(Exception e){
			return false;
		}
		return true;
	}

}
