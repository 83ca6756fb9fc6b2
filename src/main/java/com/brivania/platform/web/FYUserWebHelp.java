package com.brivania.platform.web;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Visitor help page of the visitor user centre: a WebView filling the page, on the help address.
 * Back returns to the user centre.
 */
public class FYUserWebHelp extends FYWebBasePage {

	public FYUserWebHelp(Activity activity) {
		super(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fyWebView = new WebView(getActivity());
		setWebSeting(fyWebView);
		return fyWebView;
	}

	@Override
	public String getUrl() {
		return "https://passport.platform.example/help";
	}
}
