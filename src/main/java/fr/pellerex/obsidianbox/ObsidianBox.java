/*
 * Abstract base of the plugin, whose static helpers all reach the enabled instance through
 * Bungee.instance() or forward to the webpanels library's HTML and Utils. Lagometer counts how
 * many times it ran in the last second to give a TPS figure. WebPanel, Page, WebCommand and HTML
 * adapt those helpers' callers to the webpanels types, with their own constructor and method
 * signatures.
 */
package fr.pellerex.obsidianbox;

import com.googlecode.jatl.HtmlWriter;

import fr.pellerex.webpanels.Utils;
import fr.pellerex.webpanels.WebEvent;
import fr.pellerex.webpanels.WebHandler;
import fr.pellerex.webpanels.WebPage;
import fr.pellerex.webservers.Bungee.BungeeWebEvent;
import fr.pellerex.webservers.WebServers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

import net.md_5.bungee.api.plugin.Plugin;

public abstract class ObsidianBox extends Plugin {
	
	/** The enabled plugin **/
	public static ObsidianBox get(){
		// get() and bungee() return the same Bungee.instance(), typed as ObsidianBox or as Bungee.
		return Bungee.instance();
	}
	
	public static Bungee bungee(){
		return Bungee.instance();
	}
	
	public abstract Lagometer getLagometer();
	
	/** Run a command as a web user, false when the proxy has no such command **/
	public static boolean runCmd(ObsidianUser user, String command){
		// The command runs under user.getName(), so a null user throws NullPointerException here.
		return bungee().runCmd(user.getName(), command);
	}
	
	/** Answer a panel's request from its panel **/
	public static void handleEvent(BungeeWebEvent e) throws IOException {
		WebHandler.answer(e);
	}
	
	public static String colorize(String text){
		return fr.pellerex.webpanels.HTML.colorize(text);
	}
	
	public static double round(double value, int places){
		return Utils.round(value, places);
	}
	
	public static boolean isNumber(String text){
		// Only what Integer.parseInt accepts is a number: "-3" gives true; "1.5", "", null and
		// "99999999999" (beyond int range) give false.
		try {
			Integer.parseInt(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	public static InputStream flush(HtmlWriter html){
		return fr.pellerex.webpanels.HTML.flush(html);
	}
	
	/** Run each tick, getTPS() gives its runs in the last second **/
	public static class Lagometer implements Runnable {
		
		/**
		 * Times in milliseconds of each run, oldest first, since run() appends the current time.
		 */
		private final ArrayDeque<Long> runs = new ArrayDeque<>();
		
		public synchronized void run(){
			runs.add(System.currentTimeMillis());
			forget();
		}
		
		/**
		 * A whole count returned as a double: a task run every 50 ms reads about 20.
		 */
		public synchronized double getTPS(){
			forget();
			return runs.size();
		}
		
		private void forget(){
			// forget() is called only from the two synchronized methods, so the deque is always
			// used under the Lagometer's lock; runs older than now minus 1000 ms are dropped.
			long since = System.currentTimeMillis() - 1000L;
			while(!runs.isEmpty() && runs.peek() < since) runs.poll();
		}
	}
	
	/* The types that the older commands and pages are written against */
	
	public static abstract class WebPanel extends fr.pellerex.webpanels.WebPanel {
		public WebPanel(int port, String name){
			// Port comes before name here but after it in the base constructor, which also
			// receives the enabled plugin and "/".
			super(get(), name, port, "/");
		}
	}
	
	public static abstract class Page extends WebPage {
		public Page(String name, String permission){
			super(name, permission);
		}
		
		public abstract InputStream send(WebPanel panel, WebServers.WebEvent e);
		
		@Override
		public InputStream send(WebEvent e){
			// Both casts throw ClassCastException when the event's panel is not this WebPanel type
			// or the event is not a WebServers.WebEvent.
			return send((WebPanel) e.getPanel(), (WebServers.WebEvent) e);
		}
	}
	
	public static abstract class WebCommand {
		protected final String permission;
		
		public WebCommand(){
			// Without an argument the permission is the empty string.
			this("");
		}
		
		public WebCommand(String permission){
			this.permission = permission;
		}
		
		public abstract Object execute(WebPanel panel, WebServers.WebEvent e) throws Exception;
	}
	
	public static class HTML extends ObsidianHTML {}
	
}
