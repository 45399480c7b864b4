/*
 * Checks the user and pass request parameters. On success it stores both in the session, where
 * GetSession and ChangePassword read them, and returns status 1; otherwise it returns status 0.
 */
package fr.pellerex.obsidianbox.commands;

import fr.pellerex.obsidianbox.ObsidianBox;
import fr.pellerex.webservers.WebServers;

import java.util.HashMap;

public class Login extends ObsidianBox.WebCommand {

	@Override
	public Object execute(ObsidianBox.WebPanel panel, WebServers.WebEvent e) throws Exception {
		
		HashMap<String, Object> out = new HashMap<>();
		final String user = e.getRequest().getParameter("user");
		final String pass = e.getRequest().getParameter("pass");
		if(ObsidianBox.bungee().authenticate(user, pass)){
			e.getRequest().getSession().setAttribute("user", user);
			e.getRequest().getSession().setAttribute("pass", pass);
			out.put("status", 1);
		}else out.put("status", 0);
		
		return out;
	}

}
