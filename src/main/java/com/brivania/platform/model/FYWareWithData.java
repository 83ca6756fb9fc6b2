/*
 * Keeps one shared postString in a lazily created singleton; it starts as the text "null", and
 * fyPay resets it to that.
 */
package com.brivania.platform.model;

public class FYWareWithData {
	public String getPostString() {
		return postString;
	}

	public void setPostString(String postString) {
		this.postString = postString;
	}

	private static FYWareWithData instance;
	private String postString = "null";
	public static FYWareWithData getInstence(){
		if(instance == null){
			instance = new FYWareWithData();
		}
		return instance;
	}

}
