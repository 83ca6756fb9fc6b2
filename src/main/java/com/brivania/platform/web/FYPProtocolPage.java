/*
 * Shows a fixed terms page in a WebView with a close button. onCreateView inflates the layout,
 * stores the WebView in the inherited fyWebView field, passes it to setWebSeting and wires the
 * button. getUrl returns a constant address. Pressing the button finishes the host activity rather
 * than popping a fragment.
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

public class FYPProtocolPage extends FYWebBasePage implements View.OnClickListener {

	private View view;
	private Button fyAgreeClose;
	public FYPProtocolPage(Context context) {
		super(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "fy_webagree_view"), container, false);
		fyAgreeClose = (Button) view.findViewById(FYReSourceUtil.getId(getActivity(), "fyAgreeClose"));
		fyWebView = (WebView) view.findViewById(FYReSourceUtil.getId(getActivity(), "fyAgreeView"));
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
		if(id == FYReSourceUtil.getId(getActivity(), "fyAgreeClose")){
			// Finishing the activity also destroys every fragment it hosts, not just this page.
			getActivity().finish();
		}
	}
	
}
