/*
 * Returns the HTML from Bungee.getStats under the key html, with obsidianbox.getstats given to
 * WebCommand as its node.
 */
package fr.pellerex.obsidianbox.commands;

import fr.pellerex.obsidianbox.ObsidianBox;
import fr.pellerex.webservers.WebServers;

import java.util.HashMap;

public class GetStats extends ObsidianBox.WebCommand {

	public GetStats() {
		super("obsidianbox.getstats");
	}

	@Override
	public Object execute(ObsidianBox.WebPanel panel, WebServers.WebEvent e) throws Exception {
		HashMap<String, Object> out = new HashMap<>();
		out.put("html", ObsidianBox.bungee().getStats());
		return out;
	}

}
