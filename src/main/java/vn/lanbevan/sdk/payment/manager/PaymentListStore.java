/*
 * Lazily created singleton keeping the last PaymentGroup set, shared by every caller of
 * getInstance; getPaymentData returns null until setPaymentData runs.
 */
package vn.lanbevan.sdk.payment.manager;

import vn.lanbevan.sdk.payment.model.PaymentGroup;

public class PaymentListStore {
	private static PaymentListStore instance = null;
	private PaymentGroup paymentData;

	private PaymentListStore() {
	}

	public static PaymentListStore getInstance() {
		if(instance == null) {
			instance = new PaymentListStore();
		}
		return instance;
	}
	
	public void setPaymentData(PaymentGroup paymentData) {
		this.paymentData = paymentData;
	}
	
	public PaymentGroup getPaymentData() {
		return this.paymentData;
	}
	
}
