/*
 * Confirmation prompt: pressing the confirm button runs the stored request, brings up the caller's
 * loading dialog if it is not already showing, and closes the prompt, while the cancel button only
 * closes it. The layout and buttons are found through resource names, and onClick resolves the
 * same names to compare the clicked view's id.
 */
package com.brivania.platform.page;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brivania.platform.control.FYBaseReq;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.view.widget.FYLoginLoadingDialog;

/**
 * 注销的提示框
 */
public class FYAlterDialog extends DialogFragment implements View.OnClickListener {

	private Button deleteok, cancelok;
	private Activity activity;
	private FYBaseReq request;
	private FYLoginLoadingDialog fyLoadingDialog;
	private View view;

	/**
	 * Used by the system when it re-creates the dialog after a rotation or a restart. The request
	 * is not kept then, so onStart closes the dialog.
	 */
	public FYAlterDialog() {
	}

	/**
	 * Holds the request to run on confirm and the loading dialog to show while it runs; both are
	 * supplied by the caller.
	 */
	public FYAlterDialog(Activity activity,FYBaseReq request, FYLoginLoadingDialog fyLoadingDialog) {
		this.activity = activity;
		this.request = request;
		this.fyLoadingDialog = fyLoadingDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "fyalterdilog"), container, false);
		// 确认
		deleteok = (Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "deleteok"));

		// 取消确认
		cancelok = (Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "cancelok"));
		deleteok.setOnClickListener(this);
		cancelok.setOnClickListener(this);
		// Only the buttons close the dialog; taps outside its window are ignored.
		getDialog().setCanceledOnTouchOutside(false);
		// A transparent window background lets the inflated layout draw its own shape.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (request == null) {
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == FYReSourceUtil.getId(getActivity(), "deleteok")) {
			// 执行请求
			request.execute();

			// Calls show only when the loading dialog is not already on screen.
			if (fyLoadingDialog.isShowing()) {

			}else {
				fyLoadingDialog.show();
			}

			dismiss();
		} else if (id == FYReSourceUtil.getId(getActivity(), "cancelok")) {
			dismiss();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the loading dialog along with this view; the null check covers an instance built
		// with the empty constructor.
		if (fyLoadingDialog != null && fyLoadingDialog.isShowing()) {
			fyLoadingDialog.dismiss();
		}
	}

}
