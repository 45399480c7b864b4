/*
 * Stops the proxy through its stop method and replies with status 1.
 */
package fr.pellerex.obsidianbox.commands;

import fr.pellerex.obsidianbox.ObsidianBox;
import fr.pellerex.obsidianbox.Perm;
import fr.pellerex.webpanels.WebCommand;
import fr.pellerex.webpanels.WebEvent;

import java.util.HashMap;

public class _stop extends WebCommand{
    public _stop(){super("_stop", Perm._stop.get());}
    @Override
    public Object execute(WebEvent e) throws Exception {
        HashMap<String, Object> out = new HashMap<>();
        // Status is set to 1 before stop runs; if stop throws, the exception leaves execute and
        // this map is never returned.
        out.put("status", 1);
        ObsidianBox.get().getProxy().stop();
        return out;
    }
}
