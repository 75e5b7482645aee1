package zws.util;

/**
 * String helpers.
 */
public class StringUtil {

	/**
	 * @param value
	 * @return the value escaped for an XML attribute
	 */
	public static String getXMLValue(String value) {
		StringBuffer buffer = new StringBuffer();
		for (int idx = 0; idx < value.length(); idx++) {
			char c = value.charAt(idx);
			switch (c) {
				case '&': buffer.append("&amp;"); break;
				case '<': buffer.append("&lt;"); break;
				case '>': buffer.append("&gt;"); break;
				case '"': buffer.append("&quot;"); break;
				case '\'': buffer.append("&apos;"); break;
				default: buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
