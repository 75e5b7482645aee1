package zws.datasource;

/**
 * A datasource, known by its domain name, server name and its own name.
 */
public class Datasource {
	private String domainName;
	private String serverName;
	private String name;

	/**
	 * @param domainName
	 * @param serverName
	 * @param name
	 */
	public Datasource(String domainName, String serverName, String name) {
		this.domainName = domainName;
		this.serverName = serverName;
		this.name = name;
	}

	/** @return the domain name */
	public String getDomainName() {
		return domainName;
	}

	/** @return the server name */
	public String getServerName() {
		return serverName;
	}

	/** @return the datasource name */
	public String getName() {
		return name;
	}
}
