// Stand-in for the maker's web library: a page of a WebPanel.
package fr.pellerex.webpanels;

import java.io.InputStream;

public abstract class WebPage {

	private final String name;
	private final String permission;

	public WebPage(String name) { this(name, ""); }

	public WebPage(String name, String permission) {
		this.name = name;
		this.permission = permission;
	}

	public String getName() { return name; }

	public String getPermission() { return permission; }

	/** The page's content, or null when it answered by itself (a redirect) **/
	public abstract InputStream send(WebEvent e);
}
