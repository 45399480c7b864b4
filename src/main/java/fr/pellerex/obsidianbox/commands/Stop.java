/*
 * Shuts down the whole proxy, with obsidianbox.stop given to WebCommand as its node.
 */
package fr.pellerex.obsidianbox.commands;

import fr.pellerex.obsidianbox.ObsidianBox;
import fr.pellerex.webservers.WebServers;

import java.util.HashMap;

public class Stop extends ObsidianBox.WebCommand {

	public Stop() {
		super("obsidianbox.stop");
	}

	@Override
	public Object execute(ObsidianBox.WebPanel panel, WebServers.WebEvent e) throws Exception {
		HashMap<String, Object> out = new HashMap<>();
		out.put("status", 1);
		// The status map is built before stop is called.
		ObsidianBox.bungee().stop();
		return out;
	}

}
