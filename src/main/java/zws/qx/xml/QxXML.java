package zws.qx.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * The text of one qx instruction or reply.
 */
public class QxXML {
	private String text;

	/**
	 * @param text the XML text
	 */
	public QxXML(String text) {
		this.text = text;
	}

	/**
	 * @return the attributes of the root element
	 * @throws Exception when the text is not well-formed XML
	 */
	public QxProgram toQxProgram() throws Exception {
		return new QxProgram(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(text))).getDocumentElement());
	}

	/**
	 * @return the XML text
	 */
	public String toString() {
		return text;
	}
}
