/*
 * A panel user whose permissions and password live in the ObsidianConf.users section keyed by the
 * user's name. Getters read that configuration on every call, so changes take effect at once, and
 * setters write and save it immediately. A null or empty permission is always granted, so even the
 * unnamed "visitor" can reach pages with no permission.
 */
package fr.pellerex.obsidianbox;

import fr.pellerex.webpanels.WebUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.md_5.bungee.config.Configuration;

public class ObsidianUser extends WebUser {
		
	/**
	 * Holds the most recent message set through alert().
	 */
	public String alert = "";
	/**
	 * Set at creation; Disconnector evicts the user once this is more than five seconds old.
	 */
	public long lastalive = System.currentTimeMillis();
	
	public ObsidianUser(String name){
		super(name);
	}
	
	public ObsidianUser(){
		super("visitor");
	}
	
	public boolean hasPermission(String permission){
		if(permission == null || permission.isEmpty()) return true;
		Configuration users = ObsidianConf.users;
		if(!users.getKeys().contains(getName())) return false;
		Configuration conf = users.getSection(getName());
		if(!conf.getKeys().contains("permissions")) return false;
		List<String> perms = conf.getStringList("permissions");
		// A "*" entry grants every permission.
		if(perms.contains("*")) return true;
		return perms.contains(permission);
	}

	public Collection<String> getPermissions(){
		Configuration users = ObsidianConf.users;
		// Unknown users, or users without a permissions list, get an empty list instead of null.
		if(!users.getKeys().contains(getName())) return new ArrayList<String>();
		Configuration conf = users.getSection(getName());
		if(!conf.getKeys().contains("permissions")) return new ArrayList<String>();
		return conf.getStringList("permissions");
	}
	
	public String getPassword() {
		Configuration users = ObsidianConf.users;
		if(!users.getKeys().contains(getName())) return null;
		Configuration user = users.getSection(getName());
		return user.getString("password");
	}
	
	public void setPassword(String pass){
		Configuration users = ObsidianConf.users;
		// The dotted path nests the value under the user's section in the configuration.
		users.set(getName()+".password", pass);
		ObsidianConf.save();
	}
	
	public void setPermissions(Collection<String> permissions){
		Configuration users = ObsidianConf.users;
		users.set(getName()+".permissions", permissions);
		ObsidianConf.save();
	}
	
	public void alert(String msg){ alert = msg; }
}
