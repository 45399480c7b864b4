// Stand-in for the maker's web library (no registry serves it): a panel of pages and
// commands, served by Jetty with HTTP sessions. It listens on this machine only.
package fr.pellerex.webpanels;

import java.io.InputStream;
import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Set;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.session.SessionHandler;

public abstract class WebPanel {

	private final LinkedHashMap<String, WebPage> pages = new LinkedHashMap<>();
	private final int port;
	private final String basePath;
	private final Server server = new Server();

	public WebPanel(Object plugin, String name, int port, String basePath) {
		this.port = port;
		this.basePath = basePath;
	}

	public void setPage(String url, WebPage page) { pages.put(url, page); }

	public WebPage getPage(String url) { return pages.get(url); }

	/** The urls, in the order they were set **/
	public Set<String> getPages() { return pages.keySet(); }

	public abstract WebUser getUser(WebEvent e);

	public abstract InputStream getResource(String path, WebEvent e);

	public abstract WebHandler createHandler(ContextHandler context);

	/** Starts the server; a port still held by a closing panel is tried again for a few seconds **/
	public Runnable open() {
		return () -> {
			ServerConnector connector = new ServerConnector(server);
			connector.setHost(InetAddress.getLoopbackAddress().getHostAddress());
			connector.setPort(port);
			server.addConnector(connector);
			ContextHandler context = new ContextHandler(basePath);
			SessionHandler sessions = new SessionHandler();
			sessions.setHandler(createHandler(context));
			context.setHandler(sessions);
			server.setHandler(context);
			for (int tries = 1; ; tries++) {
				try {
					server.start();
					return;
				} catch (Exception ex) {
					stop();
					if (tries == 50) { ex.printStackTrace(); return; }
					try { Thread.sleep(100L); } catch (InterruptedException ie) { return; }
				}
			}
		};
	}

	public Runnable close() {
		return this::stop;
	}

	private void stop() {
		try { server.stop(); } catch (Exception ex) { ex.printStackTrace(); }
	}
}
