/*
 * Permission nodes for panel actions and pages; get() prefixes each with "obsidianbox.", so _run
 * gives "obsidianbox.cmd.run".
 */
package fr.pellerex.obsidianbox;

public enum Perm {
	
	//Actions
	_changePass("cmd.changepass"),
	_getLogs("cmd.getlogs"),
	_getStats("cmd.getstats"),
	_run("cmd.run"),
	_stop("cmd.stop"),
	_createUser("cmd.createuser"),
	
	//Pages
	Players("page.players"),
	Settings("page.settings"), 

	//Other
	alert("alert"),
	reload("reload");
	
	private String main = "obsidianbox.";
	private String permission;
	
	Perm(String permission){
		this.permission = permission;
	}
	
	public String get(){
		return main + permission;
	}
	
}
