package zws.service.synchronization.qx;

import java.util.Calendar;
import java.util.Collection;

import zws.datasource.Datasource;
import zws.origin.Origin;
import zws.space.DataSpace;
import zws.synchronization.SynchronizationRecord;

/**
 * The synchronization service: records which origins name the same object, and answers
 * questions about them. SynchronizationClient implements it over qx.
 */
public interface SynchronizationService {

	/** Record this collection of origins as synchronized; returns the records made. */
	public Collection record(Collection originList) throws Exception;

	/** Record these two origins as synchronized. */
	public SynchronizationRecord record(Origin originA, Origin originB) throws Exception;

	/** Record this syncRecord. */
	public void record(SynchronizationRecord syncRecord) throws Exception;

	/** Rename the named object in this datasource to newName. */
	public void rename(String domainName, String serverName, String datasourceName, String name, String newName) throws Exception;

	/** Rename the objects known by any of these origins to newName. */
	public void rename(Collection oldOrigin0s, Collection oldOriginAs, String newName) throws Exception;

	/** Remove the synchronization owning this syncRecord. */
	public void remove(SynchronizationRecord syncRecord) throws Exception;

	/** Remove all synchronization records that refer to this origin. */
	public void purgeMatches(Origin origin) throws Exception;

	/** Remove all synchronization records that refer to this unique object. */
	public void purgeByUID(String domainName, String serverName, String source, String uid) throws Exception;

	/** Remove all synchronization records that refer to this named object. */
	public void purgeByName(String domainName, String serverName, String source, String name) throws Exception;

	/** Remove all synchronization records of this datasource. */
	public void purgeDatasourceRecords(String domainName, String serverName, String source) throws Exception;

	/** Remove all synchronization records of this server. */
	public void purgeServerRecords(String domainName, String serverName) throws Exception;

	/** True when every pair of these origins is synchronized. */
	public boolean isSynchronized(Collection originList) throws Exception;

	/** True when originA is synchronized to originB. */
	public boolean isSynchronized(Origin originA, Origin originB) throws Exception;

	/** True when origin is synchronized to every Datasource of targetDatasources. */
	public boolean isSynchronizedToDatasource(Origin origin, Collection targetDatasources) throws Exception;

	/** True when origin is synchronized to the target through no other datasource of its server. */
	public boolean isIndirectlySynchronizedToDatasource(Origin origin, Datasource target) throws Exception;

	/** True when origin is directly synchronized to the datasource of this space. */
	public boolean isSynchronizedToDatasource(Origin origin, DataSpace target) throws Exception;

	/** True when origin is directly synchronized to this datasource. */
	public boolean isSynchronizedToDatasource(Origin origin, Datasource target) throws Exception;

	/** True when origin is directly synchronized to this datasource. */
	public boolean isSynchronizedToDatasource(Origin origin, String domainName, String serverName, String datasourceName) throws Exception;

	/** The origin in this datasource synchronized with origin; null if there is none. */
	public Origin findSynchronization(Origin origin, String domainName, String serverName, String datasourceName) throws Exception;

	/** The origins with which this origin has some synchronization. */
	public Collection findAllSynchronizationOrigins(Origin origin) throws Exception;

	/** The synchronization records with an origin of this name. */
	public Collection findAllSynchronizationRecords(String name) throws Exception;

	/** The synchronization records with origins matching these criteria. */
	public Collection searchSynchronizationRecords(String criteria) throws Exception;

	/** The synchronization records of this named object in this datasource. */
	public Collection findNameSynchronization(String domain, String serverName, String source, String name) throws Exception;

	/** The synchronization records of this datasource. */
	public Collection findDatasourceSynchronization(String domain, String serverName, String source) throws Exception;

	/** The synchronization records of this server. */
	public Collection findServerSynchronization(String domain, String serverName) throws Exception;

	/** The time of the last synchronization of this name. */
	public Calendar lastNameSynchronization(String name) throws Exception;

	/** The origins in this datasource with this name that have synchronization records. */
	public Collection findMatches(String domain, String serverName, String source, String name) throws Exception;

	/** The origin of the last synchronization with this name in this datasource; null if none. */
	public Origin lastSynchronization(String domain, String serverName, String source, String name) throws Exception;

	/** The time of the last synchronization of this datasource. */
	public Calendar lastDatasourceSynchronization(String domain, String serverName, String source) throws Exception;

	/** The time of the last synchronization on this server. */
	public Calendar lastServerSynchronization(String domain, String serverName) throws Exception;
}
