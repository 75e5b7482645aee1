package zws.space;

import zws.datasource.Datasource;

/**
 * The space of one Datasource.
 */
public class DataSpace {
	private Datasource datasource;

	/**
	 * @param datasource
	 */
	public DataSpace(Datasource datasource) {
		this.datasource = datasource;
	}

	/** @return the datasource of this space */
	public Datasource getDatasource() {
		return datasource;
	}
}
