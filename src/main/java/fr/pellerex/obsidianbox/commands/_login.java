/*
 * Checks the credentials carried by the request through ObsidianUsers.authenticateParam and
 * answers with status 1 on success and 0 on failure.
 */
package fr.pellerex.obsidianbox.commands;

import fr.pellerex.obsidianbox.ObsidianUsers;
import fr.pellerex.webpanels.WebCommand;
import fr.pellerex.webpanels.WebEvent;

import java.util.HashMap;

public class _login extends WebCommand {
    public _login() {
        super("_login");
    }
    @Override
    public Object execute(WebEvent e) throws Exception {
        HashMap<String, Object> out = new HashMap<>();
        out.put("status", ObsidianUsers.authenticateParam(e) ? 1 : 0);
        return out;
    }
}
