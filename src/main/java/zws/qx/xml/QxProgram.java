package zws.qx.xml;

import org.w3c.dom.Element;

/**
 * The attributes of the root element of a QxXML.
 */
public class QxProgram {
	private Element root;

	QxProgram(Element root) {
		this.root = root;
	}

	/**
	 * @param name attribute name
	 * @return the attribute's value, or null when the root element has no such attribute
	 */
	public String get(String name) {
		return root.hasAttribute(name) ? root.getAttribute(name) : null;
	}
}
