/*
 * Builds an HTML fragment of proxy statistics, the online player count and a TPS figure, and
 * returns it as the "html" entry with status 1.
 */
package fr.pellerex.obsidianbox.commands;

import com.googlecode.jatl.HtmlWriter;

import fr.pellerex.obsidianbox.ObsidianBox;
import fr.pellerex.obsidianbox.Perm;
import fr.pellerex.webpanels.HTML;
import fr.pellerex.webpanels.Utils;
import fr.pellerex.webpanels.WebCommand;
import fr.pellerex.webpanels.WebEvent;

import java.util.HashMap;

public class _getStats extends WebCommand{
    public _getStats() {
        super("_getStats", Perm._getStats.get());
    }
    @Override
    public Object execute(WebEvent e) throws Exception {
        HashMap<String, Object> out = new HashMap<>();

        ObsidianBox plugin = ObsidianBox.get();
        // A player limit of zero or below drops the "/max" suffix, so 12 online with a limit of 50
        // shows "12/50", and with a limit of -1 shows "12".
        int max = plugin.getProxy().getConfig().getPlayerLimit();
        HtmlWriter html = new HtmlWriter(){
            protected void build(){
                this.h3().text("Online players: "+plugin.getProxy().getOnlineCount()+(max <= 0 ? "" : "/"+max)).end();
                // The lagometer reading is divided by 45 before Utils.round is applied with 1, so
                // a reading of 900 gives 20.0.
                this.h3().text("TPS: "+Utils.round(plugin.getLagometer().getTPS()/45d, 1)).end();
            }
        };

        out.put("status", 1);
        out.put("html", HTML.string(html));
        return out;
    }
}
