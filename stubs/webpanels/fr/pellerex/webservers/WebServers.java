// Stand-in for the maker's web library: the request type that the older commands take.
package fr.pellerex.webservers;

public class WebServers {

	public interface WebEvent extends fr.pellerex.webpanels.WebEvent {}
}
