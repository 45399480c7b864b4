/*
 * Defines the web panel: load() replaces any running instance with a new one on the configured
 * port (8002 by default), registers the API command handlers and HTML pages, and opens it
 * asynchronously. getResource() resolves each request in order: a file in the custom folder, then
 * a registered page if the session user has its permission, then a bundled classpath resource
 * under "web", and finally the 404 page. Users come from ObsidianUsers, so each request is
 * authenticated through session attributes.
 */
package fr.pellerex.obsidianbox;

import fr.pellerex.obsidianbox.commands._changePass;
import fr.pellerex.obsidianbox.commands._createUser;
import fr.pellerex.obsidianbox.commands._getLogs;
import fr.pellerex.obsidianbox.commands._getSession;
import fr.pellerex.obsidianbox.commands._getStats;
import fr.pellerex.obsidianbox.commands._keepalive;
import fr.pellerex.obsidianbox.commands._login;
import fr.pellerex.obsidianbox.commands._logout;
import fr.pellerex.obsidianbox.commands._run;
import fr.pellerex.obsidianbox.commands._stop;
import fr.pellerex.obsidianbox.pages.Dashboard;
import fr.pellerex.obsidianbox.pages.Index;
import fr.pellerex.obsidianbox.pages.Players;
import fr.pellerex.obsidianbox.pages.Settings;
import fr.pellerex.webpanels.WebEvent;
import fr.pellerex.webpanels.WebHandler;
import fr.pellerex.webpanels.WebPage;
import fr.pellerex.webpanels.WebPanel;
import fr.pellerex.webpanels.WebUser;
import fr.pellerex.webpanels4mc.bungee.BungeeWebHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.jetty.server.handler.ContextHandler;

public class ObsidianPanel extends WebPanel {

	/**
	 * Last constructed panel; load() uses it to close the previous instance before creating a new
	 * one.
	 */
	public static ObsidianPanel i;
	
	public ObsidianPanel(int port, String basePath) {
		super(ObsidianBox.get(), "ObsidianBox", port, basePath);
		i = this;
	}
	
	public static void load(){
		
		// Previous panel running?
		if(i != null){ 
			// Yes, stop it asynchronously
			ObsidianBox.get().getProxy().getScheduler().runAsync(ObsidianBox.get(), i.close());
		}
		
		// Create a new instance of the panel
		ObsidianPanel panel = new ObsidianPanel(ObsidianConf.config.getInt("port", 8002), "/");
		
		// Create commands
		panel.setPage("/api/changepass", new _changePass());
		panel.setPage("/api/createuser", new _createUser());
		panel.setPage("/api/getlogs", new _getLogs());
		panel.setPage("/api/getsession", new _getSession());
		panel.setPage("/api/getstats", new _getStats());
		panel.setPage("/api/keepalive", new _keepalive());
		panel.setPage("/api/login", new _login());
		panel.setPage("/api/logout", new _logout());
		panel.setPage("/api/run", new _run());
		panel.setPage("/api/stop", new _stop());
		
		// Create pages
		panel.setPage("/index.html", new Index());
		panel.setPage("/dashboard", new Dashboard());
		panel.setPage("/players", new Players());
		panel.setPage("/settings", new Settings());

		// Open panel asynchronously
		ObsidianBox.get().getProxy().getScheduler().runAsync(ObsidianBox.get(), panel.open());
		
	}

	@Override
	public WebUser getUser(WebEvent e) {
		return ObsidianUsers.get(e);
	}

	@Override
	public InputStream getResource(String path, WebEvent e) {

		if (path.equals("/"))
			path = "/index.html";

		File customfolder = ObsidianConf.customfolder;

		File file = new File(customfolder, path);
		// The canonical-path check stops paths such as "/../x" from serving files outside the
		// custom folder.
		if (file.exists() && isInside(customfolder, file))
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			}

		if (getPages().contains(path)) {
			WebPage page = getPage(path);
			// getUser always returns an ObsidianUser from ObsidianUsers.get, so the cast holds;
			// unauthenticated requests get a visitor.
			ObsidianUser user = (ObsidianUser) getUser(e);
			if (user.hasPermission(page.getPermission()))
				return page.send(e);
			// Without permission the user is redirected to "/", except for the index page itself,
			// which would loop; the lookup then continues to the classpath.
			if (!path.equals("/index.html"))
				try {
					e.getResponse().sendRedirect("/");
				} catch (IOException ex) {
					ex.printStackTrace();
				}
		}

		InputStream def = this.getClass().getClassLoader().getResourceAsStream("web" + path);
		if (def != null)
			return def;

		// Recurses at most once: if "/404.html" also cannot be found, null is returned.
		if (!path.equals("/404.html"))
			return getResource("/404.html", e);

		return null;
	}

	/**
	 * A null base means no custom folder is configured, so nothing counts as inside it.
	 */
	private static boolean isInside(File base, File file) {
		if (base == null) return false;
		try {
			String b = base.getCanonicalPath();
			String f = file.getCanonicalPath();
			// Appending the separator stops "/srv/custom2" from matching a base of "/srv/custom".
			String prefix = b.endsWith(File.separator) ? b : b + File.separator;
			return f.equals(b) || f.startsWith(prefix);
		} catch (IOException ex) {
			return false;
		}
	}

	@Override
	public WebHandler createHandler(ContextHandler context) {
		return new BungeeWebHandler(context, this);
	}
	
}
