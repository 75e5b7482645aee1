package zws.qx.service;

import zws.qx.QxContext;
import zws.qx.QxWebClient;

/**
 * Finds the address of a qx service: the system property zws.qx.&lt;service name&gt;.url, or
 * http://localhost:8470/qx when it is not set.
 */
public class QxServiceFinder {
	private String address;

	private QxServiceFinder(String address) {
		this.address = address;
	}

	/**
	 * @param serviceName
	 * @return a finder for that service's address
	 */
	public static QxServiceFinder materializeFinder(String serviceName) {
		return new QxServiceFinder(System.getProperty("zws.qx." + serviceName + ".url", "http://localhost:8470/qx"));
	}

	/**
	 * @param packageName
	 * @param serviceName
	 * @return the context of the service packageName.serviceName at this finder's address
	 */
	public QxContext prepareQxWebClientContext(String packageName, String serviceName) {
		return new QxContext(address + "/" + packageName + "." + serviceName);
	}

	/**
	 * @return a client that sends instructions over HTTP
	 */
	public QxWebClient materializeClient() {
		return new QxWebClient();
	}
}
