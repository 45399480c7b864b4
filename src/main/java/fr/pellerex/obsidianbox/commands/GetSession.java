/*
 * Reports whether the session's stored user and pass still authenticate (status 1 or 0) and gives
 * that user's permissions, plus a fixed updatetime of 1 and transitions set to true.
 */
package fr.pellerex.obsidianbox.commands;

import fr.pellerex.obsidianbox.ObsidianBox;
import fr.pellerex.webservers.WebServers;

import java.io.IOException;
import java.util.HashMap;

public class GetSession extends ObsidianBox.WebCommand {

	@Override
	public Object execute(ObsidianBox.WebPanel panel, WebServers.WebEvent e) throws IOException {
		HashMap<String, Object> out = new HashMap<>();
		
		String user = (String) e.getRequest().getSession().getAttribute("user");
		String pass = (String) e.getRequest().getSession().getAttribute("pass");
		out.put("status", ObsidianBox.bungee().authenticate(user, pass) ? 1 : 0);
		// With no session user, this is an empty list.
		out.put("permissions", ObsidianBox.bungee().getWebPermissions(user));
		out.put("updatetime", 1);
		out.put("transitions", true);
		
		return out;
	}

}
