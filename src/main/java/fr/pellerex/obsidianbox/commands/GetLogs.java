/*
 * Returns the console log lines that follow the first size lines, so the client gets only lines it
 * has not yet seen.
 */
package fr.pellerex.obsidianbox.commands;

import fr.pellerex.obsidianbox.ObsidianBox;
import fr.pellerex.webservers.WebServers;

import java.util.ArrayList;

public class GetLogs extends ObsidianBox.WebCommand {

	public GetLogs() {
		super("obsidianbox.getlogs");
	}

	@Override
	public Object execute(ObsidianBox.WebPanel panel, WebServers.WebEvent e) throws Exception {
		
		final String param = e.getRequest().getParameter("size");
		// A missing or non-numeric size returns null.
		if(param == null || !ObsidianBox.isNumber(param)) return null;
		final int size = Integer.parseInt(param);

		// Works on a copy so the shared list is left whole. With 10 lines and a size of 7, the
		// last 3 come back.
		ArrayList<String> logs = new ArrayList<>(ObsidianBox.bungee().getConsoleLogs());
				
		// Drop the lines the client already has
		for(int i = size; i > 0 && logs.size() > 0; i--)
			logs.remove(0);

		return logs;
	}

}
