/*
 * Callback pair receiving either an error string or a typed result.
 */
package vn.zenvenix.lib;

public interface ResultListener<T> {
	public void onFail(String error);

	public void onSuccess(T result);
}
