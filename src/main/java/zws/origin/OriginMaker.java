package zws.origin;

/**
 * Reads origins back from the string form Origin.toString() writes.
 */
public class OriginMaker {

	/**
	 * @param strOrigin domain/server/datasource/name/uid
	 * @return Origin
	 * @throws Exception when the string is not in that form
	 */
	public static Origin materialize(String strOrigin) throws Exception {
		String[] parts = (null == strOrigin) ? new String[0] : strOrigin.split("/", -1);
		if (parts.length != 5) {
			throw new Exception("Not an origin (domain/server/datasource/name/uid): " + strOrigin);
		}
		return new Origin(parts[0], parts[1], parts[2], parts[3], parts[4]);
	}
}
