/*
 * Creates a panel user from the "name", "pass" and "perms" request parameters after session
 * authentication. It replies with status 0 and a message when the caller is not connected or the
 * name already exists, and with status 1 otherwise.
 */
package fr.pellerex.obsidianbox.commands;

import fr.pellerex.obsidianbox.ObsidianUser;
import fr.pellerex.obsidianbox.ObsidianUsers;
import fr.pellerex.obsidianbox.Perm;
import fr.pellerex.webpanels.WebCommand;
import fr.pellerex.webpanels.WebEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class _createUser extends WebCommand{
    public _createUser() {
        super("_createUser", Perm._createUser.get());
    }
    @Override
    public Object execute(WebEvent e) throws Exception {
        HashMap<String, Object> out = new HashMap<>();
        if(!ObsidianUsers.authenticateSession(e)){out.put("status", 0); out.put("msg","Error: not connected!"); return out;}
        String name = e.getRequest().getParameter("name");
        if(ObsidianUsers.exists(name)) {out.put("status", 0); out.put("msg","Error: user already exists"); return out;}
        List<String> permissions = new ArrayList<>();
        String perms = e.getRequest().getParameter("perms");
        // Permissions are a comma-separated list, each entry trimmed, so "a.b, c.d" gives ["a.b",
        // "c.d"]; a value with no comma is added as one untrimmed entry, and an empty value leaves
        // the list empty.
        if(!perms.isEmpty()) if(perms.contains(",")){
            for(String perm : perms.split(",")) permissions.add(perm.trim());
        }else permissions.add(perms);
        String pass = e.getRequest().getParameter("pass");
        // An empty password falls back to the literal "pass".
        if(pass.isEmpty()) pass = "pass";
        ObsidianUser user = new ObsidianUser(name); user.setPassword(pass); user.setPermissions(permissions);
        out.put("status", 1); out.put("msg", "Successfully created user");
        return out;
    }
}
