/*
 * Records a keepalive from the current user by stamping lastalive with the current time, and hands
 * over any pending alert.
 */
package fr.pellerex.obsidianbox.commands;

import fr.pellerex.obsidianbox.ObsidianUser;
import fr.pellerex.obsidianbox.ObsidianUsers;
import fr.pellerex.webpanels.WebCommand;
import fr.pellerex.webpanels.WebEvent;

import java.util.HashMap;

public class _keepalive extends WebCommand {
    public _keepalive(){super("_keepalive");}

    @Override
    public Object execute(WebEvent e) throws Exception {
        HashMap<String, Object> out = new HashMap<>();
        ObsidianUser user = ObsidianUsers.get(e);
        user.lastalive = System.currentTimeMillis();
        out.put("status", 1);
        // The alert is cleared once it is copied into the reply, so each alert reaches the client
        // on a single keepalive only.
        if(!user.alert.isEmpty()) {
            out.put("alert", user.alert);
            user.alert = "";
        }
        return out;
    }
}
