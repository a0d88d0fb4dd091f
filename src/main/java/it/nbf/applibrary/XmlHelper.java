package it.nbf.applibrary;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the server's XML replies: the whole document, then the text of single tags.
 */
public class XmlHelper {

	/**
	 * Returns null when the stream is not a well-formed XML document.
	 */
	public Document parseDocument(InputStream in) {
		try {
			// Any failure, whether in building the parser, reading the stream or parsing, ends in
			// the null return below.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Text of the first element named tag under parent; "" when there is none, never null.
	 */
	public String getValue(Element parent, String tag) {
		NodeList nl = parent.getElementsByTagName(tag);
		if (nl.getLength() == 0)
			return "";
		// Only the first match counts, and the search covers all descendants, so a nested element
		// with the same name can be the one read.
		return nl.item(0).getTextContent();
	}
}
