package zws.service.synchronization.qx;

import java.io.StringReader;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import zws.datasource.Datasource;
import zws.origin.Origin;
import zws.origin.OriginMaker;
import zws.qx.QxContext;
import zws.qx.QxWebClient;
import zws.qx.service.QxServiceFinder;
import zws.qx.xml.QxXML;
import zws.space.DataSpace;
import zws.synchronization.SynchronizationRecord;
import zws.util.StringUtil;

/**
 * This class encodes and decodes the server qxservice requests for the
 * synchronization service.
 * 
 */
public class SynchronizationClient implements SynchronizationService {
	/**
	 * Instances come only from getClient. The class holds no fields, so instances share no state.
	 */
	private SynchronizationClient() {
	}

	/**
	 * Builds one self-closing methodData element. The method name goes in the name attribute, and
	 * every other entry becomes an attribute with the same key.
	 */
	private QxXML prepareInstruction(HashMap argMap) throws Exception {
		String key = null;
		String value = null;

		StringBuffer instBuffer = new StringBuffer();

		try {
			instBuffer.append("<methodData name=\"").append(
					argMap.get(METHOD)).append("\" ");
			// Removing METHOD here keeps it from being written a second time as an ordinary
			// attribute in the loop below. This changes the caller's map, so a map passed in here
			// no longer holds METHOD afterwards.
			argMap.remove(METHOD);

			// Attributes come out in HashMap iteration order, which is unspecified. The receiver
			// must look them up by name, not by position. Every value must be a String, or the
			// cast below throws ClassCastException.
			Iterator itr = argMap.keySet().iterator();
			while (itr.hasNext()) {
				key = (String) itr.next();
				value = (String) argMap.get(key);
				instBuffer.append(key);
				instBuffer.append("=");
				// Only the value goes through StringUtil.getXMLValue. Keys are written as given,
				// so they must already be valid XML attribute names, as the constants at the end
				// of this class are.
				instBuffer.append("\"").append(StringUtil.getXMLValue(value)).append("\" ");
			}
			instBuffer.append("/>");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return new QxXML(instBuffer.toString());
	}

	// executeQx wrapper
	/**
	 * 
	 * @param argMap
	 * @return QxXML
	 */
	private QxXML execute(HashMap argMap) throws Exception {

		// The finder, context and client are materialized anew on each call; nothing is cached
		// between requests.
		QxServiceFinder finder = QxServiceFinder
				.materializeFinder("synchronization");
		QxContext ctx = finder.prepareQxWebClientContext(
				"zws.qx.service", "SynchronizationQxService");
		QxWebClient webClient = finder.materializeClient();
		return webClient.executeQx(ctx, prepareInstruction(argMap));
	}

	// private method to prepare data elements for service xml
	private String prepareDataElement(String name, Collection originList) {

		StringBuffer element = new StringBuffer();
		Iterator itr = originList.iterator();

		element.append("<data").append(" elementName=\"").append(name).append("\"").append(">");
		while (itr.hasNext()) {
			element.append("<origin value=\"").append(StringUtil.getXMLValue(itr.next().toString())).append("\"/>");
		}
		element.append("</data>");

		return element.toString();
	}

	/**
	 * Runs the reply through SynchronizationParser and returns the collection the parser built
	 * from it.
	 */
	private Collection parseSyncRecords(QxXML result) throws Exception {

		SynchronizationParser parser = new SynchronizationParser();
		// The parser is requested by class name, so Xerces must be on the classpath or
		// createXMLReader throws SAXException. Validation is off, so the reply needs to be
		// well-formed but is not checked against any DTD.
		XMLReader rdr = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
		rdr.setFeature("http://xml.org/sax/features/validation", false);
		rdr.setContentHandler(parser);
		rdr.parse(new InputSource(new StringReader(result.toString())));
		return parser.getCollection();
	}

	/**
	 * 
	 * @return SynchronizationClient
	 */
	public static SynchronizationClient getClient() {
		// Each call returns a new client; no instance is reused.
		return new SynchronizationClient();
	}

	/**
	 * Record this collection of origins as synchronized. At this time we know
	 * that all of the origins represent identical objects.
	 * 
	 * @param originList
	 *            collection of origins
	 * 
	 */
	public Collection record(Collection originList) throws Exception {
		QxXML result = null;
		StringBuffer dataBuffer = new StringBuffer();
		Collection list = null;

		try {

			// A list of origins cannot be sent as attributes, so this request builds the whole
			// syncService document here instead of going through prepareInstruction.
			dataBuffer.append("<syncService>");
			dataBuffer.append("<methodData name =\"").append(RECORD).append("\"/>");
			dataBuffer.append(prepareDataElement("originList", originList));
			dataBuffer.append("</syncService>");

			QxServiceFinder finder = QxServiceFinder.materializeFinder("synchronization");
			QxContext ctx = finder.prepareQxWebClientContext("zws.qx.service", "SynchronizationQxService");
			QxWebClient webClient = finder.materializeClient();

			result = webClient.executeQx(ctx, new QxXML(dataBuffer.toString()));

			list = parseSyncRecords(result);
			
		} catch (Exception e) {
			// Every public request ends the same way: the stack trace is printed and a
			// RemoteException carrying only a message is thrown. The original exception is not
			// attached as its cause.
			e.printStackTrace();
			throw new RemoteException("Error in record(originList)");
		}
		return list;

 	}

	/**
	 * Record these two origins as synchronized. At this time we know that both
	 * of the origins represent identical objects.
	 * 
	 * @param originA
	 * @param originB
	 * @return SynchronizationRecord
	 */
	public SynchronizationRecord record(Origin originA, Origin originB)
			throws Exception {
		QxXML result = null;
		HashMap argMap = new HashMap();
		ArrayList list = new ArrayList();
		
		try {

			argMap.put(METHOD, RECORD);
			argMap.put(ORIGIN_A, originA.toString());
			argMap.put(ORIGIN_B, originB.toString());

			result = execute(argMap);
			list.addAll(parseSyncRecords(result));

		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Error in record(originA, originB)");
		}
		
		// This runs outside the try block. If the reply holds no records,
		// IndexOutOfBoundsException reaches the caller as it is, not wrapped in a RemoteException.
		// When several records come back, only the first is returned.
		return (SynchronizationRecord) list.get(0);

	}

	/**
	 * record this syncRecord - it should have originA AND origin0 - this origin
	 * is in terms of originB (origin1 - if any) should be ignored
	 * 
	 * @param syncRecord
	 */
	public void record(SynchronizationRecord syncRecord) throws Exception {
		try {
			// Origin0 is passed as the first argument, so it travels under ORIGIN_A and originA
			// travels under ORIGIN_B. remove(syncRecord) sends the pair in the same order, so a
			// record stored here can be removed with the same record.
			record(syncRecord.getOrigin0(), syncRecord.getOriginA());

		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("record(syncRecord)");
		}
	}

	/**
	 * Rename the given object name in the given datasource in the given domain,
	 * on the given server to the given new name. It handles both local and
	 * remote synchronization. These operations should have no effect if there
	 * are no synchronization records in the database for this name. Any pending
	 * name synchronizations must be LOCKED against changes for the duration of
	 * this rename operation.
	 * 
	 * @param domainName
	 * @param serverName
	 * @param datasourceName
	 * @param name
	 * @param newName
	 */
	public void rename(String domainName, String serverName, String datasourceName, String name, String newName) throws Exception {
		HashMap argMap = new HashMap();

		try {

			argMap.put(METHOD, RENAME);
			argMap.put(DOMAIN_NAME_0, domainName);
			argMap.put(SERVER_NAME, serverName);
			argMap.put(DATASOURCE_NAME_0, datasourceName);
			argMap.put(NAME, name);
			argMap.put(NEW_NAME, newName);

			execute(argMap);

		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Error in rename(domainName,serverName,source,name,newName)");
		}
		
	}

	/**
	 * Rename the objects by which any of the given origins is known by to the
	 * given name - presumably everything in that collection refers to a single
	 * object.
	 * 
	 * these two collections represent the old names of the object - one in a
	 * remote synchronization server, the other in a local datasource
	 * 
	 * @param oldOrigin0s
	 * @param oldOriginAs
	 * @param newName
	 */
	public void rename(Collection oldOrigin0s, Collection oldOriginAs, String newName) throws Exception {
		QxXML result = null;
		StringBuffer dataBuffer = new StringBuffer();

		try {
			
			dataBuffer.append("<syncService>");
			dataBuffer.append("<methodData name =\"").append(RENAME).append("\" ");
			dataBuffer.append("newName=\"").append(StringUtil.getXMLValue(newName)).append("\"");
			dataBuffer.append("/>");
			dataBuffer.append(prepareDataElement("oldOrigin0s", oldOrigin0s));
			dataBuffer.append(prepareDataElement("oldOriginAs", oldOriginAs));
			dataBuffer.append("</syncService>");

			QxServiceFinder finder = QxServiceFinder.materializeFinder("synchronization");
			QxContext ctx = finder.prepareQxWebClientContext("zws.qx.service", "SynchronizationQxService");
			QxWebClient webClient = finder.materializeClient();

			result = webClient.executeQx(ctx, new QxXML(dataBuffer.toString()));
			// The parsed records are not used. The reply is still parsed, so a malformed reply
			// still ends in a RemoteException.
			parseSyncRecords(result);

		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Error in rename(domainName,serverName,source,name,newName)");
		}
		
	}

	/**
	 * remove synchronization owning this syncRecord
	 * 
	 * @param syncRecord
	 */
	public void remove(SynchronizationRecord syncRecord) throws Exception {

		HashMap argMap = new HashMap();

		try {

			argMap.put(METHOD, REMOVE);
			// The key order matches record(syncRecord): origin0 under ORIGIN_A and originA under
			// ORIGIN_B.
			argMap.put(ORIGIN_A, syncRecord.getOrigin0().toString());
			argMap.put(ORIGIN_B, syncRecord.getOriginA().toString());

			execute(argMap);

		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Error in remove(syncRecord)");
		}

	}

	/**
	 * remove all synchronization records that have a reference to this origin
	 * (i.e. either origin0 or originA
	 * 
	 * @param origin
	 */
	public void purgeMatches(Origin origin) throws Exception {

		HashMap argMap = new HashMap();

		try {

			argMap.put(METHOD, PURGE_MATCHES);
			argMap.put(ORIGIN, origin.toString());

			execute(argMap);

		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Error in purgeMatches(origin)");
		}

	}

	/**
	 * remove all sync records refering to this unique object
	 * 
	 * @param domainName
	 * @param serverName
	 * @param source
	 * @param uid
	 */
	public void purgeByUID(String domainName, String serverName, String source, String uid) throws Exception {

		HashMap argMap = new HashMap();

		try {

			argMap.put(METHOD, PURGE_BY_UID);
			argMap.put(DOMAIN_NAME_0, domainName);
			argMap.put(SERVER_NAME, serverName);
			argMap.put(DATASOURCE_NAME_0, source);
			argMap.put(UID, uid);

			execute(argMap);

		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Error in purgeByUID(domainName,serverName,source,uid)");
		}

	}

	/**
	 * remove all sync records refering to this object named name, in this
	 * domainName, serverName, DataSource
	 * 
	 * @param domainName
	 * @param serverName
	 * @param source
	 * @param name
	 */
	public void purgeByName(String domainName, String serverName, String source, String name) throws Exception {

		HashMap argMap = new HashMap();
		try {
			argMap.put(METHOD, PURGE_BY_NAME);
			argMap.put(DOMAIN_NAME_0, domainName);
			argMap.put(SERVER_NAME, serverName);
			argMap.put(DATASOURCE_NAME_0, source);
			argMap.put(NAME, name);
			execute(argMap);

		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Error in purgeByName(domainName,serverName,source,name)");
		}
		
	}

	/**
	 * 
	 * @param domainName
	 * @param serverName
	 * @param source
	 */
	public void purgeDatasourceRecords(String domainName, String serverName, String source) throws Exception {
		HashMap argMap = new HashMap();
		try {
			argMap.put(METHOD, PURGE_DATA_SOURCE_RECORDS);
			argMap.put(DOMAIN_NAME_0, domainName);
			argMap.put(SERVER_NAME, serverName);
			argMap.put(DATASOURCE_NAME_0, source);
			execute(argMap);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Error in purgeDatasourceRecords(domainName,serverName,source)");
		}
	}

	/**
	 * remove all synchronization records (including MO and MI) for this server
	 * 
	 * @param domainName
	 * @param serverName
	 */
	public void purgeServerRecords(String domainName, String serverName) throws Exception {

		HashMap argMap = new HashMap();
		try {
			argMap.put(METHOD, PURGE_SERVER_RECORDS);
			argMap.put(DOMAIN_NAME_0, domainName);
			argMap.put(SERVER_NAME, serverName);
			execute(argMap);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Error in purgeServerRecords(domainName, serverName)");
		}
	}

	/**
	 * The collection of origins is synchronized if for every pair of origins we
	 * find a synchronization table entry. It is assumed that a local
	 * synchronization service will do to test both A,B; B,A. The table can
	 * represent the transitive closure of this relationship.
	 * 
	 * @param originList
	 *            collection of Origin
	 * @return boolean
	 */
	public boolean isSynchronized(Collection originList) throws Exception {
		QxXML result = null;
		StringBuffer dataBuffer = new StringBuffer();
		boolean syncValue = false;
		try {
			dataBuffer.append("<syncService>");
			dataBuffer.append("<methodData name =\"").append(IS_SYNCHRONIZED).append("\"/>");
			dataBuffer.append(prepareDataElement("originList", originList));
			dataBuffer.append("</syncService>");
			QxServiceFinder finder = QxServiceFinder.materializeFinder("synchronization");
			QxContext ctx = finder.prepareQxWebClientContext("zws.qx.service", "SynchronizationQxService");
			QxWebClient webClient = finder.materializeClient();
			result = webClient.executeQx(ctx, new QxXML(dataBuffer.toString()));
			// A missing value gives false. Boolean parsing gives true only for "true", in any
			// letter case, and false for every other string.
			String value = result.toQxProgram().get("value");
			if (null != value) {
				// Only a value equal to "true", ignoring case, sets the result to true.
				syncValue = Boolean.parseBoolean(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Error in isSynchronized(origins)");
		}
		return syncValue;

	}

	/**
	 * return true if originA synchronized to originB - return true if they are
	 * in the same node
	 * 
	 * @param originA
	 * @param originB
	 * @return boolean
	 */
	public boolean isSynchronized(Origin originA, Origin originB) throws Exception {
		QxXML result = null;
		HashMap argMap = new HashMap();
		boolean syncValue = false;
		
		try {
			argMap.put(METHOD, IS_SYNCHRONIZED);
			argMap.put(ORIGIN_A, originA.toString());
			argMap.put(ORIGIN_B, originB.toString());
			result = execute(argMap);

			String value = result.toQxProgram().get("value");
			if (null != value) {
				syncValue = Boolean.parseBoolean(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Error in isSynchronized(riginA, originB)");
		}
		return syncValue;
	}

	/**
	 * origin is one member of a set of synchronized origins that include at
	 * least one in every member of targetDatasources this is a local
	 * synchronization on this process, under this DataSpace
	 * 
	 * @param origin
	 * @param targetDatasources
	 * @return boolean
	 */
	public boolean isSynchronizedToDatasource(Origin origin, Collection targetDatasources) throws Exception {
		Iterator itr = targetDatasources.iterator();
		while (itr.hasNext()) {
			if (!isSynchronizedToDatasource(origin, (Datasource) itr.next())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * - answer true if there's a direct or indirect synchronization relation
	 * between origin, and any member of a collection of origins, which
	 * represents any member of datasource member only - that is, no other
	 * datasource on this server can be involved in the synchronization
	 * 
	 * @param origin
	 * @param target
	 * @return boolean
	 */
	public boolean isIndirectlySynchronizedToDatasource(Origin origin, Datasource target) throws Exception {

		QxXML result = null;
		HashMap argMap = new HashMap();
		boolean syncValue = false;

		try {

			argMap.put(METHOD, IS_INDIRECTLY_SYNCHRONIZED_TO_DATASOURCE);
			argMap.put(ORIGIN, origin.toString());
			argMap.put(DOMAIN_NAME_0, target.getDomainName());
			argMap.put(SERVER_NAME, target.getServerName());
			argMap.put(DATASOURCE_NAME_0, target.getName());
			result = execute(argMap);

			String value = result.toQxProgram().get("value");
			if (null != value) {
				syncValue = Boolean.parseBoolean(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Error in isIndirectlySynchronizedToDatasource(origin, target)");
		}

		return syncValue;
	}

	/**
	 * - answer true if there's a direct synchronization relation between this
	 * origin and any member of this datasource, 'DirectlySynchronizedToDatasource' source.
	 * 
	 * @param origin
	 * @return boolean
	 */
	public boolean isSynchronizedToDatasource(Origin origin, DataSpace target) throws Exception {

		return isSynchronizedToDatasource(origin, target.getDatasource());
	}

	/**
	 * - answer true if there's a direct synchronization relation between this
	 * origin and any member of this datasource, 'DirectlySynchronizedToDatasource' source.
	 * 
	 * @param origin
	 * @return boolean
	 */
	public boolean isSynchronizedToDatasource(Origin origin, Datasource target) throws Exception {

		return isSynchronizedToDatasource(origin, target.getDomainName(), target.getServerName(), target.getName());
	}

	/**
	 * - answer true if there's a direct synchronization relation between this
	 * origin and any member of this datasource, 'DirectlySynchronizedToDatasource' source.
	 * 
	 * @param origin
	 * @param domainName
	 * @param serverName
	 * @param datasourceName
	 * @return boolean
	 */
	public boolean isSynchronizedToDatasource(Origin origin, String domainName, String serverName, String datasourceName)
			throws Exception {
		
		QxXML result = null;
		HashMap argMap = new HashMap();
		boolean syncValue = false;
		
		try {
			
			argMap.put(METHOD, IS_SYNCHRONIZED_TO_DATASOURCE);
			argMap.put(ORIGIN, origin.toString());
			argMap.put(DOMAIN_NAME_0, domainName);
			argMap.put(SERVER_NAME, serverName);
			argMap.put(DATASOURCE_NAME_0, datasourceName);
			result = execute(argMap);

			String value = result.toQxProgram().get("value");
			if (null != value) {
				syncValue = Boolean.parseBoolean(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Error in isSynchronizedToDatasource(origin, domainName,serverName,datasourceName)");
		}
		
		return syncValue;
	}

	/**
	 * Find the origin synchronized with this origin in the given
	 * domainName/serverName/datasource; null if there is none.
	 * 
	 * @param origin
	 * @param domainName
	 * @param serverName
	 * @param datasourceName
	 * @return Origin
	 */
	public Origin findSynchronization(Origin origin, String domainName, String serverName, String datasourceName)
			throws Exception {

		QxXML result = null;
		HashMap argMap = new HashMap();
		Origin syncOrigin = null;

		try {

			argMap.put(METHOD, FIND_SYNCHRONIZATION);
			argMap.put(ORIGIN, origin.toString());
			argMap.put(DOMAIN_NAME_0, domainName);
			argMap.put(SERVER_NAME, serverName);
			argMap.put(DATASOURCE_NAME_0, datasourceName);
			result = execute(argMap);

			// A missing or empty value gives null, so an empty reply never reaches OriginMaker.
			String value = result.toQxProgram().get("value");
			if (null != value && value.length() > 0) {
				syncOrigin = OriginMaker.materialize(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Error in findSynchronization(origin, domainName,serverName,datasourceName)");
		}
		return syncOrigin;
	}

	/**
	 * Return the collection of origins with which this origin has some
	 * synchronization; null if origin is null.
	 * 
	 * @param origin
	 * @return collection
	 */
	public Collection findAllSynchronizationOrigins(Origin origin) throws Exception {
		
		// A null origin returns at once, with no request sent, so a null return here does not mean
		// the service found nothing.
		if (null == origin) { 
			return null; 
		}

		QxXML result = null;
		HashMap argMap = new HashMap();
		Collection list = null;

		try {

			argMap.put(METHOD, FIND_ALL_SYNCHRONIZATION_ORIGINS);
			argMap.put(ORIGIN, origin.toString());
			result = execute(argMap);
			list = parseSyncRecords(result);

		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Error in ifindAllSynchronizationRecords(origin)");
		}
		return list;
	}

	/**
	 * Return the collection of synchronization records that have some origins
	 * for an object with this name.
	 * 
	 * @param name
	 * @return collection
	 */
	public Collection findAllSynchronizationRecords(String name) throws Exception {

		QxXML result = null;
		HashMap argMap = new HashMap();
		Collection list = null;

		try {

			// This sends the same method name as findAllSynchronizationOrigins. Only the argument
			// differs: NAME here instead of ORIGIN.
			argMap.put(METHOD, FIND_ALL_SYNCHRONIZATION_ORIGINS);
			argMap.put(NAME, name);
			result = execute(argMap);
			list = parseSyncRecords(result);

		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Error in ifindAllSynchronizationRecords(name)");
		}
		return list;
	}

	/**
	 * Return the collection of synchronization records that refer to origins
	 * matching these criteria
	 * 
	 * @param criteria
	 */
	public Collection searchSynchronizationRecords(String criteria) throws Exception {

		QxXML result = null;
		HashMap argMap = new HashMap();
		Collection list = null;

		try {

			argMap.put(METHOD, SEARCH_SYNCHRONIZATION);
			// The search criteria are sent under the NAME key.
			argMap.put(NAME, criteria);
			result = execute(argMap);
			list = parseSyncRecords(result);

		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Error in searchSynchronizationRecords(criteria)");
		}
		return list;

	}

	/**
	 * Find the collection of synchronizations with this named object in this
	 * domain, server, datasource - not other datasources
	 * 
	 * @param domain
	 * @param serverName
	 * @param source
	 * @param name
	 * @return collection
	 */
	public Collection findNameSynchronization(String domain, String serverName, String source, String name)
			throws Exception {

		QxXML result = null;
		HashMap argMap = new HashMap();
		Collection list = null;

		try {
			argMap.put(METHOD, FIND_NAME_SYNCHRONIZATION);
			argMap.put(DOMAIN_NAME_0, domain);
			argMap.put(SERVER_NAME, serverName);
			argMap.put(DATASOURCE_NAME_0, source);
			argMap.put(NAME, name);

			result = execute(argMap);
			list = parseSyncRecords(result);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException( "Error in findNameSynchronization(domain, serverName, source, name)");
		}

		return list;
	}

	/**
	 * Return all the synchronizations involving this datasource - not other
	 * srouces.
	 * 
	 * @return collection
	 * @param domain
	 * @param serverName
	 * @param source
	 */
	public Collection findDatasourceSynchronization(String domain, String serverName, String source) throws Exception {

		QxXML result = null;
		HashMap argMap = new HashMap();
		Collection list = null;

		try {

			argMap.put(METHOD, FIND_DATA_SOURCE_SYNCHRONIZATION);
			argMap.put(DOMAIN_NAME_0, domain);
			argMap.put(SERVER_NAME, serverName);
			argMap.put(DATASOURCE_NAME_0, source);
			result = execute(argMap);
			list = parseSyncRecords(result);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Error in findDatasourceSynchronization(domain, serverName, source)");
		}
		return list;
	}

	/**
	 * Return all the synchronizations involving this server - not other srouces.
	 * This may be very extensive as it may include MO synchronizations from
	 * other servers
	 * 
	 * @param domain
	 * @param serverName
	 * @return collection
	 */
	public Collection findServerSynchronization(String domain, String serverName) throws Exception {

		QxXML result = null;
		HashMap argMap = new HashMap();
		// The empty list is always replaced by the parsed result, or the method throws, so it is
		// never returned.
		Collection list = new ArrayList();


		try {

			argMap.put(METHOD, FIND_SERVER_SYNCHRONIZATION);
			argMap.put(DOMAIN_NAME_0, domain);
			argMap.put(SERVER_NAME, serverName);
			result = execute(argMap);
			list = parseSyncRecords(result);

		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Error in findServerSynchronization(domain, serverName)");
		}
		return list;
	}

	/**
	 * Return the DATETIME of the last synchronization of this name
	 * 
	 * @param name
	 * @return Calendar
	 */
	public Calendar lastNameSynchronization(String name) throws Exception {

		QxXML result = null;
		HashMap argMap = new HashMap();
		// This starts as the current time, and that is what is returned when the reply carries no
		// value.
		Calendar calendar = new GregorianCalendar();

		try {

			argMap.put(METHOD, LAST_NAME_SYNCHRONIZATION);
			argMap.put(NAME, name);
			result = execute(argMap);

			String value = result.toQxProgram().get("value");
			if (null != value) {
				// The reply must match this pattern exactly, with a 24-hour clock. Anything else
				// raises ParseException, which becomes a RemoteException. A new formatter is made
				// on each call, so no SimpleDateFormat state is shared between threads.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				calendar.setTime(sdf.parse(value));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Error in lastNameSynchronization(name)");
		}
		return calendar;
	}

	/**
	 * Return a collection of all origins that are "matches" for this name these
	 * origins have this object name in either originA.name or origin0.name
	 * 
	 * @param domain
	 * @param serverName
	 * @param source
	 * @param name
	 * @return collection
	 */
	public Collection findMatches(String domain, String serverName, String source, String name) throws Exception {

		QxXML result = null;
		HashMap argMap = new HashMap();
		Collection matches = null;

		try {

			argMap.put(METHOD, FIND_MATCHES);
			argMap.put(DOMAIN_NAME_0, domain);
			argMap.put(SERVER_NAME, serverName);
			argMap.put(DATASOURCE_NAME_0, source);
			argMap.put(NAME, name);
			result = execute(argMap);

			matches = parseSyncRecords(result);

		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Error in findMatches(domain,serverName,source,name)");
		}
		return matches;
	}

	/**
	 * Return the origin of the last synchronization with this name; null if
	 * there is none
	 * 
	 * @param domain
	 * @param serverName
	 * @param source
	 * @param name
	 * @return origin
	 */
	public Origin lastSynchronization(String domain, String serverName, String source, String name) throws Exception {

		QxXML result = null;
		HashMap argMap = new HashMap();
		Origin syncOrigin = null;
		
		try {
			argMap.put(METHOD, LAST_SYNCHRONIZATION);
			argMap.put(DOMAIN_NAME_0, domain);
			argMap.put(SERVER_NAME, serverName);
			argMap.put(DATASOURCE_NAME_0, source);
			argMap.put(NAME, name);
			result = execute(argMap);

			String value = result.toQxProgram().get("value");
			// A value that is blank after trimming is treated as no synchronization and gives
			// null.
			if (null != value && !"".equals(value.trim())) {
				syncOrigin = OriginMaker.materialize(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Error in lastSynchronization(domain,serverName,source,name)");
		}
		return syncOrigin;
	}

	/**
	 * Return the DATETIME of the last synchronization for this datasource; the
	 * current time if the service returns no value.
	 * 
	 * @param domain
	 * @param serverName
	 * @param source
	 * @return calendar
	 */
	public Calendar lastDatasourceSynchronization(String domain, String serverName, String source) throws Exception {

		QxXML result = null;
		HashMap argMap = new HashMap();
		Calendar calendar = new GregorianCalendar();

		try {
			argMap.put(METHOD, LAST_DATASOURCE_SYNCHRONIZATION);
			argMap.put(DOMAIN_NAME_0, domain);
			argMap.put(SERVER_NAME, serverName);
			argMap.put(DATASOURCE_NAME_0, source);
			result = execute(argMap);

			String value = result.toQxProgram().get("value");
			if (null != value) {
				// This service reports the time as epoch milliseconds, unlike the formatted
				// strings read by lastNameSynchronization and lastServerSynchronization. A
				// non-numeric value raises NumberFormatException, which becomes a RemoteException.
				calendar.setTimeInMillis(Long.parseLong(value));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Error in lastDatasourceSynchronization(domain,serverName,source)");
		}
		return calendar;
	}

	/**
	 * Return the DATETIME of the last synchronization on this server (any
	 * datasource); the current time if the service returns no value.
	 * 
	 * @param domain
	 * @param serverName
	 * @return calendar
	 */
	public Calendar lastServerSynchronization(String domain, String serverName) throws Exception {

		QxXML result = null;
		HashMap argMap = new HashMap();
		Calendar calendar = new GregorianCalendar();

		try {

			argMap.put(METHOD, LAST_SERVER_SYNCHRONIZATION);
			argMap.put(DOMAIN_NAME_0, domain);
			argMap.put(SERVER_NAME, serverName);
			result = execute(argMap);

			String value = result.toQxProgram().get("value");

			if (null != value) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				calendar.setTime(sdf.parse(value));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Error in lastServerSynchronization(domain,serverName)");
		}
		return calendar;
	} 
				

	/** Frequent used Strings **/
	public static String DATASOURCE_NAME_0 = "datasourceName0";
	public static String DATASOURCE_NAME_A = "datasourcenameA";
	public static String DOMAIN_NAME_0 = "domain_name0";
	public static String DOMAIN_NAME_A = "domain_nameA";
	public static String SERVER_NAME = "servername";
	public static String NAME = "ObjName";
	public static String NEW_NAME = "newname";
	public static String OLD_ORIGIN_0S = "oldorigin0s";
	public static String OLD_ORIGIN_AS = "oldoriginas";
	public static String ORIGIN = "origin";
	public static String ORIGIN_A = "origina";
	public static String ORIGIN_B = "originb";
	public static String ORIGIN_LIST = "originList";
	public static String SYNC_RECORD = "syncrecord";
	public static String TARGET = "target";
	public static String TARGET_DATASOURCES = "targetdatasources";
	public static String UID = "uid";
	public static String METHOD = "method";

	/** Frequent used Methods **/
	public static String FIND_ALL_SYNCHRONIZATION_ORIGINS = "findAllSynchronizationRecords";
	public static String FIND_DATA_SOURCE_SYNCHRONIZATION = "findDatasourceSynchronization";
	public static String FIND_MATCHES = "findMatches";
	public static String FIND_NAME_SYNCHRONIZATION = "findNameSynchronization";
	public static String FIND_SERVER_SYNCHRONIZATION = "findServerSynchronization";
	public static String FIND_SYNCHRONIZATION = "findSynchronization";
	public static String SEARCH_SYNCHRONIZATION = "searchSynchronization";
    public static String IS_INDIRECTLY_SYNCHRONIZED_TO_DATASOURCE = "isIndirectlySynchronizedToDatasource";
    public static String IS_SYNCHRONIZED = "isSynchronized";
    public static String IS_SYNCHRONIZED_TO_DATASOURCE = "isSynchronizedToDatasource";   
   	public static String LAST_DATASOURCE_SYNCHRONIZATION = "lastDatasourceSynchronization";
    public static String LAST_NAME_SYNCHRONIZATION = "lastNameSynchronization"; 
    public static String LAST_SERVER_SYNCHRONIZATION = "lastServerSynchronization";  
    public static String LAST_SYNCHRONIZATION = "lastSynchronization";
	public static String PURGE_BY_NAME = "purgeByName";
	public static String PURGE_BY_UID = "purgeByUID";
    public static String PURGE_DATA_SOURCE_RECORDS = "purgedatasourcerecords";
    public static String PURGE_MATCHES = "purgeMatches";
	public static String PURGE_SERVER_RECORDS = "purgeServerRecords";
    public static String RECORD = "record";
	public static String REMOVE = "remove";
	public static String RENAME = "rename";

}// End of SynchronizationClient
