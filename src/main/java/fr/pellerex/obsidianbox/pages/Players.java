/*
 * Renders an HTML table of the players connected to the proxy, one row each with name, IP, server,
 * ping, locale, client version and virtual host, behind the Players permission. With no players it
 * writes a heading and the footer and stops. Above 100 players the list is cut to a page of 100
 * chosen by the "page" parameter. The player collection is first copied into an ArrayList, so the
 * size check and the slice work on the same contents.
 */
package fr.pellerex.obsidianbox.pages;

import com.googlecode.jatl.HtmlWriter;

import fr.pellerex.obsidianbox.ObsidianBox;
import fr.pellerex.obsidianbox.ObsidianHTML;
import fr.pellerex.obsidianbox.Perm;
import fr.pellerex.webpanels.HTML;
import fr.pellerex.webpanels.WebEvent;
import fr.pellerex.webpanels.WebPage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Players extends WebPage{
    public Players() {
        super("Players", Perm.Players.get());
    }

    @Override
    public InputStream send(WebEvent e) {
        HtmlWriter page = new HtmlWriter(){
            protected void build(){
                write(ObsidianHTML.head());
                write(ObsidianHTML.body());
                write(ObsidianHTML.navbar(e.getPanel(), Players.this));
                // The copy gives a List, which the paging below needs for subList, and keeps the
                // empty check and the slice on one set of players.
                List<ProxiedPlayer> players = new ArrayList<>(ObsidianBox.get().getProxy().getPlayers());
                if(players.size() == 0) {
                    // Returning here skips both the table and the paging.
                    h2().text("No player connected");
                    write(ObsidianHTML.footer());
                    return;
                }
                table().style("border-collapse: collapse;");
                // Each of the seven header cells carries the same inline style as the data cells
                // below.
                th().style("color: #FFFFFF; border: 1px solid white; padding-left: 10; padding-right: 10;");text("Name");end();
                th().style("color: #FFFFFF; border: 1px solid white; padding-left: 10; padding-right: 10;");text("IP");end();
                th().style("color: #FFFFFF; border: 1px solid white; padding-left: 10; padding-right: 10;");text("Server");end();
                th().style("color: #FFFFFF; border: 1px solid white; padding-left: 10; padding-right: 10;");text("Ping");end();
                th().style("color: #FFFFFF; border: 1px solid white; padding-left: 10; padding-right: 10;");text("Locale");end();
                th().style("color: #FFFFFF; border: 1px solid white; padding-left: 10; padding-right: 10;");text("Version");end();
                th().style("color: #FFFFFF; border: 1px solid white; padding-left: 10; padding-right: 10;");text("Host");end();

                // Pages of 100 players, selected by the "page" parameter (the first one by default)
                if(players.size() > 100) {
                    String param = e.getRequest().getParameter("page");
                    // A non-numeric value falls back to page 1, and a numeric value below 1 is
                    // raised to 1.
                    int listPage = ObsidianBox.isNumber(param) ? Math.max(1, Integer.parseInt(param)) : 1;
                    int max = listPage * 100; int min = max - 100;
                    // Both bounds are clamped to the list size. With 250 players, page 3 gives
                    // 200..250 (50 rows), and page 5 gives 250..250, an empty table.
                    players = players.subList(Math.min(min, players.size()), Math.min(max, players.size()));
                }

                // Each player becomes one tr with seven th cells, in the header order.
                for (ProxiedPlayer player : players) {
                    tr();
                    th().style("color: #FFFFFF; border: 1px solid white; padding-left: 10; padding-right: 10;");
                    text(player.getName());
                    end();
                    th().style("color: #FFFFFF; border: 1px solid white; padding-left: 10; padding-right: 10;");
                    text(player.getAddress().getHostString());
                    end();
                    th().style("color: #FFFFFF; border: 1px solid white; padding-left: 10; padding-right: 10;");
                    // When getServer returns null, the Server cell is left empty.
                    if(player.getServer() != null) text(player.getServer().getInfo().getName());
                    end();
                    th().style("color: #FFFFFF; border: 1px solid white; padding-left: 10; padding-right: 10;");
                    text(player.getPing() + "ms");
                    end();
                    th().style("color: #FFFFFF; border: 1px solid white; padding-left: 10; padding-right: 10;");
                    // The cell shows the country, then the language in parentheses, both in the
                    // JVM's default locale; for example, Locale.FRANCE under an English default
                    // shows "France (French)".
                    if(player.getLocale() != null) text(player.getLocale().getDisplayCountry() + " (" + player.getLocale().getDisplayLanguage() + ")");
                    end();
                    th().style("color: #FFFFFF; border: 1px solid white; padding-left: 10; padding-right: 10;");
                    text("v" + player.getPendingConnection().getVersion());
                    end();
                    th().style("color: #FFFFFF; border: 1px solid white; padding-left: 10; padding-right: 10;");
                    // The Host cell joins the virtual host's host string and port, as in
                    // "localhost:25565".
                    text(player.getPendingConnection().getVirtualHost().getHostString() + ":" + player.getPendingConnection().getVirtualHost().getPort());
                    end();
                    // The second end closes the row's tr.
                    end();
                }
                // Closes the table opened before the header cells.
                end();
            write(ObsidianHTML.footer());
            }
        };
        return HTML.flush(page);
    }
}
