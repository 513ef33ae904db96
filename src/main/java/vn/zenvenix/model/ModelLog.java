/*
 * Holds a nullable Integer status and a primitive int upload value.
 */
package vn.zenvenix.model;

public class ModelLog {
	private Integer status;
	private int upload;

	public Integer getStatus() {
		return status;
	}

	public int getUpload() {
		return upload;
	}
}
