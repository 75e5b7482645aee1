package zws.synchronization;

import zws.origin.Origin;

/**
 * One synchronization: origin0 and originA name the same object.
 */
public interface SynchronizationRecord {

	/** @return origin0 */
	public Origin getOrigin0();

	/** @return originA */
	public Origin getOriginA();
}
