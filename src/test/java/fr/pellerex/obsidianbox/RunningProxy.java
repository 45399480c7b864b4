/*
 * Starts standin.StandInProxy in its own JVM in a temporary folder with the built plugin jar
 * copied to plugins/. It captures the process's combined output as console text and gives polling
 * helpers over it. The constructor returns only once the start line has been printed and the panel
 * on 8002 answers. Client is a minimal browser over java.net.http with one cookie session per
 * instance.
 */
package fr.pellerex.obsidianbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The stand-in proxy run as the README runs it: a folder of its own, the built jar in plugins/ **/
class RunningProxy implements AutoCloseable {

	final Path dir;
	final Process process;
	/**
	 * A StringBuffer because the reader thread appends while test threads read.
	 */
	private final StringBuffer console = new StringBuffer();

	RunningProxy(String... javaOptions) throws Exception {
		dir = Files.createTempDirectory("proxy");
		Files.createDirectories(dir.resolve("plugins"));
		Files.copy(Path.of("target", "ObsidianBox.jar"), dir.resolve("plugins/ObsidianBox.jar"));
		// The classpath is target/test-classes plus the trimmed contents of
		// target/proxy.classpath; both must exist before the tests run, as must
		// target/ObsidianBox.jar.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				Path.of("target", "test-classes").toAbsolutePath() + File.pathSeparator + Files.readString(Path.of("target", "proxy.classpath")).trim()));
		command.addAll(List.of(javaOptions));
		command.add("standin.StandInProxy");
		// Run in the temporary folder so that plugins/ and the log files land there; stderr is
		// merged into the captured output.
		process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))
				.lines().forEach(line -> console.append(line).append('\n')));
		// Daemon, so that it never keeps the test JVM alive after the process ends.
		reader.setDaemon(true);
		reader.start();
		awaitConsole("Stand-in proxy started");
		// The panel can start listening after the start line, so GET / is polled until it returns
		// 200.
		await(() -> new Client(8002).answers(), "the panel on 8002");
	}

	/** Types a line at the proxy's console **/
	void type(String line) throws IOException {
		process.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
		process.getOutputStream().flush();
	}

	String console() {
		return console.toString();
	}

	void awaitConsole(String text) {
		await(() -> console().contains(text), "'" + text + "' at the console");
	}

	void await(BooleanSupplier done, String what) {
		// Polls every 50 ms for up to 20 seconds; a failure prints the whole console.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
			if (System.currentTimeMillis() > end) fail("No " + what + "; console:\n" + console());
			try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** A file in the plugin's data folder **/
	Path data(String file) {
		return dir.resolve("plugins/ObsidianBox").resolve(file);
	}

	@Override
	public void close() throws InterruptedException {
		// Forcible, so plugins are not disabled; waits at most 10 seconds for the exit.
		process.destroyForcibly();
		process.waitFor(10, TimeUnit.SECONDS);
	}

	/** A browser: its own cookie session, redirects not followed **/
	static class Client {

		final int port;
		/**
		 * HttpClient does not follow redirects by default, which lets tests assert on 302 answers.
		 */
		private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

		Client(int port) {
			this.port = port;
		}

		Client() {
			this(8002);
		}

		HttpResponse<String> get(String path) throws Exception {
			return http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).build(), HttpResponse.BodyHandlers.ofString());
		}

		JsonObject json(String path) throws Exception {
			return JsonParser.parseString(get(path).body()).getAsJsonObject();
		}

		/** Logs in, or fails **/
		Client login(String user, String pass) throws Exception {
			assertEquals(1, json("/api/login?user=" + q(user) + "&pass=" + q(pass)).get("status").getAsInt());
			return this;
		}

		boolean answers() {
			try {
				return get("/").statusCode() == 200;
			} catch (ConnectException e) {
				return false;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		static String q(String value) {
			// Form encoding: a space becomes "+" and a comma "%2C".
			return URLEncoder.encode(value, StandardCharsets.UTF_8);
		}
	}
}
