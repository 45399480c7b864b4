/*
 * A checked exception holding a message that may contain legacy colour codes; text() converts that
 * message into BungeeCord chat components.
 */
package fr.pellerex.obsidianbox;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

public class ObsidianEx extends Exception{
	
	private static final long serialVersionUID = -5442641050597315829L;
	private String msg;

	public ObsidianEx(String msg){
		this.msg = msg;
	}
	
	public String msg(){ return msg; }
	
	public BaseComponent[] text(){ 
		return TextComponent.fromLegacyText(msg);
	}
	
}
