package zws.synchronization;

import zws.origin.Origin;

/**
 * A SynchronizationRecord filled in with setData.
 */
public class SynchronizationRecordBase implements SynchronizationRecord {
	private Origin origin0 = null;
	private Origin originA = null;

	/**
	 * @param origin0
	 * @param originA
	 */
	public void setData(Origin origin0, Origin originA) {
		this.origin0 = origin0;
		this.originA = originA;
	}

	/** @return origin0 */
	public Origin getOrigin0() {
		return origin0;
	}

	/** @return originA */
	public Origin getOriginA() {
		return originA;
	}
}
