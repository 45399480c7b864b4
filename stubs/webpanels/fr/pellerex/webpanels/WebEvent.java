// Stand-in for the maker's web library: one request to a WebPanel.
package fr.pellerex.webpanels;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface WebEvent {

	HttpServletRequest getRequest();

	HttpServletResponse getResponse();

	WebPanel getPanel();

	/** A cancelled event is not answered **/
	void setCancelled(boolean cancelled);

	boolean isCancelled();
}
