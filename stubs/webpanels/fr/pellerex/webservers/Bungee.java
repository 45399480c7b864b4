// Stand-in for the maker's web library: a panel's request, fired as a proxy event.
package fr.pellerex.webservers;

import fr.pellerex.webpanels.WebPanel;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.md_5.bungee.api.plugin.Event;

public class Bungee {

	public static class BungeeWebEvent extends Event implements WebServers.WebEvent {

		private final HttpServletRequest request;
		private final HttpServletResponse response;
		private final WebPanel panel;
		private boolean cancelled;

		public BungeeWebEvent(HttpServletRequest request, HttpServletResponse response, WebPanel panel) {
			this.request = request;
			this.response = response;
			this.panel = panel;
		}

		public HttpServletRequest getRequest() { return request; }

		public HttpServletResponse getResponse() { return response; }

		public WebPanel getPanel() { return panel; }

		public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }

		public boolean isCancelled() { return cancelled; }
	}
}
