/*
 * Integration tests that start one proxy process for the whole class, with a player limit of 20,
 * and drive its panel on port 8002 over HTTP. Each Client holds its own cookie session. admin()
 * and user() log in, user() first creating the account through /api/createuser, config() reads the
 * saved config.yml from disk, and logs() and awaitLogs() read /api/getlogs, polling until text
 * shows. Users created and players added stay for the rest of the run, whatever the test order.
 */
package fr.pellerex.obsidianbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.pellerex.obsidianbox.RunningProxy.Client;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each route that ObsidianPanel.load() sets, over HTTP on the running plugin **/
class PanelTest {

	static RunningProxy proxy;

	@BeforeAll
	static void start() throws Exception {
		// A JVM option for the proxy process; it is why the stats read "/20" below.
		proxy = new RunningProxy("-Dplayer_limit=20");
	}

	@AfterAll
	static void end() throws Exception {
		proxy.close();
	}

	static Client admin() throws Exception {
		// Each call opens a new session with the admin password the tests expect.
		return new Client().login("admin", "changeme");
	}

	/** A new user with these permissions, logged in **/
	static Client user(String name, String perms) throws Exception {
		// Status 1 means created; the permissions are URL-encoded because they hold commas and
		// spaces.
		assertEquals(1, admin().json("/api/createuser?name=" + name + "&pass=pw&perms=" + Client.q(perms)).get("status").getAsInt());
		return new Client().login(name, "pw");
	}

	static Configuration config() throws Exception {
		// Read from the file each time, so assertions check what the plugin saved, not what it
		// holds in memory.
		return ConfigurationProvider.getProvider(YamlConfiguration.class).load(proxy.data("config.yml").toFile());
	}

	/** The console lines of /api/getlogs, as HTML **/
	@SuppressWarnings("unchecked")
	static String logs(Client client) throws Exception {
		// size=0 asks for every line; Gson reads the JSON array as a List, joined with newlines.
		return String.join("\n", new Gson().fromJson(client.get("/api/getlogs?size=0").body(), List.class));
	}

	static void awaitLogs(Client client, String... parts) {
		// BooleanSupplier cannot throw checked exceptions, so they are rethrown unchecked; await
		// retries until every part is found or 20 seconds pass.
		proxy.await(() -> {
			try {
				String logs = logs(client);
				return List.of(parts).stream().allMatch(logs::contains);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, String.join(", ", parts) + " in /api/getlogs");
	}

	static void assertRedirect(String location, HttpResponse<String> response) {
		assertEquals(302, response.statusCode());
		// endsWith lets an absolute or a relative Location match.
		assertTrue(response.headers().firstValue("Location").orElseThrow().endsWith(location));
	}

	@Test
	void login() throws Exception {
		assertEquals(1, admin().json("/api/getsession").get("status").getAsInt());
		// A wrong password and an unknown user both give status 0.
		assertEquals(0, new Client().json("/api/login?user=admin&pass=wrong").get("status").getAsInt());
		assertEquals(0, new Client().json("/api/login?user=nobody&pass=changeme").get("status").getAsInt());
	}

	@Test
	void sessionAndKeepalive() throws Exception {
		JsonObject session = admin().json("/api/getsession");
		// The admin holds the single wildcard permission.
		assertEquals("[\"*\"]", session.get("permissions").toString());
		assertEquals(1, session.get("updatetime").getAsInt());
		assertTrue(session.get("transitions").getAsBoolean());
		// A new Client has no session cookie, so status 0.
		assertEquals(0, new Client().json("/api/getsession").get("status").getAsInt());
		assertEquals(1, admin().json("/api/keepalive").get("status").getAsInt());
	}

	@Test
	void logsAfterTheLinesTheClientHas() throws Exception {
		Client admin = admin();
		JsonArray all = JsonParser.parseString(admin.get("/api/getlogs?size=0").body()).getAsJsonArray();
		assertTrue(all.toString().contains("Enabled plugin ObsidianBox"));
		// Asking with size n-1 returns just the last line: with 30 lines, size=29 gives one line,
		// equal to all[29].
		JsonArray rest = JsonParser.parseString(admin.get("/api/getlogs?size=" + (all.size() - 1)).body()).getAsJsonArray();
		assertEquals(all.get(all.size() - 1), rest.get(0));
		// A non-numeric size makes the command return null, which comes back as an empty body.
		assertEquals("", admin.get("/api/getlogs?size=many").body());
	}

	@Test
	void statsAndPlayers() throws Exception {
		Client admin = admin();
		String stats = admin.json("/api/getstats").get("html").getAsString();
		assertTrue(stats.contains("Online players: 0/20"), stats);
		Matcher tps = Pattern.compile("TPS: ([0-9.]+)").matcher(stats);
		// A TPS above zero shows that the lagometer task is running.
		assertTrue(tps.find() && Double.parseDouble(tps.group(1)) > 0, stats);
		assertTrue(admin.get("/players").body().contains("No player connected"));

		proxy.type("player add Steve 127.0.0.1 lobby");
		// Waiting for the join line makes sure the player exists before the stats and /players are
		// read.
		proxy.awaitConsole("Steve joined lobby");
		assertTrue(admin.json("/api/getstats").get("html").getAsString().contains("Online players: 1/20"));
		String players = admin.get("/players").body();
		for (String cell : List.of(">Steve", ">127.0.0.1", ">lobby")) assertTrue(players.contains(cell), players);

		// Over 100 players: pages of 100, the first one when none is asked for
		for (int i = 1; i <= 100; i++) proxy.type("player add p" + i + " 127.0.0.1 lobby");
		proxy.awaitConsole("p100 joined lobby");
		// Splitting with limit -1 gives one piece more than there are "<tr>": 101 players (Steve
		// and p1 to p100) make 100 rows, then 1 on page 2.
		assertEquals(100, admin.get("/players").body().split("<tr>", -1).length - 1);
		assertEquals(1, admin.get("/players?page=2").body().split("<tr>", -1).length - 1);
	}

	@Test
	void runAsTheWebUser() throws Exception {
		Client runner = user("runner", "obsidianbox.cmd.run, obsidianbox.cmd.getlogs");
		// "player" alone is a known command that prints its usage, so status is true.
		assertTrue(runner.json("/api/run?command=player").get("status").getAsBoolean());
		// The usage text comes back as HTML, with its colour as a span and its angle brackets
		// escaped.
		awaitLogs(runner, "runner: player", "<span style=\"color:#FFFFFF\">/player add &lt;name&gt;");
		assertFalse(runner.json("/api/run?command=nothing").get("status").getAsBoolean());
		awaitLogs(runner, "runner: nothing", "<span style=\"color:#FF5555\">Command not found</span>");
		// Braces and quotes are logged as they are
		assertFalse(runner.json("/api/run?command=" + Client.q("nothing {it's}")).get("status").getAsBoolean());
		awaitLogs(runner, "runner: nothing {it's}");
		// Each line whole, the ones read after a line with colour codes too
		for (String line : logs(runner).split("\n")) assertTrue(line.matches("\\d\\d:\\d\\d:\\d\\d \\[.*"), line);
		// obsidianbox.command.hide: a user with '*' runs without the line
		admin().get("/api/run?command=obsidianbox");
		proxy.awaitConsole("/obsidianbox <reload>");
		// The usage line proves the command ran, and the log still lacks "admin: obsidianbox".
		assertFalse(proxy.console().contains("admin: obsidianbox"));
	}

	@Test
	void changePassword() throws Exception {
		// Not connected: the command's permission sends the request back to / before it runs
		assertRedirect("/", new Client().get("/api/changepass?pass=x&newpass=y"));
		Client changer = user("changer", "obsidianbox.cmd.changepass");
		assertEquals("Error: bad password!", changer.json("/api/changepass?pass=bad&newpass=y").get("msg").getAsString());
		assertEquals("Error: please provide a new password", changer.json("/api/changepass?pass=pw&newpass=").get("msg").getAsString());
		assertEquals(1, changer.json("/api/changepass?pass=pw&newpass=newpw").get("status").getAsInt());
		// The new password is read back from admins.changer.password in config.yml.
		assertEquals("newpw", config().getString("admins.changer.password"));
		assertEquals(0, new Client().json("/api/login?user=changer&pass=pw").get("status").getAsInt());
		// The session opened before the change stays valid.
		assertEquals(1, changer.json("/api/getsession").get("status").getAsInt());
		// login() asserts status 1, so this checks that the new password works.
		new Client().login("changer", "newpw");
	}

	@Test
	void createUser() throws Exception {
		assertRedirect("/", new Client().get("/api/createuser?name=x&pass=&perms="));
		assertEquals("Error: user already exists", admin().json("/api/createuser?name=admin&pass=&perms=").get("msg").getAsString());
		assertEquals(1, admin().json("/api/createuser?name=maker&pass=&perms=" + Client.q("a.b, c.d")).get("status").getAsInt());
		// An empty pass is saved as "pass", the password used to log in below.
		assertEquals("pass", config().getString("admins.maker.password"));
		// The comma-separated perms are saved as a list with the spaces trimmed.
		assertEquals(List.of("a.b", "c.d"), config().getStringList("admins.maker.permissions"));
		assertEquals("[\"a.b\",\"c.d\"]", new Client().login("maker", "pass").json("/api/getsession").get("permissions").toString());
	}

	@Test
	void logout() throws Exception {
		Client admin = admin();
		assertRedirect("/", admin.get("/api/logout"));
		assertEquals(0, admin.json("/api/getsession").get("status").getAsInt());
	}

	@Test
	void loginPageOrDashboard() throws Exception {
		assertTrue(new Client().get("/").body().contains("Log in"));
		assertTrue(new Client().get("/").body().contains("<form method=\"post\">"));
		assertTrue(new Client().get("/index.html").body().contains("Log in"));
		// A logged-in user at / is redirected to the dashboard instead of the login page.
		assertRedirect("/dashboard", admin().get("/"));
	}

	@Test
	void pagesForTheirPermissions() throws Exception {
		String dashboard = admin().get("/dashboard").body();
		for (String part : List.of("id=\"stats\"", "class=\"log\"", "name=\"command\"", "Powered by ObsidianBox v1.0"))
			assertTrue(dashboard.contains(part), part);
		String settings = admin().get("/settings").body();
		assertTrue(settings.contains("class=\"changepass\"") && settings.contains("class=\"createuser\""));
		// Passwords are posted, not put in the URL
		assertEquals(2, settings.split("<form method=\"post\">", -1).length - 1);
		settings = user("settler", "obsidianbox.page.settings, obsidianbox.cmd.changepass").get("/settings").body();
		assertTrue(settings.contains("class=\"changepass\"") && !settings.contains("class=\"createuser\""));

		// Without the permission, back to the login page
		assertRedirect("/", new Client().get("/players"));
		assertRedirect("/", new Client().get("/api/getstats"));
		// A page permission does not grant the stats API.
		assertRedirect("/", user("nobody", "obsidianbox.page.players").get("/api/getstats"));
	}

	@Test
	void files() throws Exception {
		HttpResponse<String> css = new Client().get("/css/style.css");
		assertEquals("text/css;charset=utf-8", css.headers().firstValue("Content-Type").orElseThrow());
		Files.createDirectories(proxy.data("web/css"));
		// A file under the data folder's web/ replaces the built-in one; deleting it afterwards
		// brings back the default for the other tests.
		Files.writeString(proxy.data("web/css/style.css"), "/* custom */");
		assertEquals("/* custom */", new Client().get("/css/style.css").body());
		Files.delete(proxy.data("web/css/style.css"));

		// A link that leaves the web folder is not followed
		Files.createSymbolicLink(proxy.data("web/up"), proxy.data("."));
		String notFound = new Client().get("/nothing").body();
		assertTrue(notFound.contains("404"));
		assertEquals(notFound, new Client().get("/up/config.yml").body());
	}

	@Test
	void dashboardLinksServedWithTheirTypes() throws Exception {
		Client admin = admin();
		// Captures each dashboard src or href ending in .js, .css or .png, with its extension as
		// group 2.
		Matcher link = Pattern.compile("(?:src|href)=\"(/[^\"]+\\.(js|css|png))\"").matcher(admin.get("/dashboard").body());
		int links = 0;
		for (; link.find(); links++) {
			HttpResponse<String> file = admin.get(link.group(1));
			assertEquals(200, file.statusCode(), link.group(1));
			String type = file.headers().firstValue("Content-Type").orElseThrow();
			assertTrue(type.contains(link.group(2).equals("js") ? "javascript" : link.group(2).equals("css") ? "text/css" : "image/png"), link.group(1) + " " + type);
			assertFalse(file.body().contains("<h1>404</h1>"), link.group(1));
		}
		// Exactly 14 such links must be present, each served with status 200 and a matching type.
		assertEquals(14, links);
	}
}
