/*
 * A minimal page named Test that puts an "It works!" heading inside the panel's shared head, body,
 * navigation bar and footer, and returns the result as a stream.
 */
package fr.pellerex.obsidianbox.pages;

import com.googlecode.jatl.HtmlWriter;

import fr.pellerex.obsidianbox.ObsidianBox;
import fr.pellerex.webservers.WebServers;

import java.io.InputStream;

public class Test extends ObsidianBox.Page {

	public Test() {
		super("Test", "");
	}

	public InputStream send(final ObsidianBox.WebPanel panel, final WebServers.WebEvent e) {
		return ObsidianBox.flush(
		new HtmlWriter() {
			protected void build() {
				write(ObsidianBox.HTML.head());
				write(ObsidianBox.HTML.body());
				// Test.this passes the page itself and not the anonymous HtmlWriter.
				write(ObsidianBox.HTML.navbar(panel, Test.this));
				h1().text("It works!");
				write(ObsidianBox.HTML.footer());
			}
		});
	}
}
