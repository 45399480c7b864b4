/*
 * Evicts cached panel users whose lastalive is more than five seconds old, collecting them first
 * and then removing them in one call.
 */
package fr.pellerex.obsidianbox;

import java.util.ArrayList;

public class Disconnector implements Runnable{
	
	public void run(){
		ArrayList<ObsidianUser> remove = new ArrayList<ObsidianUser>();
		for(ObsidianUser u : ObsidianUsers.get())
			if(System.currentTimeMillis() - u.lastalive > 5000L)
				remove.add(u);
		ObsidianUsers.get().removeAll(remove);
	}
	
}
