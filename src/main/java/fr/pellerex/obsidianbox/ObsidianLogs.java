/*
 * Tails the file proxy.log.0 in a background loop and keeps every line, colourised for HTML, in
 * one shared synchronized list. load() must run before run() or get(), because it creates the
 * instance and the File. Every 100 ms, run() checks whether the file has grown past the byte
 * offset already consumed and, if so, readFile() appends the new lines. getLogs() hands out the
 * live list itself.
 */
package fr.pellerex.obsidianbox;

import fr.pellerex.webpanels.HTML;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ObsidianLogs implements Runnable {
	
	private static List<String> logs = Collections.synchronizedList(new ArrayList<String>());
	private static ObsidianLogs i;
	private static File log;
	
	public static void load(){
		i = new ObsidianLogs();
		log = new File("proxy.log.0");
	}
	
	public static ObsidianLogs get(){
		return i;
	}
	
	/**
	 * Byte offset already consumed from the log; 0 means the file is read from its start.
	 */
	private long last = 0L; 

	public void run() {	
		while(true){
			if(last < log.length()) readFile();
			// An interrupt ends the loop, which is the only way the thread stops.
			try {Thread.sleep(100L);}
			catch (InterruptedException e) {return;}
		}
	}
	
	private void readFile(){
		try {
			// last counts bytes, so skip them before decoding
			FileInputStream file = new FileInputStream(log);
			file.skip(last);
			BufferedReader in = new BufferedReader(new InputStreamReader(file, StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				logs.add(HTML.colorize(line));
			}
			// Reading to end of stream leaves the channel at the end of the file, so the next poll
			// resumes after the last byte consumed.
			last = file.getChannel().position();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static List<String> getLogs() {
		return logs;
	}
	
}
