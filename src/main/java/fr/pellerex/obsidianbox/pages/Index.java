/*
 * Serves the login page. A session that already authenticates is redirected to /dashboard with no
 * body; otherwise it renders a form posting "user" and "pass", with an error block and the shared
 * head and footer.
 */
package fr.pellerex.obsidianbox.pages;

import com.googlecode.jatl.HtmlWriter;

import fr.pellerex.obsidianbox.ObsidianHTML;
import fr.pellerex.obsidianbox.ObsidianUsers;
import fr.pellerex.webpanels.HTML;
import fr.pellerex.webpanels.WebEvent;
import fr.pellerex.webpanels.WebPage;

import java.io.IOException;
import java.io.InputStream;

public class Index extends WebPage{
    public Index(){super("Index");}

    @Override
    public InputStream send(WebEvent e) {
        if(ObsidianUsers.authenticateSession(e)){
            // If sending the redirect throws, the stack trace is printed and null is still
            // returned.
            try {e.getResponse().sendRedirect("/dashboard");} catch (IOException ex) {ex.printStackTrace();}
            return null;
        }

        HtmlWriter page = new HtmlWriter(){
            protected void build(){
                write(ObsidianHTML.head());
                write(ObsidianHTML.body());
                div().id("content");
                div().classAttr("login");
                div().classAttr("main");
                h1().text("ObsidianBox").end();
                form().method("post");
                    // The error text is written into the markup on every render, not only after a
                    // failed login.
                    div().classAttr("error").text("Unable to authenticate with the details provided.").end();
                    label().forAttr("user").text("Username:").end();
                    input().type("text").name("user").end();
                    label().forAttr("pass").text("Password:").end();
                    input().type("password").name("pass").end();
                    div().classAttr("center").input().type("submit").value("Log in").end().end();
                end();
                end();
                end();
                // These end calls close the form, then main, login and content, in that order.
                end();
            write(ObsidianHTML.footer());
            endAll();
            }
        };
        return HTML.flush(page);
    }
}
