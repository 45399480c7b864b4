// Stand-in for the maker's web library: a page whose result goes out as JSON.
package fr.pellerex.webpanels;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public abstract class WebCommand extends WebPage {

	private static final Gson gson = new Gson();

	public WebCommand(String name) { super(name); }

	public WebCommand(String name, String permission) { super(name, permission); }

	public abstract Object execute(WebEvent e) throws Exception;

	@Override
	public InputStream send(WebEvent e) {
		try {
			Object out = execute(e);
			return out == null ? null : new ByteArrayInputStream(gson.toJson(out).getBytes(StandardCharsets.UTF_8));
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
