// Stand-in for the maker's web library: HTML helpers for JATL pages.
package fr.pellerex.webpanels;

import com.googlecode.jatl.HtmlWriter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;

public class HTML {

	private static final Map<ChatColor, String> styles = Map.of(
			ChatColor.BOLD, "font-weight:bold", ChatColor.ITALIC, "font-style:italic",
			ChatColor.UNDERLINE, "text-decoration:underline", ChatColor.STRIKETHROUGH, "text-decoration:line-through");

	/** Turns the § colour and format codes of a text into HTML spans, the text itself escaped **/
	public static String colorize(String text) {
		StringBuilder out = new StringBuilder();
		int open = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			ChatColor code = c == '§' && i + 1 < text.length() ? ChatColor.getByChar(text.charAt(i + 1)) : null;
			if (code == null) {
				out.append(c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;" : String.valueOf(c));
				continue;
			}
			i++;
			// A colour or a reset ends the spans before it
			if (code.getColor() != null || code == ChatColor.RESET)
				for (; open > 0; open--) out.append("</span>");
			String style = code.getColor() != null ? String.format("color:#%06X", code.getColor().getRGB() & 0xFFFFFF) : styles.get(code);
			if (style == null) continue;
			out.append("<span style=\"").append(style).append("\">");
			open++;
		}
		for (; open > 0; open--) out.append("</span>");
		return out.toString();
	}

	public static String string(HtmlWriter html) {
		return html.write(new StringWriter()).toString();
	}

	public static InputStream flush(HtmlWriter html) {
		return new ByteArrayInputStream(string(html).getBytes(StandardCharsets.UTF_8));
	}
}
