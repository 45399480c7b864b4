/*
 * Runs the ObsidianBox web panel as a BungeeCord plugin. On enable it registers an /obsidianbox
 * reload command, copies every proxy log record into an in-memory list, schedules the lagometer,
 * ObsidianLogs and a Disconnector task, and loads config.yml. Web requests arrive as
 * BungeeWebEvent and are handed to ObsidianBox.handleEvent. The web commands then call back
 * through ObsidianBox.bungee() for login checks, permissions, logs, stats, command dispatch and
 * password changes. Accounts are keys of the config's admins section, each with a password and a
 * permissions list.
 */
package fr.pellerex.obsidianbox;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Filter;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.md_5.bungee.event.EventHandler;

public class Bungee extends ObsidianBox implements Listener {
	
	private static Configuration config;
	/**
	 * User names map to sections holding a password string and a permissions list; this is static
	 * so the nested User class can reach it.
	 */
	private static Configuration admins;
	
	/**
	 * Holds lines built by the setFilter filter, oldest first, in a Collections.synchronizedList.
	 */
	private List<String> logs;
	private ObsidianBox.Lagometer lagometer;
	/**
	 * When true, reload skips ObsidianPanel.load.
	 */
	private boolean disabled;
	private File resfolder;
	
	private ObsidianBox.WebPanel panel;
	
	/**
	 * Set at the start of onEnable; until then instance() returns null and User cannot work.
	 */
	private static Bungee plugin;
	
	public static Bungee instance(){
		return plugin;
	}
	
	@Override
	public void onEnable(){
		
		plugin = this;
		getProxy().getPluginManager().registerListener(this, this);
		
		// The permission node is the command name plus .reload, so obsidianbox.reload; any other
		// argument prints the usage line.
		getProxy().getPluginManager().registerCommand(this, new Command("obsidianbox"){
			@Override
			public void execute(CommandSender sender, String[] args){
				if(!sender.hasPermission(getName() + ".reload"))
					sender.sendMessage(new TextComponent("§cYou don't have permission."));
				else if(args.length >= 1 && args[0].equalsIgnoreCase("reload")){
					reload();
					sender.sendMessage(new TextComponent("Config reloaded."));
				}else sender.sendMessage(new TextComponent("/" + getName() + " <reload>"));
			}
		});
		
		// Must be created before setFilter, because the filter appends to it for every record.
		logs = Collections.synchronizedList(new ArrayList<>());
		lagometer = new ObsidianBox.Lagometer();
		
		// Fills admins, which authenticate and hasWebPermission read, and publishes config, admins
		// and the web folder to ObsidianConf.
		reload();
		setFilter();
		startLagometer();
		
		ObsidianLogs.load();
		runAsync(ObsidianLogs.get());
		// Disconnector first runs one second after enable, then every second.
		getProxy().getScheduler().schedule(this, new Disconnector(), 1L, 1L, TimeUnit.SECONDS);

    }
	
	public void reload(){
		
		config = loadConfig("config.yml");
		admins = config.getSection("admins");
		disabled = config.getBoolean("disabled");
		resfolder = new File(getDataFolder(), "web");
    	if(!resfolder.exists()) resfolder.mkdir();
		
		ObsidianConf.config = config;
		ObsidianConf.users = admins;
		ObsidianConf.customfolder = resfolder;

		if(!disabled) 
			ObsidianPanel.load();
	}
	
	/** Load a config file **/
	public Configuration loadConfig(String name){
    	
		if (!getDataFolder().exists()) getDataFolder().mkdir();
    	File file = new File(getDataFolder(), name);

    	// The bundled resource of the same name is copied only on first run; an existing file is
    	// never overwritten.
    	if (!file.exists()) try {
			Files.copy(getResourceAsStream(name), file.toPath());
		} catch (IOException e) {
			e.printStackTrace();
		}

        // Returns null when the YAML cannot be read, after printing the stack trace.
        try {
			return ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
    }
	
	/**  Save a config file **/
	void saveConfig(Configuration config, String file){
		try {
			// A failed write is only printed, so callers get no failure signal.
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, new File(getDataFolder(), file));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/** Add a log filter **/
	public void setFilter(){
		// Replaces any filter already on the proxy logger. Each record becomes "HH:mm:ss [LEVEL]
		// message", with the message passed through ObsidianBox.colorize. Returning true lets
		// every record through.
		getProxy().getLogger().setFilter(new Filter(){
			@Override
			public boolean isLoggable(LogRecord record){
				logs.add(new SimpleDateFormat("HH:mm:ss").format(new Date(record.getMillis())) + " [" + record.getLevel().getName() + "] " + ObsidianBox.colorize(new SimpleFormatter().formatMessage(record)));
				return true;
			}
		});
	}
	
	/** Start lagometer **/
	public void startLagometer(){
		// The first run comes after 100 ms, then it repeats every 1 ms.
		getProxy().getScheduler().schedule(this, lagometer, 100L, 1L,TimeUnit.MILLISECONDS);
	}
	
	/** Redirect web event for ObsidianBox**/
	@EventHandler
	public void onWebEvent(fr.pellerex.webservers.Bungee.BungeeWebEvent e) {
		try {
			ObsidianBox.handleEvent(e);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * An empty permission passes for anyone, even an unknown user. Otherwise the user must exist
	 * and list either "*" or the exact node. For example, a list of [obsidianbox.getlogs] grants
	 * obsidianbox.getlogs but not obsidianbox.stop.
	 */
	public boolean hasWebPermission(String user, String perm){
		if(perm.isEmpty()) return true;
		if(!admins.getKeys().contains(user)) return false;
		if(admins.getSection(user).getStringList("permissions").contains("*")) return true;
		return admins.getSection(user).getStringList("permissions").contains(perm);
	}
	
	/**
	 * Both values must be present, the user must be a key of admins, and pass must equal the
	 * stored password string exactly.
	 */
	public boolean authenticate(String user, String pass){
		if(user == null || pass == null) return false;
		if(!admins.getKeys().contains(user)) return false;
		if(!admins.getSection(user).getString("password").equals(pass)) return false;
		return true;
	}
	
	public void stop(){
		getProxy().stop();
	}
	
	/**
	 * Returns the live shared list, not a copy; GetLogs copies it before removing lines.
	 */
	public List<String> getConsoleLogs(){
		return this.logs;
	}
	
	public String getStats(){
		// A limit of zero or less is left out: 12 players online with a limit of 50 gives "12/50",
		// and with a limit of 0 just "12".
		int max = getProxy().getConfig().getPlayerLimit();
		return "<h3>Online players: " + getProxy().getOnlineCount() + (max > 0 ? ("/" + max) : "") + "</h3>" +
				"<h3>TPS: " + ObsidianBox.round(lagometer.getTPS(),1) + "</h3>";
	}
	
	public void runAsync(Runnable runnable){
		getProxy().getScheduler().runAsync(this, runnable);
	}
	
	public boolean runCmd(String user, String command){
		
		// The command is echoed to the proxy log unless the user holds obsidianbox.command.hide. A
		// "*" user holds it, so their commands are never echoed.
		if(!hasWebPermission(user, "obsidianbox.command.hide"))
			getProxy().getLogger().info(user + ": " + command);
		
		// Dispatches as a User, so permission checks go through hasWebPermission and replies go to
		// the log.
		if(!getProxy().getPluginManager().dispatchCommand(new User(user), command)){
			getProxy().getLogger().info("§cCommand not found");
			return false;
		}
		return true;
	}
	
	public List<String> getWebPermissions(String user){
		// A null, empty or unknown user, or one without a permissions list, gets a new empty list.
		if(user != null && !user.isEmpty() && admins.getKeys().contains(user)){
			final List<String> perms = admins.getSection(user).getStringList("permissions");
			if(perms != null) return perms;
		}
		return new ArrayList<String>();
	}

	/**
	 * Does nothing for an unknown user. Otherwise it writes the password into admins, puts admins
	 * back into config and saves the whole config to config.yml.
	 */
	public void setPassword(String user, String newpass) {
		if(admins.getKeys().contains(user)) {
			Configuration userconf = admins.getSection(user);
			userconf.set("password", newpass);
			admins.set(user, userconf);
			config.set("admins", admins);
			saveConfig(config, "config.yml");
		}
	}

	@Override
	public ObsidianBox.Lagometer getLagometer() {
		return this.lagometer;
	}

	public ObsidianBox.WebPanel getPanel() {
		return this.panel;
	}
	
	/** BungeeCord user sender for web panel **/
	public static class User implements CommandSender{

		private String name;
		
		public User(String name) {
			this.name = name;
		}
		
		@Override
		public String getName() {
			return name;
		}

		@Override
		public void sendMessage(String message) {
			// Every message overload ends here, in the parent of the plugin's logger.
			plugin.getLogger().getParent().info(message);
		}

		@Override
		public void sendMessages(String... messages) {
			for(String message : messages) sendMessage(message);
		}

		@Override
		public void sendMessage(BaseComponent... messages) {
			for(BaseComponent message : messages) sendMessage(text(message));
		}

		@Override
		public void sendMessage(BaseComponent message) {
			sendMessage(text(message));
		}

		@Override
		public Collection<String> getGroups() {
			// Groups are not kept: this returns a fresh empty list, and the add, remove and
			// setPermission calls do nothing.
			return new ArrayList<>();
		}

		@Override
		public void addGroups(String... groups) {}

		@Override
		public void removeGroups(String... groups) {}

		@Override
		public boolean hasPermission(String permission) {
			return plugin.hasWebPermission(name, permission);
		}

		@Override
		public void setPermission(String permission, boolean value) {}

		@Override
		public Collection<String> getPermissions() {
			return plugin.getWebPermissions(name);
		}		
	}
    
    public static String text(BaseComponent text){
    	// Flattens the component to legacy text, then turns every ampersand into a section sign.
    	return TextComponent.toLegacyText(text).replaceAll("&", "§");
    }
}
