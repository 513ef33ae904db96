/*
 * Holds one long timestamps value, read through its getter.
 */
package vn.zenvenix.model;

public class ModelNTP {
	private long timestamps;

	public long getTimestamps() {
		return timestamps;
	}
}
