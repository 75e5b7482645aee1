package zws.qx;

/**
 * Where a qx service is reached: the service's address.
 */
public class QxContext {
	private String url;

	/**
	 * @param url the address of the service
	 */
	public QxContext(String url) {
		this.url = url;
	}

	/** @return the address of the service */
	public String getURL() {
		return url;
	}
}
