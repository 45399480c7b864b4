// Stand-in for the maker's web library: the user behind a request.
package fr.pellerex.webpanels;

public class WebUser {

	private final String name;

	public WebUser(String name) { this.name = name; }

	public String getName() { return name; }
}
