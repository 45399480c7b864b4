// Stand-in for the maker's web library: takes a panel's requests from Jetty and answers
// them from the panel's getResource.
package fr.pellerex.webpanels;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.MimeTypes;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.handler.ContextHandler;

public abstract class WebHandler extends AbstractHandler {

	private static final MimeTypes types = new MimeTypes();
	protected final WebPanel panel;

	public WebHandler(ContextHandler context, WebPanel panel) {
		this.panel = panel;
	}

	@Override
	public void handle(String target, Request base, HttpServletRequest request, HttpServletResponse response) throws IOException {
		base.setHandled(true);
		handle(request, response);
	}

	/** Turns the request into a WebEvent that reaches answer() **/
	protected abstract void handle(HttpServletRequest request, HttpServletResponse response) throws IOException;

	/** Writes what the panel has for the request's path; a redirect or a null result writes no body **/
	public static void answer(WebEvent e) throws IOException {
		if (e.isCancelled()) return;
		String path = e.getRequest().getPathInfo();
		InputStream in = e.getPanel().getResource(path, e);
		HttpServletResponse response = e.getResponse();
		if (in == null || response.isCommitted()) return;
		WebPage page = e.getPanel().getPage(path);
		String type = page instanceof WebCommand ? "application/json" : page != null ? "text/html" : types.getMimeByExtension(path);
		response.setContentType(type == null ? "text/html" : type);
		response.setCharacterEncoding("utf-8");
		try (in) {
			byte[] body = in.readAllBytes();
			response.setContentLength(body.length);
			response.getOutputStream().write(body);
		}
		response.flushBuffer();
	}
}
