/*
 * Renders the settings page, with a change-password form and a create-user form, each shown only
 * to users holding the matching _changePass or _createUser permission. Both forms post fields
 * whose names match the parameters read by those commands: "pass"/"newpass" and
 * "name"/"pass"/"perms". The current user is looked up once before the writer is built and then
 * read inside build.
 */
package fr.pellerex.obsidianbox.pages;

import com.googlecode.jatl.HtmlWriter;

import fr.pellerex.obsidianbox.ObsidianHTML;
import fr.pellerex.obsidianbox.ObsidianUser;
import fr.pellerex.obsidianbox.ObsidianUsers;
import fr.pellerex.obsidianbox.Perm;
import fr.pellerex.webpanels.HTML;
import fr.pellerex.webpanels.WebEvent;
import fr.pellerex.webpanels.WebPage;

import java.io.InputStream;

public class Settings extends WebPage{
    public Settings() {
        super("Settings", Perm.Settings.get());
    }

    @Override
    public InputStream send(WebEvent e) {
        // The user is fetched outside the anonymous writer so build can read it as a captured
        // local.
        ObsidianUser user = ObsidianUsers.get(e);
        HtmlWriter page = new HtmlWriter(){
            protected void build(){
                write(ObsidianHTML.head());
                write(ObsidianHTML.body());
                write(ObsidianHTML.navbar(e.getPanel(), Settings.this));

                if(user.hasPermission(Perm._changePass.get())){
                    div().style("padding: 16px;").classAttr("changepass");
                    h2().text("Change your password").end();
                    form().method("post");
                        // Here "pass" carries the old password, which _changePass compares against
                        // the stored one.
                        input().type("password").attr("placeholder", "Old password").name("pass").end();
                        br();
                        input().type("password").attr("placeholder", "New password").name("newpass").end();
                        div().classAttr("center").input().type("submit").value("Okay").end().end();
                    end();
                    end();
                }

                if(user.hasPermission(Perm._createUser.get())) {
                    div().style("padding: 16px;").classAttr("createuser");
                    h2().text("Create an user").end();
                    form().method("post");
                        input().type("text").attr("placeholder", "Name").name("name").end();br();
                        input().type("password").attr("placeholder", "Password").name("pass").end();br();
                        // The perms field takes the comma-separated form that _createUser splits
                        // and trims.
                        input().type("text").attr("placeholder", "a.permission, another.perm, ...").name("perms").end();
                        div().classAttr("center").input().type("submit").value("Okay").end().end();
                    end();
                    end();
                }
            // With neither permission, the page holds only the shared head, body, navbar and
            // footer.
            write(ObsidianHTML.footer());
            }
        };
        return HTML.flush(page);
    }
}
