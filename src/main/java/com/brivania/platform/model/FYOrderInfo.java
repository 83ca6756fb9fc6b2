package com.brivania.platform.model;

/**
 * Order id the pay page was given for the current payment.
 */
public class FYOrderInfo {

	private static FYOrderInfo instance;

	public static FYOrderInfo getInstance() {
		if (instance == null) {
			instance = new FYOrderInfo();
		}
		return instance;
	}

	private String orderId = "";

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
