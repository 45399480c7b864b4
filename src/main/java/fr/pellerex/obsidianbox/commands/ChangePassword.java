/*
 * Changes the logged-in user's password. The session credentials must still authenticate, and the
 * submitted pass must equal the session password. Only then is newpass saved to config and stored
 * in the session.
 */
package fr.pellerex.obsidianbox.commands;

import fr.pellerex.obsidianbox.ObsidianBox;
import fr.pellerex.webservers.WebServers;

import java.util.HashMap;

public class ChangePassword extends ObsidianBox.WebCommand {
	
	public ChangePassword() {
		super("obsidianbox.settings.changepass");
	}

	@Override
	public Object execute(ObsidianBox.WebPanel panel, WebServers.WebEvent e) throws Exception {
		HashMap<String, Object> out = new HashMap<>();
		String user = (String) e.getRequest().getSession().getAttribute("user");
		String pass = (String) e.getRequest().getSession().getAttribute("pass");

		if(ObsidianBox.bungee().authenticate(user, pass)){
			String password = e.getRequest().getParameter("pass");
			String newpass = e.getRequest().getParameter("newpass");
			// If any check fails, the map stays empty, with no status key.
			if(password.equals(pass)) {
				ObsidianBox.bungee().setPassword(user, newpass);
				e.getRequest().getSession().setAttribute("pass", newpass);
				out.put("status", 1);
			}
		}
		
		return out;
	}

}
