/*
 * Static holders for the loaded configurations and custom folder; save() writes only config, to
 * config.yml.
 */
package fr.pellerex.obsidianbox;

import java.io.File;

import net.md_5.bungee.config.Configuration;

/** The configuration that Bungee.reload() loaded **/
public class ObsidianConf {
	
	public static Configuration config;
	public static Configuration users;
	public static File customfolder;
	
	public static void save(){
		ObsidianBox.bungee().saveConfig(config, "config.yml");
	}
	
}
