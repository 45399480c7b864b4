/*
 * Base for web commands: subclasses implement execute, while hasPermission checks the session's
 * user against an optional permission string through the plugin.
 */
package fr.pellerex.obsidianbox;

import fr.pellerex.webservers.API;

public abstract class WebCommand {

	private String permission;

	public WebCommand(String permission) {
		this.permission = permission;
	}

	public WebCommand(){}

	public boolean hasPermission(ObsidianBox.WebPlugin plugin, API.WebEvent e){
		// A null or empty permission lets anyone run the command, even without a session user.
		if(permission == null || permission.isEmpty()) return true;
		// Requests with no session user are refused before the plugin is asked.
		if(e.getRequest().getSession().getAttribute("user") == null) return false;
		return plugin.hasWebPermission(e.getRequest().getSession().getAttribute("user").toString(), permission);
	}

	public abstract Object execute(ObsidianBox.WebPlugin plugin, API.WebEvent e) throws Exception;
}
