/*
 * Lazily created singleton holding request parameters and an info string for all callers.
 * requestParams starts as a fresh RequestParams, so it is non-null unless null is set; info stays
 * null until setInfo runs.
 */
package vn.lanbevan.sdk.payment.manager;

import vn.lanbevan.sdk.payment.model.RequestParams;

public class SdkManager {
	private static SdkManager instance = null;
	private RequestParams requestParams = new RequestParams();
	private String info;

	private SdkManager() {
	}

	public static SdkManager getInstance() {
		if (instance == null) {
			instance = new SdkManager();
		}
		return instance;
	}
	
	public void setRequestParams(RequestParams requestParams) {
		this.requestParams = requestParams;
	}
	
	public RequestParams getRequestParams() {
		return this.requestParams;
	}
	
	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
	
}
