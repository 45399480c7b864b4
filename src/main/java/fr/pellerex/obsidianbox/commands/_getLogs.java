/*
 * Web command that returns the console lines after the count given in size, or null when size is
 * missing or not an int.
 */
package fr.pellerex.obsidianbox.commands;

import fr.pellerex.obsidianbox.ObsidianBox;
import fr.pellerex.obsidianbox.ObsidianLogs;
import fr.pellerex.obsidianbox.Perm;
import fr.pellerex.webpanels.WebCommand;
import fr.pellerex.webpanels.WebEvent;

import java.util.ArrayList;

public class _getLogs extends WebCommand{
    public _getLogs(){super("_getLogs", Perm._getLogs.get());}
    @Override
    public Object execute(WebEvent e) throws Exception {
        String size = e.getRequest().getParameter("size");
        if(size == null || !ObsidianBox.isNumber(size)) return null;
        // The lines after the first size ones, which the client already has
        ArrayList<String> logs = new ArrayList<>(ObsidianLogs.getLogs());
        // The start is clamped to 0..logs.size(): with 10 lines, size=-3 returns all 10 and
        // size=15 an empty list.
        int from = Math.max(0, Math.min(Integer.parseInt(size), logs.size()));
        return new ArrayList<>(logs.subList(from, logs.size()));
    }
}
