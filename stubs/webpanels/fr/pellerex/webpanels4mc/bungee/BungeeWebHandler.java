// Stand-in for the maker's web library: hands each request to the proxy as a BungeeWebEvent,
// for the plugin's listener to answer.
package fr.pellerex.webpanels4mc.bungee;

import fr.pellerex.webpanels.WebHandler;
import fr.pellerex.webpanels.WebPanel;
import fr.pellerex.webservers.Bungee;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.md_5.bungee.api.ProxyServer;

import org.eclipse.jetty.server.handler.ContextHandler;

public class BungeeWebHandler extends WebHandler {

	public BungeeWebHandler(ContextHandler context, WebPanel panel) {
		super(context, panel);
	}

	@Override
	protected void handle(HttpServletRequest request, HttpServletResponse response) {
		ProxyServer.getInstance().getPluginManager().callEvent(new Bungee.BungeeWebEvent(request, response, panel));
	}
}
