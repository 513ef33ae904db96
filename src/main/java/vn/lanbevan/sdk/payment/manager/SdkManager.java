package vn.lanbevan.sdk.payment.manager;

import vn.lanbevan.sdk.payment.model.RequestParams;

public class SdkManager {
	private static SdkManager instance = null;
	private RequestParams method = new RequestParams();
	private String info;

	private SdkManager() {
	}

	public static SdkManager getInstance() {
		if (instance == null) {
			instance = new SdkManager();
		}
		return instance;
	}
	
	public void setMethod(RequestParams method) {
		this.method = method;
	}
	
	public RequestParams getMethod() {
		return this.method;
	}
	
	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
	
}
