/*
 * Invalidates the session, redirects to the root path, marks the event not cancelled and returns
 * null instead of a result map.
 */
package fr.pellerex.obsidianbox.commands;

import fr.pellerex.obsidianbox.ObsidianBox;
import fr.pellerex.webservers.WebServers;

import java.io.IOException;

public class Logout extends ObsidianBox.WebCommand {

	@Override
	public Object execute(ObsidianBox.WebPanel panel, WebServers.WebEvent e) throws IOException {
		e.getRequest().getSession().invalidate();
		e.getResponse().sendRedirect("/");
		e.setCancelled(false);
		return null;
	}

}
