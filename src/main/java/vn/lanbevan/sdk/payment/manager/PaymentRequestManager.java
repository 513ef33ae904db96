/*
 * Lazily created singleton keeping the last PaymentLink set, shared by every caller of
 * getInstance; getDataSource returns null until setDataSource runs.
 */
package vn.lanbevan.sdk.payment.manager;

import vn.lanbevan.sdk.payment.model.PaymentLink;

public class PaymentRequestManager {
	private static PaymentRequestManager instance = null;
	private PaymentLink dataSource;

	private PaymentRequestManager() {
	}

	public static PaymentRequestManager getInstance() {
		if(instance == null) {
			instance = new PaymentRequestManager();
		}
		return instance;
	}
	
	public void setDataSource(PaymentLink apiLink) {
		this.dataSource = apiLink;
	}
	
	public PaymentLink getDataSource() {
		return this.dataSource;
	}
	
}
