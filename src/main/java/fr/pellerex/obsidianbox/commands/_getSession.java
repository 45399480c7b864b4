/*
 * Reports the session state to the client: status 1 if the session authenticates and 0 otherwise,
 * the current user's permissions, and two fixed entries, updatetime 1 and transitions true.
 */
package fr.pellerex.obsidianbox.commands;

import fr.pellerex.obsidianbox.ObsidianUsers;
import fr.pellerex.webpanels.WebCommand;
import fr.pellerex.webpanels.WebEvent;

import java.io.IOException;
import java.util.HashMap;

public class _getSession extends WebCommand{
    public _getSession(){super("_getSession");}
    @Override
    public Object execute(WebEvent e) throws IOException {
        HashMap<String, Object> out = new HashMap<>();
        out.put("status", ObsidianUsers.authenticateSession(e) ? 1 : 0);
        out.put("permissions", ObsidianUsers.get(e).getPermissions());
        out.put("updatetime", 1);
        out.put("transitions", true);
        return out;
    }
}
