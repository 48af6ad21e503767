/*
 * Parses the HTML with jsoup and walks only the body depth-first, appending each text node's whole
 * text in document order.
 */
package com.norvatia.ml.nlp.emailfeatureextractor.Html2Text;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

/**
 * HTML to plain text: one line per block element or &lt;br&gt;. The line breaks of plain text are
 * kept as they are.
 */
public class Html2TextJsoupImpl {

	public String getText(String html) {
		StringBuilder text = new StringBuilder();
		NodeTraversor.traverse(new NodeVisitor() {
			@Override
			public void head(Node node, int depth) {
				if (node instanceof TextNode) {
					text.append(((TextNode) node).getWholeText());
				}
			}

			@Override
			public void tail(Node node, int depth) {
				// Tail runs after the children, so the break follows the element's text; nested
				// blocks each add one, and <div><p>a</p></div> gives "a\n\n".
				if (node.nameIs("br") || node instanceof Element && ((Element) node).isBlock()) {
					text.append("\n");
				}
			}
		}, Jsoup.parse(html).body());
		return text.toString();
	}
}
