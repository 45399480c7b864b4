/*
 * Runs the ObsidianBox web panel inside a Bukkit server plugin. On enable it registers itself as a
 * listener and the /obsidianbox reload command, creates the shared log list and lag meter, then
 * reload reads config.yml and rebuilds the panel with its API and page routes. A root-logger
 * filter appends each console line to the log list, which the panel reads back through
 * getConsoleLogs. Web events arrive as Bukkit events and go to ObsidianBox.handleEvent, and the
 * panel calls back through the WebPlugin methods for login, permissions, stats, commands and
 * shutdown.
 */
package fr.pellerex.obsidianbox;

import fr.pellerex.obsidianbox.commands.ChangePassword;
import fr.pellerex.obsidianbox.commands.GetLogs;
import fr.pellerex.obsidianbox.commands.GetSession;
import fr.pellerex.obsidianbox.commands.GetStats;
import fr.pellerex.obsidianbox.commands.Keepalive;
import fr.pellerex.obsidianbox.commands.Login;
import fr.pellerex.obsidianbox.commands.Logout;
import fr.pellerex.obsidianbox.commands.Run;
import fr.pellerex.obsidianbox.commands.Stop;
import fr.pellerex.obsidianbox.pages.Dashboard;
import fr.pellerex.obsidianbox.pages.Index;
import fr.pellerex.webservers.WebServers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.message.Message;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

@SuppressWarnings("deprecation")
public class Bukkit extends JavaPlugin implements ObsidianBox.WebPlugin, Listener{
	
	public Configuration config;
	/**
	 * Keyed by user name, and each child holds a password string and a permissions list; static
	 * and replaced on every reload.
	 */
	public static ConfigurationSection admins;
	/**
	 * Synchronized because the log filter appends from whichever thread logs, while the panel
	 * reads the same list.
	 */
	public List<String> logs;
	public ObsidianBox.Lagometer lagometer;
	/**
	 * When true, reload still builds the panel but leaves it closed.
	 */
	public boolean disabled;
	public File resfolder;
	private ObsidianBox.WebPanel panel;
	public static Bukkit plugin;
	
	@Override
	public void onEnable() {
		plugin = this;
		this.getServer().getPluginManager().registerEvents(this, this);
		getCommand("obsidianbox").setExecutor(new CommandExecutor(){
			public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
				// Senders without obsidianbox.reload get an error; for the rest, any argument
				// other than reload (any case) returns false so Bukkit prints the usage.
				if(sender.hasPermission("obsidianbox.reload"))
					if(args.length < 1 || !args[0].equalsIgnoreCase("reload"))
						return false;
					else {
						reload();
						sender.sendMessage("Config reloaded.");
					}
				else
					sender.sendMessage("§cYou don't have permission.");
				return true;
			}
		});
		// Created before reload and setFilter because the filter writes into it from the first
		// logged line.
		logs = Collections.synchronizedList(new ArrayList<String>());
		lagometer = new ObsidianBox.Lagometer();
		reload();
		setFilter();
		startLagometer();
	}

	public void reload() {
		config = loadConfig("config.yml");
		admins = config.getConfigurationSection("admins");
		disabled = config.getBoolean("disabled");
		resfolder = new File(getDataFolder(), "web");
		// loadConfig above has already created the data folder, so a single-level mkdir is enough
		// here.
		if(!resfolder.exists()) resfolder.mkdir();
		
		// On first enable panel is still null; on a reload the old panel is closed before its
		// replacement is built.
		if(panel != null) panel.close();
		// The port falls back to 8002 when config.yml has no port key.
		panel = new ObsidianBox.WebPanel(this, config.getInt("port", 8002), "ObsidianBox"){
			public InputStream getResource(String spath, WebServers.WebEvent e){
				// Looks the path up under the web folder and falls back to that folder's 404.html
				// when no stream is found.
				InputStream stream = ObsidianBox.getResource(panel, e, spath, resfolder);
				if(stream != null) return stream;
				else return ObsidianBox.getResource(panel, e, "404.html", resfolder);
			}
		};
		panel.setPage("/api/changepass", new ChangePassword());
		panel.setPage("/api/getlogs", new GetLogs());
		panel.setPage("/api/getsession", new GetSession());
		panel.setPage("/api/getstats", new GetStats());
		panel.setPage("/api/keepalive", new Keepalive());
		panel.setPage("/api/login", new Login());
		panel.setPage("/api/logout", new Logout());
		panel.setPage("/api/run", new Run());
		panel.setPage("/api/stop", new Stop());
		panel.setPage("/index.html", new Index());
		panel.setPage("/dashboard", new Dashboard());
		if(!disabled) panel.open();
	}
	
	public Configuration loadConfig(String name){
		// The bundled default is copied out of the jar only when the file is missing, so edited
		// files are kept.
		if(!getDataFolder().exists()) getDataFolder().mkdir();
		File file = new File(getDataFolder(), name);
		if(!file.exists()) saveResource(name, false);
		return YamlConfiguration.loadConfiguration(file);
	}
	
	// Copies every console log line into logs for the web panel
	public void setFilter(){
		((org.apache.logging.log4j.core.Logger) LogManager.getRootLogger()).addFilter(new org.apache.logging.log4j.core.Filter(){
			public Result filter(LogEvent record) {
				// Each line reads HH:mm:ss [LEVEL] message, for example 14:03:07 [INFO] Done, with
				// the message passed through ObsidianBox.colorize.
				logs.add(
					new SimpleDateFormat("HH:mm:ss").format(new Date(record.getMillis())) + " [" + record.getLevel().name() + "] " + ObsidianBox.colorize(record.getMessage().getFormattedMessage())
				); 
				return null;
			}
			public Result getOnMatch() { return null; }
			public Result getOnMismatch() { return null; }
			public Result filter(org.apache.logging.log4j.core.Logger logger, Level level, Marker marker, String msg, Object... params) { return null; }
			public Result filter(org.apache.logging.log4j.core.Logger logger, Level level, Marker marker, Object msg, Throwable t) { return null; }
			public Result filter(org.apache.logging.log4j.core.Logger logger, Level level, Marker marker, Message msg, Throwable t) { return null; }
		});
	}
	
	public void startLagometer(){
		// Runs the lag meter on the main thread every tick, starting after a 100-tick delay.
		getServer().getScheduler().scheduleSyncRepeatingTask(this, lagometer, 100L, 1L);
	}
	
	@EventHandler
	public void onWebEvent(fr.pellerex.webservers.Bukkit.BukkitWebEvent e){
		// Input or output errors while handling a request are printed and not passed on to the
		// event system.
		try { ObsidianBox.handleEvent(e); } 
		catch (IOException e1) { e1.printStackTrace(); }
	}
	
	public boolean authenticate(String user, String pass){
		if(user == null || pass == null) return false;
			// True only when both values are non-null, user is a key under admins, and the stored
			// password matches pass byte for byte in UTF-8.
			if(admins.getKeys(false).contains(user))
				return MessageDigest.isEqual(
					admins.getConfigurationSection(user).getString("password").getBytes(StandardCharsets.UTF_8),
					pass.getBytes(StandardCharsets.UTF_8));
		return false;
	}
	
	public boolean hasWebPermission(String user, String perm){
		// An empty permission means the route needs none, so even unknown users pass.
		if(perm.isEmpty()) return true; 
		
		if(admins.getKeys(false).contains(user)){
			// A "*" entry grants every permission.
			if(admins.getConfigurationSection(user).getStringList("permissions").contains("*")) return true;
			return admins.getConfigurationSection(user).getStringList("permissions").contains(perm);
		}
		return false;
	}
	
	public void stop(){
		getServer().shutdown();
	}

	public void setPassword(String user, String newpass) {}

	public List<String> getConsoleLogs() {
		return logs;
	}

	public String getStats() {
		return 
			"<h3>Online players: " + getServer().getOnlinePlayers().size() + "/" + getServer().getMaxPlayers() + "</h3>"
			+ "<br>"
			+"<h3>TPS: " + ObsidianBox.round(lagometer.getTPS(), 1) + "</h3>";
	}
	
	public void runCmd(String command) {
		// Dispatched as the console sender, so the command runs with console rights.
		getServer().dispatchCommand(getServer().getConsoleSender(), command);
	}
	
	public void runAsync(Runnable runnable) {
		getServer().getScheduler().runTaskAsynchronously(this, runnable);
	}
	
	public List<String> getWebPermissions(String user) {
		// Null, empty or unknown users get a fresh empty list, so callers never receive null.
		if(user != null && !user.isEmpty())
			if(admins.getKeys(false).contains(user)){
				List<String> perms = admins.getConfigurationSection(user).getStringList("permissions");
				if(perms != null) return perms;
			}
		return new ArrayList<String>();
	}
	
}
