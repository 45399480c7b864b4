/*
 * Renders the dashboard page: the shared head, body, navbar and footer wrap a container with a
 * title, an empty "stats" div, a fixed-height log list and a one-field command form. The finished
 * writer is flushed into the returned input stream.
 */
package fr.pellerex.obsidianbox.pages;

import com.googlecode.jatl.HtmlWriter;

import fr.pellerex.obsidianbox.ObsidianHTML;
import fr.pellerex.webpanels.HTML;
import fr.pellerex.webpanels.WebEvent;
import fr.pellerex.webpanels.WebPage;

import java.io.InputStream;

public class Dashboard extends WebPage{
    public Dashboard() {
        super("Dashboard");
    }

    @Override
    public InputStream send(WebEvent e) {
        HtmlWriter page = new HtmlWriter(){
            protected void build(){
                write(ObsidianHTML.head());
                write(ObsidianHTML.body());
                // Passing Dashboard.this gives the navbar this page object rather than the
                // anonymous writer.
                write(ObsidianHTML.navbar(e.getPanel(), Dashboard.this));
                div().id("content");
                    div().classAttr("client");
                        div().classAttr("container").id("dashboard");
                            center().h1().text("Server Management").end().end();
                            // The stats div and the log list are written empty; nothing in this
                            // class fills them.
                            center().div().id("stats").end().end();
                            div().classAttr("logs");
                                ul().classAttr("log").style("height: 360px;").end();
                                form().classAttr("command");
                                    input().name("command").tabindex("0").classAttr("log").end();
                                end();
                            end();
                        end();
                    end();
                end();
            write(ObsidianHTML.footer());
            // By this point the explicit end calls have closed the form, logs, container, client
            // and content; endAll closes any element still open.
            endAll();
            }
        };
        return HTML.flush(page);
    }
}
