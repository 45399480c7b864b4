/*
 * Caches one ObsidianUser object per name and authenticates requests against the users
 * configuration. Session authentication re-checks the stored user name and password against the
 * configuration on every call, so changing a password invalidates sessions that hold the old one.
 * authenticateParam checks request parameters and, on success, saves both values in the session
 * for those later checks.
 */
package fr.pellerex.obsidianbox;

import fr.pellerex.webpanels.WebEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObsidianUsers {

	/**
	 * A copy-on-write list lets Disconnector iterate and remove entries while requests add users.
	 */
	private static List<ObsidianUser> instances = new CopyOnWriteArrayList<ObsidianUser>();
	
	public static boolean exists(String name){
		return ObsidianConf.users.getKeys().contains(name);
	}
	
	public static List<ObsidianUser> get(){ return instances; }
	
	/**
	 * Synchronized so that concurrent lookups for the same name cannot create two cached objects.
	 */
	public static synchronized ObsidianUser get(String name) {
		for (ObsidianUser u : instances) if (u.getName().equals(name)) return u;
		ObsidianUser created = new ObsidianUser(name);
		instances.add(created);
		return created;
	}

	public static ObsidianUser get(WebEvent e) {
		// Failed authentication returns a fresh visitor that is never cached.
		if(!authenticateSession(e)) return new ObsidianUser();
		String name = (String) e.getRequest().getSession().getAttribute("user");
		return get(name);
	}

	public static boolean authenticateSession(WebEvent e) {
		String user = (String) e.getRequest().getSession().getAttribute("user");
		String pass = (String) e.getRequest().getSession().getAttribute("pass");
		if (user == null || pass == null) return false;
		if (!exists(user)) return false;
		return ObsidianConf.users.getSection(user).getString("password").equals(pass);
	}

	public static boolean authenticateParam(WebEvent e) {
		String user = e.getRequest().getParameter("user");
		String pass = e.getRequest().getParameter("pass");
		if(user == null || pass == null) return false;
		if(!exists(user)) return false;
		boolean auth = ObsidianConf.users.getSection(user).getString("password").equals(pass);
		if(!auth) return false;
		e.getRequest().getSession().setAttribute("user", user);
		e.getRequest().getSession().setAttribute("pass", pass);
		return true;
	}

}
