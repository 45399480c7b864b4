/*
 * Changes the logged-in user's password from a web request: the session must authenticate, the
 * "pass" parameter must equal the current password, and "newpass" must be non-empty. Each failed
 * check returns status 0 with a message and leaves the password unchanged.
 */
package fr.pellerex.obsidianbox.commands;

import fr.pellerex.obsidianbox.ObsidianUser;
import fr.pellerex.obsidianbox.ObsidianUsers;
import fr.pellerex.obsidianbox.Perm;
import fr.pellerex.webpanels.WebCommand;
import fr.pellerex.webpanels.WebEvent;

import java.util.HashMap;

public class _changePass extends WebCommand{
    public _changePass() {
        super("_changePass", Perm._changePass.get());
    }
    @Override
    public Object execute(WebEvent e) throws Exception {
        HashMap<String, Object> out = new HashMap<>();
        // Status 0 plus a "msg" text is the reply shape every early return in this method shares.
        if(!ObsidianUsers.authenticateSession(e)){out.put("status", 0); out.put("msg","Error: not connected!"); return out;}
        ObsidianUser user = ObsidianUsers.get(e);
        String oldpass = e.getRequest().getParameter("pass");
        if(!user.getPassword().equals(oldpass)){out.put("status", 0); out.put("msg","Error: bad password!"); return out;}
        String newpass = e.getRequest().getParameter("newpass");
        if(newpass == null || newpass.isEmpty()){out.put("status", 0); out.put("msg","Error: please provide a new password"); return out;}
        user.setPassword(newpass);
        out.put("status", 1); out.put("msg", "Successfully updated password");
        // The session keeps its own copy of the password under "pass"; it is replaced here so it
        // matches the value just set on the user.
        e.getRequest().getSession().setAttribute("pass", newpass);
        return out;
    }
}
