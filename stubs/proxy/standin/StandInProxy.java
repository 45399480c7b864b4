// Stand-in for a BungeeCord proxy, which no registry serves (only its API): it opens no game
// port and has no real players. It runs plugins as a proxy does: the API's own PluginManager
// loads the jars in plugins/, a scheduler runs their tasks, the log goes to the console and to
// proxy.log.0, and each line typed on the console is dispatched as a command:
//   end                                      stops the proxy
//   player add <name> <address> <server>     adds a stand-in player
//   player remove <name>                     removes it
// The player limit is the setting -Dplayer_limit=N (no limit when 0 or less, the default).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.protocol.ProtocolConstants;

public class StandInProxy extends ProxyServer {

	private final Logger logger = Logger.getLogger("Proxy");
	private final PluginManager pluginManager = new PluginManager(this);
	private final Scheduler scheduler = new Scheduler();
	private final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();
	/**
	 * Only the player limit and command logging answer; any other ProxyConfig method throws, while
	 * BungeeCord's config answers them all.
	 */
	private final ProxyConfig config = fake(ProxyConfig.class,
			Map.of("getPlayerLimit", Integer.getInteger("player_limit", -1), "isLogCommands", false));
	private final CommandSender console = (CommandSender) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { CommandSender.class }, (self, method, args) -> switch (method.getName()) {
				case "getName" -> "CONSOLE";
				case "hasPermission" -> true;
				case "sendMessage", "sendMessages" -> {
					for (Object message : args[0] instanceof Object[] all ? all : args)
						logger.info(message instanceof BaseComponent text ? text.toLegacyText() : (String) message);
					yield null;
				}
				// Any other CommandSender method throws on this console, while BungeeCord's
				// console implements them all.
				default -> throw new UnsupportedOperationException(method.getName() + " is not in the stand-in");
			});

	public static void main(String[] args) throws IOException {
		StandInProxy proxy = new StandInProxy();
		ProxyServer.setInstance(proxy);
		proxy.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; )
			if (!line.isBlank() && !proxy.pluginManager.dispatchCommand(proxy.console, line.trim()))
				proxy.logger.info("Command not found");
		// Without a console, it runs until a plugin stops it
	}

	private void start() throws IOException {
		Formatter format = new Formatter() {
			@Override
			public String format(LogRecord record) {
				StringWriter line = new StringWriter();
				line.append(new SimpleDateFormat("HH:mm:ss").format(new Date(record.getMillis())))
						.append(" [").append(record.getLevel().getName()).append("] ").append(formatMessage(record)).append('\n');
				if (record.getThrown() != null) record.getThrown().printStackTrace(new PrintWriter(line));
				return line.toString();
			}
		};
		FileHandler file = new FileHandler("proxy.log", 1 << 24, 8, true);
		file.setEncoding("UTF-8");
		Handler out = new StreamHandler(System.out, format) {
			@Override
			public synchronized void publish(LogRecord record) {
				super.publish(record);
				flush();
			}
		};
		for (Handler handler : new Handler[] { file, out }) {
			handler.setFormatter(format);
			logger.addHandler(handler);
		}
		logger.setUseParentHandlers(false);

		pluginManager.registerCommand(null, new Command("end") {
			@Override
			public void execute(CommandSender sender, String[] args) {
				stop();
			}
		});
		pluginManager.registerCommand(null, new Command("player") {
			@Override
			public void execute(CommandSender sender, String[] args) {
				if (args.length == 4 && args[0].equals("add")) {
					players.put(args[1], player(args[1], args[2], args[3]));
					sender.sendMessage(new TextComponent(args[1] + " joined " + args[3]));
				} else if (args.length == 2 && args[0].equals("remove") && players.remove(args[1]) != null)
					sender.sendMessage(new TextComponent(args[1] + " left"));
				else sender.sendMessage(new TextComponent("/player add <name> <address> <server> | /player remove <name>"));
			}
		});
		getPluginsFolder().mkdirs();
		pluginManager.detectPlugins(getPluginsFolder());
		pluginManager.loadPlugins();
		pluginManager.enablePlugins();
		logger.info("Stand-in proxy started, type end to stop");
	}

	private ProxiedPlayer player(String name, String address, String server) {
		ServerInfo info = fake(ServerInfo.class, Map.of("getName", server));
		PendingConnection connection = fake(PendingConnection.class, Map.of("getVersion", getProtocolVersion(),
				"getVirtualHost", InetSocketAddress.createUnresolved("localhost", 25577)));
		// These players answer only the listed methods; others, such as sendMessage or disconnect,
		// throw, unlike BungeeCord's players.
		return fake(ProxiedPlayer.class, Map.of("getName", name, "getAddress", InetSocketAddress.createUnresolved(address, 0),
				"getServer", fake(Server.class, Map.of("getInfo", info)), "getPing", 0, "getLocale", Locale.US,
				"getPendingConnection", connection));
	}

	/** An object of the API's type that answers the named methods with the given values **/
	private static <T> T fake(Class<T> type, Map<String, Object> answers) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (self, method, args) -> {
			if (answers.containsKey(method.getName())) return answers.get(method.getName());
			if (method.getDeclaringClass() == Object.class) return method.invoke(answers, args);
			throw new UnsupportedOperationException(method.getName() + " is not in the stand-in");
		}));
	}

	private static <T> T no() {
		throw new UnsupportedOperationException("not in the stand-in");
	}

	@Override
	public void stop() {
		stop("Closing");
	}

	@Override
	public void stop(String reason) {
		// As a proxy does, in a thread of its own, so that the caller can still answer
		new Thread(() -> {
			logger.info(reason);
			for (Plugin plugin : pluginManager.getPlugins()) {
				logger.info("Disabling plugin " + plugin.getDescription().getName());
				try {
					plugin.onDisable();
				} catch (Throwable t) {
					logger.log(Level.SEVERE, "Error disabling plugin " + plugin.getDescription().getName(), t);
				}
			}
			scheduler.timer.shutdownNow();
			scheduler.async.shutdownNow();
			logger.info("Thank you and goodbye");
			for (Handler handler : logger.getHandlers()) handler.close();
			System.exit(0);
		}, "Shutdown Thread").start();
	}

	@Override public String getName() { return "StandInProxy"; }
	@Override public String getVersion() { return "stand-in"; }
	/**
	 * Returns the key itself and ignores args, unlike BungeeCord, which formats a message from its
	 * bundle.
	 */
	@Override public String getTranslation(String name, Object... args) { return name; }
	@Override public Logger getLogger() { return logger; }
	@Override public Collection<ProxiedPlayer> getPlayers() { return new ArrayList<>(players.values()); }
	@Override public ProxiedPlayer getPlayer(String name) { return players.get(name); }
	/**
	 * Methods answered by no() throw UnsupportedOperationException where BungeeCord returns data
	 * or acts.
	 */
	@Override public ProxiedPlayer getPlayer(UUID uuid) { return no(); }
	@Override public Map<String, ServerInfo> getServers() { return no(); }
	@Override public ServerInfo getServerInfo(String name) { return no(); }
	@Override public PluginManager getPluginManager() { return pluginManager; }
	@Override public ConfigurationAdapter getConfigurationAdapter() { return no(); }
	@Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { no(); }
	@Override public ReconnectHandler getReconnectHandler() { return no(); }
	@Override public void setReconnectHandler(ReconnectHandler handler) { no(); }
	@Override public void registerChannel(String channel) { no(); }
	@Override public void unregisterChannel(String channel) { no(); }
	@Override public Collection<String> getChannels() { return no(); }
	@Override public String getGameVersion() { return ProtocolConstants.SUPPORTED_VERSIONS.get(ProtocolConstants.SUPPORTED_VERSIONS.size() - 1); }
	@Override public int getProtocolVersion() { return ProtocolConstants.SUPPORTED_VERSION_IDS.get(ProtocolConstants.SUPPORTED_VERSION_IDS.size() - 1); }
	@Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return no(); }
	@Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return no(); }
	@Override public CommandSender getConsole() { return console; }
	@Override public File getPluginsFolder() { return new File("plugins"); }
	@Override public TaskScheduler getScheduler() { return scheduler; }
	@Override public int getOnlineCount() { return players.size(); }
	@Override public void broadcast(String message) { no(); }
	@Override public void broadcast(BaseComponent... message) { no(); }
	@Override public void broadcast(BaseComponent message) { no(); }
	/**
	 * Always empty here, while BungeeCord returns the disabled commands of its configuration.
	 */
	@Override public Collection<String> getDisabledCommands() { return List.of(); }
	@Override public ProxyConfig getConfig() { return config; }
	@Override public Collection<ProxiedPlayer> matchPlayer(String name) { return no(); }
	@Override public Title createTitle() { return no(); }
	@Override public Unsafe unsafe() { return no(); }

	/** Runs the plugins' tasks: repeated ones on a timer, async ones each in a thread **/
	private class Scheduler implements TaskScheduler {

		private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2);
		private final ExecutorService async = Executors.newCachedThreadPool();
		private final AtomicInteger ids = new AtomicInteger();

		private record Task(int getId, Plugin getOwner, Runnable getTask, Future<?> future) implements ScheduledTask {
			@Override
			public void cancel() {
				future.cancel(true);
			}
		}

		/** The task, its failures logged rather than ending it **/
		private Runnable logged(Plugin owner, Runnable task) {
			return () -> {
				try {
					task.run();
				} catch (Throwable t) {
					logger.log(Level.SEVERE, "Task of " + owner.getDescription().getName() + " failed", t);
				}
			};
		}

		@Override
		public ScheduledTask runAsync(Plugin owner, Runnable task) {
			return new Task(ids.incrementAndGet(), owner, task, async.submit(logged(owner, task)));
		}

		@Override
		public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
			return new Task(ids.incrementAndGet(), owner, task, timer.schedule(logged(owner, task), delay, unit));
		}

		@Override
		public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
			return new Task(ids.incrementAndGet(), owner, task, timer.scheduleAtFixedRate(logged(owner, task), delay, period, unit));
		}

		@Override
		public void cancel(ScheduledTask task) {
			task.cancel();
		}

		/**
		 * Cancelling by id or by owner throws here, while BungeeCord's scheduler cancels the
		 * matching tasks.
		 */
		@Override public void cancel(int id) { no(); }
		@Override public int cancel(Plugin owner) { return no(); }
		@Override public Unsafe unsafe() { return no(); }
	}
}
