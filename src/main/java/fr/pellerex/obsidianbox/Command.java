/*
 * Base for web commands whose subclasses implement execute; hasPermission allows any request when
 * no permission is set, and otherwise asks the plugin about the session's user.
 */
package fr.pellerex.obsidianbox;

import com.google.gson.Gson;

import fr.pellerex.webservers.API;

public abstract class Command {
	
	/**
	 * Uses the runtime subclass, so a subclass named Login gets "login".
	 */
	public String name = this.getClass().getSimpleName().toLowerCase();
	public String permission;
	public Gson gson = new Gson();
	
	public Command(){
	}
	
	public Command(String permission){
		this.permission = permission;
	}
	
	public boolean hasPermission(ObsidianBox.WebPlugin plugin, API.WebEvent e){
		if(permission==null||permission.isEmpty())
			return true;
		// Without a session user, a required permission always fails.
		if(e.getRequest().getSession().getAttribute("user")==null)
			return false;
		return plugin.hasPermission(e.getRequest().getSession().getAttribute("user").toString(), this.permission);
	}
	
	public abstract boolean execute(ObsidianBox.WebPlugin plugin, API.WebEvent e) throws Exception;
}
