import java.util.ArrayList;

import zws.origin.OriginMaker;
import zws.service.synchronization.qx.SynchronizationClient;
import zws.service.synchronization.qx.SynchronizationService;

/**
 * Example: records the origins given as arguments (domain/server/datasource/name/uid) as
 * synchronized, then prints whether they are and every origin synchronized with the first.
 */
public class SynchronizationExample {

	/**
	 * @param args two or more origins
	 */
	public static void main(String[] args) throws Exception {
		ArrayList origins = new ArrayList();
		for (int idx = 0; idx < args.length; idx++) {
			origins.add(OriginMaker.materialize(args[idx]));
		}
		SynchronizationService service = SynchronizationClient.getClient();
		System.out.println("recorded: " + service.record(origins).size() + " records");
		System.out.println("isSynchronized: " + service.isSynchronized(origins));
		System.out.println("synchronized with " + args[0] + ": " + service.findAllSynchronizationOrigins(OriginMaker.materialize(args[0])));
	}
}
