package com.brivania.platform.page;

/**
 * Last step of the visitor upgrade: the visitor sets a password and registers the verified phone
 * number. The page is FYVistorBindNewPhone's; this class only passes the arguments through.
 */
public class FYUserVistorBindPhoneView extends FYVistorBindNewPhone {

	public FYUserVistorBindPhoneView(String mobile, String text_vcode,
			String verified_token_id) {
		super(mobile, text_vcode, verified_token_id);
	}
}
