/*
 * Ordered tests on a single proxy without a player limit, each relying on the state the earlier
 * ones leave. They check the first start, a reload that moves the panel from port 8002 to 8003,
 * and a second reload on the same port that drops the old sessions. Then a usage message, a reload
 * refused to a web user without permission, and /api/stop ending the process.
 */
package fr.pellerex.obsidianbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.pellerex.obsidianbox.RunningProxy.Client;

import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The plugin's start, its reload command and /api/stop, on one proxy run in that order **/
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest {

	static RunningProxy proxy;

	@BeforeAll
	static void start() throws Exception {
		proxy = new RunningProxy();
	}

	@AfterAll
	static void end() throws Exception {
		proxy.close();
	}

	@Test @Order(1)
	void startsFromPluginsWithItsConfigAndPanel() throws Exception {
		proxy.awaitConsole("Enabled plugin ObsidianBox version 1.0");
		assertTrue(Files.readString(proxy.data("config.yml")).contains("port: 8002"));
		assertTrue(Files.isDirectory(proxy.data("web")));
		assertTrue(new Client().get("/").body().contains("Log in"));
	}

	@Test @Order(2)
	void reloadMovesThePanelToTheConfiguredPort() throws Exception {
		// The port is changed in the file on disk, which the reload reads.
		Files.writeString(proxy.data("config.yml"), Files.readString(proxy.data("config.yml")).replace("port: 8002", "port: 8003"));
		proxy.type("obsidianbox reload");
		proxy.awaitConsole("Config reloaded.");
		proxy.await(() -> new Client(8003).answers(), "panel on 8003");
		// The old panel must stop answering as well as the new one starting.
		proxy.await(() -> !new Client(8002).answers(), "end of the panel on 8002");

		// The same port again: a new panel, which knows none of the old one's sessions, takes it over
		Client before = new Client(8003).login("admin", "changeme");
		proxy.type("obsidianbox reload");
		proxy.await(() -> {
			try {
				return before.json("/api/getsession").get("status").getAsInt() == 0;
			} catch (Exception e) {
				// Errors while the panel is switching count as not yet done.
				return false;
			}
		}, "new panel on 8003");
	}

	@Test @Order(3)
	void reloadRefusedWithoutPermissionAndUsageOtherwise() throws Exception {
		proxy.type("obsidianbox other");
		proxy.awaitConsole("/obsidianbox <reload>");

		// A web user without obsidianbox.reload, running it through the panel
		Client admin = new Client(8003).login("admin", "changeme");
		// Without player_limit the stats show the count with no "/max", hence "0" followed by a
		// newline.
		assertTrue(admin.json("/api/getstats").get("html").getAsString().contains("Online players: 0\n"), "no limit, no /max");
		admin.get("/api/createuser?name=runner&pass=pw&perms=" + Client.q("obsidianbox.cmd.run"));
		// Status is true because the command exists, even though it is then refused.
		assertEquals(true, new Client(8003).login("runner", "pw").json("/api/run?command=" + Client.q("obsidianbox reload")).get("status").getAsBoolean());
		proxy.awaitConsole("runner: obsidianbox reload");
		proxy.awaitConsole("You don't have permission.");
		// Only the two reloads of the previous test printed "Config reloaded."; the runner's
		// attempt added none.
		assertEquals(2, proxy.console().split("Config reloaded\\.", -1).length - 1);
	}

	@Test @Order(4)
	void stopAnswersThenStopsTheProxy() throws Exception {
		assertEquals(1, new Client(8003).login("admin", "changeme").json("/api/stop").get("status").getAsInt());
		// The stop call answers before the process exits.
		proxy.await(() -> !proxy.process.isAlive(), "end of the proxy");
	}
}
