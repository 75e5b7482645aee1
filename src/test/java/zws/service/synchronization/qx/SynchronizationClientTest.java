/*
 * Runs most SynchronizationService methods of the client from SynchronizationClient.getClient()
 * against the in-memory stub HTTP server, which is started on a free port before each test and
 * stopped after it, so no test sees another's records. startStub points the client at the stub
 * through the zws.qx.synchronization.url system property. Each test records a few origins and then
 * checks the answers in their string forms. Because strings() keeps the order of the returned
 * collection, most assertions check order as well as content.
 */
package zws.service.synchronization.qx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import zws.datasource.Datasource;
import zws.origin.Origin;
import zws.origin.OriginMaker;
import zws.qx.service.SynchronizationQxService;
import zws.space.DataSpace;
import zws.synchronization.SynchronizationRecord;
import zws.synchronization.SynchronizationRecordBase;

/**
 * Each job of SynchronizationClient against the stub server, started anew for each test.
 */
public class SynchronizationClientTest {
	/**
	 * A and B sit on server srv in ds1 and ds2, and C sits on server far. D shares ds1 with A but
	 * has another name, which lets name queries and datasource queries give different answers.
	 */
	private static final String A = "dom/srv/ds1/part/1", B = "dom/srv/ds2/part/2", C = "dom/far/ds3/part-c/3", D = "dom/srv/ds1/other/4";

	private HttpServer server;
	private SynchronizationService client = SynchronizationClient.getClient();

	@Before
	public void startStub() throws Exception {
		// Port 0 lets the system pick a free port; the chosen one is read back on the next line.
		server = SynchronizationQxService.start(0);
		// The stub serves under /qx/zws.qx.service.SynchronizationQxService, so the base address
		// given here ends in /qx.
		System.setProperty("zws.qx.synchronization.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/qx");
	}

	@After
	public void stopStub() {
		// A zero delay stops the stub at once; the next test gets a new one with an empty table.
		server.stop(0);
	}

	private static Origin o(String origin) throws Exception {
		return OriginMaker.materialize(origin);
	}

	/** Origins as their strings, records as "origin0>originA". */
	private static ArrayList strings(Collection c) {
		ArrayList found = new ArrayList();
		for (Iterator itr = c.iterator(); itr.hasNext();) {
			Object item = itr.next();
			found.add(item instanceof SynchronizationRecord
					? ((SynchronizationRecord) item).getOrigin0() + ">" + ((SynchronizationRecord) item).getOriginA()
					: item.toString());
		}
		return found;
	}

	/** A-B and B-C: A and C are linked only through B. */
	private void recordChain() throws Exception {
		client.record(o(A), o(B));
		client.record(o(B), o(C));
	}

	@Test
	public void recordsPairsCollectionsAndRecords() throws Exception {
		SynchronizationRecord pair = client.record(o(A), o(B));
		assertEquals(A + ">" + B, pair.getOrigin0() + ">" + pair.getOriginA());
		// Recording a collection pairs its first origin with each of the others, giving B>C and
		// B>D but no C>D.
		assertEquals(Arrays.asList(B + ">" + C, B + ">" + D), strings(client.record(Arrays.asList(o(B), o(C), o(D)))));
		SynchronizationRecordBase syncRecord = new SynchronizationRecordBase();
		syncRecord.setData(o(D), o(C));
		client.record(syncRecord);
		// The list includes B>C although C is on server far, because B, its other side, is on srv.
		assertEquals(Arrays.asList(A + ">" + B, B + ">" + C, B + ">" + D, D + ">" + C), strings(client.findServerSynchronization("dom", "srv")));
	}

	@Test
	public void isSynchronizedFollowsChainsInEitherDirection() throws Exception {
		recordChain();
		// Asked in reverse order, C still reaches A through B.
		assertTrue(client.isSynchronized(o(C), o(A)));
		assertFalse(client.isSynchronized(o(A), o(D)));
		assertTrue(client.isSynchronized(Arrays.asList(o(C), o(A), o(B))));
		assertFalse(client.isSynchronized(Arrays.asList(o(A), o(B), o(D))));
	}

	@Test
	public void findSynchronizationInADatasource() throws Exception {
		recordChain();
		assertEquals(C, client.findSynchronization(o(A), "dom", "far", "ds3").toString());
		// An unknown datasource gives null instead of an exception.
		assertNull(client.findSynchronization(o(A), "dom", "srv", "nowhere"));
	}

	@Test
	public void findAllOriginsRecordsAndMatches() throws Exception {
		recordChain();
		client.record(o(D), o(A));
		// A itself is left out, and the rest come in the order the chain finds them: A>B adds B,
		// B>C adds C, D>A adds D.
		assertEquals(Arrays.asList(B, C, D), strings(client.findAllSynchronizationOrigins(o(A))));
		assertEquals(Arrays.asList(A + ">" + B, B + ">" + C, D + ">" + A), strings(client.findAllSynchronizationRecords("part")));
		// Only C is named part-c, so A>B and D>A are not returned.
		assertEquals(Arrays.asList(B + ">" + C), strings(client.findAllSynchronizationRecords("part-c")));
		// A appears in two records but is listed once; D is in ds1 too but is named other.
		assertEquals(Arrays.asList(A), strings(client.findMatches("dom", "srv", "ds1", "part")));
	}

	@Test
	public void searchMatchesAnyPartOfAnOrigin() throws Exception {
		recordChain();
		client.record(o(D), o(A));
		// Search is a substring test on the whole origin string; only C contains far/.
		assertEquals(Arrays.asList(B + ">" + C), strings(client.searchSynchronizationRecords("far/")));
		assertEquals(Arrays.asList(A + ">" + B, D + ">" + A), strings(client.searchSynchronizationRecords("ds1/")));
	}

	@Test
	public void findByNameDatasourceAndServer() throws Exception {
		recordChain();
		client.record(o(D), o(A));
		assertEquals(Arrays.asList(A + ">" + B, D + ">" + A), strings(client.findNameSynchronization("dom", "srv", "ds1", "part")));
		assertEquals(Arrays.asList(A + ">" + B, B + ">" + C), strings(client.findDatasourceSynchronization("dom", "srv", "ds2")));
		assertEquals(Arrays.asList(B + ">" + C), strings(client.findServerSynchronization("dom", "far")));
	}

	@Test
	public void lastSynchronizationTimesAndOrigin() throws Exception {
		long before = System.currentTimeMillis();
		client.record(o(A), o(B));
		client.record(o("dom/srv/ds1/part/5"), o(C));
		long after = System.currentTimeMillis();
		// After the sleep the clock is past after, so an answer giving the current time would fail
		// the upper bounds below.
		Thread.sleep(20);
		// The datasource time is compared to the millisecond, unlike the two below.
		long datasourceTime = client.lastDatasourceSynchronization("dom", "srv", "ds1").getTimeInMillis();
		assertTrue(before <= datasourceTime && datasourceTime <= after);
		long nameTime = client.lastNameSynchronization("part").getTimeInMillis();
		long serverTime = client.lastServerSynchronization("dom", "far").getTimeInMillis();
		// these two come in whole seconds
		assertTrue(before - 1000 < nameTime && nameTime <= after);
		assertTrue(before - 1000 < serverTime && serverTime <= after);
		// Both records have an origin named part in ds1, and part/5 was recorded later, so it is
		// the last.
		assertEquals("dom/srv/ds1/part/5", client.lastSynchronization("dom", "srv", "ds1", "part").toString());
	}

	@Test
	public void lastWithNoMatchingRecordGivesNowOrNull() throws Exception {
		client.record(o(A), o(B));
		Thread.sleep(20);
		long now = System.currentTimeMillis();
		// With no matching record these three give a current time, not the time of A>B.
		assertTrue(client.lastNameSynchronization("missing").getTimeInMillis() >= now);
		assertTrue(client.lastDatasourceSynchronization("dom", "srv", "missing").getTimeInMillis() >= now);
		assertTrue(client.lastServerSynchronization("dom", "missing").getTimeInMillis() >= now);
		assertNull(client.lastSynchronization("dom", "srv", "ds1", "missing"));
	}

	@Test
	public void renameByNameAndByOrigins() throws Exception {
		recordChain();
		client.rename("dom", "srv", "ds2", "part", "gear");
		assertEquals(Arrays.asList(A + ">dom/srv/ds2/gear/2", "dom/srv/ds2/gear/2>" + C), strings(client.findServerSynchronization("dom", "srv")));
		// Only an origin on the side named is renamed: gear/2 is originA in A>gear/2, so that
		// record keeps gear, while gear/2>C has both sides renamed.
		client.rename(Arrays.asList(o("dom/srv/ds2/gear/2")), Arrays.asList(o(C)), "bolt");
		assertEquals(Arrays.asList(A + ">dom/srv/ds2/gear/2", "dom/srv/ds2/bolt/2>dom/far/ds3/bolt/3"), strings(client.findServerSynchronization("dom", "srv")));
	}

	@Test
	public void renameToANameHoldingXMLCharacters() throws Exception {
		recordChain();
		// The ampersand and quotes must survive the trip through XML attributes in both
		// directions.
		String newName = "a&b \"c\"";
		client.rename(Arrays.asList(o(A)), Arrays.asList(o(B)), newName);
		Collection renamed = client.findAllSynchronizationRecords(newName);
		SynchronizationRecord syncRecord = (SynchronizationRecord) renamed.iterator().next();
		assertEquals(Arrays.asList("dom/srv/ds1/" + newName + "/1>dom/srv/ds2/" + newName + "/2"), strings(renamed));
		// Origins read back with the new name must still work in later requests.
		assertTrue(client.isSynchronized(Arrays.asList(syncRecord.getOrigin0(), syncRecord.getOriginA())));
	}

	@Test
	public void datasourceChecks() throws Exception {
		recordChain();
		Datasource ds1 = new Datasource("dom", "srv", "ds1"), ds2 = new Datasource("dom", "srv", "ds2"), ds3 = new Datasource("dom", "far", "ds3");
		assertTrue(client.isSynchronizedToDatasource(o(A), ds2));
		// C is in ds3, but A reaches it only through B, so A is not directly synchronized to ds3.
		assertFalse(client.isSynchronizedToDatasource(o(A), ds3));
		assertTrue(client.isSynchronizedToDatasource(o(C), new DataSpace(ds2)));
		assertFalse(client.isSynchronizedToDatasource(o(C), new DataSpace(ds1)));
		assertTrue(client.isSynchronizedToDatasource(o(B), Arrays.asList(ds1, ds3)));
		// Fails on ds3 even though ds2 is direct, because every datasource in the list must be
		// reached directly.
		assertFalse(client.isSynchronizedToDatasource(o(A), Arrays.asList(ds2, ds3)));
		// B, the link, is on srv while ds3 is on far, so the chain is allowed.
		assertTrue(client.isIndirectlySynchronizedToDatasource(o(A), ds3));
		// C reaches ds1 only through B, which is in another datasource on ds1's server
		assertFalse(client.isIndirectlySynchronizedToDatasource(o(C), ds1));
	}

	@Test
	public void removeDeletesOnlyThatRecord() throws Exception {
		recordChain();
		// The record made here is removed, while A>B and B>C stay and still link A to C.
		client.remove(client.record(o(A), o(D)));
		assertFalse(client.isSynchronized(o(A), o(D)));
		assertTrue(client.isSynchronized(o(A), o(C)));
	}

	@Test
	public void purges() throws Exception {
		recordChain();
		client.record(o(D), o("dom/srv/ds4/x/7"));
		// Only D's record with ds4 has uid 7 in ds4.
		client.purgeByUID("dom", "srv", "ds4", "7");
		assertEquals(Arrays.asList(A + ">" + B, B + ">" + C), strings(client.findServerSynchronization("dom", "srv")));
		// Removes B>C, since C is the part-c in ds3.
		client.purgeByName("dom", "far", "ds3", "part-c");
		assertEquals(Arrays.asList(A + ">" + B), strings(client.findServerSynchronization("dom", "srv")));
		client.record(o(B), o(C));
		// Removes every record holding A, here only A>B.
		client.purgeMatches(o(A));
		assertEquals(Arrays.asList(B + ">" + C), strings(client.findServerSynchronization("dom", "srv")));
		client.record(o(D), o(A));
		// B is ds2's only origin, so B>C goes and D>A stays.
		client.purgeDatasourceRecords("dom", "srv", "ds2");
		assertEquals(Arrays.asList(D + ">" + A), strings(client.findServerSynchronization("dom", "srv")));
		client.record(o(B), o(C));
		// Removes D>A and also B>C, because B is on srv; that leaves server far with no records.
		client.purgeServerRecords("dom", "srv");
		assertEquals(Arrays.asList(), strings(client.findServerSynchronization("dom", "far")));
	}

	@Test
	public void failuresEndInRemoteException() throws Exception {
		try {
			// A string of four parts is rejected by OriginMaker before any request is sent.
			OriginMaker.materialize("dom/srv/ds1/part");
			fail("four parts read as an origin");
		} catch (Exception e) {
		}
		try {
			// The slash in the name makes a six-part origin string, which the stub cannot read
			// back.
			client.record(o(A), new Origin("dom", "srv", "ds1", "a/b", "9"));
			fail("the server read an origin with five slashes");
		} catch (RemoteException e) {
		}
		// With the stub stopped, the test expects the failed request to end in a RemoteException
		// as well.
		server.stop(0);
		try {
			client.isSynchronized(o(A), o(B));
			fail("no server, yet an answer");
		} catch (RemoteException e) {
		}
	}
}
