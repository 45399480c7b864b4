/*
 * Ends the HTTP session and redirects the browser to the site root, returning no reply map at all.
 */
package fr.pellerex.obsidianbox.commands;

import fr.pellerex.webpanels.WebCommand;
import fr.pellerex.webpanels.WebEvent;

import java.io.IOException;

public class _logout extends WebCommand{
    public _logout(){super("_logout");}
    @Override
    public Object execute(WebEvent e) throws IOException {
        e.getRequest().getSession().invalidate();
        e.getResponse().sendRedirect("/");
        e.setCancelled(false);
        return null;
    }
}
