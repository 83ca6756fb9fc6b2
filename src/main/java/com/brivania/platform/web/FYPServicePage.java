/*
 * Shows a fixed service-terms page in a WebView with a close button. onCreateView inflates the
 * fysericeprotol layout, stores the WebView in the inherited fyWebView field, configures it
 * through setWebSeting and wires the button. getUrl returns a constant address. The button
 * finishes the whole host activity.
 */
package com.brivania.platform.web;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.brivania.platform.help.FYReSourceUtil;

public class FYPServicePage extends FYWebBasePage implements View.OnClickListener {

	private View view;
	private Button fyAgreeClose;
	public FYPServicePage(Context context) {
		super(context);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "fysericeprotol"), container, false);
		fyAgreeClose = (Button) view.findViewById(FYReSourceUtil.getId(getActivity(), "fySericeClose"));
		fyWebView = (WebView) view.findViewById(FYReSourceUtil.getId(getActivity(), "fySerivceView"));
		setWebSeting(fyWebView);
		fyAgreeClose.setOnClickListener(this);
		return view;
	}

	@Override
	public String getUrl() {	
		return "https://passport.platform.example/clause/service";
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == FYReSourceUtil.getId(getActivity(), "fySericeClose")){
			// Ending the activity closes this page together with anything else the activity shows.
			getActivity().finish();
		}
	}
	
}
