/*
 * Passes the "command" request parameter to ObsidianBox.runCmd on behalf of the current user and
 * returns that call's result as the status.
 */
package fr.pellerex.obsidianbox.commands;

import fr.pellerex.obsidianbox.ObsidianBox;
import fr.pellerex.obsidianbox.ObsidianUsers;
import fr.pellerex.obsidianbox.Perm;
import fr.pellerex.webpanels.WebCommand;
import fr.pellerex.webpanels.WebEvent;

import java.util.HashMap;

public class _run extends WebCommand{
    public _run(){super("_run", Perm._run.get());}
    @Override
    public Object execute(WebEvent e) throws Exception {
        HashMap<String, Object> out = new HashMap<>();
        String command = e.getRequest().getParameter("command");
        boolean status = ObsidianBox.runCmd(ObsidianUsers.get(e), command);
        // Unlike the other commands here, status is a boolean rather than 1 or 0.
        out.put("status", status);
        return out;
    }
}
