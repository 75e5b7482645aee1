/*
 * STUB, not the real server: a small working replacement of the synchronization server's qx service
 * zws.qx.service.SynchronizationQxService, for the tests and the example. It listens on 127.0.0.1,
 * reads each request with the project's SynchronizationParser, and answers every method that
 * SynchronizationClient sends from a table of sync records it keeps in memory.
 */
package zws.qx.service;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import zws.origin.Origin;
import zws.origin.OriginMaker;
import zws.service.synchronization.qx.SynchronizationParser;
import zws.synchronization.SynchronizationRecordBase;
import zws.util.StringUtil;

import static zws.service.synchronization.qx.SynchronizationClient.*;

public class SynchronizationQxService implements HttpHandler {
	private static final String DONE = "<result/>";
	private static final String[] PARTS = { DOMAIN_NAME_0, SERVER_NAME, DATASOURCE_NAME_0, NAME, UID };

	/** A sync record and the time it was recorded. */
	private static class Row extends SynchronizationRecordBase {
		long time = System.currentTimeMillis();
	}

	private ArrayList rows = new ArrayList();

	/**
	 * Starts a stub server on 127.0.0.1 at this port (0: a free one).
	 * 
	 * @param port
	 * @return the running server
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/qx/zws.qx.service.SynchronizationQxService", new SynchronizationQxService());
		server.start();
		return server;
	}

	/**
	 * @param args the port, 8470 when none is given
	 */
	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8470);
		System.out.println("Synchronization stub server listening on http://127.0.0.1:" + server.getAddress().getPort() + "/qx");
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String reply;
		try {
			SynchronizationParser parser = new SynchronizationParser();
			XMLReader rdr = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			rdr.setContentHandler(parser);
			rdr.parse(new InputSource(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)));
			reply = answer(parser.getDataMap());
		} catch (Exception e) {
			status = 500;
			reply = e.toString();
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(HashMap m) throws Exception {
		String method = (String) m.get(METHOD);
		Origin origin = m.containsKey(ORIGIN) ? origin(m, ORIGIN) : null;
		if (RECORD.equals(method)) {
			ArrayList added = new ArrayList();
			Collection list = (Collection) m.get(ORIGIN_LIST);
			if (null == list) {
				added.add(add(origin(m, ORIGIN_A), origin(m, ORIGIN_B)));
			} else {
				Iterator itr = list.iterator();
				Origin first = (Origin) itr.next();
				while (itr.hasNext()) {
					added.add(add(first, (Origin) itr.next()));
				}
			}
			return records(added);
		}
		if (REMOVE.equals(method)) {
			String origin0 = (String) m.get(ORIGIN_A), originA = (String) m.get(ORIGIN_B);
			for (Iterator itr = rows.iterator(); itr.hasNext();) {
				Row row = (Row) itr.next();
				if (row.getOrigin0().toString().equals(origin0) && row.getOriginA().toString().equals(originA)) {
					itr.remove();
				}
			}
			return DONE;
		}
		if (RENAME.equals(method) && m.containsKey("oldOrigin0s")) {
			HashSet old0s = strings((Collection) m.get("oldOrigin0s"));
			HashSet oldAs = strings((Collection) m.get("oldOriginAs"));
			String newName = (String) m.get("newName");
			ArrayList changed = new ArrayList();
			for (Iterator itr = rows.iterator(); itr.hasNext();) {
				Row row = (Row) itr.next();
				boolean rename0 = old0s.contains(row.getOrigin0().toString());
				boolean renameA = oldAs.contains(row.getOriginA().toString());
				if (rename0 || renameA) {
					row.setData(rename0 ? renamed(row.getOrigin0(), newName) : row.getOrigin0(),
							renameA ? renamed(row.getOriginA(), newName) : row.getOriginA());
					changed.add(row);
				}
			}
			return records(changed);
		}
		if (RENAME.equals(method)) {
			String newName = (String) m.get(NEW_NAME);
			for (Iterator itr = rows.iterator(); itr.hasNext();) {
				Row row = (Row) itr.next();
				row.setData(selects(row.getOrigin0(), m) ? renamed(row.getOrigin0(), newName) : row.getOrigin0(),
						selects(row.getOriginA(), m) ? renamed(row.getOriginA(), newName) : row.getOriginA());
			}
			return DONE;
		}
		if (PURGE_MATCHES.equals(method)) {
			rows.removeAll(linking(origin));
			return DONE;
		}
		if (PURGE_BY_UID.equals(method) || PURGE_BY_NAME.equals(method) || PURGE_DATA_SOURCE_RECORDS.equals(method)
				|| PURGE_SERVER_RECORDS.equals(method)) {
			rows.removeAll(selected(m));
			return DONE;
		}
		if (IS_SYNCHRONIZED.equals(method)) {
			Collection list = (Collection) m.get(ORIGIN_LIST);
			if (null == list) {
				list = new ArrayList();
				list.add(origin(m, ORIGIN_A));
				list.add(origin(m, ORIGIN_B));
			}
			HashSet linked = strings(reach((Origin) list.iterator().next(), null));
			return value("" + linked.containsAll(strings(list)));
		}
		if (IS_SYNCHRONIZED_TO_DATASOURCE.equals(method)) {
			boolean linked = false;
			for (Iterator itr = linking(origin).iterator(); itr.hasNext();) {
				Row row = (Row) itr.next();
				Origin other = origin.toString().equals(row.getOrigin0().toString()) ? row.getOriginA() : row.getOrigin0();
				linked |= selects(other, m);
			}
			return value("" + linked);
		}
		if (IS_INDIRECTLY_SYNCHRONIZED_TO_DATASOURCE.equals(method)) {
			return value("" + (null != first(reach(origin, m), m)));
		}
		if (FIND_SYNCHRONIZATION.equals(method)) {
			return value(first(reach(origin, null), m));
		}
		if (FIND_ALL_SYNCHRONIZATION_ORIGINS.equals(method) && null != origin) {
			ArrayList others = new ArrayList(reach(origin, null));
			others.remove(0);
			return origins(others);
		}
		if (SEARCH_SYNCHRONIZATION.equals(method)) {
			String criteria = (String) m.get(NAME);
			ArrayList found = new ArrayList();
			for (Iterator itr = rows.iterator(); itr.hasNext();) {
				Row row = (Row) itr.next();
				if (row.getOrigin0().toString().contains(criteria) || row.getOriginA().toString().contains(criteria)) {
					found.add(row);
				}
			}
			return records(found);
		}
		if (FIND_ALL_SYNCHRONIZATION_ORIGINS.equals(method) || FIND_NAME_SYNCHRONIZATION.equals(method)
				|| FIND_DATA_SOURCE_SYNCHRONIZATION.equals(method) || FIND_SERVER_SYNCHRONIZATION.equals(method)) {
			return records(selected(m));
		}
		if (FIND_MATCHES.equals(method)) {
			LinkedHashMap matches = new LinkedHashMap();
			for (Iterator itr = selected(m).iterator(); itr.hasNext();) {
				Row row = (Row) itr.next();
				Origin[] pair = { row.getOrigin0(), row.getOriginA() };
				for (int idx = 0; idx < pair.length; idx++) {
					if (selects(pair[idx], m)) {
						matches.put(pair[idx].toString(), pair[idx]);
					}
				}
			}
			return origins(matches.values());
		}
		Row newest = null;
		for (Iterator itr = selected(m).iterator(); itr.hasNext();) {
			Row row = (Row) itr.next();
			if (null == newest || row.time >= newest.time) {
				newest = row;
			}
		}
		String dateTime = null == newest ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(newest.time));
		if (LAST_NAME_SYNCHRONIZATION.equals(method) || LAST_SERVER_SYNCHRONIZATION.equals(method)) {
			return value(dateTime);
		}
		if (LAST_DATASOURCE_SYNCHRONIZATION.equals(method)) {
			return value(null == newest ? null : "" + newest.time);
		}
		if (LAST_SYNCHRONIZATION.equals(method)) {
			return value(null == newest ? null : selects(newest.getOrigin0(), m) ? newest.getOrigin0() : newest.getOriginA());
		}
		throw new Exception("Unknown method " + method);
	}

	private Row add(Origin origin0, Origin originA) {
		Row row = new Row();
		row.setData(origin0, originA);
		rows.add(row);
		return row;
	}

	private static Origin origin(HashMap m, String key) throws Exception {
		return OriginMaker.materialize((String) m.get(key));
	}

	private static Origin renamed(Origin origin, String newName) {
		return new Origin(origin.getDomainName(), origin.getServerName(), origin.getDatasourceName(), newName, origin.getUniqueID());
	}

	/** True when each of the origin's parts that the request names has the value given. */
	private static boolean selects(Origin origin, HashMap m) {
		String[] values = { origin.getDomainName(), origin.getServerName(), origin.getDatasourceName(), origin.getName(), origin.getUniqueID() };
		for (int idx = 0; idx < PARTS.length; idx++) {
			if (m.containsKey(PARTS[idx]) && !m.get(PARTS[idx]).equals(values[idx])) {
				return false;
			}
		}
		return true;
	}

	/** The records with an origin that the request selects. */
	private ArrayList selected(HashMap m) {
		ArrayList found = new ArrayList();
		for (Iterator itr = rows.iterator(); itr.hasNext();) {
			Row row = (Row) itr.next();
			if (selects(row.getOrigin0(), m) || selects(row.getOriginA(), m)) {
				found.add(row);
			}
		}
		return found;
	}

	/** The records with this origin on either side. */
	private ArrayList linking(Origin origin) {
		ArrayList found = new ArrayList();
		for (Iterator itr = rows.iterator(); itr.hasNext();) {
			Row row = (Row) itr.next();
			if (origin.toString().equals(row.getOrigin0().toString()) || origin.toString().equals(row.getOriginA().toString())) {
				found.add(row);
			}
		}
		return found;
	}

	/**
	 * The origins synchronized with start, start first. With a barrier (a request naming a
	 * datasource), chains pass no origin of another datasource on the barrier's server.
	 */
	private Collection reach(Origin start, HashMap barrier) {
		LinkedHashMap found = new LinkedHashMap();
		found.put(start.toString(), start);
		boolean grew = true;
		while (grew) {
			grew = false;
			for (Iterator itr = rows.iterator(); itr.hasNext();) {
				Row row = (Row) itr.next();
				grew |= link(found, row.getOrigin0(), row.getOriginA(), barrier) | link(found, row.getOriginA(), row.getOrigin0(), barrier);
			}
		}
		return new ArrayList(found.values());
	}

	private static boolean link(LinkedHashMap found, Origin from, Origin to, HashMap barrier) {
		if (!found.containsKey(from.toString()) || found.containsKey(to.toString())) {
			return false;
		}
		if (null != barrier && to.getDomainName().equals(barrier.get(DOMAIN_NAME_0)) && to.getServerName().equals(barrier.get(SERVER_NAME))
				&& !to.getDatasourceName().equals(barrier.get(DATASOURCE_NAME_0))) {
			return false;
		}
		found.put(to.toString(), to);
		return true;
	}

	private static Origin first(Collection origins, HashMap m) {
		for (Iterator itr = origins.iterator(); itr.hasNext();) {
			Origin origin = (Origin) itr.next();
			if (selects(origin, m)) {
				return origin;
			}
		}
		return null;
	}

	private static HashSet strings(Collection origins) {
		HashSet found = new HashSet();
		for (Iterator itr = origins.iterator(); itr.hasNext();) {
			found.add(itr.next().toString());
		}
		return found;
	}

	private static String value(Object value) {
		return null == value ? DONE : "<result value=\"" + StringUtil.getXMLValue(value.toString()) + "\"/>";
	}

	private static String records(Collection records) {
		StringBuffer reply = new StringBuffer("<result>");
		for (Iterator itr = records.iterator(); itr.hasNext();) {
			Row row = (Row) itr.next();
			reply.append("<syncRecord origin0=\"").append(StringUtil.getXMLValue(row.getOrigin0().toString()))
					.append("\" originA=\"").append(StringUtil.getXMLValue(row.getOriginA().toString())).append("\"/>");
		}
		return reply.append("</result>").toString();
	}

	private static String origins(Collection origins) {
		StringBuffer reply = new StringBuffer("<result>");
		for (Iterator itr = origins.iterator(); itr.hasNext();) {
			reply.append("<origin value=\"").append(StringUtil.getXMLValue(itr.next().toString())).append("\"/>");
		}
		return reply.append("</result>").toString();
	}
}
