package com.brivania.platform.page;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivania.platform.help.FYUserCenterInfo;

/**
 * Shown from the user centre's real-name row once the account is verified: says so, with the ID
 * number masked, and goes back like its sibling pages.
 */
public class FYSurerealname extends FYUserBaseCenter implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout view = new LinearLayout(getActivity());
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(Color.WHITE);
		TextView text = new TextView(getActivity());
		// Keeps the first three and last four characters: 18 characters give 110***********1234.
		text.setText("已实名认证\n" + FYUserCenterInfo.getInstance().getIdentity_no()
				.replaceAll("(?<=.{3}).(?=.{4})", "*"));
		Button back = new Button(getActivity());
		back.setText("返回");
		back.setOnClickListener(this);
		view.addView(text);
		view.addView(back);
		return view;
	}

	@Override
	public void onClick(View v) {
		getFragmentManager().popBackStack();
	}
}
