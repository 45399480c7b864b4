/*
 * Always answers with status 1 and does no other work; it uses WebCommand's no-argument
 * constructor.
 */
package fr.pellerex.obsidianbox.commands;

import fr.pellerex.obsidianbox.ObsidianBox;
import fr.pellerex.webservers.WebServers;

import java.util.HashMap;

public class Keepalive extends ObsidianBox.WebCommand {

	@Override
	public Object execute(ObsidianBox.WebPanel panel, WebServers.WebEvent e) throws Exception {
		HashMap<String, Object> out = new HashMap<>();
		out.put("status", 1);
		return out;
	}

}
