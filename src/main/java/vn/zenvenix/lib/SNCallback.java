/*
 * Receives SafetyNet status and signature; MD.getDI continues inside it.
 */
package vn.zenvenix.lib;

public interface SNCallback {
	void callback(Boolean status, String signature);
}
