package zws.origin;

/**
 * Names one object by its domain, server, datasource, object name and unique id.
 */
public class Origin {
	private String domainName;
	private String serverName;
	private String datasourceName;
	private String name;
	private String uniqueID;

	/**
	 * @param domainName
	 * @param serverName
	 * @param datasourceName
	 * @param name
	 * @param uniqueID
	 */
	public Origin(String domainName, String serverName, String datasourceName, String name, String uniqueID) {
		this.domainName = domainName;
		this.serverName = serverName;
		this.datasourceName = datasourceName;
		this.name = name;
		this.uniqueID = uniqueID;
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
	public String getDatasourceName() {
		return datasourceName;
	}

	/** @return the object name */
	public String getName() {
		return name;
	}

	/** @return the unique id */
	public String getUniqueID() {
		return uniqueID;
	}

	/**
	 * @return domain/server/datasource/name/uid, the form OriginMaker.materialize reads
	 */
	public String toString() {
		return domainName + "/" + serverName + "/" + datasourceName + "/" + name + "/" + uniqueID;
	}
}
