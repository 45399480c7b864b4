/*
 * Builds reusable HTML fragments with JATL writers so panel pages can be put together from a head,
 * a body opening, a navigation bar and a footer. Each factory returns a new writer whose build()
 * emits its markup. The fragments are not self-contained: body() opens a body element it never
 * closes, and footer() writes the footer tags raw before the script includes. The navbar reads the
 * panel's registered pages to decide which links appear and which one is active.
 */
package fr.pellerex.obsidianbox;

import com.googlecode.jatl.HtmlWriter;

import fr.pellerex.webpanels.WebPage;
import fr.pellerex.webpanels.WebPanel;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.md_5.bungee.api.plugin.PluginDescription;

public class ObsidianHTML {
	
	/**
	 * These script paths are resolved under /js/ and always emitted before any page-specific
	 * scripts, so jQuery loads ahead of its flot plugins, and main.js loads after every library.
	 */
	public static String[] djs = { "libs/jquery.min.js","libs/jquery.flot.min.js",
			"libs/jquery.flot.time.min.js", "libs/jquery.flot.resize.min.js",
			"libs/three.min.js", "libs/bootstrap.min.js",
			"libs/bootbox.min.js", "main.js" };
	
	public static HtmlWriter head(){
		return new HtmlWriter() {
			protected void build() {
				head();
				title().text("ObsidianBox").end();
				link().href("/css/style.css").rel("stylesheet").type("text/css").end();
				link().rel("icon").type("image/png").href("/images/favicon.png").end();
				end();
			}
		};
	}
	
	public static HtmlWriter body(){
		return new HtmlWriter(){
		    @Override
		    protected void build() {
		    	body();
		    	noscript().text("This page requires JavaScript in order to function. Please enable JavaScript and try again.").end();
		    	div().classAttr("errorbar").end();
		    	div().classAttr("successbar").end();
		    }
		};
	}

	/**
	 * Each end() closes the most recently opened element, so the three nested divs and every link
	 * must be balanced exactly as written.
	 */
	public static HtmlWriter navbar(WebPanel panel, WebPage actualpage) {
		return new HtmlWriter() {
			@Override
			protected void build() {
				div().classAttr("navbar");
				div().classAttr("centerer");
				a().href("/dashboard");
				h1().style("padding-left: 20;").text("ObsidianBox").end();
				end();
				div().classAttr("right");
				for (String url : panel.getPages()) {
					WebPage page = panel.getPage(url);
					// Pages whose names start with an underscore (the API commands) and the Index
					// page get no navbar link.
					if (page.getName().startsWith("_")) continue;
					if (page.getName().equals("Index")) continue;
					// The page's permission goes on the link as a data attribute, and classAttr
					// below applies to this still-open anchor.
					a().attr(new String[] { "data-permission", page.getPermission() }).href(url);
					if (page.getName().equals(actualpage.getName())) classAttr("active"); 
					// The icon name comes from the URL without its leading slash, with slashes
					// turned into dots: "/players" gives "/images/players.png", "/a/b" gives
					// "/images/a.b.png".
					img().src("/images/" + url.substring(1).replaceAll("/", ".") + ".png").end();
					span().text(page.getName()).end();
					end();
				}
				a().href("/api/logout");
				img().src("/images/logout.png").end();
				span().text("Logout").end();
				end();
				// end .right
				end();
				// end .centerer
				end();
				// end .navbar
				end();
			}
		};
	}
	
	/**
	 * Extra script names are resolved under /js/ and emitted after the default libraries.
	 */
	public static HtmlWriter footer(String... js){
		return new HtmlWriter(){
		    protected void build() {
		    	raw("<footer>");
		    	PluginDescription d = ObsidianBox.get().getDescription();
		    	String y = new SimpleDateFormat("yyyy").format(new Date());
		    	center().p().classAttr("footer").text("Powered by " + d.getName() + " v" + d.getVersion() + " \u00a9 " + y).end().end();
		    	raw("</footer>");
		        for(String url : djs) script().src("/js/" + url).end();
		        for(String url : js) script().src("/js/" + url).end();
		    }
		};
	}

}
