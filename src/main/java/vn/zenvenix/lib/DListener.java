/*
 * Callback that reports whether an operation succeeded.
 */
package vn.zenvenix.lib;

public interface DListener {
	void onResult(boolean success);
}
